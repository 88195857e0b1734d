/*
 * Stand-in constants of the privacy pattern's Twitter scripts (not the maker's pattern): the tag of the
 * scan report and the key the app reads a Twitter report's settings under.
 */
var TWConstants = {
    TAG: 'Twitter',
    RESPONSE: 'Response'
};
