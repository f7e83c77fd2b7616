/*
 * Result kinds carried by JswGeneralException; P2PErrorCodeToException turns a negative P2P
 * library return code into one of them and throws.
 */
package com.zenrelin.sdk;

public enum GeneralResultEnum {
    TIMEOUT,
    SESSION_CLOSED_TIMEOUT,
    SESSION_CLOSED_REMOTE,
    SESSION_CLOSED_CALLED,
    INVALID_SESSION_HANDLE,
    DEVICE_NOT_ONLINE,
    CONNECT_FAIL,
    NO_SUCH_DEVICE,
    AUTH_FAIL;

    /**
     * Throws for a negative result of the P2P library (its error codes), returns for any other.
     */
    public static void P2PErrorCodeToException(int errorCode) throws JswGeneralException {
        // Zero and positive values pass without a throw; only negative codes are errors.
        if (errorCode >= 0) {
            return;
        }
        GeneralResultEnum result;
        switch (errorCode) {
            case -3:
                result = TIMEOUT;
                break;
            case -4:
            // Both -4 and -8 map to NO_SUCH_DEVICE.
            case -8:
                result = NO_SUCH_DEVICE;
                break;
            case -6:
                result = DEVICE_NOT_ONLINE;
                break;
            case -11:
                result = INVALID_SESSION_HANDLE;
                break;
            case -12:
                result = SESSION_CLOSED_REMOTE;
                break;
            case -13:
                result = SESSION_CLOSED_TIMEOUT;
                break;
            case -14:
                result = SESSION_CLOSED_CALLED;
                break;
            // Any negative code not listed, such as -5, becomes CONNECT_FAIL; TIMEOUT is reached
            // only from -3, and AUTH_FAIL is never produced here.
            default:
                result = CONNECT_FAIL;
                break;
        }
        // The message keeps the raw code, so codes folded into CONNECT_FAIL can still be told
        // apart.
        throw new JswGeneralException(result, "P2P error " + errorCode);
    }
}
