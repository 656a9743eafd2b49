/*
 * Keeps a TCP connection to a device on port 10098, sends framed text commands over it and passes
 * replies to a Parser. sendCommand frames and queues a message, then connect starts a
 * WriteThread unless a live one is running. That thread opens the socket on demand, starts a
 * ReadThread and writes queued frames. ReadThread strips frame headers and hands each message
 * string to mParser. exit stops both threads and closes the socket.
 */
package com.galtarix.lapsule.agent;

import com.galtarix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;

import org.teleal.cling.model.meta.Device;

/**
 * Tcp long connection agent,this class used to communicate with Device only.
 * Can send command and receive message from DLNA device.
 * 
 * */
public class SocketAgent {

	private Device mDevice;
	private Parser mParser;

	private ReadThread mReadThread;
	private WriteThread mWriteThread;
	private Socket mSocket;
	private OutputStream mWriter;
	/**
	 * Read state shared across chunks. It is true when the next read should begin with a frame
	 * header.
	 */
	private boolean isPackageHead = true;

	/**
	 * Holds up to 100 framed commands. When it is full, put blocks the caller.
	 */
	private ArrayBlockingQueue<byte[]> msgQueue = new ArrayBlockingQueue<byte[]>(
			100);

	public SocketAgent(Device device, Parser parser) {
		mDevice = device;
		mParser = parser;

	}

	public void connect() {
		if (mWriteThread == null || !mWriteThread.isAlive()) {
			mWriteThread = new WriteThread(mDevice.getDetails()
					.getFriendlyName());
			mWriteThread.start();
		}
	}

	/**
	 * Synchronized so that concurrent callers cannot open two sockets. It reconnects only when
	 * there is no open, connected socket, and starts a reader only if none is alive.
	 */
	synchronized private void createSocket() {
		try {
			if (mSocket == null || !mSocket.isConnected() || mSocket.isClosed()) {
				mSocket = new Socket(DeviceAgent.getDeviceIP(mDevice), 10098);
				mWriter = mSocket.getOutputStream();

				if (mReadThread == null || !mReadThread.isAlive()) {
					mReadThread = new ReadThread(mDevice.getDetails()
							.getFriendlyName());
					mReadThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopSocket() {
		try {
			if (mWriter != null) {
				mWriter.close();
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void exit() {
		if (mWriteThread != null) {
			mWriteThread.isRun = false;
			mWriteThread.interrupt();
			mWriteThread = null;
		}
		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}
		stopSocket();
	}

	public void sendCommand(String want_msg) {

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			byte[] want_data = want_msg.getBytes(Charset.forName("UTF-8"));

			// header: header length, protocol version, body length
			dos.writeInt(Utils.palm_swap32(12));
			dos.writeInt(Utils.palm_swap32(1));
			dos.writeInt(Utils.palm_swap32(want_data.length));
			dos.write(want_data);
			msgQueue.put(bos.toByteArray());
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class WriteThread extends Thread {

		public boolean isRun = true;

		public WriteThread(String deviceName) {
			setName("WriteThread:" + deviceName);
		}

		@Override
		public void run() {
			super.run();

			while (isRun) {
				try {
					createSocket();
					// Blocks until a command is queued. A command taken while the reader is not
					// alive is not written.
					byte[] command = msgQueue.take();
					if (mWriter != null && mReadThread != null
							&& mReadThread.isAlive()) {
						mWriter.write(command);
						mWriter.flush();
						Thread.sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including an interrupt from exit, ends this loop and closes
					// the socket.
					isRun = false;
					stopSocket();
				}
			}
		}
	}

	private class ReadThread extends Thread {

		public ReadThread(String deviceName) {
			setName("ReadThread:" + deviceName);
		}

		@Override
		public void run() {
			super.run();

			StringBuilder sb = new StringBuilder();
			byte[] buf = new byte[50 * 1024];
			int readSize = 0;
			int bodysize = 0;
			int bufSize;
			// Bytes of the next frame that came in the same read as the end of the previous one.
			int left = 0;
			try {
				while ((mSocket != null) && mSocket.isConnected()) {
					// read from the server, after what is left of the previous read
					if (left == 0 || (isPackageHead && left < 12)) {
						bufSize = mSocket.getInputStream().read(buf, left, buf.length - left);
						if (bufSize == -1)
							break;
						bufSize += left;
					} else {
						bufSize = left;
					}
					left = 0;
					int skip = 0;
					if (isPackageHead) {
						int strlen = Utils.palm_swap32(Utils.byteArrayToInt(buf, 0));
						int protocol_version = Utils.palm_swap32(Utils.byteArrayToInt(buf,
								4));
						bodysize = Utils.palm_swap32(Utils.byteArrayToInt(buf, 8));
						// A header length over 1000 or a version other than 1 means the chunk does
						// not start a frame, so the whole chunk is parsed as plain text.
						if (strlen > 1000 || protocol_version != 0x01) {
							sb.append(new String(buf, 0, bufSize));
							if (sb.length() != 0)
								mParser.onParser(sb.toString());
							sb.delete(0, sb.length());
							isPackageHead = true;
							bodysize = 0;
							readSize = 0;
							continue;
						} else {
							skip = strlen;
							isPackageHead = false;
						}
					}
					// When the rest of the body fits in this chunk, the text is delivered and the
					// state resets. For example, with bodysize 20 and header 12, a 32-byte read
					// delivers 20 body bytes. Bytes after the body begin the next frame.
					if (bodysize - readSize <= bufSize - skip) {
						int end = skip + bodysize - readSize;
						String str = new String(buf, skip, end - skip);
						sb.append(str);
						left = bufSize - end;
						System.arraycopy(buf, end, buf, 0, left);

						// 发送消息
						if (sb.length() != 0)
							mParser.onParser(sb.toString());
						sb.delete(0, sb.length());
						isPackageHead = true;
						bodysize = 0;
						readSize = 0;
					} else {
						sb.append(new String(buf, skip, bufSize - skip));
						// Counts the body bytes only, not the header bytes of the first chunk.
						readSize += bufSize - skip;
					}
				}
				// Close the socket once the server has gone away
				stopSocket();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				stopSocket();
			}
		}
	}
}
