/*
 * Keeps a 240-byte object-detection settings block: three header bytes, a current and a remote AI
 * version of 24 bytes each at offsets 4 and 28, and per-class enabled and visible flags of 80
 * bytes each at 80 and 160. setData decodes a received block, the get/set methods read and change
 * one class's flags, and getData encodes the state back in the same layout. Person, vehicle and
 * pet use class ids 1, 2 and 3 as flag indices.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLObjectDetection {

	public static final int LEN_HEAD = 240;
	public static final int MAX_OD_CLS_NUM = 80;
	public static final int OD_CLS_ID_NULL = 0;
	public static final int OD_CLS_ID_PERSON = 1;
	public static final int OD_CLS_ID_CAR = 2;
	public static final int OD_CLS_ID_PET = 3;
	
	private AiVersion currentAiVersion;
	private AiVersion remoteAiVersion;
	/**
	 * Indexed by class id; a flag counts as set only when it is exactly 1.
	 */
	private final byte[] enabledFlags = new byte[80];
	private final byte[] visibleFlags = new byte[80];
	private byte header0;
	private byte header1;
	/**
	 * One byte shared by all classes: each setSetting call overwrites it with its type.
	 */
	private byte objectCount;

	private void clearSettings() {
		Arrays.fill(enabledFlags, (byte) 0);
		Arrays.fill(visibleFlags, (byte) 0);
	}

	public String getCurrentAiVersion() {
		// A null version, before any full setData, reads as "0".
		return currentAiVersion == null ? "0" : currentAiVersion.toVersionString();
	}

	/**
	 * Both versions are null until setData receives at least 240 bytes, and this method
	 * writes a null version as zero bytes.
	 */
	public byte[] getData() {
		byte[] buffer = new byte[240];
		Arrays.fill(buffer, (byte) 0);
		buffer[0] = header0;
		buffer[1] = header1;
		buffer[2] = objectCount;

		byte[] currentBytes = currentAiVersion == null ? new byte[24] : currentAiVersion.toBytes();
		System.arraycopy(currentBytes, 0, buffer, 4, currentBytes.length);
		int offset = 4 + currentBytes.length;
		byte[] remoteBytes = remoteAiVersion == null ? new byte[24] : remoteAiVersion.toBytes();
		System.arraycopy(remoteBytes, 0, buffer, offset, remoteBytes.length);
		// After the two versions the offset is 4 + 24 + 24 = 52; skipping 28 zero bytes puts the
		// enabled flags at 80 and the visible flags at 160, ending at 240.
		offset = offset + remoteBytes.length + 28;
		System.arraycopy(enabledFlags, 0, buffer, offset, MAX_OD_CLS_NUM);
		System.arraycopy(visibleFlags, 0, buffer, offset + MAX_OD_CLS_NUM, MAX_OD_CLS_NUM);
		return buffer;
	}

	public DetectionSetting getPerson() {
		return getSetting(1);
	}

	public DetectionSetting getPet() {
		return getSetting(3);
	}

	public String getRemoteAiVersion() {
		return remoteAiVersion == null ? "0" : remoteAiVersion.toVersionString();
	}

	public DetectionSetting getSetting(int index) {
		// Indices of 80 or more give both flags false instead of reading past the arrays.
		if (index < 80) {
			return new DetectionSetting(objectCount, enabledFlags[index], visibleFlags[index]);
		}
		return new DetectionSetting((byte) 0, (byte) 0, (byte) 0);
	}

	public DetectionSetting getVehicle() {
		return getSetting(2);
	}

	public boolean newFirmwareFound() {
		// A remote version counts only if its fromMajor is above zero; before setData has read a
		// full block it is null and this returns false.
		return remoteAiVersion != null && remoteAiVersion.fromMajor > 0;
	}

	public boolean personEnabled() {
		return getPerson().enabled;
	}

	public boolean personVisible() {
		return getPerson().visible;
	}

	public boolean petEnabled() {
		return getPet().enabled;
	}

	public boolean petVisible() {
		return getPet().visible;
	}

	public void setData(byte[] buffer) {
		if (buffer != null && buffer.length >= 240) {
			header0 = buffer[0];
			header1 = buffer[1];
			objectCount = buffer[2];
			currentAiVersion = new AiVersion(buffer, 4);
			remoteAiVersion = new AiVersion(buffer, 28);
			System.arraycopy(buffer, 80, enabledFlags, 0, MAX_OD_CLS_NUM);
			System.arraycopy(buffer, 160, visibleFlags, 0, MAX_OD_CLS_NUM);
		} else {
			// Short or null input clears only the flags; the header bytes and versions keep their
			// earlier values.
			clearSettings();
		}
	}

	public void setPerson(int type, boolean enabled, boolean visible) {
		setSetting(1, type, enabled, visible);
	}

	public void setPet(int type, boolean enabled, boolean visible) {
		setSetting(3, type, enabled, visible);
	}

	public void setSetting(int index, int type, boolean enabled, boolean visible) {
		// Out-of-range indices change nothing, not even objectCount.
		if (index >= 0 && index < 80) {
			objectCount = (byte) type;
			enabledFlags[index] = (byte) (enabled ? 1 : 0);
			visibleFlags[index] = (byte) (visible ? 1 : 0);
		}
	}

	public void setVehicle(int type, boolean enabled, boolean visible) {
		setSetting(2, type, enabled, visible);
	}

	public boolean vehicleEnabled() {
		return getVehicle().enabled;
	}

	public boolean vehicleVisible() {
		return getVehicle().visible;
	}

	private static class AiVersion {
		int fromMajor;
		int fromMinor;
		int toMajor;
		int toMinor;
		int reserved1;
		int reserved2;

		/**
		 * Reads six 4-byte ints from offset through offset + 23 with the Packet helpers; toBytes
		 * writes them back in the same order.
		 */
		public AiVersion(byte[] buffer, int offset) {
			this.fromMajor = Packet.byteArrayToInt_Little(buffer, offset);
			this.fromMinor = Packet.byteArrayToInt_Little(buffer, offset + 4);
			this.toMajor = Packet.byteArrayToInt_Little(buffer, offset + 8);
			this.toMinor = Packet.byteArrayToInt_Little(buffer, offset + 12);
			this.reserved1 = Packet.byteArrayToInt_Little(buffer, offset + 16);
			this.reserved2 = Packet.byteArrayToInt_Little(buffer, offset + 20);
		}

		public String toVersionString() {
			// Majors are shown in uppercase hex and minors in decimal, so 26, 3, 27, 0 gives
			// "1A.3-1B.0".
			String fromMajor = Integer.toString(this.fromMajor, 16).toUpperCase();
			String toMajor = Integer.toString(this.toMajor, 16).toUpperCase();
			return String.format("%s.%s-%s.%s", fromMajor, fromMinor, toMajor, toMinor);
		}

		public byte[] toBytes() {
			byte[] buffer = new byte[24];
			byte[] fromMajor = Packet.intToByteArray_Little(this.fromMajor);
			byte[] fromMinor = Packet.intToByteArray_Little(this.fromMinor);
			byte[] toMajor = Packet.intToByteArray_Little(this.toMajor);
			byte[] toMinor = Packet.intToByteArray_Little(this.toMinor);
			byte[] reserved1 = Packet.intToByteArray_Little(this.reserved1);
			byte[] reserved2 = Packet.intToByteArray_Little(this.reserved2);

			System.arraycopy(fromMajor, 0, buffer, 0, fromMajor.length);
			System.arraycopy(fromMinor, 0, buffer, 4, fromMinor.length);
			System.arraycopy(toMajor, 0, buffer, 8, toMajor.length);
			System.arraycopy(toMinor, 0, buffer, 12, toMinor.length);
			System.arraycopy(reserved1, 0, buffer, 16, reserved1.length);
			System.arraycopy(reserved2, 0, buffer, 20, reserved2.length);
			return buffer;
		}
	}

	private static class DetectionSetting {
		boolean enabled;
		boolean visible;

		public DetectionSetting(byte objectCount, byte enabled, byte visible) {
			this.enabled = enabled == 1;
			this.visible = visible == 1;
		}
	}
}
