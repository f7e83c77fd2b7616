package com.p2p.extend;

/**
 * Reply to IOCTRL_TYPE_SET_ARM_REQ: byte 0 is the admin password check (0 = accepted, as in the
 * admin login reply), byte 1 the armed state now in force (1 = armed).
 */
public class Ex_IOCTRLArmSetting {

    private boolean authorized = false;
    private boolean enable = false;

    public void setData(byte[] data) {
        authorized = data[0] == 0;
        enable = data[1] != 0;
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
