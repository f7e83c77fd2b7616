/*
 * Base for a device session. It checks the connection through P2PApi.check, packs commands into
 * frames with a 20-byte header, and writes them to the session. Subclasses supply the
 * authorization test, the serial-type flag that turns on 30 ms pacing, and the encryption applied
 * to frames when AES is enabled.
 */
package com.p2p.device;

import android.os.SystemClock;
import android.util.Log;

import com.p2p.extend.Packet;
import com.p2p.pppp_api.P2PApi;

import java.util.Arrays;

public abstract class P2PBase {

    public final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    public static final int ER_ANDROID_NULL = -6000;                //这个数据为空
    public static final int ER_ANDROID_WRONG_PWD = -6001;            //密码错误
    public static final int ER_ANDROID_CMD_INVALID = -6002;            //命令无效
    public static final int ER_ANDROID_CMD_UNSUPPORTED = -6003;    //设备不支持该命令
    public static final int ER_ANDROID_CMD_WAS_BUSY = -6004;        //设备正忙，无法接收数据
    public static final int ER_ANDROID_WRONG_PARAM = -6005;            //参数无效
    public static final int ER_ANDROID_CONNECT_FAILURE = -6006;        //连接设备失败
    public static final int ER_ANDROID_EXIST_DID = -6007;        //序列号存在
    public static final int ER_ANDROID_SET_WIFI_FAILURE = -6008;        //设置WiFi失败

    protected int mHandleSession = -1;    //指定的会话的句柄
    protected boolean mIsEnabledAES = false;    //是否启用AES加密
    protected long mLastSendIoTime = 0;        //最新一次发送数据的时间,要做延时发送，让两次发送时间间隔>30ms

    public abstract boolean isAuthorized();

    public abstract boolean isOvSerial();

    //解密数据
    protected abstract int decryptPacket(int session, byte[] data, int start);

    //加密数据
    protected abstract void encryptPacket(byte[] data, int length);

    //获取p2p连接对象的数据
    protected P2PApi.SessionData getP2PSessionData() {
        P2PApi.SessionData sessionData = new P2PApi.SessionData();
        // Any non-zero check result gives null. isConnected runs a fresh check on every call.
        int ret = P2PApi.check(mHandleSession, sessionData);
        return (ret != 0 ? null : sessionData);
    }

    //是否已经连接成功
    public boolean isConnected() {
        return (null != getP2PSessionData());
    }

    //向设备发一条命令消息, 通过此通道向设备发送的数据，数据需要根据结构体打包处理
    protected int sendIOCtrl(int session, int msgType, byte[] msgData, int msgLen, int channel) {
        // Checks run in this order: connection, then authorization (except on channel 1), then
        // negative values. Their error codes are the constants above, not results from write.
        if (!isConnected()) {
            return ER_ANDROID_CONNECT_FAILURE;
        }
        if ((channel != 1) && !isAuthorized()) {
            return ER_ANDROID_WRONG_PWD;
        }
        if (msgLen < 0 || msgType < 0) {
            return ER_ANDROID_NULL;
        }

        if (isOvSerial()) {
            // Example: if the last send was 10 ms ago, this sleeps 20 ms. An interrupted sleep is
            // printed and sending continues.
            long delta = Math.abs(SystemClock.uptimeMillis() - mLastSendIoTime);
            if (delta < 30) {
                try {
                    Thread.sleep(30 - delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mLastSendIoTime = SystemClock.uptimeMillis();
        }

        // Bytes 0–2 keep the first three bytes that Packet gives for the frame length minus 4 (24
        // for an 8-byte message), byte 3 holds the channel, bytes 4–5 hold the type low byte
        // first, and the payload starts at 20.
        int offset = 20;
        byte[] frameData = new byte[offset + msgLen];
        Arrays.fill(frameData, (byte) 0);
        byte[] length = Packet.intToByteArray_Little(offset + msgLen - 4);
        System.arraycopy(length, 0, frameData, 0, 4);
        frameData[3] = (byte) channel;
        frameData[4] = (byte) msgType;
        frameData[5] = (byte) (msgType >>> 8);
        // msgData must hold at least msgLen bytes, or arraycopy throws. Without msgData, the size
        // bytes stay zero while msgLen zero bytes still follow the header.
        if (msgData != null) {
            frameData[6] = (byte) msgLen;
            frameData[7] = (byte) (msgLen >>> 8);
            System.arraycopy(msgData, 0, frameData, offset, msgLen);
        }

        //打印字符分隔符
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = frameData.length; i < l; i++) {
            sb.append(" 0x").append(Integer.toHexString(frameData[i]));
        }
        Log.v(TAG, "packetData= " + sb);

        // The whole frame, header included, is encrypted in place. Channel 1 skips encryption just
        // as it skips authorization.
        if (mIsEnabledAES && (channel != 1)) {
            encryptPacket(frameData, frameData.length);
        }

        //向指定会话的设备通道发送数据
        int result = P2PApi.write(session, 0, frameData, frameData.length);
        Log.v(TAG, "sendIOCtrl, result=" + result + ", handleSession=" + session
                + ", streamIOType=" + channel + ", ioCtrlType=" + Packet.getHex(msgType));
        return result;
    }
}
