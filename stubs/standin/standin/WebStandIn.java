/*
 * Stand-in for the web services that the app names (the content API, and later the sign-on,
 * update and feedback services), for runs and tests on this machine: one HTTP server on
 * 127.0.0.1:80, which the hosts file (stubs/hosts) points the services' host names at. The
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

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebStandIn {

	public static final String ADDRESS = "127.0.0.1";
	public static final File CATALOGUE = new File("stubs/data/catalogue.json");

	/** "host path?query" of every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final JSONObject catalogue;
	private HttpServer server;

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
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + path + (query == null ? "" : "?" + query));
				String reply;
				try {
					reply = answer(path, query == null ? "" : URLDecoder.decode(query, "UTF-8"));
				} catch (JSONException e) {
					reply = null;
				}
				byte[] data = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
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

	private String answer(String path, String query) throws JSONException {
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
