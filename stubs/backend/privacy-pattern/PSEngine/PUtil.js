/*
 * Stand-in of the privacy pattern's engine helper (not the maker's pattern), on which the stand-in scanner
 * and fixer scripts run. A setting is what the page shows as a select control: its ID is its place on the
 * page from 1, its Title its label, its PossibleValue its options by index, its Current the index chosen;
 * an option that names everyone ("Public", "Everyone") is a risky value. Reports go through the bridge the
 * app registers as "external": the scan as {tag: {ID, Items}}, or "" when the page shows no setting; a
 * change as {result: "success" or "failure", id, value}. An account is the first text the page shows (in
 * its fields, then its body, each piece of text apart) that reads as an e-mail address, or as a phone number:
 * "+", then 7 or more digits, spaces, dots, dashes or brackets, the first and last a digit.
 */
var PUtil = {
    EMAIL: /[\w.+-]+@[\w-]+(\.[\w-]+)+/,
    PHONE: /\+\d[\d ().-]{5,}\d/,
    settings: function () {
        return $('select').toArray();
    },
    title: function (select, i) {
        var label = select.id ? $('label[for="' + select.id + '"]').text() : '';
        return (label || $(select).attr('aria-label') || select.name || sprintf('Setting %d', i + 1)).trim();
    },
    items: function () {
        return $.map(PUtil.settings(), function (select, i) {
            var values = {}, risk = [];
            $.each(select.options, function (k, option) {
                values[k] = $(option).text().trim();
                if (/\b(public|everyone)\b/i.test(values[k])) {
                    risk.push(k);
                }
            });
            return {ID: String(i + 1), Title: PUtil.title(select, i), Desc: '', PossibleValue: values,
                Risk: risk, Current: String(select.selectedIndex)};
        });
    },
    scan: function (tag) {
        var items = PUtil.items(), report = {};
        report[tag] = {ID: '1', Items: items};
        external.notifyScanResult(items.length ? $.toJSON(report) : '');
    },
    set: function (id, value) {
        var select = PUtil.settings()[id - 1];
        var done = select !== undefined && value >= 0 && value < select.options.length;
        if (done) {
            select.selectedIndex = value;
            $(select).trigger('change');
        }
        return done;
    },
    fix: function (id, value) {
        var done = PUtil.set(id, value);
        external.notifyConfigResult($.toJSON({result: done ? 'success' : 'failure', id: String(id), value: String(value)}));
    },
    shown: function (pattern) {
        var texts = $('input:not([type=hidden]):not([type=password]), textarea').map(function () {
            return this.value;
        }).get();
        var body = $('body').clone().find('script, style, noscript').remove().end()[0], words = [];
        for (var walker = document.createTreeWalker(body, NodeFilter.SHOW_TEXT); walker.nextNode();) {
            words.push(walker.currentNode.nodeValue);
        }
        texts.push(words.join('\n'));
        for (var i = 0; i < texts.length; i++) {
            var match = pattern.exec(texts[i]);
            if (match) {
                return match[0];
            }
        }
        return '';
    }
};
