/*
 * Converts the feedback server configuration between ServiceConfig2 and FeedbackPreferences.
 * Localized URLs are stored as a JSON array of objects with country, language and url keys.
 */
package com.pelsavio.mpa.feedback;

import android.text.TextUtils;

import com.pelsavio.mpa.feedback.FeedbackApi.ServiceConfig2;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerConfigHelper {

    static ServiceConfig2 createServerConfig(FeedbackPreferences preferences) {
        ServiceConfig2 config = new ServiceConfig2();
        config.certPath = preferences.getSpnCertFilePath();
        config.defaultUrl = preferences.getDefaultUrl();
        parseLocalizedUrls(config, preferences.getSpnUrlMap());
        return config;
    }

    /**
     * Each Locale becomes one object. A JSONException stops the loop, and the array built so far
     * is returned.
     */
    private static String toJsonArray(Map<Locale, String> items) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Locale locale : items.keySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("country", locale.getCountry());
                jsonObject.put("language", locale.getLanguage());
                jsonObject.put("url", items.get(locale));
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * An empty localizedNames map leaves the stored URL map unchanged rather than clearing it.
     */
    static void saveConfig(ServiceConfig2 config, FeedbackPreferences preferences) {
        preferences.setSpnCertFilePath(config.certPath);
        preferences.setDefaultUrl(config.defaultUrl);
        if(config.localizedNames.size() > 0) {
            preferences.setSpnUrlMap(toJsonArray(config.localizedNames));
        }
    }

    /**
     * Every entry goes into localizedNames under Locale(language, country). Entries with an empty
     * country are also indexed by language in extraParams for getHost's fallback. A malformed
     * entry stops parsing, and entries read before it are kept.
     */
    private static void parseLocalizedUrls(ServiceConfig2 config, String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String country = jsonObject.getString("country");
                    String language = jsonObject.getString("language");
                    String url = jsonObject.getString("url");

                    config.localizedNames.put(new Locale(language, country), url);
                    if (TextUtils.isEmpty(country)) {
                        config.extraParams.put(language, url);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
