/*
 * Holds three region-of-interest and three region-of-non-interest rectangles as [x, y, w, h]
 * integers and moves them to and from a 128-byte little-endian block. getRectangleCoordinate turns
 * pixel rectangles into values per ten thousand of the frame size, and the update methods install
 * such arrays. getBytes serializes both sets and setData reads them back. Each set of 12 ints
 * takes 48 bytes at the start of its 64-byte half.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.ArrayList;

public class Ex_IOCTRLROI {

	private static final String TAG = "Ex_IOCTRLROI";

	public static final int ROI_COUNT = 3;
	public static final int ROI_COORDINATE_LEN = 4;

	public static final int LEN_HEAD = 128; // ROI half and RONI half, 64 bytes each

	// [x, y, w, h]
	private int[] roiRectangleCoordinate = new int[ROI_COUNT * ROI_COORDINATE_LEN];
	private int[] roniRectangleCoordinate = new int[ROI_COUNT * ROI_COORDINATE_LEN];

	/**
	 * Reads 12 consecutive little-endian ints starting at offset, so at least 48 bytes must follow
	 * it.
	 */
	private int[] readCoordinates(byte[] data, int offset) {
		int[] coordinate = new int[ROI_COUNT * ROI_COORDINATE_LEN];

		for (int i = 0; i < ROI_COUNT * ROI_COORDINATE_LEN; i++) {
			coordinate[i] = Packet.byteArrayToInt_Little(data, offset);
			offset += 4;
		}

		return coordinate;
	}

	public static int[] getRectangleCoordinate(int width, int height, ArrayList<float[]> rectangle) {
		int[] coordinate = new int[ROI_COUNT * ROI_COORDINATE_LEN];

		Log.v(TAG, "getRectangleCoordinate, w=" + width + " h=" + height);

		int j = 0;
		for (int i = 0; i < ROI_COUNT; i++) {
			if (rectangle.size() > i) {
				float[] r = rectangle.get(i);
				// Scales to per ten thousand, e.g. x 320 on a 640-wide frame gives 5000; slots
				// beyond the list size stay zero.
				coordinate[j + 0] = (int) (r[0] / width * 10000.0);
				coordinate[j + 1] = (int) (r[1] / height * 10000.0);
				coordinate[j + 2] = (int) (r[2] / width * 10000.0);
				coordinate[j + 3] = (int) (r[3] / height * 10000.0);

				Log.v(TAG, "index=" + i + "(" + r[0] + "," + r[1] + ")(" + r[2] + "," + r[3] + ") convert to (" + 
								coordinate[j + 0] + "," + coordinate[j + 1] + ")(" + coordinate[j + 2] + "," + coordinate[j + 3] + ")");
			}

			j += ROI_COORDINATE_LEN;
		}

		return coordinate;
	}

	public byte[] getBytes() {
		byte[] buffer = new byte[LEN_HEAD];

		byte[] temp;
		int offset = 0;
		temp = Packet.integersToBytes(roiRectangleCoordinate);
		System.arraycopy(temp, 0, buffer, offset, temp.length);
		// The RONI set starts at byte 64 whatever the ROI set's length, leaving the tail of each
		// half zero.
		offset += LEN_HEAD / 2;

		temp = Packet.integersToBytes(roniRectangleCoordinate);
		System.arraycopy(temp, 0, buffer, offset, temp.length);

		return buffer;
	}


	public int[] getRoiRectangleCoordinate() {
		return roiRectangleCoordinate;
	}

	public int[] getRoniRectangleCoordinate() {
		return roniRectangleCoordinate;
	}

    public void setData(byte[] data) {
        // Null or short input leaves the previous coordinates as they were.
        if(data == null || data.length < LEN_HEAD) {
       		return;
		}
		
		int offset = 0;
		roiRectangleCoordinate = readCoordinates(data, offset);
		offset += LEN_HEAD / 2;
		roniRectangleCoordinate = readCoordinates(data, offset);
    }

	public void updateRoiRectangleCoordinate(int[] rectangle) {
		if (rectangle != null) {
			// Stores the caller's array reference, so later changes to that array show through
			// here; null is ignored.
			roiRectangleCoordinate = rectangle;
		}
	}

	public void updateRoniRectangleCoordinate(int[] rectangle) {
		if (rectangle != null) {
			roniRectangleCoordinate = rectangle;
		}
	}
}
