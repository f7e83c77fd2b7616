/*
 * Requests and parses per-channel battery history. getLast100 encodes a 24-byte request. setData
 * splits a reply into 8-byte records and appends each to the list for its channel, 0 or 1, which
 * getBatteryHistoryList returns. The lists persist across setData calls, so repeated replies
 * accumulate.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.ArrayList;

public class Ex_IOCTRLRemoteCameraBatteryHistory {
    public final static int LEN_HEAD = 24;
	public final static int MODE_LAST100 = 0;
	public final static int MODE_BY_TIME = 1;
	public final static int MODE_BY_NUMBER = 2;

    public final static int STATUS_CHARGING = 1;

	private final String tag = Ex_IOCTRLRemoteCameraBatteryHistory.class.getSimpleName();
	private ArrayList<ArrayList<BatteryHistory>> batteryHistoryLists;
	private int mode, count, unitCount, startTime, endTime;

	public static class BatteryHistory {
		public final static int LEN_HEAD = 8;
		private int capacity, chargeState, channel;
		private long time;
		
		public BatteryHistory() {
			capacity = 0;
			chargeState = 0;
			channel = 0;
			time = 0;
		}

		/**
		 * Record layout: channel byte at 0, charge-state byte at 1, little-endian short capacity
		 * at 2, and int time in seconds at 4.
		 */
		public BatteryHistory setData(byte[] data, int offset) {
			channel = (data[offset+0] & 0xFF);
			chargeState = (data[offset+1] & 0xFF);
			capacity = Packet.byteArrayToShort_Little(data, offset+2);
			time = Packet.byteArrayToInt_Little(data, offset+4) ;

			return this;
		}

		public int getCapacity() {
			return capacity;
		}

		public int getChannel() {
			return channel;
		}

		public int getChargeState() {
			return chargeState;
		}

		public boolean isCharging() {
			return chargeState == STATUS_CHARGING;
		}

		public String getFormatTime() {
			// Time is in seconds, so it is multiplied by 1000 for the millisecond-based formatter.
			return Ex_DayTime_t.getLocalFormatTime(time * 1000, "MM/dd");
		}

		public String getTime() {
			String ret;

			ret = "(" + time + ")";

			return ret;
		}
	}

	public Ex_IOCTRLRemoteCameraBatteryHistory() {
		batteryHistoryLists = new ArrayList<ArrayList<BatteryHistory>>();
	}

	private byte[] toByteArray() {
		// Writes five little-endian ints at offsets 0, 4, 8, 12 and 16, in the order mode,
		// unitCount, startTime, endTime, count; bytes 20 to 23 stay zero.
		byte[] buffer = new byte[LEN_HEAD];
		byte[] mode_b = Packet.intToByteArray_Little(mode);
		byte[] unitCount_b = Packet.intToByteArray_Little(unitCount);
		byte[] startTime_b = Packet.intToByteArray_Little(startTime);
		byte[] endTime_b = Packet.intToByteArray_Little(endTime);
		byte[] count_b = Packet.intToByteArray_Little(count);

		int offset = 0;
		System.arraycopy(mode_b, 0, buffer, offset, mode_b.length);
		offset += 4;
		System.arraycopy(unitCount_b, 0, buffer, offset, unitCount_b.length);
		offset += 4;
		System.arraycopy(startTime_b, 0, buffer, offset, startTime_b.length);
		offset += 4;
		System.arraycopy(endTime_b, 0, buffer, offset, endTime_b.length);
		offset += 4;
		System.arraycopy(count_b, 0, buffer, offset, count_b.length);

		return buffer;
	}

	public ArrayList<BatteryHistory> getBatteryHistoryList(int channel) {
		// Returns null until setData has created the two channel lists, and for any channel above
		// 1.
		if (channel >= batteryHistoryLists.size()) {
			return null;
		}

		return batteryHistoryLists.get(channel);
	}

	public byte[] getLast100(int count) {
		// Only mode and count are set; unitCount, startTime and endTime keep their current values,
		// which are zero unless set elsewhere.
		mode = MODE_LAST100;
		this.count = count;

		return toByteArray();
	}

	public void setData(byte[] data) {
		int i;

		Log.v(tag, "setData, length=" + (data == null ? "null" : data.length) + " now=" + System.currentTimeMillis() + " time=" + Ex_DayTime_t.getLocalFormatTime(System.currentTimeMillis(), Ex_DayTime_t.EVENT_LIST_LOG_DATE_FORMAT));

		// Rejects only null, or input that is both shorter than one record and not a multiple of
		// 8. An empty array passes, creates the lists and adds nothing. Trailing bytes short of a
		// full record are dropped by the division below.
		if(data == null 
			|| (data.length < BatteryHistory.LEN_HEAD && (data.length % BatteryHistory.LEN_HEAD != 0)))
		{
			return;
		}

		if (batteryHistoryLists.size() == 0) {
			batteryHistoryLists.add(new ArrayList<BatteryHistory>());	// channel 0
			batteryHistoryLists.add(new ArrayList<BatteryHistory>());	// channel 1
		}

		// Walks records from last to first, so each list holds them in reverse wire order; e.g. 24
		// bytes yields records at offsets 16, 8, then 0.
		for(i = (data.length / BatteryHistory.LEN_HEAD) - 1; i >= 0; i--) {
			BatteryHistory batteryHistory = new BatteryHistory().setData(data, i * BatteryHistory.LEN_HEAD);

			// Records for channels other than 0 and 1 are logged and skipped.
			if (batteryHistory.getChannel() >= batteryHistoryLists.size()) {
				Log.w(tag, "index =" + i + " unknown Ch=" + batteryHistory.getChannel());
				continue;
			}

			batteryHistoryLists.get(batteryHistory.getChannel()).add(batteryHistory);
			Log.v(tag, "index =" + i + " Ch=" + batteryHistory.getChannel() + " Charging=" + batteryHistory.isCharging() + " Capacity=" + batteryHistory.getCapacity() + " time=" + batteryHistory.getFormatTime() + batteryHistory.getTime());
		}

		Log.d(tag, "setData, ch0 size=" + batteryHistoryLists.get(0).size() + " ch1 size=" + batteryHistoryLists.get(1).size());
    }
}
