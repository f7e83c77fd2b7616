/*
 * Parses one event-list reply: a 12-byte header with the channel at 0, an end flag at 9, an event
 * count at 10 and a UTC flag at 11, followed by 12-byte records, each turned into an EventInfo.
 */
package com.p2p.extend;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Ex_IOCTRLListEventResp {
	
	public final static int STATUS_LESS_THEN_100 = 1;
	public final static int STATUS_BUSY = -1;
	
	public final static int LEN_HEAD = 12;
	public final static int MAX_CELL = 1008;
	
	private int count;
	private List<EventInfo> eventInfoList = Collections.synchronizedList(new LinkedList<EventInfo>());
	private int eventEndFlag = 0;
	
	public Ex_IOCTRLListEventResp( byte[] req ){
		parseEvents( req );
	}

  private void parseEvents(byte[] o) {
	if ( o == null || o.length < LEN_HEAD ) {
		count = 0;
		eventInfoList.clear();
		return;
	}
	
	int CH = Packet.byteArrayToInt_Little(o, 0); 
	
	eventEndFlag = o[9];
	
	// Read as a signed byte, so counts above 127 become negative and produce no events.
	count = o[10];
	// Only 10 bytes of each record are read, so the last one may be 2 bytes short: a 46-byte reply
	// gives (46 - 12 + 2) / 12 = 3 records.
	int available = (o.length - LEN_HEAD + 2) / 12;
	if ( count > available )
		count = available;
	// time zone flag: 1 = UTC
	boolean mUseUTC = (o[11] & 0xFF) == 1;
	
	eventInfoList.clear();
	
	if ( count > 0 ) {
		for ( int i = 0; i < count; i++ ) {
				byte[] b = new byte[8];
				System.arraycopy(o, LEN_HEAD + i * 12, b, 0, 8);
				
				Ex_DayTime_t dayTime = new Ex_DayTime_t(b);
				byte type = o[LEN_HEAD + i * 12 + 8];
				byte year = o[LEN_HEAD + i * 12 + 9];
				
				EventInfo info = new EventInfo(CH, type, dayTime.getTimeInMillis(mUseUTC), year);
				eventInfoList.add(info);
		}
	 }
   }
	
	public int getCount() {
		return count;
	}
	
	public int getEventEndFlag() {
		return eventEndFlag;
	}
	
	public List<EventInfo> getEventInfoList() {
		return eventInfoList;
	}
	
	public static class Ex_AvEvent_t {
		
		public final static int LEN_HEAD = 12;
		
	}
}
