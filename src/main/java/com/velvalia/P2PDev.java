package com.velvalia;

import android.content.Context;

/**
 * A camera that the app talks to over P2P: its identity (DID, name, view password).
 * The connection, commands and AV parts come with the device core.
 */
public abstract class P2PDev {
    protected Context mContext;
    public String m_devID = "";
    private String camName = "";
    private String viewPwd = "";

    public P2PDev(Context context) {
        this.mContext = context;
    }

    public String getDev_id1() {
        return m_devID;
    }

    public void setDev_id1(String devId) {
        this.m_devID = devId;
    }

    public String getCam_name() {
        return camName;
    }

    public void setCam_name(String name) {
        this.camName = name;
    }

    public String getView_pwd() {
        return viewPwd;
    }

    public void setView_pwd(String pwd) {
        this.viewPwd = pwd;
    }
}
