/*
 * Checked exception carrying a GeneralResultEnum, so callers can branch on getErrorType instead of
 * parsing the message.
 */
package com.zenrelin.sdk;

public class JswGeneralException extends Exception {

    private final GeneralResultEnum errorType;

    public JswGeneralException(GeneralResultEnum errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public GeneralResultEnum getErrorType() {
        return errorType;
    }
}
