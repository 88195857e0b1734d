/*
 * Stand-in of the privacy pattern's Twitter page script (not the maker's pattern), the last file of the
 * Twitter bundle. The app calls GetAccount() on the account settings page: it reports the phone number and
 * the e-mail address that page shows (PUtil.shown, either may be "") through the bridge "twsa_js", and
 * nothing where it shows neither.
 */
function GetAccount() {
    var phone = PUtil.shown(PUtil.PHONE), mail = PUtil.shown(PUtil.EMAIL);
    if (phone || mail) {
        twsa_js.notifyLoginAccount(phone, mail);
    }
}
