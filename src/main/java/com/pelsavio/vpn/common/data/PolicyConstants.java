/*
 * Where the cloud policy is fetched from and what it looks like: a production and a beta URL, a
 * built-in default policy, and the JSON key names used to read it.
 */
package com.pelsavio.vpn.common.data;

/**
 * Define cloud policy constants.
 *
 */
public class PolicyConstants {

    public static final String URL = "http://policy.consumervpn.pelsavio.com/1.0/android.json";
    /**
     * Beta endpoint with the same path as URL; nothing here chooses between them.
     */
    public static final String BETA_URL = "http://beta-policy.consumervpn.pelsavio.com/1.0/android.json";

    /**
     * Built-in policy: an empty Domain map, and an AppPolicy with DirectPass and TMMS groups that
     * map package names to an action string such as "proxy", plus a NextCheck of 86400. Its keys
     * match the WHITE_LIST_POLICY_KEY constants below, so it reads the same way as a fetched
     * policy.
     */
    public static final String DEFAULT_POLICY =
        "{" +
        "\"Domain\": {}," +
        "\"AppPolicy\": {" +
            "\"DirectPass\": {" +
            "\"com.android.chrome\" : { \"action\": \"proxy\" }," +
            "\"com.android.browser\" : { \"action\": \"proxy\" }" +
            "}," +
            "\"TMMS\": {" +
            "\"com.android.vending\" : { \"action\": \"proxy\" }," +
            "\"com.android.providers.media\" : { \"action\": \"proxy\" }" +
            "}" +
        "}," +
        "\"NextCheck\": 86400" +
        "}";

    // AmazonS3 metadata key of protect signature
    public static final String WHITE_LIST_PROTECT_SIGN_KEY = "x-amz-meta-sign";

    // Domain policy in JSON format.
    public static final String WHITE_LIST_POLICY_KEY_DOMAIN_POLICY = "Domain";
    // AppPolicy in JSON format.
    public static final String WHITE_LIST_POLICY_KEY_APP_POLICY = "AppPolicy";
    // DirectPass of AppPlicy in JSON format.
    public static final String WHITE_LIST_POLICY_KEY_DP = "DirectPass";
    // TMMS of AppPolicy in JSON format.
    public static final String WHITE_LIST_POLICY_KEY_TMMS = "TMMS";

    
}
