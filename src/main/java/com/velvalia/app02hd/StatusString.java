package com.velvalia.app02hd;

import com.p2p.device.ConnectStatus;

/**
 * Debug names of the status codes that P2PDev reports, for log lines: the ConnectStatus name of
 * a connection status, else the number.
 */
public class StatusString {

    public static String get(int code) {
        for (ConnectStatus status : ConnectStatus.values()) {
            if (status.getCode() == code) {
                return status.name();
            }
        }
        return String.valueOf(code);
    }
}
