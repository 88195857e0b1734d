/*
 * Stand-in scanner of the privacy pattern (not the maker's pattern): the app calls TriggerScan() on the
 * privacy settings page; PUtil.scan (PSEngine/PUtil.js) reads the page and reports.
 */
function TriggerScan() {
    PUtil.scan('Facebook');
}
