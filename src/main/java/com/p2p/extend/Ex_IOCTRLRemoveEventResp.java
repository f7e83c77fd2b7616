/*
 * Parses a 16-byte little-endian removal reply into a result code and the counts of removed files
 * and directories, read from offsets 0, 4 and 8.
 */
package com.p2p.extend;

public class Ex_IOCTRLRemoveEventResp {

	public final static int LEN_HEAD = 16;

	private int result = 1;
	private int removedFiles = 0;
	private int removedDirs = 0;

	private void reset() {
		result = 1;
		removedFiles = 0;
		removedDirs = 0;
	}

	public int getRemovedDirs() {
		return removedDirs;
	}

	public int getRemovedFiles() {
		return removedFiles;
	}

	public int getResult() {
		return result;
	}
	

	public void setData(byte[] byteAry, int off)
	{
		// Null or short input restores the defaults: result 1 and both counts zero.
		if(byteAry == null || byteAry.length < Ex_IOCTRLRemoveEventResp.LEN_HEAD)
		{
			reset();
			return;
		}
		int offset = off;

		// little endian
		result = (((byteAry[offset+3] & 0x00FF) << 24) | ((byteAry[offset+2] & 0x00FF) << 16) | ((byteAry[offset+1] & 0x00FF) << 8) | (byteAry[offset+0] & 0x00FF));
		offset += 4;
		removedFiles = (((byteAry[offset+3] & 0x00FF) << 24) | ((byteAry[offset+2] & 0x00FF) << 16) | ((byteAry[offset+1] & 0x00FF) << 8) | (byteAry[offset+0] & 0x00FF));
		offset += 4;
		removedDirs = (((byteAry[offset+3] & 0x00FF) << 24) | ((byteAry[offset+2] & 0x00FF) << 16) | ((byteAry[offset+1] & 0x00FF) << 8) | (byteAry[offset+0] & 0x00FF));		
	}

}
