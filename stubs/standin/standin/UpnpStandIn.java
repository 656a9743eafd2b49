/*
 * Part of the stand-in devices (stubs/standin): what a UPnP device on a loopback address of its
 * own does over SSDP. It answers searches for all devices, root devices, its type or its UDN with
 * its description's location, and announces itself alive on start and byebye on stop, on the
 * loopback interface only.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UpnpStandIn {

	private static final String SSDP_ADDRESS = "239.255.255.250";

	public final String address;
	public final String name;
	public final String udn;
	private final String deviceType;
	/** How many SSDP searches it has answered. */
	public volatile int searches;
	private MulticastSocket ssdpSocket;

	protected UpnpStandIn(String address, String name, String deviceType) {
		this.address = address;
		this.name = name;
		this.deviceType = deviceType;
		this.udn = UUID.nameUUIDFromBytes((deviceType + address).getBytes(StandardCharsets.UTF_8)).toString();
	}

	protected void startSsdp() throws IOException {
		ssdpSocket = new MulticastSocket(1900);
		ssdpSocket.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_ADDRESS), 1900), NetworkInterface.getByName("lo"));
		thread("ssdp-" + address, new Runnable() {
			@Override
			public void run() {
				answerSearches();
			}
		});
		notifySsdp("ssdp:alive");
	}

	protected void stopSsdp() {
		notifySsdp("ssdp:byebye");
		ssdpSocket.close();
	}

	protected static void thread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	protected String location() {
		return "http://" + address + ":80/description.xml";
	}

	private void answerSearches() {
		byte[] buf = new byte[2048];
		while (!ssdpSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				ssdpSocket.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (!message.startsWith("M-SEARCH")) {
					continue;
				}
				Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(message);
				String target = st.find() ? st.group(1) : "";
				if (!target.equals("ssdp:all") && !target.equals("upnp:rootdevice") && !target.equals(deviceType)
						&& !target.equals("uuid:" + udn)) {
					continue;
				}
				// A search for ssdp:all gets one reply with ST ssdp:all and a USN ending in
				// ::ssdp:all, whereas the UPnP Device Architecture sends one reply for each
				// target, each carrying that target's ST and USN.
				String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
						+ "\r\nSERVER: Linux UPnP/1.0 StandIn/1.0\r\nST: " + target + "\r\nUSN: uuid:" + udn + "::" + target
						+ "\r\n\r\n";
				searches++;
				send(answer, packet.getAddress(), packet.getPort());
			} catch (IOException e) {
				if (!ssdpSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Announces only the upnp:rootdevice notification, whereas a device under the UPnP Device
	 * Architecture also announces its uuid and its device type, each in a message of its own.
	 */
	private void notifySsdp(String nts) {
		String message = "NOTIFY * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
				+ location() + "\r\nNT: upnp:rootdevice\r\nNTS: " + nts + "\r\nUSN: uuid:" + udn + "::upnp:rootdevice\r\n\r\n";
		try {
			send(message, InetAddress.getByName(SSDP_ADDRESS), 1900);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(String message, InetAddress to, int port) throws IOException {
		MulticastSocket socket = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(address), 0));
		try {
			socket.setNetworkInterface(NetworkInterface.getByName("lo"));
			byte[] data = message.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(data, data.length, to, port));
		} finally {
			socket.close();
		}
	}
}
