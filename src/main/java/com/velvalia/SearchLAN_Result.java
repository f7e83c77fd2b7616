/*
 * Holds one discovered device and converts its 112-byte info block. The block holds a
 * little-endian session id at 0, then 32-byte device id, name and user data fields at 8, 40 and
 * 76, plus a little-endian port int at 72. The raw-block constructor AES-decodes its strings. The
 * keyed constructor reads them as plain text after optionally XOR-unmasking the id.
 * `getEncryptBytes` builds the AES form for outgoing replies. String getters return an empty
 * string instead of null.
 */
package com.velvalia;

import com.p2p.extend.Packet;
import com.velvalia.security.AESHelper;

public class SearchLAN_Result {
	private final String devId;
	public static final int LEN_WHO_AM_I_DEVICE_NFO = 112;
	private long sessionId;
	private String deviceName = null;
	private int svrPorts;
	private String ipAddress = null;
	private String userData = null;

	/**
	 * Used to build outgoing replies, so `sessionId` and `svrPorts` stay 0.
	 */
	public SearchLAN_Result(String devId, String deviceName, String userData) {
		this.devId = devId;
		this.deviceName = deviceName;
		this.userData = userData;
	}
	public SearchLAN_Result(String devId, String ipAddress) {
		this.devId = devId;
		this.ipAddress = ipAddress;
	}
	/**
	 * Fields are zero-padded to 32 bytes, so the padding is removed before AES decoding.
	 */
	private String decodeString(byte[] input) {
		byte[] withoutNulls = trimTrailingZeros(input);
		byte[] decrypted = AESHelper.aesDecode(withoutNulls);
		return Packet.getString(decrypted);
	}
	/**
	 * For example, {5, 7, 0, 0} becomes {5, 7}, and an array of only zeros becomes empty.
	 */
	private byte[] trimTrailingZeros(byte[] data) {
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) {
			end--;
		}
		return Packet.byteArrayCopy(data, 0, end);
	}

	public String getDevId() {
		return nullToEmpty(devId);
	}
	protected byte[] getDeviceIdBytes(byte[] paramArrayOfByte) {
		return Packet.byteArrayCopy(paramArrayOfByte, 8, 32);
	}

	public String getDeviceName() {
		return nullToEmpty(deviceName);
	}
	protected byte[] getDeviceNameBytes(byte[] paramArrayOfByte) {
		return Packet.byteArrayCopy(paramArrayOfByte, 40, 32);
	}

	protected byte[] getEncryptBytes() {
		// Each encoded string is copied whole at its offset. One over 32 bytes spills into the
		// next field, and user data over 36 bytes throws ArrayIndexOutOfBoundsException.
		byte[] paramArrayOfByte = new byte[LEN_WHO_AM_I_DEVICE_NFO];
		byte[] sessionId = Packet.longToByteArray_Little(this.sessionId);
		byte[] devIdBytes = AESHelper.aesEncode(this.devId);
		byte[] deviceNameBytes = AESHelper.aesEncode(this.deviceName);
		byte[] svrPorts = Packet.intToByteArray_Little(this.svrPorts);
		byte[] userDataBytes = AESHelper.aesEncode(this.userData);

		System.arraycopy(sessionId, 0, paramArrayOfByte, 0, sessionId.length);
		System.arraycopy(devIdBytes, 0, paramArrayOfByte, 8, devIdBytes.length);
		System.arraycopy(deviceNameBytes, 0, paramArrayOfByte, 40, deviceNameBytes.length);
		System.arraycopy(svrPorts, 0, paramArrayOfByte, 72, svrPorts.length);
		System.arraycopy(userDataBytes, 0, paramArrayOfByte, 76, userDataBytes.length);

		return paramArrayOfByte;
	}

	public String getIPAddress() {
		return nullToEmpty(this.ipAddress);
	}
	protected long getSessionId(byte[] paramArrayOfByte) {
		return Packet.byteArrayToLong_Little(paramArrayOfByte, 0);
	}
	protected int getSvrPorts(byte[] paramArrayOfByte) {
		return Packet.byteArrayToInt_Little(paramArrayOfByte, 72);
	}
	public String getUserData() {
		return nullToEmpty(userData);
	}
	protected byte[] getUserDataBytes(byte[] paramArrayOfByte) {
		return Packet.byteArrayCopy(paramArrayOfByte, 76, 32);
	}
	public long getSessionId() {
		return sessionId;
	}
	public int getSvrPorts() {
		return svrPorts;
	}

	public SearchLAN_Result(byte[] paramArrayOfByte, String ipAddress) {
		this.ipAddress = ipAddress;
		this.sessionId = this.getSessionId(paramArrayOfByte);
		this.devId = decodeString(getDeviceIdBytes(paramArrayOfByte));
        this.deviceName = decodeString(getDeviceNameBytes(paramArrayOfByte));
        this.svrPorts = this.getSvrPorts(paramArrayOfByte);
        this.userData = decodeString(getUserDataBytes(paramArrayOfByte));
	}

	public SearchLAN_Result(byte[] paramArrayOfByte, String ipAddress, boolean isEncrypt, byte key) {
		// The device id field is XOR-masked with the single-byte key in encrypted responses.
		if (isEncrypt) {
			for (int i = 8; i < 8+32; i++) {
				paramArrayOfByte[i] = (byte)(paramArrayOfByte[i] ^ key );
			}
		}
		this.ipAddress = ipAddress;
		this.sessionId = this.getSessionId(paramArrayOfByte);
		// No AES step here. Only the id is unmasked; name and user data are read as stored.
		this.devId = Packet.getString(getDeviceIdBytes(paramArrayOfByte));
		this.deviceName = Packet.getString(getDeviceNameBytes(paramArrayOfByte));
		this.svrPorts = this.getSvrPorts(paramArrayOfByte);
		this.userData = Packet.getString(getUserDataBytes(paramArrayOfByte));
	}
	private String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
