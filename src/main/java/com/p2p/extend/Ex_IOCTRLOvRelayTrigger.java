/*
 * Packs three relay values into an 8-byte trigger buffer, one byte each at offsets 0-2 with the
 * rest zero, and reads them back.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLOvRelayTrigger extends Ex_IOCTRLBase {
	public static class RelayTrigger {		
		
		public final static int length = 8;
		
		public int[] Reserved = new int[5];
		public int relay1 = 0;
		public int relay2 = 0;
		public int relay3 = 0;
		
	}
	
	private static byte[] packRelayTrigger(RelayTrigger trigger) {
		byte[] relayTrigger = new byte[8];
		Arrays.fill(relayTrigger, (byte) 0);
		// Only the low 8 bits of each value are kept; Reserved is never written.
		relayTrigger[0] = (byte) trigger.relay1;
		relayTrigger[1] = (byte) trigger.relay2;
		relayTrigger[2] = (byte) trigger.relay3;
		
		return relayTrigger;
	}
	
	public static byte[] getByte(int relay1, int relay2, int relay3) {
		
		RelayTrigger trigger = new RelayTrigger();
		trigger.relay1 = relay1;
		trigger.relay2 = relay2;
		trigger.relay3 = relay3;
		
		return packRelayTrigger(trigger);
	}
	
	public static RelayTrigger setByte(byte[] relayTrigger) {
		RelayTrigger trigger = new RelayTrigger();
		
		// Needs at least 3 bytes; values come back unsigned, so 0xFF reads as 255.
		trigger.relay1 = relayTrigger[0] & 0xFF;
		trigger.relay2 = relayTrigger[1] & 0xFF;
		trigger.relay3 = relayTrigger[2] & 0xFF;
		
		return trigger;
	}
}
