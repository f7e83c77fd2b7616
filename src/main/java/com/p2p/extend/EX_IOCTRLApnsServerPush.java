/*
 * Holds the push-notification switch and language code that setData decodes from a reply buffer;
 * the getters read both back.
 */
package com.p2p.extend;

public class EX_IOCTRLApnsServerPush {

	private boolean				notifyEnable				= false;
	private int					notificationLanguage		= 0;


    public int getNotificationLanguage() {
        return this.notificationLanguage;
    }

    public boolean getNotifyEnable() {
        return this.notifyEnable;
    }

    public void setData(byte[] buff) {
        this.notifyEnable = (buff[0] != 0) ? true:false;
        // The byte is sign-extended, so 0xFF gives -1 rather than 255; buff needs at least two
        // bytes.
        this.notificationLanguage = buff[1];
    }

}
