/*
 * Reads a recording duration as a little-endian int from the first four bytes of a 16-byte header.
 */
package com.p2p.extend;

/**
 * recording audio length
 */
public class Ex_IOCTRLRecorder {
	public final static int LEN_HEAD = 16;
	
	private int duration;

	public Ex_IOCTRLRecorder(byte[] head) {
		duration = Packet.byteArrayToInt_Little(head, 0);
	}

	/**
	 * recording duration
	 */
	public int getDuration() {
		return duration;
	}
}
