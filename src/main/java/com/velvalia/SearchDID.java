/*
 * Runs UDP broadcast discovery on the LAN. As a client it broadcasts WAI or WAL queries and
 * collects the replies. As a responder it answers WAL requests with one packet per local device.
 * One DatagramSocket field is created lazily when sending, then closed when a listen loop ends, so
 * each round gets a fresh socket with the current timeout. Replies are parsed by IpcWaiResponse
 * and appended to `searchResults` after duplicate and field checks. The list is cleared when a
 * search starts and handed to the callback when it ends. Every search blocks the calling thread
 * until receives time out.
 */
package com.velvalia;

import android.content.Context;
import android.util.Log;

import com.velvalia.helper.NetworkHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

public class SearchDID {
	private static final String TAG = SearchDID.class.getSimpleName();
	private static SearchDID s = null;
	private int retryCount;
	private final LinkedList<SearchLAN_Result> searchResults = new LinkedList<>();
	/**
	 * The receive timeout, in milliseconds. It is applied only when a socket is created, so a
	 * change affects the next socket, not an open one.
	 */
	private int timeoutMillis = 800;
	private DatagramSocket socket = null;
	private InetAddress broadcastAddress = null;
	private InetAddress localAddress = null;
	public SearchDID() {
	}
	private boolean containsDevId(String s) {
		for (int iczks = 0; iczks < searchResults.size(); iczks++) {
			SearchLAN_Result searchLR = searchResults.get(iczks);
			if (s.equals(searchLR.getDevId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized, so `cancel()` from another thread and the listen loop's own close run one at a
	 * time. After the first close, the null check makes further calls do nothing.
	 */
	private synchronized void closeSocket() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * An existing socket is returned as is, whatever `isUseLocal` says. A new one binds to port
	 * `lansearch.localPort`, default 7200, and to `localAddress` only when requested and known. If
	 * creation throws, null is returned and callers skip sending.
	 */
	private DatagramSocket initSocket(boolean isUseLocal) {
		if (socket == null) {
			try {
				if (isUseLocal && localAddress != null) {
					socket = new DatagramSocket(Integer.getInteger("lansearch.localPort", 7200), localAddress);
				} else {
					socket = new DatagramSocket(Integer.getInteger("lansearch.localPort", 7200));
				}
				socket.setSoTimeout(timeoutMillis);
				socket.setBroadcast(true);
			} catch (SocketException e) {
				Log.e(TAG, "initDatagramSocket Exception: Broadcast fail! " + e.getMessage());
			}
		}
		return socket;
	}

	private void initAddresses(Context context) {
		try {
			// The broadcast target can be overridden with the `lansearch.address` property. If the
			// lookup throws, `localAddress` is not reassigned and keeps its previous value.
			this.broadcastAddress = InetAddress.getByName(System.getProperty("lansearch.address", "255.255.255.255"));
			localAddress = NetworkHelper.getInstance(context).getIpAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	private void handleDevicesListRequest(List<P2PDev> p2PDevList, byte[] data, String ipAddress) {
		Log.i(TAG, "receiveDevicesListRequestPackage, data found.");
		IpcWaiResponse waiResponse = new IpcWaiResponse(data, ipAddress);
		// Only WAL0 requests get an answer, one broadcast per device. Closing the socket
		// afterwards makes the listen loop stop once this handler returns.
		if (waiResponse.isWalReQuest()) {
			for (P2PDev p2pDev : p2PDevList) {
				byte[] response = waiResponse.getDevicesListResponse(p2pDev);
				sendBroadcastPacket(response);
			}
			closeSocket();
		}
	}

	private void handleDevicesListResponse(byte[] data, String ipAddress) {
		IpcWaiResponse w = new IpcWaiResponse(data, ipAddress);
		if (w.isWalResponse()) {
			SearchLAN_Result slResult = w.getSearchLanResult();
			// A WAL reply is kept only if its id matches the DID pattern, is not already listed,
			// and has a non-empty name and user data.
			if (P2PDev.checkDidPattern(slResult.getDevId())) {
				if (containsDevId(slResult.getDevId())) {
					Log.w(TAG, "Device id " + slResult.getDevId() + " exist.");
				} else if (slResult.getDeviceName().length() == 0) {
					Log.w(TAG, "Model name error.");
				} else if (slResult.getUserData().length() == 0) {
					Log.w(TAG, "User data error.");
				} else {
					searchResults.add(slResult);
				}
			} else {
				Log.w(TAG, "Check device id pattern error.");
			}
		}
	}

	/**
	 * Address lookup runs again on every call, not only when the instance is first created.
	 */
	public static SearchDID geInstance(Context context) {
		if (s == null) {
			s = new SearchDID();
		}
		s.initAddresses(context);
		return s;
	}

	private void handleWaiResponse(byte[] data, String ipAddress) {
		Log.i(TAG, "receiveWaiRespondedPackage, data found.");
		IpcWaiResponse w = new IpcWaiResponse(data, ipAddress);
		if (w.isWaiResponse()) {
			SearchLAN_Result slResult = w.getSearchLanResult();
			if(P2PDev.checkDidPattern(slResult.getDevId())){
				if (containsDevId(slResult.getDevId())) {
					Log.w(TAG, "Device id " + slResult.getDevId() + " exist.");
				} else if (slResult.getDeviceName().length() == 0) {
					Log.w(TAG, "Model name error.");
				} else {
					searchResults.add(slResult);
				}
			}else {
				Log.w(TAG, "Check device id pattern error.");
			}
		}
	}
	private interface PacketHandler {
		void onPacketReceived(byte[] data, String senderIp);
	}
	// Receives packets until the socket times out, fails or is closed.
	private void listenLoop(PacketHandler handler) {
		// The loop ends when the socket becomes null or a receive throws IOException. That
		// includes the SocketTimeoutException raised after `timeoutMillis` of silence. `getData()`
		// returns the whole fresh 124-byte buffer: shorter datagrams leave trailing zeros and
		// longer ones are truncated. So the parser always sees 124 bytes.
		while (socket != null) {
			byte[] data = new byte[IpcWaiResponse.LEN_WAI_RESPONSE];
			DatagramPacket packet = new DatagramPacket(data, IpcWaiResponse.LEN_WAI_RESPONSE);
			packet.setLength(IpcWaiResponse.LEN_WAI_RESPONSE);
			try {
				socket.receive(packet);
				InetAddress sender = packet.getAddress();
				// `toString()` gives "/a.b.c.d" when the address carries no host name, and the
				// substring drops that slash.
				String ip = sender != null ? sender.toString().substring(1) : "unknown";
				handler.onPacketReceived(packet.getData(), ip);
			} catch (IOException e) {
				Log.e(TAG, "IOException: Receive packet fail! " + e.getMessage());
				break;
			} catch (NullPointerException exc) {
				// The loop keeps going after this; if the socket was nulled meanwhile, the loop
				// condition ends it.
				Log.e(TAG, "NullPointerException:" + (socket == null ? " ds is null" : " err=" + exc.getMessage()));
			}
		}
		// After this close, the next send creates a new socket.
		closeSocket();
	}

	private void listenForDevicesListRequests(List<P2PDev> p2PDevs) {
		listenLoop((data, ip) -> handleDevicesListRequest(p2PDevs, data, ip));
	}

	private void searchDevicesListAsync() {
		byte[] query = new IpcWaiResponse().getDevicesListQuery();
		// Unlike the WAI queries, this socket is not bound to `localAddress`.
		sendPacket(query, false);
		listenLoop((data, ip) -> handleDevicesListResponse(data, ip));
	}

	private void sendQuery(boolean isEncrypt) {
		IpcWaiResponse waiResponse = new IpcWaiResponse();
		byte[] payload = waiResponse.getQuery(isEncrypt);
		sendBroadcastPacket(payload);
		listenLoop((data, ip) -> handleWaiResponse(data, ip));
	}

	private void sendBroadcastPacket(byte[] payload) {
		sendPacket(payload, true);
	}
	private void sendPacket(byte[] payload, boolean bind) {
		DatagramPacket packet = new DatagramPacket(payload, payload.length,
				broadcastAddress, Integer.getInteger("lansearch.port", 7200));
		try {
			// `bind` matters only when this call creates the socket.
			DatagramSocket ds = initSocket(bind);
			if (ds == null) {
				return;
			}
			ds.send(packet);
		} catch (IOException e) {
			Log.e(TAG, "IOException: Sends a datagram packet from this socket fail! " + e.getMessage());
		}
	}
	public void cancel() {
		// Zeroing the counter stops `searchLAN` after its current round. Closing the socket ends
		// the listen loop that is running.
		retryCount = 0;
		closeSocket();
	}

	public void searchDevicesList(searchLANCallback callback) {
		this.searchResults.clear();
		searchDevicesListAsync();
		// The callback receives the live list; the next search clears that same list.
		callback.onFetchDeviceListCompleted(this.searchResults);
	}

	public void searchLAN(int _retryCount, searchLANCallback callback, boolean sendNormal, boolean sendEncrypt) {
		this.searchLAN(_retryCount, sendNormal, sendEncrypt, callback, false);
	}

	public SearchDID setTimeout(int timeout) {
		this.timeoutMillis = timeout;
		return this;
	}

	public void waitDevicesListRequest(List<P2PDev> p2PDevList) {
		Log.i(TAG, "waitDevicesListRequest....");
		// With a 5-second timeout, the wait ends after 5 seconds of silence or after the first
		// WAL0 request is answered.
		setTimeout(5000);
		initSocket(false);
		listenForDevicesListRequests(p2PDevList);
	}

	public void searchLAN(int _retryCount, boolean sendNormal, boolean sendEncrypt, searchLANCallback callback, boolean isBreakOuted) {
		this.searchResults.clear();
		this.retryCount = _retryCount;
		// Post-decrement runs exactly `_retryCount` rounds; for example, 3 runs rounds at 3, 2 and
		// 1. Each enabled query gets its own listen of at least `timeoutMillis`. With both kinds
		// enabled and 800 ms, three rounds take at least 4.8 seconds.
		while (this.retryCount-- > 0) {
			if (sendEncrypt) {
				sendQuery(true);
			}
			if (sendNormal) {
				sendQuery(false);
			}
			// Results build up across rounds, with duplicates skipped. `isBreakOuted` stops after
			// the first round that has any result.
			if (isBreakOuted && this.searchResults.size() > 0) break;
		}
		callback.onFetchDeviceListCompleted(this.searchResults);
	}

	public interface searchLANCallback {
		void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> searchResults);
	}
}
