/*
 * Decodes a 12-byte little-endian playback-record response into command, percentage, result,
 * packet and size fields. It can also build a 12-byte message from a percentage and an available
 * size. setData fills the fields, whether called directly or through the byte-array constructor.
 * The two-int constructor fills buffer, which getByte returns; buffer stays null for parsed
 * objects.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLPlayRecordResp{
   
	public static final int LEN_HEAD = 12;

	
	private int cmd = -1;
	private int percentage = 0;
	private int result = 0;
	private int filePacket = 0;
	private int fileSize = 0;
	private int availableSize = 0;

	private byte[] buffer = null;

	public Ex_IOCTRLPlayRecordResp()
	{
	}
	
	private void resetFields(){
		if (buffer != null) {
			Arrays.fill(buffer, (byte)0);
		}
		   
		cmd = -1; 
		percentage = 0;
		result = 0;
		filePacket = 0;
		fileSize = 0;
		availableSize = 0;
	}
	
	public int getAvailableSize()
	{
		return availableSize;
	}
	
	public byte[] getByte()
	{
		return buffer;
	}
	
	public int getCmd() {
		return cmd;
	}

	public int getDownloadPercentage()
	{
		// Scales availableSize to 1024-byte units, e.g. 5120 gives 5; getMaxPercentage scales
		// fileSize the same way to give the matching maximum.
		int upper = availableSize / 1024;
				
		return upper;
	}
	
	public int getFilePacket() {
		return filePacket;
	}

	public int getFileSize() {
		return fileSize;
	}
	
	public int getMaxPercentage()
	{
		return fileSize / 1024;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getResult() {
		return result;
	}

	public void setData(byte[] byteAry, int off)
	{
		// Null or short input clears every field instead of parsing part of the header.
		if(byteAry == null || byteAry.length < Ex_IOCTRLPlayRecordResp.LEN_HEAD)
		{
			resetFields();
			return;
		}
		int offset = off;
		this.cmd = Packet.byteArrayToShort_Little(byteAry, offset);
		offset += 2;
		this.percentage = Packet.byteArrayToShort_Little(byteAry, offset);
		offset += 2;
		// Result is one unsigned byte at offset+4; the byte after it is skipped by advancing two.
		this.result = byteAry[offset] &0x00FF;
		offset += 2;
		this.filePacket = Packet.byteArrayToShort_Little(byteAry, offset);
		offset += 2;
		this.fileSize = Packet.byteArrayToInt_Little(byteAry, offset);
		// the available size is read from the same field as the file size
		this.availableSize = Packet.byteArrayToInt_Little(byteAry, offset);	
	}

	public Ex_IOCTRLPlayRecordResp(byte[] byteAry, int off)
	{
		setData(byteAry,off);
	}
	

	public Ex_IOCTRLPlayRecordResp(int percentage , int available)
	{
		this.cmd = 15;
		this.percentage = percentage;
		this.availableSize = available;
		// Only the low bytes of cmd and percentage are stored, at 0 and 2; available goes
		// little-endian from offset 8, where setData reads the size.
		buffer = new byte[Ex_IOCTRLPlayRecordResp.LEN_HEAD];
		Arrays.fill(buffer, (byte)0);
		buffer[0] = (byte)this.cmd;
		buffer[2] = (byte)this.percentage;
		byte[] slice = Packet.intToByteArray_Little(available);
		System.arraycopy(slice, 0, buffer, 8, slice.length);
	}
}
