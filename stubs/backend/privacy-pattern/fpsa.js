/*
 * Stand-in of the privacy pattern's Facebook page script (not the maker's pattern), the last file of the
 * Facebook bundle. The app calls GetAccount() on the e-mail settings page and GetPhoneAccount() on the
 * phone (text message) settings page: each reports the account that page shows (PUtil.shown, an e-mail
 * address or a phone number) through the bridge "fpsa_js", and nothing where it shows none. logout() signs
 * out on the page it runs on: it sends the page's sign-out form, else follows its sign-out link.
 */
function GetAccount() {
    var account = PUtil.shown(PUtil.EMAIL);
    if (account) {
        fpsa_js.notifyLoginAccount(account);
    }
}

function GetPhoneAccount() {
    var account = PUtil.shown(PUtil.PHONE);
    if (account) {
        fpsa_js.notifyLoginAccount(account);
    }
}

function logout() {
    var form = $('form[action*="logout"]').first(), link = $('a[href*="logout"]').first();
    if (form.length) {
        form.submit();
    } else if (link.length) {
        location.assign(link.prop('href'));
    }
}
