/*
 * Stand-in scanner of the privacy pattern's Twitter scripts (not the maker's pattern): the app calls
 * TriggerScan() on the safety settings page; the report (Twitter/ScannerHelper.js) goes to the bridge
 * "external" (notifyScanResult).
 */
function TriggerScan() {
    external.notifyScanResult(TWScannerHelper.report());
}
