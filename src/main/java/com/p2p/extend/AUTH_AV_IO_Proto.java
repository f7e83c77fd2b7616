/*
 * Defines, as compile-time constants only, the numeric codes of a protocol for authentication,
 * audio/video and IO-control traffic, with no methods or state. The groups are packet kinds, auth
 * handshake stages, video and audio codec and format codes, and a large table of IOCTRL command
 * numbers, mostly paired as request and response, plus the enumerated parameter values carried in
 * those commands. Because every field is a static final primitive with a constant initializer,
 * javac inlines the value into each class that uses it, so changing a number requires recompiling
 * all users. Several command numbers are assigned to more than one differently named constant, so
 * a number alone does not always identify one command.
 */
package com.p2p.extend;

public class AUTH_AV_IO_Proto{

	/**
	 * Type:Unknown
	 */
	public static final int SIO_TYPE_UNKN = 0;

	/**
	 * Type:Authentication
	 */
	public static final int SIO_TYPE_AUTH = 1;

	/**
	 * Type:Video
	 */
	public static final int SIO_TYPE_VIDEO = 2;

	/**
	 * Type:Audio
	 */
	public static final int SIO_TYPE_AUDIO = 3;

	/**
	 * Type:IOCTRL
	 */
	public static final int SIO_TYPE_IOCTRL = 4;

	/**
	 * Type:File
	 */
	public static final int SIO_TYPE_FILE = 5;

	/**
	 * Type:Auth request
	 */
	public static final int SIO_TYPE_AUTH_REQ = 6;

	/**
	 * Type:Auth type
	 */
	public static final int AUTH_TYPE_UNKN = 0;
	/**
	 * AUTH_TYPE_REQ through AUTH_TYPE_FAILED continue from AUTH_TYPE_UNKN (0) as 1 to 4. They
	 * reuse the same small integers as the SIO_TYPE_* set: for example, 1 is both SIO_TYPE_AUTH
	 * and AUTH_TYPE_REQ. A value therefore only has meaning together with the field it was read
	 * from.
	 */
	public static final int AUTH_TYPE_REQ = 1;
	public static final int AUTH_TYPE_RESP = 2;
	public static final int AUTH_TYPE_OK = 3;
	public static final int AUTH_TYPE_FAILED = 4;

	/**
	 * Type:Video frame flag
	 */
	public static final int VFRAME_FLAG_I = 0;
	public static final int VFRAME_FLAG_P = 1;
	public static final int VFRAME_FLAG_B = 2;

	/**
	 * Type:Video codec id
	 */
	public static final int CODECID_UNKN = 0;
	public static final int CODECID_V_MJPEG = 1;
	/**
	 * These are derived from CODECID_UNKN: MPEG4 = 0 + 2 = 2 and H264 = 0 + 3 = 3. Editing
	 * CODECID_UNKN would shift both of them, while MJPEG, written as the literal 1, would not
	 * move.
	 */
	public static final int CODECID_V_MPEG4 = CODECID_UNKN + 2;
	public static final int CODECID_V_H264 = CODECID_UNKN + 3;

	/**
	 * Audio codec ids step by one from 1279: ADPCM 1280, SPEEX 1281, AMR 1282, AAC 1283. This
	 * range is disjoint from the video ids 0 to 3, so a codec id by itself separates audio from
	 * video.
	 */
	public static final int CODECID_A_PCM = 1279;
	public static final int CODECID_A_ADPCM = CODECID_A_PCM + 1;
	public static final int CODECID_A_SPEEX = CODECID_A_PCM + 2;
	public static final int CODECID_A_AMR = CODECID_A_PCM + 3;
	public static final int CODECID_A_AAC = CODECID_A_PCM + 4;

	/**
	 * The ACHANNEL_* values are indices, not channel counts. Stereo is 1, so code that needs the
	 * number of channels has to map it (1 → 2 channels).
	 */
	public static final int ACHANNEL_MONO = 0;
	public static final int ACHANNEL_STERO = 1;

	/**
	 * Sample width codes are indices as well. The byte count per sample is the code plus one: 0 →
	 * 1 byte for 8-bit, 1 → 2 bytes for 16-bit.
	 */
	public static final int ADATABITS_8 = 0;
	public static final int ADATABITS_16 = 1;

	/**
	 * Sample-rate codes are indices 0 to 8 in ascending rate order, not rates in Hz;
	 * ASAMPLE_RATE_44K is 7. No arithmetic turns a code into a rate, so conversion needs a lookup.
	 */
	public static final int ASAMPLE_RATE_8K = 0;
	public static final int ASAMPLE_RATE_11K = 1;
	public static final int ASAMPLE_RATE_12K = 2;
	public static final int ASAMPLE_RATE_16K = 3;
	public static final int ASAMPLE_RATE_22K = 4;
	public static final int ASAMPLE_RATE_24K = 5;
	public static final int ASAMPLE_RATE_32K = 6;
	public static final int ASAMPLE_RATE_44K = 7;
	public static final int ASAMPLE_RATE_48K = 8;

	/**
	 * Type:IOTRL events
	 */
	public static final byte IOCTRL_EVENT_ALL = 0;
	/**
	 * These event codes are typed byte. The codes 0 to 5 are contiguous, and the siren codes jump
	 * to 0x41 (65) and 0x42 (66), which still fit in a signed byte.
	 */
	public static final byte IOCTRL_EVENT_MD = 1;
	public static final byte IOCTRL_EVENT_IOALARM = 2;
	public static final byte IOCTRL_EVENT_VIDEOLOST = 3;
	public static final byte IOCTRL_EVENT_VIDEORESUME = 4;
	public static final byte IOCTRL_EVENT_SD_EXCEP = 5; // "SD Exception"
	public static final byte IOCTRL_EVENT_SIREN_START = 0x41;
	public static final byte IOCTRL_EVENT_SIREN_STOP = 0x42;
	/**
	 * Unlike the events above, this one is int, because 0xB0 = 176 exceeds Byte.MAX_VALUE (127).
	 * Cast to byte it becomes -80, so comparing a signed byte read from a buffer against this
	 * constant needs (b & 0xFF).
	 */
	public static final int IOCTRL_EVENT_DEVICE_OFFLINE = 0xB0;

	/**
	 * IOCTRL TYPE
	 */
	
	public static final int IOCTRL_TYPE_VIDEO_START = 1;
	/**
	 * From IOCTRL_TYPE_DEVINFO_REQ on, most commands come as pairs with the response at request +
	 * 1 (5/6, 7/8, 10/11). The entries without a partner, such as PTZ_COMMAND (9) and EVENT_NOTIFY
	 * (12), break the pattern.
	 */
	public static final int IOCTRL_TYPE_VIDEO_STOP = 2;
	public static final int IOCTRL_TYPE_AUDIO_START = 3;
	public static final int IOCTRL_TYPE_AUDIO_STOP = 4;
	public static final int IOCTRL_TYPE_DEVINFO_REQ = 5;
	public static final int IOCTRL_TYPE_DEVINFO_RESP = 6;
	public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ = 7;
	public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP = 8;
	public static final int IOCTRL_TYPE_PTZ_COMMAND = 9;
	public static final int IOCTRL_TYPE_LISTEVENT_REQ = 10;
	public static final int IOCTRL_TYPE_LISTEVENT_RESP = 11;
	public static final int IOCTRL_TYPE_EVENT_NOTIFY = 12;
	public static final int IOCTRL_TYPE_EMAIL_ON_OFF_REQ = 13;
	public static final int IOCTRL_TYPE_EMAIL_ON_OFF_RESP = 14;
	public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ = 15;
	public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_RESP = 16;
	public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ = 17;
	public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP = 18;
	public static final int IOCTRL_TYPE_SPEAKER_START = 19;
	public static final int IOCTRL_TYPE_SPEAKER_STOP = 20;
	public static final int IOCTRL_TYPE_SETPASSWORD_REQ = 21;
	public static final int IOCTRL_TYPE_SETPASSWORD_RESP = 22;
	public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_REQ = 23;
	public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_RESP = 24;
	public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ = 25;
	public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP = 26;
	// After the use IOCTRL_TYPE_LISTWIFIAP_REQ, please use
	// IOCTRL_TYPE_LISTWIFIAP_RESP
	public static final int IOCTRL_TYPE_LISTWIFIAP_REQ = 27;
	public static final int IOCTRL_TYPE_LISTWIFIAP_RESP = 28;
	public static final int IOCTRL_TYPE_SETWIFI_REQ = 29;
	public static final int IOCTRL_TYPE_SETWIFI_RESP = 30;
	public static final int IOCTRL_TYPE_SETMOTIONDETECT_REQ = 31;
	public static final int IOCTRL_TYPE_SETMOTIONDETECT_RESP = 32;
	public static final int IOCTRL_TYPE_GETMOTIONDETECT_REQ = 33;
	public static final int IOCTRL_TYPE_GETMOTIONDETECT_RESP = 34;
	/**
	 * The numbering skips from 34 to 39, so 35 to 38 have no constant in this class.
	 */
	public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_REQ = 39; // FormatSDCard
	public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_RESP = 40; // FormatSDCard
	public static final int IOCTRL_TYPE_MANU_REC_START = 41;
	public static final int IOCTRL_TYPE_MANU_REC_STOP = 42;
	public static final int IOCTRL_TYPE_SET_EMAIL_REQ = 43;
	public static final int IOCTRL_TYPE_SET_EMAIL_RESP = 44;
	public static final int IOCTRL_TYPE_GET_EMAIL_REQ = 45;
	public static final int IOCTRL_TYPE_GET_EMAIL_RESP = 46;
	public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ = 47;
	public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP = 48;
	public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ = 49;
	public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP = 50;
	public static final int IOCTRL_TYPE_GETWIFI_REQ = 51;
	public static final int IOCTRL_TYPE_GETWIFI_RESP = 52;
	/**
	 * PUSH_APP_UTC_TIME (53) has no response partner. Because of that, the requests after it (54,
	 * 56, 58) are even, while the requests before it (43 to 51) are odd.
	 */
	public static final int IOCTRL_TYPE_PUSH_APP_UTC_TIME = 53;
	public static final int IOCTRL_TYPE_SET_TIMEZONE_REQ = 54;
	public static final int IOCTRL_TYPE_SET_TIMEZONE_RESP = 55;
	public static final int IOCTRL_TYPE_GET_TIMEZONE_REQ = 56;
	public static final int IOCTRL_TYPE_GET_TIMEZONE_RESP = 57;
	public static final int IOCTRL_TYPE_APNS_SET_TOKENID_REQ = 58;
	public static final int IOCTRL_TYPE_APNS_SET_TOKENID_RESP = 59;

	/**
	 * The table jumps from 59 to 64, and AUTO_DEL_REC_ON_OFF_REQ has no response constant, so the
	 * next pair starts at 65.
	 */
	public static final int IOCTRL_TYPE_AUTO_DEL_REC_ON_OFF_REQ = 64;
	public static final int IOCTRL_TYPE_SETDETECTMODE_REQ = 65;
	public static final int IOCTRL_TYPE_SETDETECTMODE_RESP = 66;
	public static final int IOCTRL_TYPE_GETDETECTMODE_REQ = 67;
	public static final int IOCTRL_TYPE_GETDETECTMODE_RESP = 68;
	public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_REQ = 69;
	public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_RESP = 70;
	public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ = 71;
	public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_RESP = 72;
	public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_REQ = 73;
	public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_RESP = 74;
	public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ = 75;
	public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_RESP = 76;
	public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ = 77;
	public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP = 78;
	/**
	 * SET_SYSTEM_REBOOT_REQ (79) has no response here, and 80 is unassigned; the next pair starts
	 * at 81.
	 */
	public static final int IOCTRL_TYPE_SET_SYSTEM_REBOOT_REQ = 79;

	public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ = 81;
	public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_RESP = 82;
	public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ = 83;
	public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP = 84;
	/**
	 * The status pair is 85/86, while SEND_FIRMWARE_IMAGE_REQ (87) has no response constant in
	 * this table.
	 */
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_REQ = 85;
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_RESP = 86;
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_REQ = 87;

	// firmware image transfer status
	public static final int FIRMWARE_IMAGE_SEND_STOP = 0;
	/**
	 * The codes are 0 stop, 1 start and 2 finish, then failures at 3 to 5, then 6 for request.
	 * Because 6 sits past the failure codes, a test like "value > FIRMWARE_IMAGE_SEND_FINISH" does
	 * not mean "failed"; a failure check has to test the range 3 to 5.
	 */
	public static final int FIRMWARE_IMAGE_SEND_START = 1;
	public static final int FIRMWARE_IMAGE_SEND_FINISH = 2;
	public static final int FIRMWARE_IMAGE_SEND_FAIL_FILEIO = 3;
	public static final int FIRMWARE_IMAGE_SEND_FAIL_TIMEOUT = 4;
	public static final int FIRMWARE_IMAGE_SEND_FAIL_WRONG_MD5 = 5;
	public static final int FIRMWARE_IMAGE_SEND_REQUEST = 6;

	/**
	 * OFF is 0, so a zero-filled record-type field reads as recording off.
	 */
	public static final int IOCTRL_RECORDTYPE_OFF = 0;
	public static final int IOCTRL_RECORDTYPE_FULLTIME = 1;
	public static final int IOCTRL_RECORDTYPE_ALARM = 2;
	public static final int IOCTRL_RECORDTYPE_MANUAL = 3;

	/**
	 * PTZ codes run contiguously from 0 to 16: 0 stops, 1 to 8 are the eight directions, 9 and 10
	 * zoom, and 11 to 16 are the preset, scan, tracking and calibration commands.
	 */
	public static final int IOCTRL_PTZ_STOP = 0;
	public static final int IOCTRL_PTZ_UP = 1;
	public static final int IOCTRL_PTZ_DOWN = 2;
	public static final int IOCTRL_PTZ_LEFT = 3;
	public static final int IOCTRL_PTZ_RIGHT = 4;
	public static final int IOCTRL_PTZ_LEFT_UP = 5;
	public static final int IOCTRL_PTZ_LEFT_DOWN = 6;
	public static final int IOCTRL_PTZ_RIGHT_UP = 7;
	public static final int IOCTRL_PTZ_RIGHT_DOWN = 8;
	public static final int IOCTRL_LENS_ZOOM_IN = 9;
	public static final int IOCTRL_LENS_ZOOM_OUT = 10;
	public static final int IOCTRL_PTZ_AUTO_SCAN = 11;
	public static final int IOCTRL_PTZ_PRESET_POINT = 12;
	public static final int IOCTRL_PTZ_SET_PRESET_POINT = 13;
	public static final int IOCTRL_PTZ_SET_MOTION_TRACKING = 14;
	public static final int IOCTRL_PTZ_GET_MOTION_TRACKING = 15;
	public static final int IOCTRL_PTZ_CALIBRATION = 16;

	public static final int IOCTRL_RECORD_PLAY_START = 0;
	public static final int IOCTRL_RECORD_PLAY_PAUSE = 1;
	public static final int IOCTRL_RECORD_PLAY_RESUME = 2;
	public static final int IOCTRL_RECORD_PLAY_STOP = 3;
	public static final int IOCTRL_RECORD_PLAY_END = 4;
	/**
	 * 240, 241 and 255 fit an unsigned byte. Read into a signed Java byte, they come out as -16,
	 * -15 and -1, so a comparison against these ints needs (b & 0xFF).
	 */
	public static final int IOCTRL_RECORD_PLAY_VOID_FILE = 240; // 无效文件
	public static final int IOCTRL_RECORD_PLAY_SD_BUSY = 241; // SD卡忙无法播放
	public static final int IOCTRL_RECORD_PLAY_UNKNOW_ERROR = 255; // 未知错误

	/**
	 * The download codes 15 to 21, and WROTE_STATE at 22 below, are disjoint from the play codes 0
	 * to 4 and 240/241/255. A status value from either set therefore names only one state.
	 */
	public static final int IOCTRL_RECORD_DOWNLOAD_UPDATE_STATE = 15;
	public static final int IOCTRL_RECORD_DOWNLOAD_START = 16;
	public static final int IOCTRL_RECORD_DOWNLOAD_PAUSE = 17;
	public static final int IOCTRL_RECORD_DOWNLOAD_RESUME = 18;
	public static final int IOCTRL_RECORD_DOWNLOAD_CANCEL = 19;
	public static final int IOCTRL_RECORD_DOWNLOAD_END = 20;
	public static final int IOCTRL_RECORD_DOWNLOAD_FAILURE = 21;

	public static final int IOCTRL_RECORD_WROTE_STATE = 22;// 修改备忘文件
	/**
	 * The quality levels are 0 to 6, with UNKNOWN at 0. Each resolution has a low and high level
	 * in ascending order.
	 */
	public static final int IOCTRL_QUALITY_UNKNOWN = 0;
	public static final int IOCTRL_QUALITY_QVGA_LOW = 1;
	public static final int IOCTRL_QUALITY_QVGA_HIGH = 2;
	public static final int IOCTRL_QUALITY_VGA_LOW = 3;
	public static final int IOCTRL_QUALITY_VGA_HIGH = 4;
	public static final int IOCTRL_QUALITY_HD_LOW = 5;
	public static final int IOCTRL_QUALITY_HD_HIGH = 6;

	/**
	 * The GM_ set uses its own numbering, which only partly agrees with the set above. 4 and 5
	 * mean VGA high and HD low in both sets, but 2 is QVGA_HIGH above and GM_VGA_LOW here, and 6
	 * is HD_HIGH above and GM_HD_LOW5 here. The caller must know which set applies.
	 */
	public static final int IOCTRL_QUALITY_GM_VGA_LOW = 2;
	public static final int IOCTRL_QUALITY_GM_VGA_HIGH = 4;
	public static final int IOCTRL_QUALITY_GM_HD_LOW = 5;
	public static final int IOCTRL_QUALITY_GM_HD_LOW5 = 6;
	public static final int IOCTRL_QUALITY_GM_HD_LOW8 = 7;
	public static final int IOCTRL_QUALITY_GM_HD_LOW12 = 8;

	/**
	 * The WPA values are built from WEP (2): WPA_TKIP 3, WPA_AES 4, WPA2_TKIP 5, WPA2_AES 6.
	 * INVALID is 0, so a zeroed field is not mistaken for an open network, which is NONE (1).
	 */
	public static final int IOCTRL_WIFIAPENC_INVALID = 0;
	public static final int IOCTRL_WIFIAPENC_NONE = 1;
	public static final int IOCTRL_WIFIAPENC_WEP = 2;
	public static final int IOCTRL_WIFIAPENC_WPA_TKIP = IOCTRL_WIFIAPENC_WEP + 1;
	public static final int IOCTRL_WIFIAPENC_WPA_AES = IOCTRL_WIFIAPENC_WEP + 2;
	public static final int IOCTRL_WIFIAPENC_WPA2_TKIP = IOCTRL_WIFIAPENC_WEP + 3;
	public static final int IOCTRL_WIFIAPENC_WPA2_AES = IOCTRL_WIFIAPENC_WEP + 4;

	public static final int IOCTRL_WIFIAPMODE_NULL = 0;
	public static final int IOCTRL_WIFIAPMODE_MANAGED = 1;
	public static final int IOCTRL_WIFIAPMODE_ADHOC = 2;

	public static final int IOCTRL_TYPE_PUSH_CamIndex = 0;

	/**
	 * Detection modes are neither contiguous nor declared in value order (0, 1, 7, 4, 3, then 9,
	 * 10, 11, 48). Code must match them individually rather than iterate over a range.
	 */
	public static final int IOCTRL_OBJECT_DETECT_MODE_OFF = 0;
	public static final int IOCTRL_OBJECT_DETECT_MODE_PIR = 1;
	public static final int IOCTRL_OBJECT_DETECT_MODE_TEMP_HUMIDITY = 7;
	public static final int IOCTRL_OBJECT_DETECT_MODE_VOICE = 4;
	public static final int IOCTRL_OBJECT_DETECT_MODE_SW = 3;
	
	public static final int IOCTRL_OBJECT_DETECT_MODE_HUMIDITY = 9;
	public static final int IOCTRL_OBJECT_DETECT_MODE_TEMP = 10;
	public static final int IOCTRL_OBJECT_DETECT_MODE_IPD = 11;
    public static final int IOCTRL_OBJECT_DETECT_MODE_ROI = 48;

	/**
	 * The motion levels ascend with strength (off 0, low 1, high 2), so they can be compared
	 * numerically.
	 */
	public static final int IOCTRL_OBJECT_MOTION_OFF = 0;
	public static final int IOCTRL_OBJECT_MOTION_LOW = 1;
	public static final int IOCTRL_OBJECT_MOTION_HIGH = 2;

	/**
	 * EXTERN_GPIO_CTRL_REQ/RESP share 0xC0/0xC1 with VIDEO_START_RESP/VIDEO_STOP_RESP below. Java
	 * rejects duplicate case labels, so one switch statement cannot name both constants of a
	 * shared value.
	 */
	public static final int IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ = 0xC0;
	public static final int IOCTRL_TYPE_EXTERN_GPIO_CTRL_RESP = 0xC1;
	/**
	 * 0xC2/0xC3 are also SET_RVDP_EXTERN_RELAY_REQ/RESP, and 0xC4/0xC5 are also
	 * GET_RVDP_EXTERN_RELAY_REQ/RESP, declared further down.
	 */
	public static final int IOCTRL_TYPE_AUDIO_START_RESP = 0xC2;
	public static final int IOCTRL_TYPE_AUDIO_STOP_RESP = 0xC3;
	public static final int IOCTRL_TYPE_SPEAKER_START_RESP = 0xC4;
	public static final int IOCTRL_TYPE_SPEAKER_STOP_RESP = 0xC5;

	public static final int IOCTRL_TYPE_VIDEO_START_RESP = 0xC0;
	public static final int IOCTRL_TYPE_VIDEO_STOP_RESP = 0xC1;

	/**
	 * 0xCC and 0xCD are likewise assigned to GET_WIFI_EXTERNAL_REQ and GET_WIFI_EXTERNAL_RESP
	 * below.
	 */
	public static final int IOCTRL_TYPE_VIDEO_BUSY_RESP = 0xCC;
	public static final int IOCTRL_TYPE_AUDIO_BUSY_RESP = 0xCD;

	public static final int IOCTRL_TYPE_SET_WIFI_EXTERNAL_REQ = 0xCA;
	public static final int IOCTRL_TYPE_SET_WIFI_EXTERNAL_RESP = 0xCB;
	public static final int IOCTRL_TYPE_GET_WIFI_EXTERNAL_REQ = 0xCC;
	public static final int IOCTRL_TYPE_GET_WIFI_EXTERNAL_RESP = 0xCD;

	/**
	 * 0x216/0x217 are 534/535, above 255, so any field holding them needs at least two bytes.
	 */
	public static final int IOCTRL_TYPE_LISTEVENT_SNAPSHOT_REQ = 0x216;													
	public static final int IOCTRL_TYPE_LISTEVENT_SNAPSHOT_RESP = 0x217;													


	public static final int INDOOR_50_HZ = 0x0;
	public static final int INDOOR_60_HZ = 0x1;
	public static final int OUTDOOR = 0x2;

	/**
	 * VIDEO_FLIP_AND_MIRROR equals VIDEO_FLIP | VIDEO_MIRROR (1 | 2 = 3). The four values
	 * therefore form a two-bit mask, with bit 0 for flip and bit 1 for mirror.
	 */
	public static final int VIDEO_NORMAL = 0;
	public static final int VIDEO_FLIP = 1;
	public static final int VIDEO_MIRROR = 2;
	public static final int VIDEO_FLIP_AND_MIRROR = 3;


	public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_REQ = 0x70;
	public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_RESP = 0x71;

	public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_REQ = 0x72;
	public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_RESP = 0x73;

	/**
	 * The commands written in hex start at 0x61 (97), above the highest decimal command, 87. The
	 * hex block and the decimal block do not overlap, except for DOWNLOAD_EVENT_RESP below.
	 */
	public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_REQ = 0x6a;// 删除事件列表
	public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_RESP = 0x6b;

	public static final int IOCTRL_TYPE_REMOVE_EVENT_REQ = 0x6c;// 删除ID
	public static final int IOCTRL_TYPE_REMOVE_EVENT_RESP = 0x6d;

	public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_REQ = 0x6e; // fw upgrade
	public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP = 0x6f;

	public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_REQ = 0x66;
	public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_RESP = 0x67;

	public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_REQ = 0x64;// 获取onet信息
	public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_RESP = 0x65;

	public static final int IOCTRL_TYPE_SET_ONET_STATUS_REQ = 0x68;
	public static final int IOCTRL_TYPE_SET_ONET_STATUS_RESP = 0x69;

	public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_REQ = 0x96;
	public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_RESP = 0x97;

	/**
	 * Resolution (0x94/0x95), frame rate (0x96/0x97) and bitrate (0x98/0x99) are consecutive
	 * pairs. 0x98/0x99 are also GET_RVDP_DOOR_BELL_REQ/RESP.
	 */
	public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_REQ = 0x94;
	public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_RESP = 0x95;

	public static final int IOCTRL_TYPE_SET_VIDEO_BITRATE_REQ = 0x98;
	public static final int IOCTRL_TYPE_SET_VIDEO_BITRATE_RESP = 0x99;

	public static final int IOCTRL_TYPE_SET_RVDP_DOOR_BELL_REQ = 0x61;
	public static final int IOCTRL_TYPE_SET_RVDP_DOOR_BELL_RESP = 0x62;

	public static final int IOCTRL_TYPE_GET_RVDP_DOOR_BELL_REQ = 0x98;
	public static final int IOCTRL_TYPE_GET_RVDP_DOOR_BELL_RESP = 0x99;

	/**
	 * This request and SET_RVDP_SWITCH_ENABLE_REQ (0x9f) have no response constants. 0x9c/0x9d
	 * between them form the status get pair.
	 */
	public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_TYPE_REQ = 0x9e;
	
	public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_REQ = 0x9c;
	public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_RESP = 0x9d;

	public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_ENABLE_REQ = 0x9f;
	
	public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_REQ = 0x9a;
	public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_RESP = 0x9b;

	public static final int IOCTRL_TYPE_SET_RVDP_EXTERN_RELAY_REQ = 0xc2;
	public static final int IOCTRL_TYPE_SET_RVDP_EXTERN_RELAY_RESP = 0xc3;

	public static final int IOCTRL_TYPE_GET_RVDP_EXTERN_RELAY_REQ = 0xc4;
	public static final int IOCTRL_TYPE_GET_RVDP_EXTERN_RELAY_RESP = 0xc5;

	/**
	 * Brightness and contrast occupy 0x80 to 0x87 contiguously, with each get pair before its set
	 * pair.
	 */
	public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_REQ = 0x80;
	public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP = 0x81;

	public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_REQ = 0x82;
	public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_RESP = 0x83;

	public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_REQ = 0x84;
	public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_RESP = 0x85;

	public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_REQ = 0x86;
	public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_RESP = 0x87;

    public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_REQ = 0x8e;
	public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_RESP = 0x8f;

	public static final int IOCTRL_TYPE_POWER_TYPE_REQ = 0xe0;
	public static final int IOCTRL_TYPE_POWER_TYPE_RESP = 0xe1;


	/**
	 * 0xf000 = 61440 exceeds Short.MAX_VALUE (32767). Stored in a Java short it reads back as
	 * -4096.
	 */
	public static final int IOCTRL_TYPE_FACTORY_TEST = 0xf000;

	public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ = 0xd2;
	public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP = 0xd3;

	/**
	 * SET_LIGHTING_SETTING_REQ/RESP share 0xd0/0xd1 with DOOR_OPEN_REQ/RESP, and the GET_LIGHTING
	 * pair above shares 0xd2/0xd3 with DOOR_OPEN_WITHOUT_POWER.
	 */
	public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ = 0xd0;
	public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_RESP = 0xd1;

	public static final int IOCTRL_TYPE_DOOR_OPEN_REQ = 0xd0;
	public static final int IOCTRL_TYPE_DOOR_OPEN_RESP = 0xd1;

	public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_REQ = 0xd2;
	public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_RESP = 0xd3;

	/**
	 * Around here, numbers cross request and response roles. SET_DOORBELL_SETTING_RESP (0xe7) is
	 * also SET_PD_SENSITIVITY_REQ, and the wakeup pair 0xe8/0xe9 is also SET_PD_SENSITIVITY_RESP
	 * and GET_PD_SENSITIVITY_REQ. Even whether a number is a request cannot be told from the
	 * number alone.
	 */
	public static final int IOCTRL_TYPE_SET_DOORBELL_SETTING_REQ = 0xe6;
	public static final int IOCTRL_TYPE_SET_DOORBELL_SETTING_RESP = 0xe7;

	public static final int IOCTRL_TYPE_SET_WAKEUP_SETTING_REQ = 0xe8;
	public static final int IOCTRL_TYPE_SET_WAKEUP_SETTING_RESP = 0xe9;

	// pir
	public static final int IOCTRL_TYPE_SET_PIR_SETTING_REQ = 0xe4;
	public static final int IOCTRL_TYPE_SET_PIR_SETTING_RESP = 0xe5;

	// sensor
	public static final int IOCTRL_TYPE_SET_SENSOR_SETTING_REQ = 0xe2;
	public static final int IOCTRL_TYPE_SET_SENSOR_SETTING_RESP = 0xe3;

	public static final int IOCTRL_TYPE_SET_SYSTEM_SETTING_REQ = 0xec;
	public static final int IOCTRL_TYPE_SET_SYSTEM_SETTING_RESP = 0xed;

	/**
	 * 0xea is also GET_PD_SENSITIVITY_RESP.
	 */
	public static final int IOCTRL_TYPE_GET_EXT_SETTING_REQ = 0xea;
	public static final int IOCTRL_TYPE_GET_EXT_SETTING_RESP = 0xeb;

	// gsensor
	public static final int IOCTRL_TYPE_SET_PD_SENSITIVITY_REQ = 0xe7;
	public static final int IOCTRL_TYPE_SET_PD_SENSITIVITY_RESP = 0xe8;

	public static final int IOCTRL_TYPE_GET_PD_SENSITIVITY_REQ = 0xe9;
	public static final int IOCTRL_TYPE_GET_PD_SENSITIVITY_RESP = 0xea;

	public static final int IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ = 0xe5;
	public static final int IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_RESP = 0xe6;
	public static final int IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_REQ = 0xe3;
	public static final int IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_RESP = 0xe4;

	public static final int IOCTRL_TYPE_SENSOR_FREQ_REQ = 0xce;
	public static final int IOCTRL_TYPE_SENSOR_FREQ_RESP = 0xcf;

	/**
	 * 0xae is also SET_DID_REQ, and SET_CLOUD_PARM_RESP (0xad) is also GET_PICTURE_RESP.
	 */
	public static final int IOCTRL_TYPE_GET_CLOUD_PARM_REQ = 0xae;
	public static final int IOCTRL_TYPE_GET_CLOUD_PARM_RESP = 0xaf;

	public static final int IOCTRL_TYPE_SET_CLOUD_PARM_REQ = 0xac;
	public static final int IOCTRL_TYPE_SET_CLOUD_PARM_RESP = 0xad;

	public static final int IOCTRL_TYPE_SET_DID_REQ = 0xae;

	/**
	 * 0xb6 to 0xb9 are also assigned to AUTH_ADMIN_PASSWORD_UNLOCK_REQ/RESP and
	 * SET_POWER_OFF_TIME_REQ/RESP.
	 */
	public static final int IOCTRL_TYPE_SET_TIMELAPSE_REQ = 0xb6;
	public static final int IOCTRL_TYPE_SET_TIMELAPSE_RESP = 0xb7;

	public static final int IOCTRL_TYPE_GET_TIMELAPSE_REQ = 0xb8;
	public static final int IOCTRL_TYPE_GET_TIMELAPSE_RES = 0xb9;

	public static final int IOCTRL_TYPE_SET_AUDIO_SETTING_REQ = 0xc6;
	public static final int IOCTRL_TYPE_SET_AUDIO_SETTING_RESP = 0xc7;

	public static final int IOCTRL_TYPE_GET_AUDIO_SETTING_REQ = 0xc8;
	public static final int IOCTRL_TYPE_GET_AUDIO_SETTING_RESP = 0xc9;

	
	/**
	 * The channel constants are zero-based: CAMERA_CHINNEL_n is n - 1, so CAMERA_CHINNEL_9 is 8.
	 */
	public static final int CAMERA_CHINNEL_1 = 0;
	public static final int CAMERA_CHINNEL_2 = 1;
	public static final int CAMERA_CHINNEL_3 = 2;
	public static final int CAMERA_CHINNEL_4 = 3;
	public static final int CAMERA_CHINNEL_5 = 4;
	public static final int CAMERA_CHINNEL_6 = 5;
	public static final int CAMERA_CHINNEL_7 = 6;
	public static final int CAMERA_CHINNEL_8 = 7;
	public static final int CAMERA_CHINNEL_9 = 8;

	/**
	 * The code order runs opposite to the number in each name: SIREN_DURING_5_MAX is 0,
	 * SIREN_DURING_1_MIN is 4, and SILENT is 5.
	 */
	public static final int SIREN_DURING_5_MAX = 0;
	public static final int SIREN_DURING_4 = 1;
	public static final int SIREN_DURING_3 = 2;
	public static final int SIREN_DURING_2 = 3;
	public static final int SIREN_DURING_1_MIN = 4;
	public static final int SIREN_DURING_SILENT = 5;

	public static final int BRIGHTNESS_LEVEL1 = 0;
	public static final int BRIGHTNESS_LEVEL2 = 1;
	public static final int BRIGHTNESS_LEVEL3 = 2;
	public static final int BRIGHTNESS_LEVEL4 = 3;
	public static final int BRIGHTNESS_LEVEL5 = 4;
	public static final int BRIGHTNESS_LEVEL6 = 6;
	public static final int BRIGHTNESS_LEVEL7 = 7;

	public static final int SAVING_TIME_LEVEL0 = 0;
	public static final int SAVING_TIME_LEVEL1 = 1;
	public static final int SAVING_TIME_LEVEL2 = 2;
	public static final int SAVING_TIME_LEVEL3 = 3;

	
	/**
	 * The cloud commands descend in pairs from 0xaa to 0xa0 (limit, serial, service, then motion
	 * mask below), with get above set.
	 */
	public static final int IOCTRL_TYPE_GET_CLOUD_LIMIT_REQ = 0xaa;
	public static final int IOCTRL_TYPE_GET_CLOUD_LIMIT_RESP = 0xab;

	public static final int IOCTRL_TYPE_SET_CLOUD_SN_REQ = 0xa8;
	public static final int IOCTRL_TYPE_SET_CLOUD_SN_RESP = 0xa9;

	public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_REQ = 0xa6;
	public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_RESP = 0xa7;

	public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_REQ = 0xa4;
	public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_RESP = 0xa5;

	/**
	 * These two have no response constants. Their numbers match SET_CLOUD_SERVICE_REQ (0xa4) and
	 * GET_CLOUD_SERVICE_REQ (0xa6).
	 */
	public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_MODE_REQ = 0xa4;
	public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_CYCLE_TIME_REQ = 0xa6;

	public static final int IOCTRL_TYPE_GET_MOTION_MASK_REQ = 0xa2;
	public static final int IOCTRL_TYPE_GET_MOTION_MASK_RESP = 0xa3;

	public static final int IOCTRL_TYPE_SET_MOTION_MASK_REQ = 0xa0;
	public static final int IOCTRL_TYPE_SET_MOTION_MASK_RESP = 0xa1;

	public static final int IOCTRL_TYPE_GET_PICTURE_RESP = 0xad;
	
	/**
	 * GET_ARM_REQ (0xbc) is also DOWNLOAD_EVENT_REQ, and SET_ARM_REQ/RESP (0xba/0xbb) are also
	 * SET_WHITE_LED_REQ/RESP.
	 */
	public static final int IOCTRL_TYPE_GET_ARM_REQ = 0xbc;
	public static final int IOCTRL_TYPE_GET_ARM_RESP = 0xbd;

	public static final int IOCTRL_TYPE_SET_ARM_REQ = 0xba;
	public static final int IOCTRL_TYPE_SET_ARM_RESP = 0xbb;

	/**
	 * SET_RING and SYNC_EVENT use the same two numbers, 0xbe/0xbf.
	 */
	public static final int IOCTRL_TYPE_SET_RING_REQ = 0xbe;
	public static final int IOCTRL_TYPE_SET_RING_RESP = 0xbf;

	public static final int IOCTRL_TYPE_SYNC_EVENT_REQ = 0xbe;
	public static final int IOCTRL_TYPE_SYNC_EVENT_RESP = 0xbf;

	public static final int IOCTRL_TYPE_MPTEST_GPIO_REQ = 0x90;
	public static final int IOCTRL_TYPE_MPTEST_GPIO_RESP = 0x91;

	/**
	 * SIREN_SING (0xd4) has no response and is also SET_SPEAKER_MODE_REQ. The status pair then
	 * starts on an odd number, 0xd5.
	 */
	public static final int IOCTRL_TYPE_SIREN_SING = 0xd4;
	public static final int IOCTRL_TYPE_SIREN_GET_STATUS_REQ = 0xd5;
	public static final int IOCTRL_TYPE_SIREN_GET_STATUS_RESP = 0xd6;

	public static final int IOCTRL_TYPE_SET_STA_SSID_REQ = 0xb0;
	public static final int IOCTRL_TYPE_SET_STA_SSID_RESP = 0xb1;
	public static final int IOCTRL_TYPE_SET_STA_PASSWORD_REQ = 0xb2;
	public static final int IOCTRL_TYPE_SET_STA_PASSWORD_RESP = 0xb3;

	/**
	 * Record start and stop have no response constants here.
	 */
	public static final int IOCTRL_TYPE_RECORD_START = 0xb4;
	public static final int IOCTRL_TYPE_RECORD_STOP = 0xb5;

	public static final int IOCTRL_TYPE_SET_LED_REQ = 0xdc;
	public static final int IOCTRL_TYPE_SET_LED_RESP = 0xdd;

	public static final int IOCTRL_TYPE_APP_LINK_REQ = 0xde;
	public static final int IOCTRL_TYPE_APP_LINK_RESP = 0xdf;



	/**
	 * The modifier order "final static" means the same as "static final", so these are still
	 * inlined compile-time constants.
	 */
	public final static int IOCTRL_TYPE_SET_WHITE_LED_REQ = 0xba;
	public final static int IOCTRL_TYPE_SET_WHITE_LED_RESP = 0xbb;

	public final static int IOCTRL_TYPE_SET_SPEAKER_MODE_REQ = 0xd4;
	
	public final static int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_REQ = 0xb6;
	public final static int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_RESP = 0xb7;
	
	public final static int IOCTRL_TYPE_SET_POWER_OFF_TIME_REQ = 0xb8;
	public final static int IOCTRL_TYPE_SET_POWER_OFF_TIME_RESP = 0xb9;

	public final static int IOCTRL_TYPE_DOWNLOAD_EVENT_REQ = 0xbc;
	/**
	 * This response is 0x01, far from its request 0xbc and equal to IOCTRL_TYPE_VIDEO_START.
	 */
	public final static int IOCTRL_TYPE_DOWNLOAD_EVENT_RESP = 0x01;

	public final static int IOCTRL_TYPE_DOWNLOAD_FILE_REQ = 0xf6;
	public final static int IOCTRL_TYPE_DOWNLOAD_FILE_RESP = 0xf7;

	public final static int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_REQ = 0xf8;
	public final static int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_RESP = 0xf9;

	public final static int IOCTRL_TYPE_GET_EVENT_FILE_LIST_REQ = 0xfa;
	public final static int IOCTRL_TYPE_GET_EVENT_FILE_LIST_RESP = 0xfb;

	public final static int IOCTRL_TYPE_SET_CLOUD_BLINDED_REQ = 0xfc;
	public final static int IOCTRL_TYPE_SET_CLOUD_BLINDED_RESP = 0xfd;

	/**
	 * Commands from 0x100 (256) up need fields wider than one byte.
	 */
	public final static int IOCTRL_TYPE_SET_WIFI_WAKE_UP_SWITCH_REQ = 0x102;
	public final static int IOCTRL_TYPE_SET_WIFI_WAKE_UP_SWITCH_RESP = 0x103;

	public final static int IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_REQ = 0x100;
	public final static int IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_RESP = 0x101;

	/**
	 * OFF is 0, so a zeroed chime-type field means no chime.
	 */
	public static final int DOOR_CHIME_TYPE_OFF = 0;
	public static final int DOOR_CHIME_TYPE_TRADITIONAL = 1;
	public static final int DOOR_CHIME_TYPE_DIGITAL = 2;

	public final static int IOCTRL_TYPE_SET_RELAY_TIME_REQ = 0xfe;
	public final static int IOCTRL_TYPE_SET_RELAY_TIME_RESP = 0xff;

	public final static int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_REQ = 0xf4;
	public final static int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_RESP = 0xf5;

	/**
	 * Together with the pairs above and below, 0xee to 0xff are covered by nine pairs with no
	 * shared numbers. 0xff (SET_RELAY_TIME_RESP) is the last code that fits one unsigned byte.
	 */
	public final static int IOCTRL_TYPE_UPLOAD_FILE_START_REQ = 0xee;
	public final static int IOCTRL_TYPE_UPLOAD_FILE_START_RESP = 0xef;

	public final static int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_REQ = 0xf0;
	public final static int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_RESP = 0xf1;

	public final static int IOCTRL_TYPE_UPLOAD_FILE_STOP_REQ = 0xf2;
	public final static int IOCTRL_TYPE_UPLOAD_FILE_STOP_RESP = 0xf3;



	// rf door chime
	public final static int IOCTRL_TYPE_OPTEX_RF_GET_DC_INFO_REQ = 0x104;
	public final static int IOCTRL_TYPE_OPTEX_RF_GET_DC_INFO_RESP = 0x105;

	public final static int IOCTRL_TYPE_OPTEX_RF_PAIRING_REQ = 0x106;  //DC匹配
	public final static int IOCTRL_TYPE_OPTEX_RF_PAIRING_RESP = 0x107;

	public final static int IOCTRL_TYPE_OPTEX_RF_LEARNING_REQ = 0x108; //DC进入学习模式
	public final static int IOCTRL_TYPE_OPTEX_RF_LEARNING_RESP = 0x109;

	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_TRACK_REQ = 0x10a;
	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_TRACK_RESP = 0x10b;

	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_RELAY_TIME_REQ = 0x10c;     //引排时间
	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_RELAY_TIME_RESP = 0x10d;

	public final static int IOCTRL_TYPE_OPTEX_RF_OPEN_DC_LOCK_REQ = 0x10e;
	public final static int IOCTRL_TYPE_OPTEX_RF_OPEN_DC_LOCK_RESP = 0x10f;

	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_NAME_REQ = 0x110;
	public final static int IOCTRL_TYPE_OPTEX_RF_SET_DC_NAME_RESP = 0x111;

	public final static int IOCTRL_TYPE_OPTEX_RF_DELETE_DEVICE_REQ = 0x112;
	public final static int IOCTRL_TYPE_OPTEX_RF_DELETE_DEVICE_RESP = 0x113;

	/**
	 * This response (0x119) has no request constant here.
	 */
	public final static int IOCTRL_TYPE_EXT_POWER_STATUS_RESP = 0x119;

	/**
	 * 0x8600 and 0x8601 are above Short.MAX_VALUE. Read into a short, they become negative (0x8600
	 * → -31232).
	 */
	public static final int IOCTRL_TYPE_RECORDER_GET_DURATION = 0x8600;
	public static final int IOCTRL_TYPE_RECORDER_SET_DURATION = 0x8601;

	/**
	 * The 0x210-range commands are 0x210/0x211 here, then 0x216 and 0x217 for snapshots, 0x218 to
	 * 0x21B for lighting and 0x21C for the OSD image. 0x212 to 0x215 are unassigned in this class.
	 */
	public static final int IOCTRL_TYPE_LISTEVENT_TIMELINE_REQ = 0x0210;
	public static final int IOCTRL_TYPE_LISTEVENT_TIMELINE_RESP = 0x0211;

	public final static int IOCTRL_TYPE_DEBUG_MESSAGE = 0x8001;// 调试信息


    public final static int IOCTRL_TYPE_SET_WK_LIGHTING_SETTING_REQ = 0x218;
    public final static int IOCTRL_TYPE_SET_WK_LIGHTING_SETTING_RESP = 0x219;

    public final static int IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_REQ = 0x21A;
    public final static int IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_RESP = 0x21B;

	public static final int IOCTRL_TYPE_NETWORK_EXTEND_INFO = 0x8000;

	/**
	 * The ROI and object-detection commands fill 0x800a to 0x8011, with set before get.
	 * IOCTRL_OBJECT_DETECT_MODE_ROI (48) is a mode value, not one of these command numbers.
	 */
	public static final int IOCTRL_TYPE_GET_ROI_REQ = 0x800c;
	public static final int IOCTRL_TYPE_GET_ROI_RESP = 0x800d;

	public static final int IOCTRL_TYPE_SET_ROI_REQ = 0x800a;
	public static final int IOCTRL_TYPE_SET_ROI_RESP = 0x800b;

	public static final int IOCTRL_TYPE_SET_OBJECT_DETECTION_REQ = 0x800e;
	public static final int IOCTRL_TYPE_SET_OBJECT_DETECTION_RESP = 0x800f;

	public static final int IOCTRL_TYPE_GET_OBJECT_DETECTION_REQ = 0x8010;
	public static final int IOCTRL_TYPE_GET_OBJECT_DETECTION_RESP = 0x8011;
	
    public final static int IOCTRL_TYPE_SET_DEVICENAME_OSD_IMAGE_REQ = 0x21C;

	/**
	 * The battery codes are three consecutive values. Only the history request and response form a
	 * pair.
	 */
	public static final int IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_INFO = 0x9e00;
	public static final int IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_HISTORY_REQ = 0x9e01;
	public static final int IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_HISTORY_RESP = 0x9e02;

	/**
	 * The multi-device codes are six consecutive values with no REQ/RESP split. 0xa000 as a Java
	 * short is -24576.
	 */
	public static final int IOCTRL_TYPE_MULTI_DEVICE_ADD = 0xa000;
	public static final int IOCTRL_TYPE_MULTI_DEVICE_REMOVE = 0xa001;
	public static final int IOCTRL_TYPE_MULTI_DEVICE_GET_LIST = 0xa002;
	public static final int IOCTRL_TYPE_MULTI_DEVICE_SET_PARAMETER = 0xa003;
	public static final int IOCTRL_TYPE_MULTI_DEVICE_GET_PARAMETER = 0xa004;
	public static final int IOCTRL_TYPE_MULTI_DEVICE_GET_NEW_FW_INFO = 0xa005;
}
