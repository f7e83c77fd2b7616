/*
 * Builds the 24-byte request for listing recorded events of one channel between two times, and
 * logs the search range.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLListEventReq {

	public final static int LEN_HEAD = 24;
	
	public static byte[] parseContent(int channel, long st, long et, byte triggerType, byte year) {
		Log.v("Ex_IOCTRLListEventReq", "Search channel=" + channel + " from " + Ex_DayTime_t.getGmtFormatTime(st) + " to " + Ex_DayTime_t.getGmtFormatTime(et));
	    
		byte[] info = new byte[LEN_HEAD];
		Arrays.fill(info, (byte)0);
		
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, info, 0, 4);
		info[4] = triggerType;
		info[5] = year;
		// Byte 6 is always 1 and byte 7 stays zero; the start and end times follow as 8-byte
		// Ex_DayTime_t encodings at 8 and 16.
		info[6] = 1;
		System.arraycopy(Ex_DayTime_t.parseContent(st), 0, info, 8, 8);
		System.arraycopy(Ex_DayTime_t.parseContent(et), 0, info, 16, 8);
		
		return info;
	}
}
