/*
 * Lists the connection states that ConnectThread reports to its listener. Each constant carries a
 * fixed number: 5000 to 5011 in order, and 5099 for CONNECTED.
 */
package com.p2p.device;

public enum ConnectStatus {

    // 未知状态
    UNKNOWN(5000),
    // 正在连接设备
    CONNECTING(5001),
    // 无网络连接
    NO_NETWORK(5002),
    // 错误的设备序列号
    WRONG_DID(5003),
    WRONG_PWD(5004),
    // 连接失败
    CONNECT_FAILED(5005),
    // 连接已关闭
    SESSION_CLOSED(5006),
    // P2P未初始化
    P2P_NO_INITIALIZED(5007),
    // 等待开始连接
    CONNECT_COUNTDOWN(5008),
    // 用户名密码校验成功
    AUTHORIZE_SUCCESSFUL(5009),
    // 用户鉴权失败
    AUTHORIZE_FAILED(5010),
    // 连接已超时
    SESSION_TIMEOUT(5011),
    // 连接成功
    CONNECTED(5099)
    ;

    /**
     * Distinct for each constant and exposed through getCode().
     */
    private final int code;

    private ConnectStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
