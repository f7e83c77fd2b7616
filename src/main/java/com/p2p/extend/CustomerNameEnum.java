package com.p2p.extend;

/**
 * Customer codes of the device info reply (byte 298 of the ZenreLin layout).
 */
public enum CustomerNameEnum {
    Smartware(1);

    private final int code;

    CustomerNameEnum(int code) {
        this.code = code;
    }

    /**
     * Null for a code of no named customer.
     */
    public static CustomerNameEnum getCustomerName(int code) {
        for (CustomerNameEnum customer : values()) {
            if (customer.code == code) {
                return customer;
            }
        }
        return null;
    }
}
