/*
 * Stand-in fixer of the privacy pattern (not the maker's pattern): the app calls SetFBPSetting(id, value)
 * on the privacy settings page; PUtil.fix (PSEngine/PUtil.js) chooses that value and reports.
 */
function SetFBPSetting(id, value) {
    PUtil.fix(id, value);
}
