package com.velvalia.app02hd;

/**
 * Debug names of the status and message codes that P2PDev reports, for log lines.
 */
public class StatusString {

    public static String get(int code) {
        switch (code) {
            case 6:
                return "IOCTRL_TYPE_DEVINFO_RESP";
            case 5001:
                return "CONN_INFO_CONNECTING";
            case 5002:
                return "CONN_INFO_NO_NETWORK";
            case 5003:
                return "CONN_INFO_CONNECT_WRONG_DID";
            case 5004:
                return "CONN_INFO_CONNECT_WRONG_PWD";
            case 5005:
                return "CONN_INFO_CONNECT_FAIL";
            case 5006:
                return "CONN_INFO_SESSION_CLOSED";
            case 5008:
                return "CONN_INFO_COUNTDOWN";
            case 5009:
                return "CONN_INFO_AUTH_SUCCESS";
            case 5010:
                return "CONN_INFO_AUTH_FAIL";
            case 5011:
                return "CONN_INFO_TIMEOUT";
            case 5099:
                return "CONN_INFO_CONNECTED";
            case 5111:
                return "AV_INFO_SESSION";
            case 5112:
                return "AV_INFO_RESOLUTION";
            case 5113:
                return "AV_INFO_CAMERA_INDEX";
            case 5114:
                return "AV_INFO_RECORDING";
            case 5115:
                return "AV_INFO_FRAME";
            case 5211:
                return "AV_INFO_PLAYBACK_END";
            case 5212:
                return "AV_INFO_VIDEO_FRAME";
            case 5213:
                return "AV_INFO_OFFLINE";
            default:
                return String.valueOf(code);
        }
    }
}
