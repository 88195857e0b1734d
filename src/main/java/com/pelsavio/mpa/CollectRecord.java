/*
 * Holds one collection record (a version code, a package name and a timestamp) and converts it to
 * and from a JSON string. The string constructor and toString use the same three keys, so toString
 * output can be parsed back into an equal record.
 */
package com.pelsavio.mpa;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectRecord {
    private String packageName;
    private int versionCode;
    private long timeStamp;

    public CollectRecord(int versionCode, String packageName, long timeStamp) {
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.timeStamp = timeStamp;
    }

    /**
     * Any parse failure or missing key becomes an IllegalArgumentException, so callers never
     * receive a half-filled record.
     */
    public CollectRecord(String jsonAttr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonAttr);
            this.versionCode = jsonObject.getInt("mpa_versionCode");
            this.timeStamp = jsonObject.getLong("collect_timeStamp");
            this.packageName = jsonObject.getString("product_packageName");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Json format error!");
        }

    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override public String toString() {
        JSONObject info = new JSONObject();
        try {
            info.put("mpa_versionCode", versionCode);
            info.put("product_packageName", packageName);
            info.put("collect_timeStamp", timeStamp);
        } catch (JSONException e) {
            // On failure, the keys already put stay in the object, so the returned JSON may be
            // partial.
            e.printStackTrace();
        }
        return info.toString();
    }
}
