/*
 * Stand-in page-context helper of the privacy pattern's Twitter scripts (not the maker's pattern):
 * confirm(password) types the account's password into the password field the page shows, for a page that
 * asks for it to confirm a change; nothing when no password is given.
 */
var ContextHelper = {
    confirm: function (password) {
        if (password) {
            $('input[type=password]').val(password).trigger('input').trigger('change');
        }
    }
};
