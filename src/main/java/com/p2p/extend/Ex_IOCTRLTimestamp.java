/*
 * Holds a camera's on-screen timestamp settings (enable flag, position, board color, font color
 * and format index) and moves them to and from an 8-byte message whose first five bytes carry
 * those values in that order. setData fills the fields from a received message, and getBytes
 * serializes them back for sending. getOsdFormatString turns the format index into a display
 * pattern, normally prefixed with a bracketed nickname that setNickname can replace. A null or
 * short message restores the defaults from resetDefaults rather than keeping old values.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLTimestamp {
    public static final String ENABLE = "enable";
    public static final String POSITION = "position";
    public static final String BOARD_COLOR = "boardColorIndex";
    public static final String FONT_COLOR = "fontColorIndex";
    public static final String OSD_INDEX = "osdFormatIndex";
    public static final String OSD_FORMAT = "osdFormat";
    public static final String UPDATE = "update";
    public static final int SET_TIMESTAMP_REQ = 112;
    public static final int SET_TIMESTAMP_RESP = 113;
    public static final int GET_TIMESTAMP_REQ = 114;
    public static final int GET_TIMESTAMP_RESP = 115;
    public static final int ALIGN_TOP_LEFT = 0;
    public static final int ALIGN_TOP_CENTER = 1;
    public static final int ALIGN_TOP_RIGHT = 2;
    public static final int ALIGN_BOTTOM_LEFT = 3;
    public static final int ALIGN_BOTTOM_CENTER = 4;
    public static final int ALIGN_BOTTOM_RIGHT = 5;
    public static final int ALIGN_CENTER = 6;
    public static final int OSD_MODE_YMD_12 = 0;
    public static final int OSD_MODE_YMD_24 = 1;
    public static final int OSD_MODE_MDY_12 = 2;
    public static final int OSD_MODE_MDY_24 = 3;
    public static final int LEN_HEAD = 8;
    public static final int OSD_DISABLE = 0;
    public static final int OSD_ENABLE = 1;
    public static final int PALETTE_COLOR_AQUA = 0;
    public static final int PALETTE_COLOR_BLACK = 1;
    public static final int PALETTE_COLOR_BLUE = 2;
    public static final int PALETTE_COLOR_BROWN = 3;
    public static final int PALETTE_COLOR_DODGERBLUE = 4;
    public static final int PALETTE_COLOR_GRAY = 5;
    public static final int PALETTE_COLOR_GREEN = 6;
    public static final int PALETTE_COLOR_KHAKI = 7;
    public static final int PALETTE_COLOR_LIGHTGREEN = 8;
    public static final int PALETTE_COLOR_MAGENTA = 9;
    public static final int PALETTE_COLOR_ORANGE = 10;
    public static final int PALETTE_COLOR_PINK = 11;
    public static final int PALETTE_COLOR_RED = 12;
    public static final int PALETTE_COLOR_SLATEBLUE = 13;
    public static final int PALETTE_COLOR_WHITE = 14;
    public static final int PALETTE_COLOR_YELLOW = 15;
    /**
     * Display patterns selected by osdFormatIndex; only indices 0 to 3 have OSD_MODE constants,
     * and indices 4 to 7 are reached by raw value.
     */
    private final String[] osdFormats = new String[]{"YYYY-MM-DD TUE hh:mm:ss AM", "YYYY-MM-DD TUE hh:mm:ss", "MM/DD/YYYY TUE hh:mm:ss AM", "MM/DD/YYYY TUE hh:mm:ss", "DD/MM/YYYY HH:MM AM", "DD/MM/YYYY HH:MM", "DD/MM/YYYY WADY HH:MM:SS AM", "DD/MM/YYYY WADY HH:MM:SS"};
    /**
     * Prepended to most format strings; setNickname replaces it, so the nickname "Door" gives
     * "[Door] ".
     */
    private String nicknamePrefix = "[IPCAM] ";
    private int osdEnableFlag = 0;
    private int position = 0;
    private int boardColor = 0;
    private int fontColor = 0;
    private int osdFormatIndex = 0;

    public Ex_IOCTRLTimestamp() {
        this.resetDefaults();
    }

    /**
     * Defaults: OSD enabled, position 3 (ALIGN_BOTTOM_LEFT), board color 0 (PALETTE_COLOR_AQUA),
     * font color 1 (PALETTE_COLOR_BLACK) and format 0 (OSD_MODE_YMD_12); used by the no-argument
     * constructor and by setData on bad input.
     */
    private void resetDefaults() {
        this.osdEnableFlag = 1;
        this.position = 3;
        this.boardColor = 0;
        this.fontColor = 1;
        this.osdFormatIndex = 0;
    }

    /**
     * The status query is just LEN_HEAD zero bytes with no fields set.
     */
    public static byte[] getByteToQueryStatus() {
        byte[] bytes = new byte[8];
        Arrays.fill(bytes, (byte) 0);
        return bytes;
    }

    public int getBoardColor() {
        return this.boardColor;
    }

    /**
     * Each value is narrowed to its low byte by the cast, so values above 255 wrap; bytes 5 to 7
     * stay zero. With the defaults the result is {1, 3, 0, 1, 0, 0, 0, 0}.
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[8];
        Arrays.fill(bytes, (byte) 0);
        bytes[0] = (byte) this.osdEnableFlag;
        bytes[1] = (byte) this.position;
        bytes[2] = (byte) this.boardColor;
        bytes[3] = (byte) this.fontColor;
        bytes[4] = (byte) this.osdFormatIndex;
        return bytes;
    }

    public int getFontColor() {
        return this.fontColor;
    }

    public int getOsdFormatIndex() {
        return this.osdFormatIndex;
    }

    /**
     * An index past the pattern array yields a diagnostic text instead of throwing. Example: index
     * 1 with the default prefix gives "[IPCAM] YYYY-MM-DD TUE hh:mm:ss", index 4 gives "DD/MM/YYYY
     * HH:MM AM", and index 9 gives "OSD Format 9 out of array index".
     */
    public String getOsdFormatString() {
        String formatString;
        if (this.osdFormatIndex < this.osdFormats.length) {
            int index = this.osdFormatIndex;
            // formats 4 and 5 are shown without the nickname prefix
            if (index != 4 && index != 5) {
                formatString = this.nicknamePrefix + this.osdFormats[this.osdFormatIndex];
            } else {
                formatString = this.osdFormats[this.osdFormatIndex];
            }
            return formatString;
        } else {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("OSD Format ").append(this.osdFormatIndex).append(" out of array index");
            return builder.toString();
        }
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Only the exact value 1 counts as enabled; any other byte received from the device reads as
     * disabled.
     */
    public boolean isOsdEnabled() {
        boolean enabled;
        if (this.osdEnableFlag == 1) {
            enabled = true;
        } else {
            enabled = false;
        }

        return enabled;
    }

    /**
     * Masking with 255 reads each byte unsigned, so 0xFF becomes 255 rather than -1. A null array
     * or one shorter than LEN_HEAD resets every field to its default instead of partly updating
     * them.
     */
    public void setData(byte[] data) {
        if (data != null && data.length >= 8) {
            this.osdEnableFlag = data[0] & 255;
            this.position = data[1] & 255;
            this.boardColor = data[2] & 255;
            this.fontColor = data[3] & 255;
            this.osdFormatIndex = data[4] & 255;
        } else {
            this.resetDefaults();
        }

    }

    /**
     * A null or empty nickname keeps the current prefix unchanged.
     */
    public void setNickname(String nickname) {
        if (nickname != null && nickname.length() > 0) {
            this.nicknamePrefix = "[" + nickname + "]" + " ";
        }

    }

    public void setOsdEnabled(boolean enabled) {
        byte flag;
        if (enabled) {
            flag = 1;
        } else {
            flag = 0;
        }

        this.osdEnableFlag = flag;
    }

    /**
     * Values are stored as given with no range check; they are only narrowed to single bytes when
     * getBytes serializes them.
     */
    public Ex_IOCTRLTimestamp(boolean enabled, int position, int boardColor, int fontColor, int osdFormatIndex) {
        byte flag;
        if (enabled) {
            flag = 1;
        } else {
            flag = 0;
        }

        this.osdEnableFlag = flag;
        this.position = position;
        this.boardColor = boardColor;
        this.fontColor = fontColor;
        this.osdFormatIndex = osdFormatIndex;
    }
}
