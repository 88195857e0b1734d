/*
 * Stand-in fixer helper of the privacy pattern's Twitter scripts (not the maker's pattern): fixAll chooses
 * each {id, value} of the list (PUtil.set, PSEngine/PUtil.js) and reports once to the bridge "external"
 * (notifyConfigResult): {result: "success"}, or "failure" when one of them could not be chosen.
 */
var TWFixerHelper = {
    fixAll: function (list) {
        var failed = $.grep(list, function (item) {
            return !PUtil.set(item.id, item.value);
        });
        external.notifyConfigResult($.toJSON({result: failed.length ? 'failure' : 'success'}));
    }
};
