/*
 * Stand-in fixer of the privacy pattern's Twitter scripts (not the maker's pattern), on the safety settings
 * page: the app calls SetTWPSetting(id, value, password) for one setting (PUtil.fix chooses that value and
 * reports) and SetTWPSettings(json, password) for a JSON list of {id, value} (TWFixerHelper.fixAll); the
 * password first goes into the password field the page shows (ContextHelper.confirm).
 */
function SetTWPSetting(id, value, password) {
    ContextHelper.confirm(password);
    PUtil.fix(id, value);
}

function SetTWPSettings(json, password) {
    ContextHelper.confirm(password);
    TWFixerHelper.fixAll($.evalJSON(json));
}
