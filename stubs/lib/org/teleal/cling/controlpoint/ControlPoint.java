/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: it searches
 * with SSDP M-SEARCH, listens to NOTIFY announcements, reads each device's description and
 * service descriptions over HTTP, and runs action callbacks. SSDP goes out on one network
 * interface only, named by the system property "stubs.interface" (default "lo").
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControlPoint {

	public static final String SSDP_ADDRESS = "239.255.255.250";
	public static final int SSDP_PORT = 1900;
	private static final int SEARCH_WAIT_MS = 3000;

	private final Registry registry;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private volatile MulticastSocket notifySocket;

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	public static NetworkInterface searchInterface() throws Exception {
		return NetworkInterface.getByName(System.getProperty("stubs.interface", "lo"));
	}

	/** Searches for all root devices; answers are read for three seconds. */
	public void search() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				MulticastSocket socket = null;
				try {
					NetworkInterface nif = searchInterface();
					socket = new MulticastSocket(new InetSocketAddress(nif.getInetAddresses().nextElement(), 0));
					socket.setNetworkInterface(nif);
					String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
							+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: ssdp:all\r\n\r\n";
					byte[] data = request.getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
					long end = System.currentTimeMillis() + SEARCH_WAIT_MS;
					byte[] buf = new byte[2048];
					while (System.currentTimeMillis() < end) {
						socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							socket.receive(packet);
						} catch (SocketTimeoutException e) {
							break;
						}
						String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
						if (location != null) {
							discovered(location);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		});
	}

	/** Listens to NOTIFY alive and byebye announcements until stopListening. */
	public void startListening() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					MulticastSocket socket = new MulticastSocket(SSDP_PORT);
					socket.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT), searchInterface());
					notifySocket = socket;
					byte[] buf = new byte[2048];
					while (!socket.isClosed()) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
						if (!message.startsWith("NOTIFY")) {
							continue;
						}
						String nts = header(message, "NTS");
						String usn = header(message, "USN");
						if ("ssdp:byebye".equals(nts) && usn != null) {
							registry.removeDevice(UDN.valueOf(usn.split("::")[0]));
						} else if ("ssdp:alive".equals(nts) && header(message, "LOCATION") != null) {
							discovered(header(message, "LOCATION"));
						}
					}
				} catch (Exception e) {
					if (notifySocket != null && !notifySocket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void stopListening() {
		if (notifySocket != null) {
			notifySocket.close();
		}
	}

	public void execute(ActionCallback callback) {
		executor.execute(callback);
	}

	private void discovered(String location) {
		try {
			Device device = readDevice(new URL(location));
			// A device whose UDN is already known is not read again. Nothing tracks an
			// announcement's max-age, so a device stays until a byebye or an explicit removal,
			// whereas Cling's registry drops remote devices once their max-age lapses.
			if (registry.getDevice(device.getIdentity().getUdn()) == null) {
				registry.addDevice(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.US).equals(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** Reads a device description and the descriptions of its services. */
	static Device readDevice(URL descriptorURL) throws Exception {
		Document document = fetch(descriptorURL);
		Element device = Xml.first(document, "device");
		List<Service> services = new ArrayList<Service>();
		// getElementsByTagNameNS searches all descendants, so services of embedded devices are
		// attached to the root Device here. Cling models embedded devices as separate devices.
		NodeList serviceNodes = device.getElementsByTagNameNS("*", "service");
		for (int i = 0; i < serviceNodes.getLength(); i++) {
			Element service = (Element) serviceNodes.item(i);
			List<String> actions = new ArrayList<String>();
			String scpd = Xml.childText(service, "SCPDURL");
			if (scpd != null) {
				NodeList actionNodes = fetch(new URL(descriptorURL, scpd)).getElementsByTagNameNS("*", "action");
				for (int j = 0; j < actionNodes.getLength(); j++) {
					actions.add(Xml.childText((Element) actionNodes.item(j), "name"));
				}
			}
			services.add(new Service(Xml.childText(service, "serviceType"),
					ServiceId.valueOf(Xml.childText(service, "serviceId")),
					new URL(descriptorURL, Xml.childText(service, "controlURL")), actions));
		}
		DeviceDetails details = new DeviceDetails(Xml.childText(device, "friendlyName"),
				new ManufacturerDetails(Xml.childText(device, "manufacturer")));
		return new Device(new DeviceIdentity(UDN.valueOf(Xml.childText(device, "UDN")), descriptorURL),
				Xml.childText(device, "deviceType"), details, services);
	}

	private static Document fetch(URL url) throws Exception {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		InputStream in = connection.getInputStream();
		try {
			return Xml.parse(in);
		} finally {
			in.close();
		}
	}

	public void shutdown() {
		stopListening();
		executor.shutdownNow();
	}
}
