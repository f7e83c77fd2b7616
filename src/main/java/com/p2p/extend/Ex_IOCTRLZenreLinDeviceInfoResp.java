/*
 * Decodes an extended device-information reply on top of the inherited fw_version, total and free
 * fields. setData needs at least 216 bytes for a fixed block of power, light, MAC, version,
 * storage and video fields. It reads later fields such as Wi-Fi credentials, device type, customer
 * code, doorbell, relay and RF settings only when the array is long enough, so fields a shorter
 * reply lacks keep their current values. Getters turn raw values into strings, booleans or
 * adjusted numbers. The version bytes, stored as digit values, back both the dotted and the
 * integer forms.
 */
package com.p2p.extend;

import android.util.Log;

public class Ex_IOCTRLZenreLinDeviceInfoResp extends Ex_IOCTRLDeviceInfoResp
{
	public static final int BATTERY_MODE = 0;
	public static final int DC_MODE = 1;
	public static final int USB_CHARGING_MODE = 2;
	public static final int BATTERY_FULL_CHARGED = 3;
	
	public static final int LEN_HEAD = 216;
	private int batteryMode = 0;
	private int batteryLevel = 0;
	
	private int contrast = 0;
	private int brightness = 0;
	private int notifyEnable = 1;
	private int motionDetect = 1;
	private int whiteLightEnabled = 1;
	private int blueAndRedLightEnabled = 1;	
	private int sdcardOverwrite = 0;
	
	private String lowerMac;			
	private String upperMac;
	private int savingTime = 90;
	private int framerate = 10;
	private int width = 0;
	private int height = 0;
	private int recCycle = 5;
	private int ring = 1;
	private int recordMode = 0;
	private int bitRate = 0;
	
	private int sensorFrequency = 1;
    private byte[] mcuVersionBytes= new byte[4];
	private byte[] ssid = new byte[32];
	private byte[] password = new byte[64];
	private byte[] deviceType = new byte[10];
	private int customerNameCode = 0;
	private int cloudBlinded = 0;
	private int doorBellTrack = 0;
	private int doorBellVolume = 0;
	private int rfType = 0;
	private int rf433DCTracks = 0;
	private int wifiWakeUpSwitch = 0;
	private int[] relayTrigger = new int[3];
    long sdCardExist = 0;

    String toDottedString(byte[] version)
    {
    	String dotted = "";
    	
    	for (int i =0; i < version.length; i++) { 	   
    		if (i!= 0)
    			dotted += ".";
    		dotted += version[i];
    	}
    	
    	return dotted;
    }
    
	public boolean getBatteryLow()
	{
		// True only when batteryMode is exactly 1.
		return batteryMode == 1;
	}
	
	public int getBatteryMode()
	{
		return batteryMode;
	}
	
	public int getBattryLevel()
	{
		// Clamps the level to at most 3, e.g. a raw 5 is reported as 3.
		return batteryLevel > 3 ? 3 : batteryLevel;
	}

	public int getBitRate()
	{
		return bitRate;
	}

	public int getBrightness(){ return brightness; }

	public int getContrast(){ return contrast; }

	public CustomerNameEnum getCustomerName()
    {
        return CustomerNameEnum.getCustomerName(customerNameCode);
	}

	public String getDeviceType()
	{
		if(deviceType == null)
		{
			return "";
		}
		
		int i=0;
		
		// The model text ends at the first zero byte, or spans all 10 bytes when none is zero; the
		// bytes are decoded with the platform default charset.
		for(i=0; i < deviceType.length; i++){
			if(deviceType[i] == 0) break;
		}
		
		String model = (new String(deviceType)).substring(0, i);
        CustomerNameEnum customerName = CustomerNameEnum.getCustomerName(customerNameCode);

        // A Smartware customer code replaces the model with a fixed name, whatever the device-type
        // bytes hold.
        if(customerName == CustomerNameEnum.Smartware){
            return "SAPP-ES";
        }

		return model;

	}

	public int getDoorBellTrack(){ return doorBellTrack; }

	public int getDoorBellVolume(){ return doorBellVolume; }
	@Override
	public String getFWVersion()
	{
		return toDottedString(fw_version);
	}

    public int getFWVersionInt()
    {
        int version = 0;

        for(int i=0; i < fw_version.length; i++)
        {
            // Treats each byte as one decimal digit, e.g. {1, 2, 3, 4} gives 1234.
            version = version * 10 + (int)fw_version[i];
        }
        return version;
    }

    public int getFramerate()
	{
		return framerate;
	}

	@Override
	public long getFree()
	{
		return free;
	}

	public int getHeight()
	{
		return height;
	}

	public String getLowerMac()
	{
		return lowerMac;
	}

	public String getMac()
	{
		// Joins the two three-octet halves parsed in setData into six colon-separated hex pairs.
		return upperMac+":"+lowerMac;
	}
	@Override
	public String getMcuVersion()
	{
		return toDottedString(mcuVersionBytes);
	}

    public int getMcuVersionInt()
    {
        int version = 0;

        for(int i=0; i < mcuVersionBytes.length; i++)
        {
            version = version * 10 + (int)mcuVersionBytes[i];
        }

        return version;
    }

    @Override
	public String getModel()
	{
		return getDeviceType();
	}

	public String getPassword()
	{
		if(password == null)
		{
			return "";
		}
		
		int i;
		
		// Returns the bytes before the first zero, or all 64 when none is zero; getSsid does the
		// same over its 32 bytes.
		for(i=0; i < password.length; i++)
		{
			if(password[i] == 0) break;
		}
		
		return (new String(password)).substring(0, i);
	}

    public int getRF433DCTracks()
    {
		int ret;

		// Maps the raw byte: 0 becomes 254, 255 stays 255, and any other value drops by one, e.g.
		// 3 gives 2.
		if (rf433DCTracks == 0) {
			ret = 254;
		}
		else if(rf433DCTracks != 255) {
			ret = rf433DCTracks - 1;
		}
		else {
			ret = rf433DCTracks;
		}
		return ret;
	}

	public int getRecCycle()
	{
		return recCycle;
	}

	public int getRecordMode()
	{
		return this.recordMode;
	}

	public int getRelayTrigger(int index)
	{
		// Indexes past the three stored triggers return 1 instead of throwing.
		if( index >= relayTrigger.length )
		{
			return 1;
		}
		return relayTrigger[ index ];
	}

	public int getResolution()
	{
		// Width 640 maps to 0 and any other width to 1.
		return width == 640 ? 0 : 1;
	}

	public int getRing()
	{
		return ring;
	}

	public boolean isSDCardExist()
    {
        return sdCardExist > 0;
    }

	public int getSavingTime()
	{
		return savingTime;
	}

	public int getSensorFrequency(){
		return sensorFrequency;
	}

	public String getSsid()
	{
		if(ssid == null)
		{
			return "";
		}
		
		int i;
		
		for(i=0; i < ssid.length; i++)
		{
			if(ssid[i] == 0) break;
		}
		
		return (new String(ssid)).substring(0, i);
	}

	@Override
	public long getTotal()
	{
		return total;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean getWifiWakeUpSwitch(){ return wifiWakeUpSwitch>0; }

	/**
	 * These flags read as true for any nonzero byte.
	 */
	public boolean isBlueAndRedLightEnabled(){ return blueAndRedLightEnabled>0; }

	public boolean isCloudBlinded()
    {
        return cloudBlinded>0;
    }

	public boolean isMotionDetect(){ return motionDetect>0; }

	public boolean isNotifyEnable()
	{
		return notifyEnable>0;
	}

	public boolean isSdcardOverwrite(){ return sdcardOverwrite>0; }

	public boolean isWhiteLightEnabled()
	{
		return whiteLightEnabled>0;
	}
	@Override
	public void setData(byte[] byteAry, int off)
	{
        Log.d("JswTest", "Set Sensor Dev Info ");
		// Short input resets and returns before any byte is read; otherwise reset runs first and
		// the fields are then read from the array.
		if(byteAry == null || byteAry.length < LEN_HEAD)
		{
			reset();
			return;
		}
		
		int offset = off;
		
		reset();
		
		this.batteryMode = byteAry[offset+0] & 0x00FF;
		// sd card status, read but not used
		byte sdCardStatus = byteAry[offset+1];
		// From here the fixed offsets are relative to off+2, so the MAC at offset+42 sits 44 bytes
		// into the reply.
		offset += 2;								

		this.batteryLevel = byteAry[offset+0] & 0x00FF;
		this.motionDetect = byteAry[offset+1] & 0x00FF;
		this.whiteLightEnabled = byteAry[offset+3] & 0x00FF;
		this.blueAndRedLightEnabled = byteAry[offset+4] & 0x00FF;

        byte[] temp = new byte[6];
		// The six MAC bytes are split into upper and lower halves, each formatted as upper-case
		// hex, e.g. AA:BB:CC and DD:EE:FF.
		System.arraycopy(byteAry, offset+42, temp, 0, temp.length);
        upperMac = String.format("%02X:%02X:%02X", temp[0]&0xFF, temp[1]&0xFF, temp[2]&0xFF);
        lowerMac = String.format("%02X:%02X:%02X", temp[3]&0xFF, temp[4]&0xFF, temp[5]&0xFF);
		Log.v("hsc", "upperMac = " + upperMac +" lowerMac = "+lowerMac);
		System.arraycopy(byteAry, offset+66, this.fw_version, 0, 4);

        // ASCII digits to numeric values
        for(int i=0;i<fw_version.length;i++)
        {
            // The version arrives as ASCII digits, and subtracting 48, the code of '0', turns
            // "1234" into {1, 2, 3, 4}.
            this.fw_version[i] -= 48;
        }
		System.arraycopy(byteAry, offset+90, this.mcuVersionBytes, 0, 4);
        for(int i=0;i<mcuVersionBytes.length;i++)
		{
			this.mcuVersionBytes[i] -= 48;
		}

		// Storage fields are 32-bit little-endian values; total and free are then divided by 1024,
		// e.g. 2097152 becomes 2048.
		this.sdCardExist = (((byteAry[offset+138+3] & 0x00FF) << 24) |
                ((byteAry[offset+138+2] & 0x00FF) << 16) |
                ((byteAry[offset+138+1] & 0x00FF) << 8) |
                (byteAry[offset+138+0] & 0x00FF));
		this.total = (((byteAry[offset+142+3] & 0x00FF) << 24) |
						 ((byteAry[offset+142+2] & 0x00FF) << 16) |
						 ((byteAry[offset+142+1] & 0x00FF) << 8) |
						 (byteAry[offset+142+0] & 0x00FF));
        this.total = this.total/1024;
		this.free =  (((byteAry[offset+146+3] & 0x00FF) << 24) |
						 ((byteAry[offset+146+2] & 0x00FF) << 16) |
						 ((byteAry[offset+146+1] & 0x00FF) << 8) |
						 (byteAry[offset+146+0] & 0x00FF));
		this.free = free/1024;
		// Saving time, width, height and bit rate are unsigned 16-bit little-endian values, e.g.
		// bytes 80 02 give width 640.
		this.savingTime =  (((byteAry[offset+150+1] & 0x00FF) << 8) | (byteAry[offset+150] & 0x00FF));
		this.width =  (((byteAry[offset+152+1] & 0x00FF) << 8) | (byteAry[offset+152] & 0x00FF));
		this.height = (((byteAry[offset+154+1] & 0x00FF) << 8) | (byteAry[offset+154] & 0x00FF));
		this.bitRate = (((byteAry[offset+156+1] & 0x00FF) << 8) | (byteAry[offset+156] & 0x00FF));
		// Single bytes are read at scattered offsets from here; the bytes between them are not
		// interpreted.
		this.framerate = byteAry[offset+160] & 0x00FF;
		// read but not used
		byte reservedByte = byteAry[offset+163];
		this.contrast = byteAry[offset+164] & 0x00FF;
		this.brightness = byteAry[offset+165] & 0x00FF;
		this.recCycle =  (byteAry[offset+167] & 0x00FF);

		this.recordMode = (byteAry[offset+169] & 0x00FF);

		this.notifyEnable = (byteAry[offset+180] & 0x00FF);

		this.sdcardOverwrite = (byteAry[offset+181] & 0x00FF);

		this.ring = (byteAry[offset+182] & 0x00FF);

        // Each optional field is read only when the whole array reaches the length shown; the
        // check uses byteAry.length rather than the space after off, and a field that is not read
        // keeps its current value.
        if(byteAry.length >= 217)
        {
            System.arraycopy(byteAry, offset + 183, this.ssid, 0, this.ssid.length);
        }
        if(byteAry.length >= 280)
        {
            System.arraycopy(byteAry, offset + 215, this.password, 0, this.password.length);
        }
        if(byteAry.length >= 290)
        {
            System.arraycopy(byteAry, offset + 279, this.deviceType, 0, this.deviceType.length);
        }
        if(byteAry.length >= 292)
        {
            sensorFrequency = byteAry[offset + 290] & 0x00FF;
        }
        if(byteAry.length >= 301)
        {
            customerNameCode = byteAry[offset + 298] & 0x00FF;
        }
        if(byteAry.length >= 302)
        {
            cloudBlinded = byteAry[offset + 299] & 0x00FF;
            Log.d("JswTest", "Cloud Blinded = "+cloudBlinded);
        }
        if(byteAry.length >= 303)
        {
            doorBellTrack = byteAry[offset + 300] & 0x00FF;
            Log.d("JswTest", "Door Bell Track = "+doorBellTrack);
        }
        if(byteAry.length >= 304)
        {
            doorBellVolume = byteAry[offset + 301] & 0x00FF;
            Log.d("JswTest", "Door Bell Volume = "+doorBellVolume);
        }
        if(byteAry.length >= 307)
        {
            // Three relay trigger bytes, served later by getRelayTrigger.
            relayTrigger[0]	= byteAry[offset + 302] & 0x00FF;
            relayTrigger[1]	= byteAry[offset + 303] & 0x00FF;
            relayTrigger[2]	= byteAry[offset + 304] & 0x00FF;
            Log.i("JswTest", "relay[0] = "+ relayTrigger[0] );
            Log.i("JswTest", "relay[1] = "+ relayTrigger[1] );
            Log.i("JswTest", "relay[2] = "+ relayTrigger[2] );
        }
        if(byteAry.length >= 309)
        {
            rfType = byteAry[offset + 305] & 0x00FF;
            // The raw track byte is stored as is and adjusted only in getRF433DCTracks.
            rf433DCTracks = byteAry[offset + 306] & 0x00FF;
            Log.i("JswTest", "rfType = "+ rfType );
            Log.i("JswTest", "rf433DCTracks = "+ rf433DCTracks );
        }
        if(byteAry.length >= 310) {
            wifiWakeUpSwitch = byteAry[offset + 307 ] & 0x00FF;
            Log.i("JswTest", "wifiWakeUpSwitch = " + wifiWakeUpSwitch);
        }
        Log.d("JswTest", "Brightness="+brightness);
        Log.d("JswTest", "FW Version="+getFWVersion());
        Log.d("JswTest", "SD Total="+total);
        Log.d("JswTest", "BatteryMode="+batteryMode);
        Log.d("JswTest", "SD Free="+free);
        Log.d("JswTest", "Saving Time="+savingTime);
        Log.d("JswTest", "Framerate="+framerate);
        Log.d("JswTest", "Width="+width);
        Log.d("JswTest", "Height="+height);
        Log.d("JswTest", "Rec Cycle="+recCycle);
        Log.d("JswTest", "deviceType = " + getDeviceType());

        Log.d("JswTest", "Record Mode = "+recordMode);
        Log.d("JswTest","total size = "+ byteAry.length);

	}

	@Override
	public int getAPIVersion() {
		return 0;
	}

	public boolean getIsSupportMultiHD() {
		return false;
	}

	@Override
	public String getVendor() {
		return "OV";
	}

}
