/*
 * Holds version details parsed from JSON. Fields start as empty strings, so a key that is never
 * reached leaves "" rather than null.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YueTingVersionInfo implements Serializable {
    private static final long serialVersionUID = 461079057362238623L;

    public String versionCode = "";
    public String versionName = "";
    public String platform = "";
    public String socChannel = "";
    public String firmwareVersion = "";

    /**
     * Keys are read in order, and the first missing one stops parsing. For example, a missing
     * "platform" leaves platform, socChannel and firmwareVersion empty, while versionCode and
     * versionName are set.
     */
    public YueTingVersionInfo(JSONObject jsonObject) {
        try {
            versionCode = jsonObject.getString("version_code");
            versionName = jsonObject.getString("version_name");
            platform = jsonObject.getString("platform");
            socChannel = jsonObject.getString("soc_channel");
            firmwareVersion = jsonObject.getString("firmware_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "versionCode:" + versionCode + " versionName:" + versionName + " platform:" + platform + " socChannel:" + socChannel + " firmware_version:" + firmwareVersion;
    }
}
