/*
 * Sends hub-info requests over UDP and reports the device's reply, a chip ID and product code, to
 * a listener. run() opens one socket and starts the inner sender thread. It then receives packets
 * in a loop and hands each HUB_INFO_RESP body to onRecvData as JSON. The receiver's result and the
 * sender's timeout are checked under mRetProcessLock against mIsRunning, so only the first of them
 * reaches the listener; that one then calls stopRunning, which also closes the shared socket.
 */
package com.elroro.airkiss.udp;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备芯片ID和产品码
 * 
 */
public class GetHubInfoThread extends Thread {
	private static final String TAG = "GetHubInfoThread";
	private static final int PORT = 9001;
	private static final int BUF_SIZE = 2048;
	
	/**
	 * Static, so each constructor overwrites the retry limit for every instance, including ones
	 * already running.
	 */
	private static int RETRY_MAX_COUNT = 50;
	
	protected volatile boolean mIsRunning =  true;
	private int mHubDevType;
	private String mDestIp;
	private DatagramSocket mSocket;
	private UdpSendThread mUdpSendThread;
	private RetriveListener mRetriveListener;
	private Object mRetProcessLock = new Object();

	public GetHubInfoThread(Context context, int hubDevtype, int retryCount) {
		RETRY_MAX_COUNT = retryCount;
		init(context, hubDevtype);
	}
	
	private void init(Context context, int hubDevType) {
		mHubDevType = hubDevType;
		// Requests go to the limited broadcast address unless the system property
		// airkiss.broadcast is set.
		mDestIp = System.getProperty("airkiss.broadcast", "255.255.255.255");
	}

	@Override
	public void run() {
		try {
			mSocket = new DatagramSocket();
		} catch (SocketException e) {
			if (null != mRetriveListener) {
				mRetriveListener.onFailed(-1, "创建连接失败");
			}
			return;
		}
		
		mUdpSendThread = new UdpSendThread();
		mUdpSendThread.start();
		// A stop that came before the socket and the sender existed reaches them now.
		if (!mIsRunning) {
			stopRunning();
		}

		byte[] b = new byte[BUF_SIZE];
		DatagramPacket dp = new DatagramPacket(b, BUF_SIZE);
		
		// Closing the socket in stopRunning makes a blocked receive throw. The empty catch
		// swallows that, and the cleared flag ends the loop; any other receive error is ignored
		// and the receive is retried.
		while (mIsRunning) {
			try {
				mSocket.receive(dp);
				
				byte[] data = dp.getData();
				int len = dp.getLength();
				byte[] realData = new byte[len];
				System.arraycopy(data, 0, realData, 0, len);
				Packet resp = Packet.decode(realData);
				if (resp != Packet.INVALID_PACKET
						&& resp.getType() == PacketType.HUB_INFO_RESP) {
					String content = resp.getContent();
					onRecvData(content);
				}
			} catch (IOException e) {
			}
		}
	}
	
	private void onRecvData(String data) {
		JSONObject object;
		try {
			object = new JSONObject(data);
		} catch (JSONException e) {
			return;
		}
		
		synchronized (mRetProcessLock) {
			if (!mIsRunning) {
				return ;
			}
			
			boolean succ = false;
			try {
				int ret = object.getInt("ret");
				// Code 110 is not a final answer, so the thread neither reports nor stops and
				// keeps listening.
				if (ret == 110) {
					// 忽略该返回码, 继续等待
					return ;
				}
				
				if (ret == 0) { // 查询成功
					String chipId = object.getString("chip_id");
					String productCode = object.getString("product_code");
					if (null != mRetriveListener) {
						mRetriveListener.onSuccess(chipId, productCode);
					}
				} else {
					String msg = object.optString("msg");
					if (null != mRetriveListener) {
						mRetriveListener.onFailed(ret, msg);
					}
				}
				// Reached only if every required field was read; a reply with ret 0 but no chip_id
				// throws first, so it is dropped and the wait continues.
				succ = true;
			} catch (JSONException e) {
			}
			
			if (succ) {
				stopRunning();
			}
		}
		
	}
	
	/**
	 * Safe to call before run has created the socket; run calls it again once the sender exists.
	 */
	public synchronized void stopRunning() {
		mIsRunning = false;
		interrupt();
		if (mUdpSendThread != null) {
			mUdpSendThread.stopRunning();
		}
		
		if (null != mSocket) {
			if (!mSocket.isClosed()) {
				mSocket.close();
			}

			if (!mSocket.isConnected()) {
				mSocket.disconnect();
			}
		}
	}
	
	public void setRetriveListener(RetriveListener listener) {
		mRetriveListener = listener;
	}
	
	/**
	 * Waits one second, then sends one request per second until stopped or RETRY_MAX_COUNT sends
	 * are made.
	 */
	private class UdpSendThread extends Thread {
		private volatile boolean isRunning = true;
		private int retryCount = 0;
		
		@Override
		public void run() {
			try {
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
			
			while (isRunning) {
				// With a limit of 3, requests go out at counts 0, 1 and 2, and the fourth check
				// breaks, so exactly the limit is sent.
				if (retryCount++ >= RETRY_MAX_COUNT) {
					break;
				}
				
				try {
					HubInfoReqPacket packet = new HubInfoReqPacket(mHubDevType );
					byte[] buf = packet.getBytes();
					DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(mDestIp), PORT);
					mSocket.send(dp);
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Timeout is reported only when the retries ran out, this sender was not stopped, and
			// no result was delivered under the lock.
			if (isRunning) {
				synchronized (mRetProcessLock) {
					if (isRunning && mIsRunning) {
						if (retryCount >= RETRY_MAX_COUNT) {
							GetHubInfoThread.this.stopRunning();
							if (null != mRetriveListener) {
								mRetriveListener.onTimeout();
							}
						}
					}
				}
			}
		}
		
		private void stopRunning() {
			isRunning = false;
			interrupt();
		}
	}

	public static String getWlanIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		// Reads the lowest byte as the first octet, so 0x0101A8C0 becomes 192.168.1.1.
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}
	
	/**
	 * onTimeout is called on the sender thread and the other two on the receiver thread, never on
	 * the caller's thread.
	 */
	public interface RetriveListener {
		void onSuccess(String chipId, String productCode);
		
		void onFailed(int ret, String msg);
		
		void onTimeout();
	}
}
