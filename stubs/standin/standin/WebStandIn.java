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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
					reply = answer(path);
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

	private String answer(String path) throws JSONException {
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
		return null;
	}
}
