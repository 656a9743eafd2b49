/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as a
 * String. doGet and the string-body doPost share one flow. They open the connection, through the
 * proxy if one is given, and add optional gzip negotiation, the caller's headers and a cookie.
 * They then read the 200/201 body, or otherwise the error stream, and follow 302 responses
 * recursively while the instance's redirect budget lasts. The multipart doPost builds its body
 * with getContent and uses Token authorization instead. Each instance keeps redirect counters and
 * the headers of the last response it read, and loading the class changes the process-wide HTTPS
 * defaults.
 */
package com.galtarix.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.galtarix.lapsule.LapsuleAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpClient {
	
	/**
	 * Number of 302 redirects followed so far by this instance. It is only ever incremented, so
	 * the cap is used up across all calls, not per request.
	 */
	private int mRedirectCount;
	/**
	 * Maximum number of redirects to follow, set by setRedirectCount. The default of 0 means a 302
	 * is not followed and its own body is read.
	 */
	private int mRedirectTotalCount;
	
	/**
	 * Header fields from the last doGet or string-body doPost that read a response; the multipart
	 * doPost leaves it unchanged.
	 */
	private Map<String, List<String>> mResponseHeader;
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String BOUNDARYSTR = "lapsule213uslfjspfdj";
	/**
	 * Opening delimiter line for each multipart part. getContent closes the body with the same
	 * token followed by two dashes.
	 */
	public static final String BOUNDARY = "--" + BOUNDARYSTR
			+ "\r\n"; 
	
	public static final String HTTP_METHOD_GET = "GET";

	public static final String HTTP_METHOD_POST = "POST";
	
	public HttpClient(){}
	
	static {
        // Runs once when the class loads. Every HttpsURLConnection opened afterwards in the
        // process, not only those made here, then uses a socket factory built on MyTrustManager
        // and also uses MyHostnameVerifier. If an exception occurs it is only printed, and the
        // set-default calls that follow it are skipped.
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] {new MyTrustManager()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
    }
	
	/**
	 * Returns the final response body as text, or null when no stream could be read. Stores the
	 * headers in mResponseHeader. IOException from connecting or reading propagates, and the
	 * connection is disconnected in every case.
	 */
	public String doGet(String baseUrl, Proxy proxy, int readTimeOut, int connectTimeOut, 
			boolean isGzip, HashMap<String, String> header, String cookie) throws IOException {
		HttpURLConnection httpConnection = null;
		String response;
		URL url;
		InputStream is = null;
		try {
			url = new URL(baseUrl);
			if (proxy != null) {
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			
			if(isGzip){
				httpConnection.addRequestProperty(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			}
			
			// setHeader runs before setCookie, so a non-null cookie replaces any Cookie entry from
			// the header map.
			setHeader(httpConnection, header);
			
			setCookie(httpConnection, cookie);
			
			httpConnection.setRequestMethod(HTTP_METHOD_GET);
			
			// Always sent: Basic credentials from the LapsuleAgent auth string, encoded in the
			// platform default charset. setRequestProperty replaces any Authorization entry
			// supplied in header.
			String userPassword = LapsuleAgent.getInstance().mAppAgent.getLapsuleAuthString();
	        httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(),Base64.NO_WRAP));
	        
			httpConnection.setReadTimeout(readTimeOut);
			httpConnection.setConnectTimeout(connectTimeOut);
			httpConnection.connect();
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_CREATED) {
				is = httpConnection.getInputStream();
				// Decompresses only when the server labels the body gzip, so a plain reply passes
				// through even if isGzip was set.
				if (httpConnection.getHeaderField(HEADER_CONTENT_ENCODING) != null 
						&& httpConnection.getHeaderField(HEADER_CONTENT_ENCODING).contains(ENCODING_GZIP)) {
					is = new GZIPInputStream(is);
				}
			} else if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					&& mRedirectCount < mRedirectTotalCount){
				// Only 302 is followed; 301, 303 and 307 take the error-stream branch. Example:
				// after setRedirectCount(2), three 302s in a row lead to two follows (count 0 to 1
				// to 2), and the third 302's own body is read.
				mRedirectCount++;
				// Location is resolved against the current URL, so relative targets work.
				String redirect = new URL(url, httpConnection.getHeaderField("Location")).toString();
				return doGet(redirect, proxy, readTimeOut, connectTimeOut, isGzip, header, cookie);
			} else {
				is = httpConnection.getErrorStream();
			}

			// read returns null when no stream was obtained, for example when there is no error
			// body.
			response = read(is);
			mResponseHeader = httpConnection.getHeaderFields();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * Same flow as doGet, but content is written as the request body and no Basic authorization is
	 * sent. The body is always gzip-compressed and no Content-Encoding request header is set;
	 * isGzip only adds the Accept-Encoding header for the reply.
	 */
	public String doPost(String baseUrl, String content, Proxy proxy, int readTimeOut, int connectTimeOut,
			boolean isGzip, HashMap<String, String> header, String cookie) throws IOException {
		HttpURLConnection httpConnection = null;
		
		String response;
		URL url;
		InputStream is = null;
		try {
			url = new URL(baseUrl);
			if (proxy != null) {
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			if(isGzip){
				httpConnection.addRequestProperty(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			}
			
			setHeader(httpConnection, header);
			setCookie(httpConnection, cookie);
			httpConnection.setRequestMethod(HTTP_METHOD_POST);
			httpConnection.setReadTimeout(readTimeOut);
			httpConnection.setConnectTimeout(connectTimeOut);
			httpConnection.setDoOutput(true);
			httpConnection.connect();
			OutputStream os = new GZIPOutputStream(httpConnection.getOutputStream());
			// getBytes uses the platform default charset.
			os.write(content.getBytes());
			// Finish the gzip stream so the whole body is sent
			os.close();
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_CREATED) {
				is = httpConnection.getInputStream();
				if (httpConnection.getHeaderField(HEADER_CONTENT_ENCODING) != null 
						&& httpConnection.getHeaderField(HEADER_CONTENT_ENCODING).contains(ENCODING_GZIP)) {
					is = new GZIPInputStream(is);
				}
			} else if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP 
					&& mRedirectCount < mRedirectTotalCount){
				mRedirectCount++;
				String redirect = new URL(url, httpConnection.getHeaderField("Location")).toString();
				// The redirect repeats the POST with the same body at the new location.
				return doPost(redirect, content, proxy, readTimeOut, connectTimeOut, isGzip, header, cookie);
			} else {
				is = httpConnection.getErrorStream();
			}
			
			response = read(is);
			mResponseHeader = httpConnection.getHeaderFields();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
			
	/**
	 * Sends postMap as multipart/form-data with Token authorization when auth is non-empty. It
	 * applies no gzip, custom headers, cookie or redirect following, and it does not update
	 * mResponseHeader. A null postMap sends an empty body that is still labelled multipart.
	 */
	public String doPost(String baseUrl, HashMap<String, String> postMap, Proxy proxy, String auth, int readTimeOut, int connectTimeOut) throws IOException {
		HttpURLConnection httpConnection = null;
		
		String response;
		URL url;
		InputStream is = null;
		try {
			url = new URL(baseUrl);
			if (proxy != null) {
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			httpConnection.setRequestMethod(HTTP_METHOD_POST);
			httpConnection.setRequestProperty("Content-type", "multipart/form-data; boundary="+BOUNDARYSTR);
			if(!TextUtils.isEmpty(auth)){
				httpConnection.setRequestProperty("Authorization", "Token "+ auth);
			}
			httpConnection.setReadTimeout(readTimeOut);
			httpConnection.setConnectTimeout(connectTimeOut);
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);
			httpConnection.connect();
			OutputStream os = httpConnection.getOutputStream();
			
			if(postMap != null){
				os.write(getContent(postMap).getBytes());
			}
			os.flush();
			int responseCode = httpConnection.getResponseCode();
			
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_CREATED) {
				is = httpConnection.getInputStream();
			} else {
				is = httpConnection.getErrorStream();
			}
			
			response = read(is);
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
	
	/**
	 * Builds one part per key in HashMap iteration order, then the closing delimiter. Example:
	 * {"a":"1"} gives BOUNDARY, then Content-Disposition: form-data; name="a", a blank line, 1,
	 * and finally --lapsule213uslfjspfdj--, with each line ending in CRLF.
	 */
	private String getContent(HashMap<String, String> postMap){
		StringBuilder sb = new StringBuilder();
		for(String str : postMap.keySet()){
			sb.append(BOUNDARY);
			sb.append("Content-Disposition: form-data; name=");
			sb.append("\"" + str +"\"");
			sb.append("\r\n\r\n");
			sb.append(postMap.get(str));
			sb.append("\r\n"); 
		}
		sb.append("--" + BOUNDARYSTR + "--" + "\r\n");
		return sb.toString();
	}

	/**
	 * Reads the whole stream as text in the platform default charset, 100 chars at a time, and
	 * closes it through the reader. A null stream gives null and an empty stream gives an empty
	 * string.
	 */
	public static String read(InputStream in) throws IOException {
		String s = null;
		InputStreamReader r = null;
		if (in == null) {
			return s;
		}

		char[] buf = new char[100];
		try {
			StringBuilder sb = new StringBuilder();
			r = new InputStreamReader(in);

			int len;
			while ((len = r.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}

			s = sb.toString();
		} finally {
			if (r != null) {
				r.close();
			}
		}

		return s;
	}

	/**
	 * Null until a doGet or string-body doPost has read a response.
	 */
	public Map<String, List<String>> getResponseHeader(){
		return mResponseHeader;
	}
	
	/**
	 * addRequestProperty appends a value, so a key that is already set, such as Accept-Encoding
	 * when isGzip is true, ends up with several values rather than being replaced.
	 */
	private void setHeader(HttpURLConnection connection, HashMap<String, String> header){
		if(header != null){
			for(Map.Entry<String, String> entry : header.entrySet()){
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}
		} else {
			return;
		}
	}
	
	/**
	 * A null cookie leaves any Cookie header from the header map in place.
	 */
	private void setCookie(HttpURLConnection connection, String cookie){
		if(cookie != null){
			connection.setRequestProperty("Cookie", cookie);
		}
	}
	
	/**
	 * Sets only the cap. mRedirectCount is never reset, so redirects already followed count
	 * against the new cap.
	 */
	public void setRedirectCount(int count){
		mRedirectTotalCount = count;
	}
	
}
