package com.velvalia;

/**
 * A row of the PIN table: its _id and the PIN code.
 */
public class PinCodeParam {
    private long index;
    private String pinCode;

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
