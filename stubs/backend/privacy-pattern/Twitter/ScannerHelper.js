/*
 * Stand-in scanner helper of the privacy pattern's Twitter scripts (not the maker's pattern): the report of
 * the settings the page shows (PUtil.items, PSEngine/PUtil.js) as {Twitter: {Response: [...]}}, or "" when
 * the page shows no setting.
 */
var TWScannerHelper = {
    report: function () {
        var items = PUtil.items(), report = {};
        report[TWConstants.TAG] = {};
        report[TWConstants.TAG][TWConstants.RESPONSE] = items;
        return items.length ? $.toJSON(report) : '';
    }
};
