/*
 * Builds 24-byte playback and sensor command blocks that carry a command code and a time encoded
 * as an 8-byte Ex_DayTime_t at offset 12.
 */
package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLPlayRecord {

	public final static int LEN_HEAD = 24;

	public static byte[] parseContent(int camIndex, int chn, int cmd, long time) {

		// The time is split into fields in GMT, and Calendar months are zero-based, hence the +1
		// below.
		Calendar c = Calendar.getInstance( TimeZone.getTimeZone("gmt"));
		c.setTimeInMillis(time);


		byte[] b = new byte[ LEN_HEAD ];
		Arrays.fill(b, (byte) 0);
		System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, b, 0, 4);
		
		System.arraycopy(Packet.intToByteArray_Little(cmd), 0, b, 4, 4);
		System.arraycopy( Ex_DayTime_t.parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),	c.get(Calendar.SECOND)), 0, b, 12, 8 );
		
		// Bytes 8-11 stay zero; byte 20 is always 1 and byte 21 carries the channel, cut to 8
		// bits.
		b[20] = 0x01;
		b[21] = (byte) chn;
		
		System.out.println("Ex_IOCTRLPlayRecord, playCmd=" + cmd + ", camIndex:" + camIndex + ", DayTime_t:" + c.get(Calendar.YEAR)
				+ "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND)+ ") ");

		return b;
	}
	
	public static byte[] parseSensorContent(int cmd, long time, int action, int value) {

		// Unlike parseContent, the time is split in the JVM's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		byte[] b = new byte[ LEN_HEAD ];
		Arrays.fill(b, (byte) 0);
		System.arraycopy(Packet.intToByteArray_Little(cmd), 0, b, 0, 4);

		// Layout here: cmd at 0, bytes 9-11 set to 1, 1, 0, time at 12, action at 20 and value at
		// 22, each of the last two cut to 8 bits.
		b[9] = 0x01;
		b[10] = 0x01;
		b[11] = 0x00;
		System.arraycopy( Ex_DayTime_t.parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),	c.get(Calendar.SECOND)), 0, b, 12, 8 );

		b[20] = (byte) action;
		b[21] = 0x00;
		b[22] = (byte) value;
		b[23] = 0x00;

		return b;
	}
}
