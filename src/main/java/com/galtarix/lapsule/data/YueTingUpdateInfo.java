/*
 * Holds update details parsed from JSON: app and firmware versions, download URLs, the platform,
 * tips and an update type code. updateType is meant to be compared against the UPDATE_TYPE_*
 * string codes.
 */
package com.galtarix.lapsule.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YueTingUpdateInfo implements Serializable {
    private static final long serialVersionUID = 461079057362238623L;

    /**
     * Codes are held as strings to match "update_type", so compare them with equals rather than
     * ==.
     */
    public static final String UPDATE_TYPE_NO = "0";
    public static final String UPDATE_TYPE_SOC = "1";
    public static final String UPDATE_TYPE_SOC_FORCE = "2";
    public static final String UPDATE_TYPE_ROM = "3";
    public static final String UPDATE_TYPE_ROM_FORCE = "4";

    public String versionCode;
    public String versionName;
    public String platform;
    public String updateTips;
    public String updateType;
    public String updateUrl;
    public String firmwareUrl;
    public String firmwareVersion;

    /**
     * Every key is required and read in order. The first missing key stops parsing and leaves that
     * field and all later ones null. For example, a missing "update_type" leaves updateType,
     * updateUrl, firmwareUrl, firmwareVersion and platform null.
     */
    public YueTingUpdateInfo(JSONObject jsonObject) {
        try {
            versionCode = jsonObject.getString("lapsule_version");
            versionName = jsonObject.getString("version_name");
            updateTips = jsonObject.getString("update_tips");
            updateType = jsonObject.getString("update_type");
            updateUrl = jsonObject.getString("lapsule_url");
            firmwareUrl = jsonObject.getString("firmware_url");
            firmwareVersion = jsonObject.getString("firmware_version");
            platform = jsonObject.getString("platform");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "versionCode:" + versionCode + " versionName:" + versionName + "updateTips:" + updateTips + " updateType:" + updateType + "updateUrl:" + updateUrl + "firmware_url:" + firmwareUrl + "firmware_version:" + firmwareVersion + "platform:" + platform;
    }
}
