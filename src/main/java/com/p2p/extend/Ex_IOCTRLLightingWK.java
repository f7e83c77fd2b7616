/*
 * Holds one light's settings and converts them to and from a 16-byte block, of which bytes 0-8
 * carry status, dimmer, color temperature, hour, minute, second, sensitivity, lux and mode, with
 * the rest zero. Color temperature, sensitivity, lux and mode are stored as device values but are
 * usually set and read as positions in the static lists, through setColorTemp, setLux,
 * setSensitivity, setMode and the matching get...Position methods. changeToNextMode walks the mode
 * list in order.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLLightingWK {

	public final static int LEN_HEAD = 16;

	private int status;

	private int dimmer;
	private int colorTemp;
	private int time_hour;
	private int time_minute;
	private int time_sec;

	private int sensitivity;
	private int lux;
	
	private int autoAlwaysOn;
	
	public final static int[] color_list = new int[] {1, 2, 3, 4, 5, 6};
	/**
	 * Mode cycle order used by setMode, getModePosition and changeToNextMode; position 0 maps to
	 * value 2.
	 */
	public final static int[] auto_always_on_list = new int[] {2,1,3};
	public final static int[] sensitivity_list = new int[] {1,3,6};
	public final static int[] lux_list = new int[] {1, 5, 8, 11};
	
	public static final int COLOR_WARM1 = 0x01;
	public static final int COLOR_WARM2 = 0x02;
	public static final int COLOR_MID = 0x03;
	public static final int COLOR_COOL1 = 0x04;
	public static final int COLOR_COOL2 = 0x05;
	public static final int COLOR_DAYLIGHT = 0x06;
	
	public static final int SENSITIVITY_LOW = 1;
	public static final int SENSITIVITY_MID = 3;
	public static final int SENSITIVITY_HIGH = 6;
	
	public static final int LUX_LEVEL1 = 0x01;
	public static final int LUX_LEVEL2 = 0x05;
	public static final int LUX_LEVEL3 = 0x08;
	public static final int LUX_LEVEL4 = 0x0B;
	
	public void changeToNextMode(){
		// An unknown value yields position 0, so after reset (mode 0) the next mode is 1;
		// otherwise 2 goes to 1, 1 to 3, and 3 wraps back to 2.
		int position = getModePosition();
		if( position == auto_always_on_list.length - 1 )
			autoAlwaysOn = auto_always_on_list[0];
		else
			autoAlwaysOn = auto_always_on_list[position + 1];
	}
	
	public int getAuto_always_on() {
		return autoAlwaysOn;
	}
	
	public byte[] getBytes() {
		byte[] b = new byte[ LEN_HEAD ];
		Arrays.fill(b, (byte) 0);
		b[0] = (byte) this.status;
		b[1] = (byte) this.dimmer;
		b[2] = (byte) this.colorTemp;
		b[3] = (byte) this.time_hour;
		b[4] = (byte) this.time_minute;
		b[5] = (byte) this.time_sec;
		b[6] = (byte) this.sensitivity;
		b[7] = (byte) this.lux;
		// Each value keeps only its low 8 bits, so a dimmer of 300 goes out as 44; bytes 9-15 stay
		// zero.
		b[8] = (byte) this.autoAlwaysOn;
		return b;
	}
	
	public int getColorTemp() {
		return colorTemp;
	}
	public int getColorTempPosition() {
		// Returns the index of colorTemp in color_list, e.g. 4 gives 3; a value not in the list
		// also gives 0, the same as the first entry.
		for( int i=0; i< color_list.length; ++i ){
			if( colorTemp == color_list[i] )
				return i;
		}
		return 0;
	}
	public int getDimmer() {
		return dimmer;
	}	
	public int getLux() {
		return lux;
	}
	public int getLuxPosition(){
		for( int i=0; i<lux_list.length; ++i ){
			if( lux == lux_list[i] )
				return i;
		}
		return 0;
	}
	
	public int getMode(){
		return autoAlwaysOn;
	}
	
	public int getModePosition() {
		for( int i=0; i<auto_always_on_list.length; ++i ){
			if( this.autoAlwaysOn == auto_always_on_list[i] )
				return i;
		}
		return 0;
	}
	
	public int getSensitivity() {
		return sensitivity;
	}
	public int getSensitivityPosition() {
		for( int i=0; i< sensitivity_list.length; ++i ){
			if( sensitivity == sensitivity_list[i] )
				return i;
		}
		return 0;
	}
	public int getTime_hour() {
		return time_hour;
	}
	public int getTime_minute() {
		return time_minute;
	}
	public int getTime_sec() {
		return time_sec;
	}
	
	/**
	 * Set all values to default
	 * */
	public void reset(){
		this.status = 0;
		this.dimmer = 0;
		this.colorTemp = 0;
		this.time_hour = 0;
		this.time_minute = 0;
		this.time_sec = 0;
		
		this.sensitivity = 0;
		this.lux = 0;
		this.autoAlwaysOn = 0;
	}
	
	public void setAuto_always_on(int mode) {
		autoAlwaysOn = mode;
	}
	
	/**
	 * Takes a list position, not a value: setColorTemp(2) stores 3 (COLOR_MID), and an
	 * out-of-range position stores 0, which is in none of the lists.
	 */
	public void setColorTemp(int index) {
		int temp_value = 0;
		if( index >= 0 && index < color_list.length )
			temp_value = color_list[index];
		
		colorTemp = temp_value;
		
	}
	
	/**
	 * Mode, color, lux and sensitivity are positions mapped through the lists; dimmer and the time
	 * fields are stored as given.
	 */
	public void setData(int mode, int colorTempPosition, int luxPosition, int sensitivityPosition, int dimmer, int hour, int minute, int second) {
		this.setMode(mode);
		this.setColorTemp(colorTempPosition);
		this.setLux(luxPosition);
		this.setSensitivity(sensitivityPosition);
		this.setDimmer(dimmer);
		this.setTime_hour(hour);
		this.setTime_minute(minute);
		this.setTime_sec(second);
	}
	
	public void setData(byte[] data){
		// Needs the full 16 bytes though only bytes 0-8 are read; values are taken raw and
		// unsigned, without checking them against the lists.
		if( data != null && data.length >= Ex_IOCTRLLightingWK.LEN_HEAD ){
		
			status = data[0] & 0xFF;
			dimmer = data[1] & 0xFF;
			colorTemp = data[2] & 0xFF;
			time_hour = data[3] & 0xFF;
			time_minute = data[4] & 0xFF;
			time_sec = data[5] & 0xFF;
			sensitivity = data[6] & 0xFF;
			lux = data[7] & 0xFF;
			autoAlwaysOn = data[8] & 0xFF;
		}else{
			this.reset();
		}
	}
	
	public void setDimmer(int dimmer) {
		this.dimmer = dimmer;
	}
	
	public void setLux(int index) {
		int lux_value = 0;
		if( index >= 0 && index < lux_list.length )
			lux_value = lux_list[index];
		
		lux = lux_value;
	}
	
	/**
	 * Position-based counterpart of setAuto_always_on, which stores a raw value; setMode(2) stores
	 * 3.
	 */
	public void setMode(int position) {
		int mode_value = 0;
		if( position >= 0 && position < auto_always_on_list.length )
			mode_value = auto_always_on_list[position];
		
		this.autoAlwaysOn = mode_value;
	}
	
	public void setSensitivity(int index) {
		int sens_value = 0;
		if( index >= 0 && index < sensitivity_list.length )
			sens_value = sensitivity_list[index];
		
		sensitivity = sens_value;
	}
	
	public void setTime_hour(int time_hour) {
		this.time_hour = time_hour;
	}
	
	public void setTime_minute(int time_minute) {
		this.time_minute = time_minute;
	}
	
	public void setTime_sec(int time_sec) {
		this.time_sec = time_sec;
	}
}
