/*
 * Wraps WifiManager and ConnectivityManager to scan for, join, save and remove Wi-Fi access
 * points, plus static checks for mobile data, poor-network avoidance and Settings screens. The two
 * legacy SSID_Enable overloads build a WifiConfiguration, try updateNetwork, return early if
 * already connected, otherwise enable or add-then-enable and save. The API 29 overload instead
 * files a NetworkRequest and binds the process to the granted network; its callback lives in
 * networkCallback until unregisterNetwork clears it. scanSoftAP refills scanResults, which
 * removeSsidFromSavedList and geWifiScanResultList read. saveNetworkStatus returns an id that
 * restoreNetworkStatus later re-enables.
 */
package com.velvalia.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkHelper {
	/**
	 * Shared instance from getInstance; the constructor is public, so separate instances can also
	 * exist.
	 */
	private static NetworkHelper instance = null;
	private static String logTag = NetworkHelper.class.getSimpleName();
	/**
	 * Fallback label returned by getAutoNetWorkSwitchName when the Settings app has no matching
	 * string.
	 */
	public static String UNKNOW_NAME = "Unknown";

	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;
	private final Context context;
	/**
	 * Non-null only while a request from the API 29 SSID_Enable is outstanding.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Starts empty, so removeSsidFromSavedList finds nothing until scanSoftAP has run.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();

	public NetworkHelper(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// 是否可以呼叫Android裝置設定App
	private static boolean canResolveIntent(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the check to activities accepting CATEGORY_DEFAULT, the ones
		// startActivity would reach.
		boolean canResolveIntent = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;

		return canResolveIntent;
	}

	// 取得資源ID
	private static int getResourceId(Context context, String aPackage, String id, String aType) {
		Resources appRs = getResourcesForPackage(context, aPackage);

		// 0 is never a valid resource id, and getIdentifier also returns 0 when nothing matches,
		// so callers treat 0 as not found.
		if (appRs == null)
			return 0;

		return appRs.getIdentifier(id, aType, aPackage);
	}

	private static Resources getResourcesForPackage(Context context, String aPackage) {
		Resources appRs = null;
		PackageManager pm = context.getPackageManager();

		if (pm != null) {
			try {
				appRs = pm.getResourcesForApplication(aPackage);
			} catch (PackageManager.NameNotFoundException aE) {
				appRs = null;
			}
		}

		return appRs;
	}

	private WifiConfiguration createScanConfiguration(ScanResult result, String password) {
		WifiConfiguration config = new WifiConfiguration();

		// Text SSIDs are stored wrapped in double quotes in a WifiConfiguration.
		config.SSID = "\"" + result.SSID + "\"";

		// Capabilities are tested in order WEP, then PSK; anything else is configured as an open
		// network.
		if (result.capabilities.contains("WEP")) {
			// WEP
			String wepKey = password;
			// HEX or ASCII?
			if (!wepKey.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")) {
				wepKey = '"' + wepKey + '"';
			}
			config.wepKeys[0] = wepKey;
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Only the WEP40 group cipher is enabled for WEP networks.
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		} else if (result.capabilities.contains("PSK")) {
			// WPA/WPA2
			config.preSharedKey = '"' + password + '"';
		} else {
			// open
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		return config;
	}

	private WifiConfiguration createConfiguration(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();

		config.SSID = '"' + ssid + '"';

		// A null password yields an open network; any non-null password, even empty, yields
		// WPA-PSK.
		if (password == null) {
			// open
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();

			// A key of 64 or more hex digits is used raw as a hex PSK; shorter or non-hex keys are
			// quoted as a passphrase.
			config.preSharedKey = password.matches("[0-9A-Fa-f]{64,}") ? password : '"' + password
					+ '"';

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

			// TKIP for WPA, CCMP for WPA2
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

			// Both RSN and WPA are allowed, so the same config matches WPA and WPA2 access points.
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			config.status = WifiConfiguration.Status.ENABLED;
		}

		return config;
	}

	public static String getExternalString(Context context, String packageName, String aId,
			String str) {
		// Looks the string up in another installed package's resources; a missing package or name
		// returns the fallback str.
		int strID = NetworkHelper.getResourceId(context, packageName, aId, "string");
		if (strID != 0) {
			Resources resources = NetworkHelper.getResourcesForPackage(context, packageName);
			// Resources are loaded a second time here; getResourceId already proved they exist for
			// this package.
			return resources.getString(strID);
		} else {
			return str;
		}
	}

	// Name of the poor-network-avoidance switch in the system Settings app, UNKNOW_NAME when it has none.
	public String getAutoNetWorkSwitchName() {
		return getExternalString(context, "com.android.settings", "wifi_poor_network_detection", UNKNOW_NAME);
	}

	/**
	 * Synchronized so concurrent first calls build a single instance; the first caller's context
	 * is kept and later contexts are ignored.
	 */
	public static synchronized NetworkHelper getInstance(Context context) {
		if (instance == null)
			instance = new NetworkHelper(context);
		return instance;
	}

	public static boolean getMobileDataEnabled(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Calls TelephonyManager's getDataEnabled by reflection; any failure is logged and
			// reported as false.
			Method m = manager.getClass().getDeclaredMethod("getDataEnabled");
			if (m != null) {
				Object value = m.invoke(manager);
				return ((Boolean) value).booleanValue();
			}
		} catch (Exception e) {
			Log.e(logTag, "Error getting mobile data state", e);
		}
		return false;
	}

	// could be null if not found
	public static Intent getMobileDataIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Targets one explicit Settings activity; null is returned when no activity on the device
		// matches it.
		intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (canResolveIntent(context, intent)) {
			return intent;
		}

		return null;
	}

	/**
	 * resultType is an optional out-parameter: when non-null and a network is active, its
	 * ConnectivityManager type goes into index 0. The boolean only says whether any active network
	 * exists.
	 */
	private boolean hasActiveNetwork(int[] resultType) {
		boolean isConnected = false;
		NetworkInfo activeNetworkInfo;
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null)
			if (resultType != null)
				resultType[0] = activeNetworkInfo.getType();

		isConnected = (activeNetworkInfo != null);
		return isConnected;
	}

	// 是否啟用不良網路迴避機制
	public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int test = -1;
		boolean enable = false;

		// API 17+ reads Settings.Global, 15–16 read Settings.Secure, and below 15 the answer is
		// false.
		int sdkNo = Build.VERSION.SDK_INT;

		// 4.2
		if (sdkNo >= 17) {
			test = Settings.Global.getInt(resolver, "wifi_watchdog_poor_network_test_enabled", -1);
		}
		else if (sdkNo < 15) {
			return false;
		}
		else {
			test = Settings.Secure.getInt(resolver, "wifi_watchdog_poor_network_test_enabled", -1);
		}

		// -1 means the setting is absent; only a stored 1 counts as enabled.
		if (test != -1) {
			enable = (test == 1);
		} else {
			// 4.2
			if (sdkNo >= 17) {
				try {
					// On API 17+ with no stored setting, the static default field is read by
					// reflection; any of the caught exceptions gives false.
					Class<?> las = Class
							.forName("android.net.wifi.WifiWatchdogStateMachine");
					Field f = las.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
					if (!f.isAccessible()) {
						f.setAccessible(true);
					}
					enable = f.getBoolean(null);
				} catch (IllegalAccessException e) {
					enable = false;
				} catch (NoSuchFieldException e) {
					enable = false;
				} catch (ClassNotFoundException e) {
					enable = false;
				} catch (IllegalArgumentException e) {
					enable = false;
				}
			} else {
				// 找不到設定時預設為 true
				enable = true;
			}
		}
		return enable;
	}

	public static boolean mobileDataEnabled(Context context) {
		// 檢查該裝置是否支持 行動網路
		TelephonyManager managerTelephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean mobileDataEnabled = false; // Assume disabled

		// Without a ready SIM the result is false and the reflective check is skipped.
		if (managerTelephony != null && managerTelephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
			int state;

			// Starting SDK 17 (4.2)
			// (android/provider/Settings.Global), otherwise
			// (android/provider/Settings.Secure).
			if (Build.VERSION.SDK_INT >= 17) {
				state = Settings.Global.getInt(context.getContentResolver(),
						"mobile_data", 0);
			} else {
				state = Settings.Secure.getInt(context.getContentResolver(),
						"mobile_data", 0);
			}

			// 必须 為1 = 行動網路有開啟
			mobileDataEnabled = state == 1;
		}

		// Both the mobile_data setting being 1 and the reflective getDataEnabled call must report
		// enabled.
		return mobileDataEnabled && getMobileDataEnabled(context);
	}

	/**
	 * Check if "Advanced" mobile network settings are available on this phone.
	 * 
	 * @return the intent for the "Advanced" mobile network settings menu, or
	 *         null if it is not available
	 */
	public static Intent showAdvancedMobileIfAvailable(Context context) {
		Intent intMobileNw = new Intent("android.intent.action.MAIN");
		intMobileNw.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
		if (canResolveIntent(context, intMobileNw))
			return intMobileNw;

		return null;
	}

	public static Intent showAdvancedWifiIfAvailable(Context context) {
		String action;
		// Below API 24 the general Wi-Fi settings screen is used, otherwise the Wi-Fi IP settings
		// screen.
		if (Build.VERSION.SDK_INT < 24) {
			action = Settings.ACTION_WIFI_SETTINGS;
		} else {
			action = Settings.ACTION_WIFI_IP_SETTINGS;
		}

		Intent intWiFi = new Intent(action);
		if (canResolveIntent(context, intWiFi))
			return intWiFi;

		return null;
	}

	/**
	 * Results of the API 29 SSID_Enable request are reported through this interface.
	 */
	public interface NetworkCallback {	
		public abstract void onAvailable(@NonNull Network network);

		public abstract void onUnavailable();
	}

	protected boolean isNetworkAvailable() {
		return hasActiveNetwork(null);
	}

	// 目前是否有連接上任何一個網路
	protected boolean isWiFiNetworkAvailable() {
		// The array is discarded, so this returns the same answer as isNetworkAvailable for any
		// active network type.
		return hasActiveNetwork(new int[1]);
	}	

	// Request network 到選定的SSID
	@RequiresApi(29)
	public void SSID_Enable(ScanResult result, String security, final NetworkCallback callback) {		
		// Drops any earlier request and process binding first, so at most one request is
		// outstanding.
		unregisterNetwork();
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				super.onAvailable(network);
				// The caller is notified before the process is bound to the network.
				callback.onAvailable(network);
				boolean bind = connectivityManager.bindProcessToNetwork(network);
				Log.d(logTag, "SSID_Enable, onAvailable bind=" + bind);
			}

			@Override
			public void onUnavailable() {
				super.onUnavailable();
				Log.d(logTag, "SSID_Enable, onUnavailable");
				callback.onUnavailable();
				// Clears networkCallback and the process binding after a failed request.
				unregisterNetwork();
			}
		};
		// The SSID comes from the scan result and security is used as the WPA2 passphrase.
		WifiNetworkSpecifier networkSpecifier = new WifiNetworkSpecifier.Builder()
				.setSsid(result.SSID)
				.setWpa2Passphrase(security)
				.build();
		// Removing NET_CAPABILITY_INTERNET lets the request match an access point that offers no
		// internet route.
		NetworkRequest request = new NetworkRequest.Builder()
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.setNetworkSpecifier(networkSpecifier)
				.build();
		connectivityManager.requestNetwork(request, networkCallback);
	}

	/**
	 * Returns -1 when Wi-Fi is off or an argument is null, otherwise the id from updateNetwork or
	 * addNetwork, which is negative when both fail.
	 */
	public int SSID_Enable(ScanResult result, String security) {
		if (!wifiManager.isWifiEnabled()) // 無作用的WiFi
			return -1;

		if (result == null || security == null)
			return -1;

		// 嘗試更新已經有在列表上的SSID
		WifiConfiguration conf = createScanConfiguration(result, security);
		int netId = wifiManager.updateNetwork(conf);

		// If already connected to this SSID, the update result is returned without enabling
		// anything.
		if (alreadyLinkedSSID(result.SSID)) {
			return netId;
		}

		boolean successEnable = false;
		// 如果有在原來已記錄的WiFi列表上
		if (netId >= 0) {
			// The second argument true disables other saved networks so the device moves to this
			// one.
			successEnable = wifiManager.enableNetwork(netId, true);
		} else {
			// AOSP 創建新的SSID到列表
			netId = wifiManager.addNetwork(conf);

			if (netId >= 0) {
				successEnable = wifiManager.enableNetwork(netId, true);
			}
		}

		if (successEnable)
			wifiManager.saveConfiguration();

		Log.d(logTag, "SSID_Enable SSID=" + conf.SSID
				+ " netId:" + netId + " succes=" + successEnable);

		return netId;
	}

	// 依照 SSID 和 Password來 連接 WiFi AP
	// 如果已經有在列表上會嘗試更新Params
	public int SSID_Enable(String ssid, String password) {
		// Same flow as the ScanResult overload, but the config comes from createConfiguration, so
		// a null password means an open network.
		if (!wifiManager.isWifiEnabled()) // 無作用的WiFi
			return -1;

		if (ssid == null)
			return -1;

		// 嘗試更新已經有在列表上的SSID
		WifiConfiguration conf = createConfiguration(ssid, password);
		int netId = wifiManager.updateNetwork(conf);

		if (alreadyLinkedSSID(ssid)) {
			return netId;
		}

		boolean isSuccessEnable = false;
		// 如果有在原來已記錄的WiFi列表上
		if (netId >= 0) {
			isSuccessEnable = wifiManager.enableNetwork(netId, true);
		} else {
			// AOSP 創建新的SSID到列表
			netId = wifiManager.addNetwork(conf);

			if (netId >= 0) {
				isSuccessEnable = wifiManager.enableNetwork(netId, true);
			}
		}

		if (isSuccessEnable)
			wifiManager.saveConfiguration();

		Log.d(logTag, "connect wifi-ap SSID=" + conf.SSID
				+ " netId:" + netId + " succes=" + isSuccessEnable);

		return netId;
	}

	public String getNowSSIDWithIpVisible() {
		String ssid = getCurrentSSID();
		String ipAddress = getIpAddressByString();

		Log.v(logTag, "getNowSSID:" + ssid + " ip:" + ipAddress);

		// An empty string stands for no SSID or no usable IP; otherwise the quote-stripped SSID is
		// returned.
		if (ssid == null || ipAddress == null)
			return "";
		else
			return ssid;
	}

	public String getCurrentSSID() {
		String ssid = null;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// A null BSSID means no association; the active network's extra info is then used as the
		// SSID, with quotes removed.
		if ((wifiInfo != null) && (wifiInfo.getBSSID() != null)) {
			ssid = wifiInfo.getSSID().replaceAll("\"", ""); // 目前連接上的SSID
		} else {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.getExtraInfo() != null && info.isConnected()) {
				ssid = info.getExtraInfo().replace("\"", "");
			}
		}
		return ssid;
	}

	// 是否 Position Service 是否已經被啟用
	public boolean canGetLocation() {
		LocationManager locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;

		try {
			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.v(logTag, "canGetLocation, gps provider=" + isGPSEnabled + " network provider="
				+ isNetworkEnabled);
		// Both the GPS and the network provider must be on; an exception leaves both false.
		return isGPSEnabled && isNetworkEnabled;
	}

	public InetAddress getIpAddress() { // Android上面取得IP Address的方式
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			ip = Integer.reverseBytes(ip);

		byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

		InetAddress address = null;
		try {
			address = InetAddress.getByAddress(ipByteArray);
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}

		return address;
	}

	public String getIpAddressByString() { // Android上面取得IP Address的方式
		// getIpAddress is evaluated twice, reading the connection info each time.
		return getIpAddress() == null ? null : getIpAddress().getHostAddress();
	}

	public int getNetworkId(String SSID, boolean removeIfFound) {
		int netWorkId = -1;

		// 已經記錄的Networks
		List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();

		if (networkList != null && networkList.size() > 0) // 如果有在原來已記錄的WiFi列表上
		{
			for (WifiConfiguration config : networkList) {
				// The first saved entry matching the SSID raw or in quotes wins; removeIfFound
				// only disconnects the current connection, and removal is left to the caller.
				if (config != null && config.SSID != null && (config.SSID.equals(SSID) || config.SSID.equals("\"" + SSID + "\""))) {
					netWorkId = config.networkId;

					if (removeIfFound)
						wifiManager.disconnect();
					break;
				}
			}
		}

		return netWorkId;
	}

	public boolean alreadyLinkedSSID(String SSID) {
		if (!wifiManager.isWifiEnabled() || SSID == null || SSID.length() <= 0)
			return false;

		// The visible SSID has its quotes stripped, so it is compared with SSID both as given and
		// quoted.
		return getNowSSIDWithIpVisible().equals(SSID) || getNowSSIDWithIpVisible().equals("\"" + SSID + "\"");
	}

	public String getSecurityCapabilities(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null)
			return "";

		// 依序確認目前己搜到的WAP
		Iterator<ScanResult> iterResult = results.iterator();
		boolean find = false;
		ScanResult tempScan = null;
		while (iterResult.hasNext()) {
			tempScan = iterResult.next();

			// Stops at the first scan result whose SSID matches as given or quoted.
			if (tempScan.SSID.equals(ssid) || tempScan.SSID.equals("\"" + ssid + "\"")) {
				find = true;
				break;
			}
		}

		if (find)
			return tempScan.capabilities; // 安全資安

		return "";
	}

	public String getSignalLevel() {
		WifiInfo info = wifiManager.getConnectionInfo();

		// Get WiFi status

		int rssi = info.getRssi();
		// 0 to 99.
		int level = WifiManager.calculateSignalLevel(rssi, 100);
		return String.valueOf(level) + "%";
	}

	public WifiInfo getWifiConnectionInfo() {
		return this.wifiManager.getConnectionInfo();
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public List<ScanResult> geWifiScanResultList() {
		return scanResults;
	}

	public boolean needGpsEnabled() {
		boolean isWifiAvaliable = isWiFiNetworkAvailable();
		boolean canLocation = canGetLocation();
		String currentSSID = getCurrentSSID();

		Log.d(logTag, "needGpsEnabled, wifi available=" + isWifiAvaliable + " current SSID="
				+ currentSSID + " can found location=" + canLocation);

		// True only when a network is active, the SSID reads as the platform's <unknown ssid>
		// placeholder, and the two location providers are not both on.
		if (isWifiAvaliable && (currentSSID != null) && currentSSID.equals("<unknown ssid>") && !canLocation) {
			return true;
		}

		return false;
	}

	public boolean checkSsidDisabled(String ssid) {
		boolean r = false;
		List<WifiConfiguration> remoteList = wifiManager.getConfiguredNetworks();
		if (remoteList == null)
			return r;
		// Saved SSIDs are compared only in their quoted form.
		ssid = "\"" + ssid + "\"";

		for (WifiConfiguration conf : remoteList) {
			if (ssid.equals(conf.SSID)) {
				if (conf.status == WifiConfiguration.Status.DISABLED) {
					r = true;
					break;
				}
			}
		}

		return r;
	}

	public boolean removeSsidFromSavedList(String ssid) {
		boolean success = false;
		int id = -1;
		boolean isExist = false;
		// Only SSIDs in the last filtered scanSoftAP result qualify, compared without quotes.
		for (ScanResult result : this.scanResults) {
			String tempSSID = result.SSID.replaceAll("\"", "");
			if (tempSSID.equals(ssid)) {
				isExist = true;
				break;
			}
		}

		if (isExist) {
			// Finding the id also disconnects the current Wi-Fi connection.
			id = getNetworkId(ssid, true);
		}

		if (id != -1) {
			success = wifiManager.removeNetwork(id);
		}

		Log.i(logTag, "disconnect & remove SSID:" + ssid + " id:" + id + " success:" + success);

		return success;
	}

	// 保存連接SSID狀態
	public int saveNetworkStatus(String... excludePrefixes) {
		// 沒有在連接任何WiFi
		if (!isWiFiNetworkAvailable())
			return -1;

		int netId = -1;

		// Returns -1 with no active network, -2 when the SSID starts with an excluded prefix (e.g.
		// prefix AP_ and SSID AP_1), else the connection's network id.
		String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");

		for (String prefix : excludePrefixes) {
			if (ssid.startsWith(prefix)) {
				return -2;
			}
		}

		netId = wifiManager.getConnectionInfo().getNetworkId();

		Log.i(logTag, "saveNetworkStatus, SSID:" + ssid + " Network Id:" + netId);

		return netId;
	}

	// 連接上之前連線的WiFi
	public boolean restoreNetworkStatus(int networkId) {
		// Only -1 is rejected here; any other value, including -2, goes to enableNetwork.
		if (networkId == -1)
			return false;

		boolean success = wifiManager.enableNetwork(networkId, true);

		Log.i(logTag, "restoreNetworkStatus, Network Id:" + networkId + " success:" + success);

		return success;
	}

	public boolean savedSSID_Enable(String ssid) {
		if (alreadyLinkedSSID(ssid))
			return true;

		boolean success = false;
		int netId = getNetworkId(ssid, false);
		if (netId >= 0) {
			success = wifiManager.enableNetwork(netId, true);

			if (success)
				wifiManager.saveConfiguration();

			Log.i(logTag, "SavedSSID_Enable, " + ssid + " success:" + success);
		}

		return success;
	}

	/**
	 * 
	 * @param filter SSID prefix to keep
	 * @return List size. -1 indicate scan failed.
	 */
	public int scanSoftAP(String filter) {
		// startScan is not awaited; getScanResults returns whatever results the system currently
		// holds.
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
		if (scanResults == null)
			scanResults = new ArrayList<ScanResult>();

		Log.d(logTag, "scanSoftAP, filter=" + filter + " result list size=" + scanResults.size());

		if (scanResults != null && scanResults.size() > 0) {
			// 遍歷搜尋的結果
			for (int i = scanResults.size() - 1; i >= 0; i--) {
				// 如果SSID不符合過濾條件
				if (!(scanResults.get(i).SSID.startsWith(filter))) {
					scanResults.remove(i);
				}
			}
			// The size after filtering can be 0; -1 is returned only when the unfiltered list is
			// empty.
			return scanResults.size();
		} else {
			return -1;
		}
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public void unregisterNetwork() {
		// Does nothing when no request is outstanding.
		if (connectivityManager != null && networkCallback != null) {
			connectivityManager.unregisterNetworkCallback(networkCallback);				
			networkCallback = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
				// Clears the binding set in onAvailable so process traffic uses the default
				// network again.
				connectivityManager.bindProcessToNetwork(null);
			}
		}
	}
}
