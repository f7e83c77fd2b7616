/*
 * Builds a 24-byte request to remove one camera's events between two times. camNumber goes as a
 * little-endian int at 0, with org and event bytes at 4 and 5. The start and end times are broken
 * down in GMT and encoded by Ex_DayTime_t into 8 bytes each, at offsets 8 and 16. Bytes 6 and 7
 * stay zero.
 */
package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLRemoveEventListReq {
	public final static int LEN_HEAD = 24;


	public static byte[] parseContent(int camNumber,
			long startTime, long endTime,
			byte org, byte event) {
		
		// Both calendars use GMT, so the encoded fields are the UTC wall-clock values of the
		// millisecond timestamps.
		Calendar source = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		Calendar target = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		
		source.setTimeInMillis(startTime);
		target.setTimeInMillis(endTime);
		
		System.out.println("RemoveEventListReq " + camNumber + " from " + source.get(Calendar.YEAR) + "/" + (source.get(Calendar.MONTH)+1) 
				+ "/" + source.get(Calendar.DAY_OF_MONTH) + " " + source.get(Calendar.HOUR_OF_DAY) + ":"
				+ source.get(Calendar.MINUTE) + ":" + source.get(Calendar.SECOND));
		System.out.println( "       to   " + target.get(Calendar.YEAR) + "/" + (target.get(Calendar.MONTH)+1) 
				+ "/" + target.get(Calendar.DAY_OF_MONTH) + " " + target.get(Calendar.HOUR_OF_DAY) + ":"
				+ target.get(Calendar.MINUTE) + ":" + target.get(Calendar.SECOND));
		
		byte[] buffer = new byte[LEN_HEAD]; 
		byte[] slice;
		byte[] temp;
		
		Arrays.fill(buffer, (byte)0);
		
		// 4 bytes
		temp = Packet.intToByteArray_Little(camNumber);
		for(int i=0;i<4;i++){
			buffer[i]=temp[i];
		}
		
		buffer[4] = org;
		buffer[5] = event;
		
		// Calendar.MONTH counts from 0, hence the +1, e.g. January becomes 1; only the first 8
		// bytes of each slice are copied.
		slice = Ex_DayTime_t.parseContent(source.get(Calendar.YEAR), source.get(Calendar.MONTH)+1, source.get(Calendar.DAY_OF_MONTH), 
						   source.get(Calendar.DAY_OF_WEEK), source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
		System.arraycopy(slice, 0, buffer, 8, 8);

		slice = Ex_DayTime_t.parseContent(target.get(Calendar.YEAR), 1 + target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH), 
										   target.get(Calendar.DAY_OF_WEEK), target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), target.get(Calendar.SECOND));
		System.arraycopy(slice, 0, buffer, 16, 8);
		
		return buffer;
	}
}
