package com.zenrelin;

/**
 * Why a web account request failed. The server gives its reason as a code; a request that never
 * got an answer is NETWORK_ERROR.
 */
public enum JswOmgWebFailEnum {
    NETWORK_ERROR(-1),
    ACCOUNT_NOT_FOUND(1),
    PASSWORD_ERROR(2),
    DEVICE_BOUND_TO_OTHER_ACCOUNT(3),
    NOT_LOGINED(4),
    SERVER_ERROR(99);

    private final int code;

    JswOmgWebFailEnum(int code) {
        this.code = code;
    }

    /** Codes the client does not know are SERVER_ERROR. */
    static JswOmgWebFailEnum fromCode(int code) {
        for (JswOmgWebFailEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return SERVER_ERROR;
    }
}
