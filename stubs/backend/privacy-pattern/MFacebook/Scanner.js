/*
 * Stand-in scanner of the privacy pattern (not the maker's pattern): the app calls TriggerMFBScan() on the
 * mobile settings page; PUtil.scan (PSEngine/PUtil.js) reads the page and reports.
 */
function TriggerMFBScan() {
    PUtil.scan('MFacebook');
}
