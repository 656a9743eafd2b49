/*
 * Sends a password out and reports progress through one OnLinkingListener. The public beginSearch
 * hands the password to a native method; if that returns false, it marks the search stopped and
 * reports onSendFailure. The Java loop encodes each password byte into the destination address of
 * an empty UDP packet. It repeats the sequence every cycle until stopSearch clears isSearching or
 * duration reaches maxDuration. Other threads poll isSearching and duration, and the listener
 * should be set before a search starts.
 */
package com.bravevan.library.smartlink;

import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

public class EaszyLinkController {

	/**
	 * Used whenever setMaxDuration receives zero or a negative value, so -5 gives 70000.
	 */
	public static final int MAX_DURATION_DEFAULT=70000;
	
	static final int IP_ARR_LEN = 4;

	static final int MCAST_ADDR0 = 0XEF;
	static final int ODD_SEQUENCE_TAG = 0X55;
	static final int EVEN_SEQUENCE_TAG = 0XAA;
	
	static final int	EASY_LINK_PORT=5353;
	static final String EASY_LINK_MULTI_CAST_IP="224.0.0.251";
	static final int MCAST_PORT = 22349;
	/**
	 * Milliseconds counted by the send loop in 400 ms steps; reset to 0 by stopSearch and by a
	 * failed native start.
	 */
	private int duration ;

	static final int EASYLINKDUR = 120;
	private static final int OneCycle_Sleep_Time = 400;
	/**
	 * Pause after each encoded byte. With an 8-byte password, one cycle sends 9 packets and sleeps
	 * about 160 ms plus the 400 ms cycle sleep, yet duration grows by only 400.
	 */
	private static final int Sending_Sleep_Time = 20;
	private boolean isSearching = true;
	//易连超时时间 毫秒
	private int maxDuration = MAX_DURATION_DEFAULT;
	
	static final String TAG = "UDP_LINK_HANDLER";
	static final boolean DEBUG = false;

	OnLinkingListener onLinkingListener ; 
	
	static { java.lang.System.loadLibrary("EasyLinkController"); }
	private native boolean withPassword2Search(String mPassword);

	//test interface
	private native boolean test(byte[] message);

	private static String getIP(int[] arrayOfInt)
	{
		String str = "";

		for (int i = 0; i < IP_ARR_LEN; ++i) {
			if (i < (IP_ARR_LEN - 1)) {
				str += String.valueOf(arrayOfInt[i]);
				str += ".";
			} else {
				str += String.valueOf(arrayOfInt[(IP_ARR_LEN - 1)]);
			}
		}
		return str;
	}

	/**
	 * 设置搜索易连密码超时时间 毫秒，小于等于0时使用默认值
	 * @param maxDuration
	 */
	public void setMaxDuration(int maxDuration)
	{
		if(maxDuration<=0)
			this.maxDuration = MAX_DURATION_DEFAULT;
		else
			this.maxDuration=maxDuration;
	}
	
	public int getMaxDuration()
	{
		return this.maxDuration;
	}

	private void beginSearch(String ip,String port,int toSend){

	}

	/**
	 * 用密码开始搜索（由原生库实现），失败时回调 onSendFailure
	 * @param mPassword 密码
	 */
	public void beginSearch(String mPassword)
	{
		if(!withPassword2Search(mPassword))
		{
			isSearching = false;
			duration = 0;
			if(onLinkingListener!=null) onLinkingListener.onSendFailure(new Exception(" beginSearch called failed"));
		}
	}
	
	private void beginSearch(byte[] mPassword2Byte){
		isSearching = true;
		duration=0;
		if(onLinkingListener!=null)
		{
			onLinkingListener.onStart();
			onLinkingListener.onSending(duration, getMaxDuration());
		}
		int msg_len = mPassword2Byte.length;
		
		while(isSearching)
		{
			// Checked before each cycle. With the default 70000 ms the loop ends after 175 cycles,
			// and stopSearch runs first, so the listener gets onStop before onTimeout.
			if(duration>=getMaxDuration())
			{
				stopSearch();
				onTimeout();
				break;
			}
			
			send_with_mcast(mPassword2Byte,msg_len);
			
			try
			{
				Thread.sleep(OneCycle_Sleep_Time);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			duration+=OneCycle_Sleep_Time;
		}
	}

	// encodes each byte into the last octet of a multicast address, with sequence number and tag in the middle octets
	private void send_with_mcast(byte[] mPassword2Byte,int msg_len){
		int i;
		byte bt;
		boolean seq_tag;
		int seq_num = 0;
		int[] arrayOfInt = new int[IP_ARR_LEN];

		// The address begins as 0xEF followed by three zeros and is sent once before any password
		// byte.
		for(i = 0; i < IP_ARR_LEN; ++i) {
			if(i == 0)
				arrayOfInt[i] = MCAST_ADDR0;
			else
				arrayOfInt[i] = 0;
		}

		seq_tag = true;

		String str = getIP(arrayOfInt);
		send(str,mPassword2Byte,0);

		i = 0;
		while (i < msg_len && isSearching){
			// The tag flips before each byte, so the first byte carries EVEN_SEQUENCE_TAG in the
			// third octet and the second carries ODD_SEQUENCE_TAG.
			if(seq_tag)seq_tag = false;
			else seq_tag = true;


			// The second octet holds the byte's sequence number masked to 7 bits, so sequence 130
			// appears as 2.
			if(seq_num % 2 > 0)
				arrayOfInt[1] = Math.abs((seq_num & 0x7f));
			else
				arrayOfInt[1] = Math.abs((seq_num & 0x7f));

			if(seq_tag)
				arrayOfInt[2] = Math.abs(ODD_SEQUENCE_TAG);
			else
				arrayOfInt[2] = Math.abs(EVEN_SEQUENCE_TAG);

			bt = mPassword2Byte[i++];
			// The byte itself becomes the last octet; negative bytes go through
			// UnsignedUtils.getUnsignedByte first.
			if(bt < 0) arrayOfInt[3] = UnsignedUtils.getUnsignedByte(bt);
			else arrayOfInt[3] = bt;
			seq_num++;
			str = getIP(arrayOfInt);
			send(str,mPassword2Byte,0);
			try {
				Thread.sleep(Sending_Sleep_Time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a socket bound to MCAST_PORT for each packet and closes it after the send. With
	 * msg_len 0 the packet has no payload, so only the address carries data. Any failure is logged
	 * and reported through onSendFailure.
	 */
	private void send(String ip , byte[] msg , int msg_len){
				try {
					Inet4Address.getLocalHost();
					DatagramSocket packet_sender = new DatagramSocket(MCAST_PORT);
					packet_sender.setReuseAddress(true);
					DatagramPacket send_packet = new DatagramPacket(msg , msg_len);
					send_packet.setAddress(InetAddress.getByName(ip));
					try {
						packet_sender.send(send_packet);
						if(onLinkingListener!=null && isSearching)
							onLinkingListener.onSending(duration, getMaxDuration());
						packet_sender.close();
					} catch (Exception e) {
						Log.e(TAG, "search err: " + e.getMessage());
						e.printStackTrace();
						packet_sender.close();
						if(onLinkingListener!=null)
							onLinkingListener.onSendFailure(e);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(onLinkingListener!=null) onLinkingListener.onSendFailure(e);
				}
	}

	public void stopSearch() {
		isSearching = false;
		duration = 0;
		if(onLinkingListener!=null)
		{
			onLinkingListener.onStop();
		}
	}

	
	private void onTimeout() {
		if(onLinkingListener!=null)
			onLinkingListener.onTimeout();
		
	}

	public boolean isSearching(){return isSearching;}

	public int getDuration() {return duration; }

	/**
	 * 计算校验和。
	 * @param addr 字节数组的地址
	 * @param count 字节数组长度
	 * @return 校验和
	 */

	private static int check_sum(byte[] addr , int count){
		// Adds the bytes as signed values, folds any bits above 16 back into the low 16, then
		// complements. For example, bytes {1, 2} sum to 3, and the low 16 bits of the complement
		// are 0xFFFC.
		long sum = UnsignedUtils.getUnsignedLong(0x0000);
		long tempSum = 0;
		short ushortValue = 0;


		for(int i = 0 ; i < count ; ++i){
			tempSum =sum + addr[i];
			sum=tempSum;
		}

		while((sum >> 16) > 0){
			tempSum=(sum & 0xffff) + (sum >> 16);
			sum=tempSum;
		}

		tempSum= 0xffffffffffffffffl ^ sum;

		ushortValue =(short) tempSum;


		return UnsignedUtils.getUnsignedShort(ushortValue);
	}

	

	/**
	 * Starts a thread that does three things. It schedules an EASYLINKHeader search through the
	 * shared upnpservice every second, installs a listener with empty callbacks and calls the
	 * three-argument beginSearch.
	 */
	public void test(){
		new Thread(){
			public void run() {

					new Timer().scheduleAtFixedRate(new TimerTask() {
						
						@Override
						public void run() {
							AndroidUpnpService	upnpservice = WiimuUpnpApplication.upnpservice;
							if(upnpservice!=null)upnpservice.getControlPoint().search(new EASYLINKHeader());
							
						}
					}, 0, 1000l);
					
					setOnLinkingListener(new OnLinkingListener() {
						
						@Override
						public void onTimeout() {
						}
						
						@Override
						public void onStop() {
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onSending(int duration, int maxDuration) {
						}
						
						@Override
						public void onSendFailure(Exception e) {
						}
						
						@Override
						public void onLinkCompleted(String IP , String uuid) {
						}
					});
					beginSearch("12345678", null, 0);
			};

		}.start();
		
	}

	public void setOnLinkingListener(OnLinkingListener onLinkingListener) {
		this.onLinkingListener = onLinkingListener;
	}

}
