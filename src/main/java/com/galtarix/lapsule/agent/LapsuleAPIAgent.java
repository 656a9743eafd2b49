/*
 * Builds request URLs for the content API and makes account calls to the SSO server. The URL
 * builders join API_DOMAIN, which starts empty and must be assigned first, with fixed paths. Some
 * of them pass through convertRequestUrl, which adds app_version from mVersionCode and app_os. The
 * account methods post form fields through HttpClient with 10-second timeouts. They return the
 * response text, or the exception's string on IOException, so callers always get a string.
 */
package com.galtarix.lapsule.agent;

import com.galtarix.lapsule.constants.AppConstants;
import com.galtarix.lapsule.data.YueTingUser;
import com.galtarix.utils.HttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <p>Here is api domain management.</p>
 * <p>If you need change api domain. Please config here.</p>
 */

public class LapsuleAPIAgent {
	
	/**
	 * Api Domain url
	 */
	public static String API_DOMAIN = "";

	/**
	 * Sent as app_version on every converted URL. It stays 0 until assigned.
	 */
	public static int mVersionCode = 0;

	/**
	 * Appends the app version and os parameters to the url.
	 */
	public static String convertRequestUrl(String requestUrl) {
		StringBuilder builder = new StringBuilder();
		builder.append(requestUrl);
		
		// Chooses the separator so that an existing query is kept. With mVersionCode 5,
		// "/v2/service/" becomes "/v2/service/?app_version=5&app_os=android", while "x?a=1" gets
		// "&app_version=5…".
		if (requestUrl.contains("?")) {
			builder.append("&");
		} else {
			builder.append("?");
		}
		
		/**
		 * Global dynamic config
		 */
		builder.append("app_version=").append(mVersionCode);
		builder.append("&app_os=android");

		return builder.toString();
	}
	
	public static String getChannelDataUrl(String serviceId) {
		// Not converted, and always appends "?", so serviceId must not already contain a query.
		return serviceId+"?item_type=folder";
	}

	public static String getChannelDataUrlFromAlarm(String url){
		// The URL always contains "?alarm=true", so convertRequestUrl joins its parameters with
		// "&".
		return convertRequestUrl(url + "?alarm=true");
	}
	
	
	public static String getServicesUrl() {
		String requestUrl = API_DOMAIN + "/v2/service/";
		return convertRequestUrl(requestUrl);
	}

	public static String getChannelUrl(String serviceId) {
		// Unlike getServicesUrl, this returns the URL without the version parameters.
		return API_DOMAIN + "/v2/service/" + serviceId;
	}

	
	public static String getChannelUrlFromFav(String url) {
		return API_DOMAIN + "/v2/service/"+url;
	}

	public static String getSearchUrl(String keyword) {
		StringBuilder builder = new StringBuilder();
		builder.append(API_DOMAIN);
		builder.append("/v2/search");
		builder.append("?title=");
		try {
			// Encoding keeps spaces and symbols intact in the query. If encoding throws, the URL
			// ends at "title=".
			String encode = URLEncoder.encode(keyword, "utf-8");
			builder.append(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 *  Authentication url for a service.
	 */
	public static String getAuthUrl(String serviceId) {
		return convertRequestUrl( API_DOMAIN + "/authentication/" + serviceId);
	}
	
	 /***
	 *  this is Update for  System Upgrade version detection
	 */
	
	public static String getUpdateUrl(String mVersionCode,String mPF,String mSOC,
			String mRealmeVer) {
		// The values are concatenated without encoding. The mVersionCode parameter shadows the
		// static field, but convertRequestUrl still appends the static value as app_version.
		return convertRequestUrl( API_DOMAIN + "/update?version_code=" + mVersionCode +
				"&platform=" + mPF +
				"&soc_channel=" + mSOC +
				"&firmware_version=" + mRealmeVer);
	}

	private static String getSSOServerUrl(String path) {
		return "https://sso.example" + path;
	}
	
	public static String signup(String email, String username,
			String password) {
		String response = null;

		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("email", email);
		postData.put("username", username);
		postData.put("password", password);

		HttpClient client = new HttpClient();
		try {
			response = client.doPost(getSSOServerUrl("/api/v1/auth/register/"), postData, null, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			response = e.toString();
		}
		return response;
	}

	public static String login(String username, String password) {
		String response;
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("username", username);
		postData.put("password", password);
		HttpClient client = new HttpClient();
		try {
			response = client.doPost(getSSOServerUrl("/api/v1/auth/login/"), postData, null, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			response = e.toString();
		}
		return response;
	}
	
	public static String logout(YueTingUser user) {
        String response;
        HttpClient client = new HttpClient();
        try {
            // Posts no form data and passes the user's authToken, so user must be non-null.
            response = client.doPost(getSSOServerUrl("/api/v1/auth/logout/"), null, null, user.authToken, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            response = e.toString();
        }
        return response;
    }
	
	public static String resetPassword(String email) {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("email", email);
        String response;

        HttpClient client = new HttpClient();
        try {
            response = client.doPost(getSSOServerUrl("/api/v1/auth/password/reset/"), postData, null, null, AppConstants.READ_TIMEOUT, AppConstants.CONNECT_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            response = e.toString();
        }

        return response;
    }
	
}
