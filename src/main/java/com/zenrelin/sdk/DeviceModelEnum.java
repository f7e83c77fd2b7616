package com.zenrelin.sdk;

/**
 * Camera models this SDK knows, by the model name of the device info reply, with what each
 * supports.
 */
public enum DeviceModelEnum {
    UNKW("", false, false);

    private final String modelName;
    private final boolean ptz;
    private final boolean interCom;

    DeviceModelEnum(String modelName, boolean ptz, boolean interCom) {
        this.modelName = modelName;
        this.ptz = ptz;
        this.interCom = interCom;
    }

    /**
     * UNKW for a model name not listed.
     */
    public static DeviceModelEnum getModel(String did, String model) {
        for (DeviceModelEnum value : values()) {
            if (value.modelName.equals(model)) {
                return value;
            }
        }
        return UNKW;
    }

    public static boolean isSupportInterCom(DeviceModelEnum model) {
        return model.interCom;
    }

    public static boolean isSupportPtz(DeviceModelEnum model) {
        return model.ptz;
    }
}
