/*
 * Stand-in for the web services that the app names (the content API, the music services'
 * authorisation, the sign-on service over HTTPS, the app's and the speakers' update services, the
 * device-info version file, the FAQ page and the feedback service), for
 * runs and tests on this machine: one server on 127.0.0.1, HTTP on 80 and HTTPS on 443 (a
 * self-signed key in stubs/data/standin.p12), which the hosts file (stubs/hosts) points the
 * services' host names at. The
 * content API answers from the catalogue data file (stubs/data/catalogue.json). Every request
 * line it gets is kept, with the Host it was sent to. Run on its own: WebStandIn [catalogue]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import fi.iki.elonen.NanoHTTPD;

public class WebStandIn {

	public static final String ADDRESS = "127.0.0.1";
	public static final File CATALOGUE = new File("stubs/data/catalogue.json");

	/** "host path?query" of every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public static final File KEYSTORE = new File("stubs/data/standin.p12");
	private final JSONObject catalogue;
	private HttpServer server;
	private NanoHTTPD secureServer;
	/** The sign-on service's accounts by user name, and its signed-in tokens. */
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** The newest speaker firmware that the update feed and the device-info file offer. */
	public volatile String latestFirmware = "2.0.0";
	/** The newest build of the app that the update services offer. */
	public volatile int latestAppVersion = 1;
	/** The feedback messages it got, in order. */
	public final List<String> feedback = new CopyOnWriteArrayList<String>();
	/** Authorisation codes it issued, with their service. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	public WebStandIn(File catalogueFile) throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		new WebStandIn(args.length > 0 ? new File(args[0]) : CATALOGUE).start();
		Thread.sleep(Long.MAX_VALUE);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String[] reply = respond(exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath(),
						query == null ? "" : query, null, StandInSpeaker.readAll(exchange.getRequestBody()));
				byte[] data = reply[1] == null ? new byte[0] : reply[1].getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", type(reply[1]));
				exchange.sendResponseHeaders(Integer.parseInt(reply[0]), data.length == 0 ? -1 : data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		// HTTPS on blocking sockets, with the TLS provider that the host put first when it is
		// Conscrypt (Robolectric does; the JDK's own TLS fails beside it), else the JDK's.
		secureServer = new NanoHTTPD(ADDRESS, 443) {
			@Override
			public Response serve(IHTTPSession session) {
				try {
					int length = Integer.parseInt(session.getHeaders().containsKey("content-length")
							? session.getHeaders().get("content-length") : "0");
					byte[] body = new byte[length];
					new DataInputStream(session.getInputStream()).readFully(body);
					String[] reply = respond(session.getHeaders().get("host"), session.getUri(),
							session.getQueryParameterString() == null ? "" : session.getQueryParameterString(),
							session.getHeaders().get("authorization"), body);
					int status = Integer.parseInt(reply[0]);
					return newFixedLengthResponse(Response.Status.lookup(status), type(reply[1]), reply[1] == null ? "" : reply[1]);
				} catch (IOException e) {
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
				}
			}
		};
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
			keys.load(new FileInputStream(KEYSTORE), "standin".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			factory.init(keys, "standin".toCharArray());
			SSLContext tls = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt")
					: SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(factory.getKeyManagers(), null, null);
			secureServer.makeSecure(tls.getServerSocketFactory(), null);
		} catch (Exception e) {
			throw new IOException(e);
		}
		secureServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	private static String type(String reply) {
		return reply != null && reply.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
	}

	/** The answer {status, body} to a request, kept in requests as "host path?query". */
	private String[] respond(String host, String path, String query, String authorization, byte[] body) throws IOException {
		requests.add(host + " " + path + (query.isEmpty() ? "" : "?" + query));
		try {
			if (path.startsWith("/api/v1/auth/")) {
				return signOn(path, new String(body, StandardCharsets.UTF_8), authorization);
			}
			if (path.equals("/api/v1/feedback/")) {
				String content = multipart(new String(body, StandardCharsets.UTF_8)).get("content");
				feedback.add(content == null ? "" : content);
				return new String[] {"201", new JSONObject().put("reply", "Thank you, we read: " + feedback.get(feedback.size() - 1))
						.toString()};
			}
			String reply = answer(host, path, URLDecoder.decode(query, "UTF-8"));
			return new String[] {reply == null ? "404" : "200", reply};
		} catch (JSONException e) {
			return new String[] {"404", null};
		}
	}

	/** The sign-on service: register, login, logout and password reset of the accounts it keeps. */
	private String[] signOn(String path, String body, String authorization) throws JSONException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String[] {"username", "password", "email"}) {
			form.put(field, "");
		}
		form.putAll(multipart(body));
		if (path.equals("/api/v1/auth/register/")) {
			if (accounts.containsKey(form.get("username"))) {
				return new String[] {"400", new JSONObject().put("username", new JSONArray().put("This field must be unique.")).toString()};
			}
			JSONObject account = new JSONObject().put("email", form.get("email")).put("username", form.get("username"))
					.put("id", String.valueOf(accounts.size() + 1)).put("password", form.get("password"));
			accounts.put(form.get("username"), account);
			return new String[] {"201", user(account, false).toString()};
		} else if (path.equals("/api/v1/auth/login/")) {
			JSONObject account = accounts.get(form.get("username"));
			if (account == null || !account.getString("password").equals(form.get("password"))) {
				return new String[] {"400", new JSONObject().put("non_field_errors",
						new JSONArray().put("Unable to login with provided credentials.")).toString()};
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, account.getString("username"));
			return new String[] {"200", user(account, true).put("auth_token", token).toString()};
		} else if (path.equals("/api/v1/auth/logout/")) {
			String token = authorization == null ? "" : authorization.replace("Token ", "");
			if (tokens.remove(token) == null) {
				return new String[] {"401", new JSONObject().put("detail", "Invalid token.").toString()};
			}
			return new String[] {"204", null};
		} else if (path.equals("/api/v1/auth/password/reset/")) {
			for (JSONObject account : accounts.values()) {
				if (account.getString("email").equals(form.get("email"))) {
					return new String[] {"200", new JSONObject().put("detail", "Password reset e-mail has been sent.").toString()};
				}
			}
			return new String[] {"400", new JSONObject().put("email", new JSONArray().put("No account with this e-mail.")).toString()};
		}
		return new String[] {"404", null};
	}

	/** The fields of a multipart/form-data body, as the app's HttpClient writes it. */
	private static Map<String, String> multipart(String body) {
		Map<String, String> form = new HashMap<String, String>();
		// a body that does not end with its first line's boundary closed by "--" is not a form
		int first = body.indexOf("\r\n");
		if (first < 0 || !body.endsWith(body.substring(0, first) + "--\r\n")) {
			return form;
		}
		Matcher part = Pattern.compile("name=\"(\\w+)\"\r\n\r\n(.*?)\r\n", Pattern.DOTALL).matcher(body);
		while (part.find()) {
			form.put(part.group(1), part.group(2));
		}
		return form;
	}

	private static JSONObject user(JSONObject account, boolean withIot) throws JSONException {
		JSONObject user = new JSONObject().put("email", account.getString("email")).put("id", account.getString("id"))
				.put("url", "https://sso.example/api/v1/users/" + account.getString("id") + "/")
				.put("username", account.getString("username"));
		if (withIot) {
			user.put("iot_token", "iot-" + account.getString("id")).put("iot_uuid", "uuid-" + account.getString("id"));
		}
		return user;
	}

	public void stop() {
		server.stop(0);
		secureServer.stop();
	}

	/** The requests whose path starts with this prefix. */
	public List<String> requests(String pathPrefix) {
		List<String> result = new CopyOnWriteArrayList<String>();
		for (String request : requests) {
			if (request.substring(request.indexOf(' ') + 1).startsWith(pathPrefix)) {
				result.add(request);
			}
		}
		return result;
	}

	private String answer(String host, String path, String query) throws JSONException {
		if (path.equals("/apiv2/app/check")) {
			// the update service that the Pgyer SDK asks
			return new JSONObject().put("versionCode", latestAppVersion).put("versionName", "1." + latestAppVersion)
					.put("downloadURL", "http://" + host + "/apk/lapsule-" + latestAppVersion + ".apk")
					.put("releaseNote", "Build " + latestAppVersion).toString();
		}
		if (path.startsWith("/api/v2/app/version/")) {
			// the release feed that UpdateUtils reads
			return new JSONObject().put("version", String.valueOf(latestAppVersion)).put("versionShort", "1." + latestAppVersion)
					.toString();
		}
		if (path.equals("/static/canna/info")) {
			// the device-info version file: the newest firmware on its second line
			return "name=canna\nversion=" + latestFirmware.replace(".", "") + "\n";
		}
		if (path.equals("/update")) {
			// the speakers' update feed: a ROM update when the speaker's firmware is not the newest
			Matcher firmware = Pattern.compile("firmware_version=([^&]*)").matcher(query);
			boolean newer = firmware.find() && !firmware.group(1).equals(latestFirmware);
			return new JSONObject().put("lapsule_version", "1").put("version_name", latestFirmware)
					.put("update_tips", newer ? "Firmware " + latestFirmware + " is ready" : "Up to date")
					.put("update_type", newer ? "3" : "0").put("lapsule_url", "http://" + host + "/firmware/app-1.bin")
					.put("firmware_url", "http://" + host + "/firmware/" + latestFirmware + ".bin")
					.put("firmware_version", latestFirmware).put("platform", "standin").toString();
		}
		if (path.startsWith("/firmware/")) {
			return "FIRMWARE " + path.substring("/firmware/".length());
		}
		if (path.startsWith("/apk/")) {
			return "APK " + path.substring(5);
		}
		if (path.equals("/faq")) {
			return "<html><body><h1>FAQ</h1><p>Questions and answers.</p></body></html>";
		}
		if (path.startsWith("/authentication/")) {
			return authentication(host, path.substring("/authentication/".length()), query);
		}
		if (path.equals("/v2/service/") || path.equals("/v2/service")) {
			JSONArray services = new JSONArray();
			JSONArray all = catalogue.getJSONArray("services");
			for (int i = 0; i < all.length(); i++) {
				JSONObject service = all.getJSONObject(i);
				services.put(new JSONObject().put("id", service.getString("id")).put("name", service.getString("name"))
						.put("icon", service.getString("icon"))
						.put("need_authentication", service.getString("need_authentication")));
			}
			return new JSONObject().put("services", services).toString();
		}
		if (path.startsWith("/media/")) {
			// the catalogue's song files: a small body named after the song
			return "ID3 " + path.substring("/media/".length());
		}
		if (path.startsWith("/v2/service/")) {
			// /v2/service/<service>[/<folder>…]: the page of the last one named
			String[] ids = path.substring("/v2/service/".length()).split("/");
			JSONObject item = service(ids[0]);
			if (item != null && ids.length > 1) {
				item = find(item, ids[ids.length - 1]);
			}
			return item == null ? null : page(item).toString();
		}
		if (path.equals("/v2/search")) {
			String title = "";
			for (String pair : query.split("&")) {
				if (pair.startsWith("title=")) {
					title = pair.substring(6).toLowerCase();
				}
			}
			JSONArray found = new JSONArray();
			JSONArray all = catalogue.getJSONArray("services");
			for (int i = 0; i < all.length(); i++) {
				collectMatches(all.getJSONObject(i).getJSONObject("root"), title, found);
			}
			return new JSONObject().put("item_name", title).put("items", found).toString();
		}
		return null;
	}

	/**
	 * A music service's authorisation: without a code, the login page, whose link is the redirect
	 * that carries a new code; with a code it issued, the tokens of a user of that service.
	 */
	private String authentication(String host, String serviceId, String query) throws JSONException {
		Matcher code = Pattern.compile("(?:^|&)code=([\\w-]+)").matcher(query);
		if (code.find()) {
			String issuedFor = codes.remove(code.group(1));
			if (!serviceId.equals(issuedFor)) {
				return null;
			}
			String user = "listener" + serviceId;
			return new JSONObject().put("douban_user_id", "u-" + user).put("name", user)
					.put("access_token", "access-" + code.group(1)).put("refresh_token", "refresh-" + code.group(1))
					.put("session_expires", "3600").toString();
		}
		String newCode = UUID.randomUUID().toString().substring(0, 8);
		codes.put(newCode, serviceId);
		String redirect = "http://" + host + "/authentication/" + serviceId + "/done?code=" + newCode;
		return "<html><body><p>Sign in to service " + serviceId + "</p><a id=\"allow\" href=\"" + redirect
				+ "\">Allow</a></body></html>";
	}

	private JSONObject service(String id) throws JSONException {
		JSONArray all = catalogue.getJSONArray("services");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i).getJSONObject("root");
			}
		}
		return null;
	}

	/** The item under root with this id, at any depth, or null. */
	private static JSONObject find(JSONObject root, String id) throws JSONException {
		if (id.equals(root.optString("item_id"))) {
			return root;
		}
		for (JSONObject child : children(root)) {
			JSONObject found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<JSONObject> children(JSONObject item) throws JSONException {
		List<JSONObject> children = new ArrayList<JSONObject>();
		for (String key : new String[] {"items", "songs"}) {
			JSONArray array = item.optJSONArray(key);
			for (int i = 0; array != null && i < array.length(); i++) {
				children.add(array.getJSONObject(i));
			}
		}
		JSONArray groups = item.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			children.addAll(children(groups.getJSONObject(i)));
		}
		return children;
	}

	/** A folder as the page that opens it: its contents, without its own item type. */
	private static JSONObject page(JSONObject item) throws JSONException {
		JSONObject page = new JSONObject(item.toString());
		page.remove("item_type");
		return page;
	}

	/** The songs and radios under item whose name holds the title. */
	private static void collectMatches(JSONObject item, String title, JSONArray found) throws JSONException {
		for (JSONObject child : children(item)) {
			String type = child.optString("item_type");
			if (("song".equals(type) || "radio".equals(type)) && child.optString("item_name").toLowerCase().contains(title)) {
				found.put(child);
			}
			collectMatches(child, title, found);
		}
	}
}
