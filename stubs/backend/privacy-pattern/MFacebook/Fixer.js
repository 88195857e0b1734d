/*
 * Stand-in fixer of the privacy pattern (not the maker's pattern): the app calls SetMFBPSetting(id, value)
 * on the mobile settings page; PUtil.fix (PSEngine/PUtil.js) chooses that value and reports.
 */
function SetMFBPSetting(id, value) {
    PUtil.fix(id, value);
}
