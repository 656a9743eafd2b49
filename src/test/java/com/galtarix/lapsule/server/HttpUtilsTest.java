package com.galtarix.lapsule.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtarix.lapsule.agent.DeviceAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDN;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private DeviceAgent agent;

	@Before
	public void startSpeakerHttp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.5", 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					body.write(b);
				}
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
				// The leading space and trailing newline test that sendPostMessage's result is
				// trimmed: the check below wants it to start with "[" and end with "]".
				byte[] answer = " [{\"name\":\"Blue Song.mp3\",\"url\":\"/sd/1\"}]\n".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		// HttpUtils reaches the server through this descriptor URL's host; the device needs no
		// services.
		agent = new DeviceAgent(new Device(new DeviceIdentity(UDN.valueOf("uuid:s5"), new URL("http://127.0.0.5:80/d.xml")),
				"urn:schemas-upnp-org:device:MediaRenderer:1", new DeviceDetails("S5", new ManufacturerDetails("Lapsule")),
				new ArrayList<Service>()));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void commandsPostFormsToTheSpeakersCgi() {
		new HttpUtils(agent).sendTimerToWifiAudio("600");
		assertEquals("POST /cgi-bin/app_set_timer timer=600", requests.get(0));
		// Constructing with the agent sets the target that the static sendPostMessage uses.
		new HttpUtils(agent);
		String answer = HttpUtils.sendPostMessage("app_check_sdcard");
		// A command without form data posts an empty body, recorded as a trailing space.
		assertEquals("POST /cgi-bin/app_check_sdcard ", requests.get(1));
		assertTrue(answer.startsWith("[") && answer.endsWith("]"));
		// setPath takes the full URL; the form value is URL-encoded, so {"id":1} goes out as
		// %7B%22id%22%3A1%7D.
		new HttpUtils().setPath("http://127.0.0.5:80/cgi-bin/app_add_alarm");
		Map<String, String> form = new HashMap<String, String>();
		form.put("data", "{\"id\":1}");
		HttpUtils.sendPostMessage(form, "UTF-8");
		assertEquals("POST /cgi-bin/app_add_alarm data=%7B%22id%22%3A1%7D", requests.get(2));
	}

	@Test
	public void songExistsWithOrWithoutItsExtension() {
		HttpUtils utils = new HttpUtils(agent);
		// The listing names "Blue Song.mp3": the name matches with or without ".mp3", but the
		// prefix "Blue" does not.
		assertTrue(utils.MusicExist("Blue Song"));
		assertTrue(utils.MusicExist("Blue Song.mp3"));
		assertFalse(utils.MusicExist("Blue"));
	}
}
