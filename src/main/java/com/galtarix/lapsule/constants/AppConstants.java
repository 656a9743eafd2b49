/*
 * Shared compile-time constants for networking, device commands, sign-on endpoints, storage paths
 * and preference keys. Most URLs are built by joining a scheme prefix to a host and path with
 * string concatenation. Callers then add the path constants to a domain constant to form a request
 * URL. Every operand is a final literal except CACHE_DIR, so nearly all of these are inlined at
 * compile time.
 */
package com.galtarix.lapsule.constants;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /**
     * Both timeouts evaluate to 10 * 1000 = 10000, which is ten seconds when read as milliseconds.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;
    public static final int COVER_SIZE = 180;
    public static final int ICON_SIZE = 30;
    public static final int IMAGE_SIZE = 60;

    /**
     * These scheme prefixes already end in "//", so the host string that follows is appended with
     * no extra separator.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String FIR_UPDATE = HTTP+"fir.im/api/v2/app/version/APP_ID_PLACEHOLDER?token=API_TOKEN_PLACEHOLDER";

    // device
    public static final String MANUFACTURE = "Lapsule";
    public static final String SSID_PREFIX = "YuePod";
    public static final String DEVICE_IP = "10.10.10.254";
    public static final String DEVICE_NAME = "gmediarender";
    /**
     * Path of the device's HTTP command endpoint. The command constants below add a "?command="
     * query to it, so GET_STATUS becomes DEVICE_API followed by "?command=getStatusEx".
     */
    public static final String DEVICE_API = "/httpapi.asp";

    // API domain
    public static final String API_DOMAIN_MAIN = HTTP+"api.vendor.example";
    public static final String API_DOMAIN_STAGING = HTTP+"api.staging.vendor.example";

    // API
    public static final String API_PROGRAM = "/program/";
    public static final String API_RADIO = "/radio/";
    public static final String API_SEARCH = "/v2/search";
    public static final String API_AUTH = "/authentication/";
    public static final String API_SERVICE = "/v2/service/";
    public static final String API_CHANNEL = "/channel/";
    public static final String API_UPDATE = "/update";

    // device api
    public static final String GET_STATUS = DEVICE_API+"?command=getStatusEx";
    public static final String GET_APLIST = DEVICE_API+"?command=wlanGetApListEx";

    public static final String GET_SLAVE_LIST = DEVICE_API+"?command=multiroom:getSlaveList";
    /**
     * Ends with a colon because the value is appended right after it to complete the command.
     */
    public static final String SET_PASSWORD = DEVICE_API+"?command=setNetwork:";

    // user
    public static final String SIGNUP_URL = HTTPS+"sso.vendor.example/api/v1/auth/register/";
    public static final String LOGIN_URL = HTTPS+"sso.vendor.example/api/v1/auth/login/";
    public static final String GET_INFO_URL = HTTPS+"sso.vendor.example/api/v1/auth/me/";
    public static final String LOGOUT_URL = HTTPS+"sso.vendor.example/api/v1/auth/logout/";
    public static final String RESET_PASSWORD_URL = HTTPS+"sso.vendor.example/api/v1/auth/password/reset/";

    /**
     * Ends with "=" so that the code value can be appended directly.
     */
    public static final String AUTH_CODE = "code=";
    public static final String DEFAULT_GROUP_ID = "default_group_id";

    /**
     * Kept as a string because service ids are stored as strings, as in
     * YueTingSongInfoItem.mServiceId.
     */
    public static final String SERVICE_ID_SEARCH = "-1";

    /**
     * Resolved once, when the class is initialised, from the external storage root.
     * ALBUM_CACHE_DIR is nested one level below it.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + File.separator + "lapsule";
    public static final String ALBUM_CACHE_DIR = CACHE_DIR + File.separator + "album";

    // SharedPrefs
    public static final String PREFS_NAME = "prefs";
    public static final String PREFS_USER_KEY = "user";
    public static final String PREFS_DEBUG_KEY = "isdebug";

    // info
    public static final String FAQ_URL = HTTP+"www.brand.example/faq";
    public static final String SALE_URL = HTTP+"www.brand.example/sale";
}
