/*
 * Decodes the night-mode flag and raw brightness from a reply and maps the raw value to a level
 * index through a fixed five-entry table.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetVideoBrightnessResp {
    public static final int LEN_HEAD = 8;

    private short nightMode = 0;
    private int brightness = 0;
    private int[] brightnessArray = {63, 66, 69, 72, 75};

    private void reset() {
        this.nightMode = 0;
        this.brightness = 0;
    }

    /**
     * Valid indexes are 0 to 4; any other throws ArrayIndexOutOfBoundsException.
     */
    public int getBrightnessArrayValue(int arrayIndex) {
        return this.brightnessArray[arrayIndex];
    }

    /**
     * Searches the table in order: raw 69 gives level 2, and a raw value not in the table gives 0,
     * the same as 63.
     */
    public int getBrightnessValue() {
        int[] brightnessArray = this.brightnessArray;
        int defValue = 0;
        int i = 0;
        while (true) {
            if (i >= brightnessArray.length) {
                break;
            } else if (brightnessArray[i] == this.brightness) {
                defValue = i;
                break;
            } else {
                i++;
            }
        }
        return defValue;
    }

    public boolean isNight() {
        return this.nightMode == 1;
    }

    public void setData(byte[] buf, int pos) {
        // Null or fewer than 8 bytes resets both fields; otherwise night mode is byte pos and
        // brightness byte pos + 1, both unsigned.
        if (buf == null || buf.length < LEN_HEAD)
        {
            reset();
            return;
        }

        this.nightMode = (short) (buf[pos] & 255);
        this.brightness = buf[pos + 1] & 255;
    }
}
