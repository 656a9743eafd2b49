/*
 * Stand-in for a UPnP media server on the network, for runs and tests on this machine: on a
 * loopback address of its own it answers SSDP searches, serves its description and a
 * ContentDirectory whose Browse lists a folder of its own (folders as containers, files as items
 * whose resource URL it serves under /media/). Run on its own:
 *   StandInMediaServer <address> <name> <folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInMediaServer extends UpnpStandIn {

	private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

	public final File folder;
	private HttpServer httpServer;

	public StandInMediaServer(String address, String name, File folder) {
		super(address, name, DEVICE_TYPE);
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		new StandInMediaServer(args[0], args[1], new File(args[2])).start();
		Thread.sleep(Long.MAX_VALUE);
	}

	public void start() throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 0);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		httpServer.start();
		startSsdp();
	}

	public void stop() {
		stopSsdp();
		httpServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String request = new String(StandInSpeaker.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		byte[] data = null;
		if (path.equals("/description.xml")) {
			data = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
					+ "<minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>"
					+ name + "</friendlyName><manufacturer>Media Co</manufacturer><UDN>uuid:" + udn + "</UDN><serviceList>"
					+ "<service><serviceType>" + CONTENT_DIRECTORY + "</serviceType><serviceId>urn:upnp-org:serviceId:"
					+ "ContentDirectory</serviceId><SCPDURL>/cd/scpd.xml</SCPDURL><controlURL>/cd/control</controlURL>"
					+ "<eventSubURL>/cd/event</eventSubURL></service></serviceList></device></root>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/cd/scpd.xml")) {
			data = ("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>"
					+ "<action><name>Browse</name></action></actionList></scpd>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/cd/control")) {
			Matcher object = Pattern.compile("<ObjectID>([^<]*)</ObjectID>").matcher(request);
			if (object.find()) {
				data = browse(object.group(1).equals("0") ? "" : object.group(1)).getBytes(StandardCharsets.UTF_8);
			}
		} else if (path.startsWith("/media/") && new File(folder, path.substring(7)).isFile()) {
			data = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
		}
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The Browse answer for the folder at this path under the root ("" for the root). */
	private String browse(String id) throws IOException {
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		File[] children = new File(folder, id).listFiles();
		children = children == null ? new File[0] : children;
		Arrays.sort(children);
		int count = 0;
		for (File child : children) {
			String childId = id.isEmpty() ? child.getName() : id + "/" + child.getName();
			if (child.isDirectory()) {
				didl.append("<container id=\"").append(escape(childId)).append("\" parentID=\"").append(escape(id))
						.append("\"><dc:title>").append(escape(child.getName()))
						.append("</dc:title><upnp:class>object.container</upnp:class></container>");
			} else {
				didl.append("<item id=\"").append(escape(childId)).append("\" parentID=\"").append(escape(id))
						.append("\"><dc:title>").append(escape(child.getName())).append("</dc:title>")
						.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\">")
						.append(escape("http://" + address + "/media/" + URLEncoder.encode(childId, "UTF-8").replace("+", "%20")
								.replace("%2F", "/")))
						.append("</res></item>");
			}
			count++;
		}
		didl.append("</DIDL-Lite>");
		return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:BrowseResponse xmlns:u=\"" + CONTENT_DIRECTORY + "\"><Result>" + escape(didl.toString())
				+ "</Result><NumberReturned>" + count + "</NumberReturned><TotalMatches>" + count
				+ "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse></s:Body></s:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
