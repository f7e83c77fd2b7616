/*
 * Holds one lighting setting as plain fields and converts it to and from a 128-byte block: setData
 * decodes a received block, getBytes encodes the fields back in the same layout, and reset
 * supplies defaults when the input is too short. Bytes 0-5 hold status, brightness, three channel
 * values and auto mode, two 4-byte schedules sit at 8 and 12, country and region names start at 16
 * and 48, and sunrise and sunset times are 8-byte values at 80 and 88. changeToNextMode steps
 * status through a fixed cycle.
 */
package com.p2p.extend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Ex_IOCTRLLighting {

	public static final int STATUS_OFF = 0x00;
	public static final int STATUS_ALWAYS_ON = 0x01;
	public static final int STATUS_AUTO = 0x02;
	public static final int STATUS_DUSK_TO_DAWN = 0x03;
	public final static int LEN_HEAD = 128;
	
	public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ = 0xD0;
	public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_RESP = 0xD1;
	public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ = 0xD2;
	public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP = 0xD3;
	
	public static final int ENABLE = 0x01;
	public static final int DISABLE = 0x00;
	
	public static final int NO_NETWORK = 0;
	
	public static final int AUTO_BY_MANUAL_SCHEDULE = 0;
	public static final int AUTO_BY_SUNRISE_SUNSET = 1;
	public static final int AUTO_BY_TRIGGER = 2;
	
	/**
	 * Cycle used by changeToNextMode; each value equals its index, so a status can serve as its
	 * own position, and STATUS_DUSK_TO_DAWN is not part of the cycle.
	 */
	private static final int[] modes = { STATUS_OFF, STATUS_ALWAYS_ON, STATUS_AUTO };
	
	
	/**byte 0~7*/
	private int status;
	private int brightness;
	private int channel2Value;
	private int channel3Value;
	private int channel4Value;
	private int autoMode;
	/**byte 8~15*/
	private Ex_schedule scheduleOn = new Ex_schedule();
	private Ex_schedule scheduleOff = new Ex_schedule();
	/**byte 16~*/
	private String countryName = "";
	/**byte 48~*/
	private String regionName = "";
	/**byte 80~*/
	private long sunriseTimeInSecond;
	private long sunsetTimeInSecond;
	
	public void changeToNextMode(){
		// Status is used directly as an index: 0 becomes 1, 1 becomes 2, and 2 or anything larger,
		// such as 3, wraps to STATUS_OFF.
		int position = getStatus();
		if( position >= modes.length - 1 )
			setStatus(modes[0]);
		else
			setStatus(modes[ position + 1]);
	}
	
	public int getAutoMode() {
		return autoMode;
	}
	public int getBrightness() {
		return brightness;
	}
	
	public byte[] getBytes() {
		byte[] b = new byte[ LEN_HEAD ];
		Arrays.fill(b, (byte) 0);
		b[0] = (byte) this.status;
		b[1] = (byte) this.brightness;
		b[2] = (byte) this.channel2Value;
		b[3] = (byte) this.channel3Value;
		b[4] = (byte) this.channel4Value;
		// Bytes 6 and 7 stay zero; each int keeps only its low 8 bits, so a brightness of 300 is
		// sent as 44.
		b[5] = (byte) this.autoMode;
		
		// Only the first 4 bytes of each schedule's encoding are copied.
		System.arraycopy( scheduleOn.getBytes(), 0, b, 8, 4 );
		System.arraycopy( scheduleOff.getBytes(), 0, b, 12, 4 );
		
		// Names are encoded with the platform default charset here, while setData decodes them as
		// UTF-8; any bytes after a shorter name stay zero, and setData strips them on the way
		// back.
		System.arraycopy(countryName.getBytes(), 0, b, 16, countryName.getBytes().length);
		System.arraycopy(regionName.getBytes(), 0, b, 48, regionName.getBytes().length);
		System.arraycopy(Packet.longToByteArray_Little(sunriseTimeInSecond), 0, b, 80, 8);
		System.arraycopy(Packet.longToByteArray_Little(sunsetTimeInSecond), 0, b, 88, 8);
		
		return b;
	}
	public String getCountryName() {
		return countryName;
	}
	
	public String getRegionName() {
		return regionName;
	}
	
	public int getScheduleOffHour() {
		return scheduleOff.hour & 0xFF;
	}
	
	public int getScheduleOffMin() {
		return scheduleOff.min & 0xFF;
	}
	
	public int getScheduleOffWeek() {
		return scheduleOff.repeat_weekday & 0xFF;
	}
	public int getScheduleOnHour() {
		return scheduleOn.hour & 0xFF;
	}

	public int getScheduleOnMin() {
		return scheduleOn.min & 0xFF;
	}
	
	public int getScheduleOnWeek() {
		return scheduleOn.repeat_weekday & 0xFF;
	}
	
	public int getStatus() {
		return status;
	}
	
	public long getSunriseTimeInSecond() {
		return sunriseTimeInSecond;
	}
	
	public long getSunsetTimeInSecond() {
		return sunsetTimeInSecond;
	}
	
	/**
	 * Set values to default (auto mode is kept)
	 * */
	public void reset(){
		this.status = 0;
		this.brightness = 50;
		this.channel2Value = 50;
		this.channel3Value = 50;
		this.channel4Value = 50;
		this.scheduleOn.setSchedule(false, 0, 0, 0);
		this.scheduleOff.setSchedule(false, 0, 0, 0);
		this.countryName = "";
		this.regionName = "";
		this.sunriseTimeInSecond = 0;
		this.sunsetTimeInSecond = 0;
	}
	
	public boolean scheduleOffEnabled() {
		return scheduleOff.enable == 1;
	}
	
	public boolean scheduleOnEnabled() {
		return scheduleOn.enable == 1;
	}
	
	public void setAutoMode(int autoMode) {
		this.autoMode = autoMode;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	
	public void setData(byte[] data){
		if( data != null &&  data.length >= Ex_IOCTRLLighting.LEN_HEAD ){
			status = data[0] & 0xFF;
			brightness = data[1] & 0xFF;
			channel2Value = data[2] & 0xFF;
			channel3Value = data[3] & 0xFF;
			channel4Value = data[4] & 0xFF;
			autoMode = data[5] & 0xFF;
			
			// Each schedule is 4 bytes: an enable byte, where only exactly 1 means true, followed
			// by three unsigned values passed on in order.
			scheduleOn.setSchedule( (data[8] & 0xFF)==1, data[9]&0xFF, data[10]&0xFF, data[11]&0xFF );
			scheduleOff.setSchedule( (data[12] & 0xFF)==1, data[13]&0xFF, data[14]&0xFF, data[15]&0xFF );
			
			// The 32-byte field is decoded as UTF-8, then every character other than ASCII
			// letters, digits, underscore and hyphen is removed; this drops the zero padding and
			// also spaces, so "New York" comes back as "NewYork".
			countryName = new String(data, 16, 32, StandardCharsets.UTF_8).replaceAll("[^\\w-]", "");
			regionName = new String(data, 48, 32, StandardCharsets.UTF_8).replaceAll("[^\\w-]", "");
			
			sunriseTimeInSecond = Packet.byteArrayToLong_Little(data, 80);
			sunsetTimeInSecond = Packet.byteArrayToLong_Little(data, 88);
		}else{
			// Null or short input is not parsed at all; the defaults from reset apply instead, and
			// autoMode keeps its old value.
			this.reset();
		}
	}

	public void setScheduleOff(Ex_schedule arg) {
		scheduleOff = arg;
	}
	
	public void setScheduleOn(Ex_schedule arg) {
		scheduleOn = arg;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

}
