/*
 * Models one RF accessory record and converts it to and from the device's byte layout.
 * getAddDevicesSetByte packs the fields into a 32-byte record, setData fills id, node, type and
 * misc from an 8-byte block, and the is...Supported checks decide features from mType alone.
 * mEnable is shared state: both packing methods and enablePosition overwrite it, and for tags the
 * value 0x11 marks Smartvest mode, which isSmartvestModeEnable reads back.
 */
package com.p2p.extend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SensorInfo
{
	public static final byte RF_MCU						=0x01;
	public static final byte RF_MAGNETIC 				= 0x10;
	public static final byte RF_PIR 					= 0x11;
	public static final byte RF_DIGITAL_KEY				= 0x13;
	public static final byte RF_DIGITAL_KEY_NEW			= 0x13;
	public static final byte RF_BUTTON					= 0x15;
	public static final byte RF_REMOTER					= 0x16;
	public static final byte RF_NEW_REMOTER				= 0x17;
	public static final byte RF_TAG										= 0x19;
	public static final byte RF_PANIC_BUTTON      			  			= 0x1A;
	public static final byte RF_SMART_PANEL		  				  	 	= 0x1B;
	public static final byte RF_SMOKE_DETECTOR 						    = 0x37;
	public static final byte RF_WATERLEAK_DETECT 						= 0x38;
	public static final byte RF_OUTDOOR_SIREN 							= 0x24;
	public static final byte RF_INDOOR_SIREN 						 		= 0x25;
	public static final byte RF_POWER_SWITCH                                                       = 0x26;
	public static final byte RF_DOOR_CHIME 						        	= 0x28;
	
	
	public int mIndex;
	public byte[] mSensorId;
	public byte mEnable;
	public byte mType;
	public byte mAlarm;
	public byte mNodeId;
	public byte mMisc;
	public byte mPosition;
	public String mSensorName;

	/**
	 * Packs the index little-endian at 0-3, the id at 4-7, then enable, type, alarm, node, misc
	 * and position at 8-13, and the name from 14. It also overwrites mEnable with 1 or 0, so a
	 * tag's 0x11 value is lost.
	 */
	public byte[] getAddDevicesSetByte(boolean isEnable)
	{
		byte[] addBytes = new byte[32];
		Arrays.fill(addBytes, (byte) 0);

		mEnable = (byte) (isEnable ? 1 : 0);

		System.arraycopy(Packet.intToByteArray_Little(mIndex), 0, addBytes, 0, 4);
		System.arraycopy(mSensorId, 0, addBytes, 4, mSensorId.length);

		addBytes[8] = mEnable;
		addBytes[9] = mType;
		addBytes[10] = mAlarm;
		addBytes[11] = mNodeId;
		addBytes[12] = mMisc;
		addBytes[13] = mPosition;
		// The name is cut to the 18 bytes left from offset 14 to 31. A 20-byte name keeps its
		// first 18 bytes, and the cut can split a multi-byte character. Shorter names leave zero
		// padding.
		byte[] nameBytes = mSensorName.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(nameBytes, 0, addBytes, 14, Math.min(nameBytes.length, 18));

		return addBytes;
	}
	/**
	 * Uses the same layout as the one-argument version. Only RF_TAG records use the second flag:
	 * the enable byte is 0x11 when both flags are true, 1 when only isEnable is, and 0 otherwise.
	 */
	public byte[] getAddDevicesSetByte(boolean isEnable,boolean isSmartvestModeEnable)
	{
		byte[] addBytes = new byte[32];
		Arrays.fill(addBytes, (byte) 0);

		if (mType == RF_TAG) {
			if (isEnable) {
				mEnable = isSmartvestModeEnable ? (byte) 0x11 : (byte) 1;
			}else {
				mEnable = 0;
			}
		}else {
			mEnable = (byte) (isEnable ? 1 : 0);
		}

		System.arraycopy(Packet.intToByteArray_Little(mIndex), 0, addBytes, 0, 4);
		System.arraycopy(mSensorId, 0, addBytes, 4, mSensorId.length);

		addBytes[8] = mEnable;
		addBytes[9] = mType;
		addBytes[10] = mAlarm;
		addBytes[11] = mNodeId;
		addBytes[12] = mMisc;
		addBytes[13] = mPosition;
		byte[] sensorNameBytes = mSensorName.getBytes(StandardCharsets.UTF_8);
		int sensorNameLen = Math.min(sensorNameBytes.length, 18);
		System.arraycopy(sensorNameBytes, 0, addBytes, 14, sensorNameLen);

		return addBytes;
	}


	/**
	 * Unlike isPTLocateSupported, this set also counts RF_REMOTER.
	 */
	public boolean isSensorType() {
		if(mType == RF_MAGNETIC ||
				mType == RF_PIR ||
				mType == RF_REMOTER || mType == RF_SMOKE_DETECTOR ) {
			return true;
		}
		return false;
	}

	public int getindex() {
		return mIndex;
	}

	public byte[] getSensorId() {
		return mSensorId;
	}

	public byte getNodeId() {
		return mNodeId;
	}

	public byte getSensorType() {
		return mType;
	}

	/**
	 * Copies the first 4 bytes of id, so later changes to the caller's array do not reach
	 * mSensorId. An id shorter than 4 bytes throws ArrayIndexOutOfBoundsException. Only this
	 * constructor sets mIndex; the others leave it 0.
	 */
	public SensorInfo(int index, byte[] id, byte enable, byte type, byte alarm, byte nodeId, byte misc, byte position, String sensorName) {
		mSensorId = new byte[4];
		System.arraycopy(id, 0, mSensorId, 0, mSensorId.length);
		mIndex = index;
		mEnable = enable;
		mType = type;
		mAlarm = alarm;
		mNodeId = nodeId;
		mMisc = misc;
		mPosition = position;
		mSensorName = sensorName;
	}

	public SensorInfo() {
		mSensorId = new byte[4];
		resetFields(false);
	}

	public SensorInfo(boolean ptLocate) {
		mSensorId = new byte[4];
		resetFields(ptLocate);
	}

	private void resetFields(boolean ptLocate) {
		Arrays.fill(mSensorId, (byte) 0);
		mNodeId = mEnable = mType = mAlarm = mMisc = 0;
		// Position starts at 1 when P/T locating is requested. The empty name keeps packing from
		// reading null.
		mPosition = (byte) (ptLocate ? 1 : 0);
		mSensorName = "";
	}

	public boolean isEnable() {
		return mEnable != 0;
	}

	/************************** P/T locating alarm *******************************/
	// Only magnetic, motion (PIR) and smoke detectors support this function
	public boolean isPTLocateSupported () {
		return mType == RF_MAGNETIC || mType == RF_PIR || mType == RF_SMOKE_DETECTOR ;
	}

	/**
	 * Writes mEnable, not mPosition, so it changes the flag isEnable reports and replaces a tag's
	 * 0x11.
	 */
	public void enablePosition(boolean is_enable) {
		mEnable = (byte) (is_enable ? 1 : 0);
	}

	/*********************************** Door Chime *********************************/
	// RF_DOOR_CHIME
	public boolean isDoorChimeMelodySupported () {
		return mType == RF_DOOR_CHIME;
	}

	// position
	public void setDoorChimeMelodyIndex(byte idx) {
		// The melody index shares mPosition with the P/T locate flag and is packed at offset 13.
		mPosition = idx;
	}

	public int getDoorChimeMelodyIndex() {
		// The byte is sign-extended, so a stored 0x80 returns -128.
		return mPosition;
	}

	/*********************************** Smartvest Mode *********************************/
	// RF_TAG
	public boolean isSmartvestModeSupported () {
		return mType == RF_TAG;
	}

	// enable
	public boolean isSmartvestModeEnable() {
		return mType == RF_TAG && mEnable == 0x11;
	}


	/*********************************** power switch *********************************/
	// RF_POWER_SWITCH
	public boolean isPowerSwitchTriggerSupported () {
		return false;
	}
	public boolean isPowerSwitchLinkSupported () {
		return mType == RF_POWER_SWITCH;
	}


	/*********************************** Siren trigger *********************************/
	public boolean isSirenTriggerSupported () {
		return false;
	}

	/*********************************** Sound *********************************/
	public boolean isMuteSoundSupported () {
		return false;
	}

	public boolean isAdjustVolumeSupported () {
		return false;
	}

	/*********************************** Smart plug *********************************/
	public boolean isSensorPowerControllerSupported () {
		return false;
	}

	/**
	 * data needs at least 8 bytes: 0-3 id, 4 node, 5 type, 6 misc. Byte 7 is returned without
	 * being stored.
	 */
	public byte setData(byte[] data) {
		System.arraycopy(data, 0, mSensorId, 0, 4);
		mNodeId = (byte)(0x0ff & data[4]);
		mType = (byte)(0x0ff & data[5]);
		mMisc = (byte)(0x0ff & data[6]);
		return (byte)(0x0ff & data[7]);
	}
}
