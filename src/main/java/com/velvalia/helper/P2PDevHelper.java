/*
 * Keeps one process-wide list of P2P camera devices loaded from the local database and relays
 * their connection, AV and IO-control events to two Android handlers: an internal device-event
 * handler and the caller's UI handler. The internal handler reacts to authorization, device-info,
 * I-frame and snapshot events. The helper also keeps each device's push-notification mapping on
 * the server in step: ServerUtilities replies arrive on an internal FCM handler, which marks
 * devices mapped or unmapped and re-registers or removes them, while MQTT pair and unpair
 * broadcasts go out alongside. initAll must run first, because it creates both handlers, stores
 * the UI handler, clears the list and initializes the P2P library. Notification state (device,
 * channel, event type and a pending flag) lives in static fields until cleanCurrentDeviceInfo
 * resets it.
 */
package com.velvalia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syrevio.util.SynchronizedH264Decoder;
import com.lorsatec.ipcamapi.R;
import com.p2p.pppp_api.P2PApi;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.velvalia.model.ModelHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * addToList registers this class as AV and IO-control listener on each device it accepts, so every
 * device callback fans out through sendToApplication or sendFromIOCtrl to both the device handler
 * and the UI handler.
 */
public class P2PDevHelper implements IAVListener, IRecvIOCtrlListener {
    private  static final String TAG = P2PDevHelper.class.getSimpleName();
    /* ****************** static area ****************** */
    private static P2PDevHelper instance = null;
    /**
     * Static, so static lookups such as getP2PDev, getMsDevsIndex and getCloudSupportedList see
     * the same list the instance fills. addToList keeps each object in it once, and positions
     * follow the order in which devices were appended.
     */
    private static List<P2PDev> devices = new ArrayList<P2PDev>();
    /**
     * initAll sets this to an AppFcmRegHandler, and initFcmService hands it to ServerUtilities.
     * initFcmService must therefore run after initAll, or ServerUtilities receives the null field
     * value.
     */
    private Handler gcmHandler;// use to receive token from GCM
    /**
     * initAll sets this to an AppDevEventHandler. It receives the same device events as the UI
     * handler, and postToHelper also queues runnables on it.
     */
    private Handler deviceHandler;// use to receive device information, and more.

    private static P2PDev currentDevice = null;// record the p2p device information which come from FCM or system tray
    private static int currentChannel = 0;// record the channel of current device which come from FCM
    /**
     * Starts at -1, and cleanCurrentDeviceInfo restores -1. isCallerScreenEntry treats only the
     * value 1 as a caller-screen entry.
     */
    private static int eventType = -1;// record the event type of this message which come from FCM
    /**
     * storeFcmInfo sets this flag together with the other three fields. isNotificationEntry needs
     * both this flag and a non-null currentDevice, so a notification for a device id that is not
     * in the list never counts as pending.
     */
    private static boolean notificationPending = false;// true: notification pending

    /**
     * When true, isArmedSupport returns true for every device without looking at the model lists.
     */
    private boolean armedSupport = false;// disable/enable armed switch
    private Handler uiHandler;// use to send message to runnable UI
    private Context appContext;
    private ServerUtilities serverUtilities;
    /**
     * Both parallel flags are copied into each device only inside loadCamerasFromDb. Changing them
     * later through setParallelConnect does not affect devices already loaded.
     */
    private boolean parallelConnect = false;
    private boolean parallelConnectExtra = false;
    /**
     * While true, reconnectAllDevices returns false, device-info responses start no snapshot
     * stream, I-frames are not saved, and notificationVerified returns false.
     */
    private boolean entryLiveView = false;// true: the live view is showing

    /* ****************** Other ****************** */
    private String[] armedModelNames;// model name to support armed only
    private String[] armedModelExcludes;// models excluded from armed support


    /**
     * Keeps only the application context, so a long-lived helper does not hold on to the Activity
     * it was created from. The constructor is public, but every instance shares the static device
     * list and notification fields.
     */
    public P2PDevHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * For getting instance.
     *
     * @param context the application context
     * @return return the P2PDevHelper object
     */
    public synchronized static P2PDevHelper getInstance(Context context) {
        // The method is synchronized on the class, so racing first calls still create a single
        // instance. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new P2PDevHelper(context);
        }
        return instance;
    }

    /**
     * Runs on a worker thread started by registerTokenMappings after a token change. It first
     * queries the server mapping, then registers all devices again with the flag set to true.
     * getMsDevs loads the list from the database first if the list is empty, so this call can
     * populate devices from that worker thread.
     */
    private void removeGCMMapping() {
        serverUtilities.queryMapping();
        serverUtilities.registerMapping(getMsDevs(), true);
    }

    private void registerDevToGCM(P2PDev p2PDev) {
        // Blocking server call, always made on the worker thread started by checkGCMMappingStatus.
        // The returned boolean only feeds the log.
        boolean success = serverUtilities.registerSingleMapping(p2PDev);
        Log.d(TAG, "registerGCM, did:" + p2PDev.getDev_id1() + " name:"
                + p2PDev.getCam_name() + " success?" + success);
    }

    /**
     * Send all device ids which exist in the list.
     */
    private void sentAllDevIdForRegMapping() {
        // Same registration as removeGCMMapping, but with the flag false and without the preceding
        // query.
        serverUtilities.registerMapping(getMsDevs(), false);
    }

    private void removeDevIdFromGCM(P2PDev p2PDev) {
        boolean success = serverUtilities.unregisterSingleMapping(p2PDev);
        Log.d(TAG, "removeDevIdFromGCM, did:" + p2PDev.getDev_id1() + " name:"
                + p2PDev.getCam_name() + " success?" + success);
    }

    /**
     * Broadcasts a pair message of the device to the MQTT service.
     * @param did The device id.
     */
    private void sendMappingIntentToMQTT(String did) {
        // Pairs with sendUnMappingIntentToMQTT. The two send the same broadcast and differ only in
        // the message type, pair or unpair.
        sendIntentToMQTT("pair", did);
    }

    /**
     * Handle the device mapping(for GCM).
     */
    private void checkGCMMappingStatus(P2PDev p2pDev) {
        // A null device returns before either step. This matters because handleRegMappingResponse
        // can pass a device that getP2PDev did not find.
        if (p2pDev == null) {
            return;
        }

        // The MQTT broadcast goes out on the caller's thread. The push-server registration goes to
        // a new thread so the network call stays off the handler's looper thread.
        sendMappingIntentToMQTT(p2pDev.getDev_id1());
        new Thread(() -> registerDevToGCM(p2pDev)).start();
    }

    private void regListeners(P2PDev dev) {
        // Called only from addToList, after its duplicate check, so each device gets these
        // listeners once per add. unregListeners undoes both registrations.
        dev.regAVListener(this);
        dev.regRecvIOCtrlListener(this);
    }

    private void removeClientIdFromServer() {
        // Runs for code 6002, when the client has been registered. It refreshes the
        // serverUtilities reference, skips everything when no token is known yet, and otherwise
        // sends all device ids on a new thread.
        serverUtilities = ServerUtilities.getInstance();

        if (serverUtilities.getToken() == null) {
            return;
        }

        new Thread(this::sentAllDevIdForRegMapping).start();
    }

    /**
     * Removes the mapping of the device.
     *
     * @param p2pDev P2PDev
     */
    private void removeDeviceMapping(P2PDev p2pDev) {
        if (p2pDev == null) {
            return;
        }

        // Mirror of checkGCMMappingStatus: the unpair broadcast goes out immediately, and the
        // push-server unregistration runs on its own thread.
        sendUnMappingIntentToMQTT(p2pDev.getDev_id1());
        new Thread(() -> removeDevIdFromGCM(p2pDev)).start();
    }

    /**
     * Packs the AV event into the message fields: the event code as what, the two ints as arg1 and
     * arg2, and the device as obj. A null handler, as happens before initAll, drops the event
     * silently.
     */
    private void sendToApplication(Handler appHandler, int msgId, Object msg, int param1, int param2) {
        if (appHandler == null) {
            return;
        }

        Message msgApp = appHandler.obtainMessage();
        msgApp.what = msgId;
        msgApp.arg1 = param1;
        msgApp.arg2 = param2;
        msgApp.obj = msg;
        appHandler.sendMessage(msgApp);
    }

    private void sendIntentToMQTT(String msgType, String did) {
        Log.d(TAG, "sendIntentToMQTT, msg type=" + msgType + " device id=" + did);
        // The intent names only an action, with no package or component, so every receiver
        // registered for this action gets the message type and the device id.
        Intent intent = new Intent("com.astralink.home.broadcast.mqtt.VDP");
        intent.putExtra("msgType", msgType);
        intent.putExtra("DID", did);
        appContext.sendBroadcast(intent);
    }

    /**
     * Unlike sendToApplication, arg1 and arg2 stay 0. The raw IO-control payload travels in a
     * Bundle under the key data, and the Bundle is attached only when the payload is non-null.
     */
    private void sendFromIOCtrl(Handler appHandler, int msgId, Object msg, byte[] data) {
        if (appHandler == null) {
            return;
        }

        Message msgApp = appHandler.obtainMessage();
        msgApp.what = msgId;
        msgApp.obj = msg;

        if (data != null) {
            Bundle bd = new Bundle();
            bd.putByteArray("data", data);
            msgApp.setData(bd);
        }

        appHandler.sendMessage(msgApp);
    }

    private void storeFcmInfo(String devId, int channel, int type) {
        notificationPending = true;
        // getP2PDev returns null when the id is not in the list. In that case the pending flag is
        // still set, but isNotificationEntry stays false.
        currentDevice = getP2PDev(devId);
        currentChannel = channel;
        eventType = type;
        Log.d(TAG, "setFcmInfo, device id=" + devId + " channel=" + channel + " event type=" + type);
    }

    /**
     * Handling the resume event of caller
     */
    public void onResume() {
        // Both lifecycle hooks forward to handleResume and handlePause, whose bodies are empty, so
        // neither call changes any state.
        handleResume();
    }

    /**
     * Handling the pause(background)/exit event of caller
     */
    public void onPause() {
        handlePause();
    }

    private void handleResume() {}

    private void handlePause() {}

    /**
     * Returns false without touching any device when the network is down or the live view is
     * showing. Otherwise it starts one thread per device and returns true at once, before any
     * reconnect has begun.
     */
    public boolean reconnectAllDevices(boolean bAsy, boolean bAutoReconn, boolean bH264) {
        if (!this.isNetworkAvailable() || this.isEntryLiveView()) {
            return false;
        }

        // A one-element array works as a counter that all reconnect threads share, and
        // reconnectDev locks on it. Each device that needs a reconnect takes the next slot, so
        // three offline devices get startConn delays of 0, 50 and 100, in whichever order their
        // threads reach the lock.
        final int[] c = {0};
        for(P2PDev dev: devices) {
            /* p2p disconnected, retry connect */
            new Thread(() -> P2PDevHelper.this.reconnectDev(dev, bAsy, bAutoReconn, bH264, c)).start();
        }
        return true;
    }

    private void reconnectDev(P2PDev dev, boolean bAsy, boolean bAutoReconn, boolean bH264, int[] c) {
        // A connected device can only refresh its snapshot, and only when bAsy is set and
        // canFetchSnapshot allows it. A disconnected device reconnects only with bAutoReconn true
        // and bH264 false. Every other combination does nothing.
        if (dev.isConnected()) {
            if (bAsy && canFetchSnapshot(dev)) {
                dev.startGetOnePicFromRealStream();
            }
        } else if (bAutoReconn && !bH264) {
            /* Stagger the connections of the devices */
            int delay;
            synchronized (c) {
                delay = c[0] * 50;
                c[0]++;
            }
            dev.startConn(delay);
        }
    }

    public void setJPushToken(String token) {
        ServerUtilities.getInstance().setPushToken(token);
    }

    /**
     * Null-safe. It excludes devices in live view, camera hubs, and devices whose view password
     * still equals the fixed literal. The device-info case in AppDevEventHandler makes a similar
     * check against a string resource instead.
     */
    private boolean canFetchSnapshot(P2PDev p2pDev) {
        return p2pDev != null && !p2pDev.m_bEnterLiveView
                && !p2pDev.getParams().isCameraHub()
                && !(p2pDev.getView_pwd().equals("123456"));
    }

    /**
     * For server register status flow
     */
    private void registerGCMClient(){
        // Runs for code 6001, when a token has just been stored. With a token available, a worker
        // thread registers the client and then queries the mapping.
        serverUtilities = ServerUtilities.getInstance();
        if(serverUtilities.getToken() == null){
            return;
        }
        new Thread(() -> P2PDevHelper.this.checkServerRegisterStatus()).start();
    }

    private void checkServerRegisterStatus() {
        // The client registration must come before the mapping query, and the query's reply is
        // what checkMappingStatus evaluates.
        serverUtilities.registerClient();
        serverUtilities.queryMapping();
    }

    /**
     * Linear search by exact device id. It returns the database row id of the first match, or -1
     * for a null or unknown id. getDatabaseIndex narrows the result to an int.
     */
    private long getDBIndexByDID(String did) {
        if(did != null) {
            for (P2PDev dev : devices) {
                if (dev.getDev_id1().equals(did)) {
                    return dev.get_id();
                }
            }
        }
        return -1;
    }

    /**
     * Store FCM data.
     *
     * @param data contain information for updating current device
     */
    public void setFcmInfo(String data) {
        // Expects did[:channel[:type]], the format getFcmInfo builds. For example, "ABC:2:1" gives
        // device ABC, channel 2 and type 1, while "ABC" alone gives channel 0 and type 0. A
        // non-numeric channel or type throws NumberFormatException before anything is stored.
        String[] dataBuf = data.split(":");
        int chanVal = 0;
        int typeVal = 0;
        String devId = dataBuf[0];

        if (dataBuf.length > 1) {
            chanVal = Integer.parseInt(dataBuf[1]);
        }
        if (dataBuf.length > 2) {
            typeVal = Integer.parseInt(dataBuf[2]);
        }

        storeFcmInfo(devId, chanVal, typeVal);
    }

    public void setFcmInfo(String devId, int channel, boolean isLogMsg) {
        // isLogMsg true stores type 1, which makes isCallerScreenEntry return true. False stores
        // 0.
        storeFcmInfo(devId, channel, isLogMsg? 1: 0);
    }

    public static String getFcmInfo(String did, String channel, boolean isLogMsg) {
        String ch = "0";

        if (channel != null) {
            ch = channel;
        }

        // A null channel becomes "0". For example, did "ABC" with a null channel and isLogMsg true
        // gives "ABC:0:1", which setFcmInfo(String) parses back.
        return did + ":" + ch + ":" + (isLogMsg? 1: 0);
    }

    public static int getMsDevsIndex(String devId) {
        // The comparison is exact and case-sensitive, unlike isInContainer. The method returns -1
        // when no device has the id.
        for(int i = 0; i < devices.size(); i++){
            if(devices.get(i).getDev_id1().equals(devId)){
                return i;
            }
        }

        return -1;
    }

    private boolean checkArmedSupport(P2PDev p2PDev,
                                      String[] archModeName, String[] blacklist) {
        if(p2PDev == null) {
            return false;
        }
        // With a non-empty allow-list, membership alone decides. Otherwise the model must report
        // support for disabling security, must not report isRVDP, and must not be in the exclude
        // list.
        ModelHelper helper = p2PDev.getParams();
        if(archModeName != null && archModeName.length > 0) {
            return isModeListed(helper.getModeName(), archModeName);
        } else {
            return helper.isSupportSecurityDisable() && !helper.isRVDP()
                    && !isModeExcluded(helper.getModeName(), blacklist);
        }
    }

    private boolean isModeListed(String modeName, String[] modeNames) {
        boolean isIn = false;

        // in the following conditions return.
        if(modeNames == null || modeNames.length == 0) {
            return false;
        }

        for (String name : modeNames) {
            // The model name is upper-cased before an exact equals, so list entries match only if
            // they are written in upper case. For example, model "ab1" matches the entry "AB1" but
            // not "ab1".
            if (modeName.toUpperCase().equals(name)) {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    private boolean isModeExcluded(String modeName, String[] assignedModes) {
        // in the following conditions return.
        if(assignedModes == null || assignedModes.length == 0) {
            return false;
        }

        boolean isIn = false;
        for (String m : assignedModes) {
            if (modeName.toUpperCase().equals(m)) {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    /**
     * Handles the responses of the FCM server.
     */
    @SuppressLint("HandlerLeak")
    private class AppFcmRegHandler extends Handler {
        private String logTag = "GcmHandler";
        private boolean isDebug = false;
        /**
         * Holds the last token seen through 6000 or 6001. It starts empty, so the first token
         * always counts as new, and handleRegMappingResponse never treats an empty token as
         * matching.
         */
        private String token = "";
        /**
         * Weak reference to the helper; handleMessage drops every message once the helper has been
         * collected.
         */
        private WeakReference<P2PDevHelper> msDevHelper;

        AppFcmRegHandler(P2PDevHelper helper) {
            msDevHelper = new WeakReference<>(helper);
        }

        private boolean checkMappingStatus(String respond) {
            /* Check response: with devices in the database it must contain a device id */
            if ((getDatabaseCount(appContext) > 0) && (P2PDev.findDidInStringArrays(respond) == null)) {
                Log.e(logTag, "checkMappingStatus, check failure respond=" + respond);
                return false;
            }

            // Each listed device is marked mapped or unmapped by whether its id appears in the
            // reply. Mapped devices whose authorization is failing get their mapping removed.
            // Unmapped devices with authorization 1 are registered again, and the rest are only
            // logged.
            for(P2PDev dev: getMsDevs()) {
                /* Set the mapping state of this device */
                boolean isMatching = matchesDid(respond, dev.m_devID);
                setMappingStatus(dev.m_devID, isMatching);

                if (isMatching) {
                    if (dev.isAuthorizeFailing()) {
                        /* Authorization failed, remove the mapping of this device from the server */
                        removeDeviceMapping(dev);
                    } else {
                        Log.v(logTag, "checkMappingStatus, " + dev.m_devID + " mapping on server.");
                    }
                } else {
                    /* For non register status, re_registration of this device to server */
                    if (dev.getAuthorization() == 1) {
                        checkGCMMappingStatus(dev);
                    } else {
                        Log.w(logTag, "checkMappingStatus, " + dev.m_devID + " not mapping on server(non authorized).");
                    }
                }
            }

            return true;
        }

        private boolean matchesDid(String respond, String did) {
            return P2PDev.findDidInStringArrays(respond, did);
        }

        private void setMappingStatus(String did, boolean state) {
            // A null or unknown id leaves everything unchanged. Otherwise the device's in-memory
            // register flag is set and written through updateCameraAuthorized as 1 or 0 for the
            // device's row id.
            P2PDev p2PDev = P2PDevHelper.getP2PDev(did);
            if (p2PDev != null) {
                p2PDev.setFcmRegisterStatus(state);
                DatabaseHelper.updateCameraAuthorized(
                        appContext,
                        state? 1: 0,
                        getDBIndexByDID(did));
            }
        }

        /**
         * Handling FCM mapping action.
         * @param data The mapping data.
         */
        private void handleRegMappingResponse(String data) {
            // The response is split on HTML line breaks, one line per device. split drops trailing
            // empty strings, so data made only of separators, such as "<br />", yields an empty
            // array and returns at once.
            String[] reportArr = data.split("<br />");
            if (reportArr.length == 0) {
                return;
            }

            boolean isTokenMatching;
            boolean isMappingOK;
            for(String respond: reportArr) {
                String did = P2PDev.findDidInStringArrays(respond);
                // A line counts as mapped only when it contains the current non-empty token and
                // the text mapping is OK.
                isTokenMatching = (token.length() > 0) && respond.contains(token);
                isMappingOK = respond.contains("mapping is OK");

                /* Setting mapping status */
                setMappingStatus(did, isTokenMatching && isMappingOK);

                if(did != null) {
                    Log.d(logTag, "Reg mapping, did:" + did + " mapping okay?" + isMappingOK
                            + " token match=" + isTokenMatching
                            + (isMappingOK? "": "respond" + respond));

                    P2PDev p2PDev = P2PDevHelper.getP2PDev(did);
                    // Registration is retried when the token is missing from the line, or when the
                    // mapping failed for an authorized device. An id that is not in the list
                    // reaches checkGCMMappingStatus as null and is skipped there.
                    if(!isTokenMatching || (!isMappingOK && p2PDev != null && p2PDev.isAuthorized())) {
                        checkGCMMappingStatus(p2PDev);
                    }
                }
            }
        }

        /**
         * Every case casts msg.obj to a String. Codes that are not listed are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            /* The weak reference instance be release, so stop. */
            if (msDevHelper.get() == null) {
                return;
            }

            String outData = (String)msg.obj;

            switch (msg.what) {
                case 6000: /* When the token changing, doing action following. */
                    if (token.equals(outData)) {
                        Log.v(logTag, "Get new token, same old");
                    }
                    else {
                        // A changed token triggers registerTokenMappings, which queries the
                        // mapping and then registers all devices again. An unchanged token does
                        // nothing.
                        token = outData;
                        registerTokenMappings();
                        Log.d(logTag, "Get new token, success, token=" + token);
                    }
                    break;
                case 6001:  /* When getting token, doing action following. */
                    if (token.equals(outData)) {
                        Log.v(logTag, "Get token, already saved");
                    }
                    else {
                        // Unlike 6000, a new token here leads to registerGCMClient, which
                        // registers the client before querying the mapping.
                        token = outData;
                        registerGCMClient();
                        Log.v(logTag, "Get token="+token);
                    }
                    break;
                case 6002: /* Client registered, send the mapping of all devices */
                    removeClientIdFromServer();
                    if (isDebug) {
                        Log.v(logTag, "Reg client, " + outData);
                    }
                    break;
                case 6003: /* Mapping response of all devices */
                    if (isDebug) {
                        Log.v(logTag, "Reg mapping, raw=" + outData);
                    }
                    handleRegMappingResponse(outData);
                    break;
                case 6004: /* Register one device to the server */
                    String did = P2PDev.findDidInStringArrays(outData);
                    // A reply without a device id gives a null did, so setMappingStatus changes
                    // nothing and only the log records it.
                    boolean okay = outData.contains("mapping is OK");

                    setMappingStatus(did, okay);

                    Log.d(logTag, "Reg mapping single , did:" + did + " mapping okay?" + okay
                            + ((isDebug || !okay)? " respond=" + outData: ""));
                    break;
                case 6005: /* Query all device status that registered on the server. */
                    boolean isSuccess = checkMappingStatus(outData);
                    if (isDebug) {
                        Log.d(logTag, "Query mapping, success=" + isSuccess
                                + " raw:" + outData);
                    }
                    break;
                case 6006: /* Unregister one device from the server */
                    String did2 = P2PDev.findDidInStringArrays(outData);
                    boolean okay2 = outData.contains("unmapping is OK");

                    // A successful unmapping stores false. A failed one stores true, so the device
                    // stays marked as mapped.
                    setMappingStatus(did2, !okay2);

                    Log.d(logTag, "Reg unmapping, did:" + did2 + " unmapping okay?" + okay2
                            + ((isDebug || !okay2)? " respond=" + outData: ""));
                    break;
                case 6007:
                    Log.d(logTag, "UnRegToken, " + outData);
                    break;
                case 6100:
                    Log.e(logTag, "Token not found.");
                    break;
            }
        }
    }

    /**
     * Shares the token check of registerGCMClient, but runs removeGCMMapping, which queries and
     * then registers everything with the flag true.
     */
    private void registerTokenMappings() {
        serverUtilities = ServerUtilities.getInstance();

        if (serverUtilities.getToken() == null) {
            return;
        }

        new Thread(this::removeGCMMapping).start();
    }

    /**
     * Compared with equals, so a null curDev stops every device. A device fetching a snapshot
     * stops only that stream; any other device has its AV stopped.
     */
    public void StopOtherDevsAvStream(P2PDev curDev) {
        for (P2PDev dev : devices) {
            if (!dev.equals(curDev)) {
                if (dev.isGetRealPic()) {
                    dev.stopGetOnePicFromRealStream();
                } else {
                    dev.stopAV();
                }
            }
        }
    }

    /**
     * Creates a device from its database parameters.
     */
    private static P2PDev createP2PDev(P2PDevParam param, Context context) {
        /* Step: Check the database info */
        if ((param == null) || (context == null)) {
            return null;
        }

        /* Step: Fill in the device info */
        P2PDev p2PDev = P2PDev.getInstance(context, param.getDID());

        // Every field below is copied from the database row. The live-view flag is cleared so the
        // snapshot and I-frame paths in AppDevEventHandler are not blocked for a freshly built
        // device.
        p2PDev.set_id(param.getIndex());
        p2PDev.setCam_name(param.getCamName());
        p2PDev.setDev_id1(param.getDID());
        p2PDev.setView_pwd(param.getViewPassword());
        p2PDev.setAuthorized(param.getAuthorization());
        p2PDev.setModelOfDevInfo(param.getModel());
        p2PDev.setIntercomAmp(param.getIntercomAmplification());
        p2PDev.setOfflineSnapshot(param.getSnapshot());
        p2PDev.m_bEnterLiveView = false;

        return p2PDev;
    }

    /**
     * Add the information of device to database
     * and add P2PDev object to system list.
     *
     * @param camName which name for the device
     * @param did The UID of device
     * @param viewPwd The conn password of device
     * @return true: add device into container and database is successfully.
     */
    public boolean addDeviceToDbAndList(String did, String camName, String viewPwd) {
        // A positive insertId means the row was written. The device is then built from the last
        // database row, and getDeviceFromDatabase returns null if that row's id differs, in which
        // case addToList returns false. No connection is started here.
        long insertId = DatabaseHelper.addCamera(appContext, camName, did, viewPwd);

        if (insertId > 0) {
            return addToList(getDeviceFromDatabase(insertId));
        }

        return false;
    }

    /**
     * Add the P2PDev object to system list
     * and start connecting it.
     *
     * @param dev The P2PDev object
     * @param retryTime The delay before connecting, in seconds.
     * @return true: add the device succeed.
     */
    public boolean addDeviceToListAndStartConnect(P2PDev dev, int retryTime) {
        if (dev == null) {
            return false;
        }

        // Reinitializes the P2P library first when the internet is unreachable, before the
        // connection starts.
        checkInternetReachable();
        boolean isAdded = addToList(dev);
        // The connection starts even when addToList refused the object as a duplicate; the return
        // value only reports the add. retryTime is in seconds, so 3 becomes a delay of 3000 for
        // startConn.
        boolean isConnecting = dev.startConn(retryTime * 1000);
        Log.d(TAG, "addDeviceToListAndStartConnect, "
                + dev.getTAG()
                + " added=" + isAdded
                + " start connect=" + isConnecting);
        return isAdded;
    }

    /**
     * Clean the current device information.
     */
    public void cleanCurrentDeviceInfo() {
        // Restores the same defaults the static fields start with, so isNotificationEntry and
        // isCallerScreenEntry both become false.
        notificationPending = false;
        currentDevice = null;
        currentChannel = 0;
        eventType = -1;
    }

    /**
     * Check the network state.
     *
     * @return varies with the current network state
     */
    public boolean isNetworkAvailable() {
        return NetworkHelper.getInstance(appContext).isNetworkAvailable();
    }

    /**
     * Clear the configuration of overall system setting.
     */
    public void releaseDevs() {
        // The global disconnect comes first, then each device loses its listeners and is stopped
        // on its own thread. deinitAll is called once those threads have finished. The device
        // list itself is not cleared.
        P2PApi.disconnect();
        List<Thread> disconnections = new ArrayList<>();
        for (P2PDev p2pDev : devices) { /* Release memory. */
            /* Unregister listener as closing flow,
             * and deinit component for avoiding memory leak. */
            this.unregListeners(p2pDev);
            /* Disconnect */
            Thread disconnectionThread = new Thread(() -> p2pDev.stopConn(true));
            disconnectionThread.start();
            disconnections.add(disconnectionThread);
        }

        // Joining makes the caller block until every stopConn(true) call has returned.
        for (Thread t : disconnections) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so deinitAll can run while some
                // stop threads are still working.
                Thread.currentThread().interrupt();
                break;
            }
        }

        /* Then de-initial the P2P Lib. */
        P2PDev.deinitAll();
    }

    private void unregListeners(P2PDev p2pDev) {
        // Undoes regListeners. After this the device's callbacks no longer reach either handler.
        p2pDev.unregAVListener(this);
        p2pDev.unregRecvIOCtrlListener(this);
    }

    /**
     * For sending current token setting to this device.
     */
    public void sendTokenToDevice(Context context, P2PDev p2PDev) {
        String appId = context.getPackageName();
        String token = ServerUtilities.getInstance().getToken();

        // Without a cached token, ServerUtilities fetches one and the device receives it from the
        // completion callback, which does nothing on failure or a null result. appId is the
        // package name of the given context.
        if (token == null) {
            ServerUtilities.getInstance().fetchToken(task -> {
                if (!task.isSuccessful() ||
                        task.getResult() == null) {
                    return;
                }
                p2PDev.sendIOCtrl_GcmToken(
                        appId,
                        task.getResult().getToken());
                Log.d(TAG, "Set gcm token=" + task.getResult().getToken() + " appId=" + appId);
            });
        } else {
            p2PDev.sendIOCtrl_GcmToken(appId, token);
            Log.d(TAG, "Set gcm token=" + token + " appId=" + appId);
        }
    }

    /**
     * Internal reaction to device events. It reinitializes the library for a notification device
     * when nothing is connected, and keeps the push mapping in step with authorization results. On
     * device info it sends the token and starts snapshots. It stores snapshots in the database and
     * posts code 5217 to the UI handler when one is saved.
     */
    @SuppressLint("HandlerLeak")
    private class AppDevEventHandler extends Handler{
        private WeakReference<P2PDevHelper> msDevHelper;
        /**
         * handleMessage replaces this from msg.obj on every message. The methods without a device
         * parameter read it.
         */
        P2PDev currentDev = null;

        AppDevEventHandler(P2PDevHelper helper) {
            msDevHelper = new WeakReference<P2PDevHelper>(helper);
        }

        private String getDeviceTag(){
            return currentDev == null ? "":currentDev.getTAG();
        }

        // The worker threads get the device of their own message: currentDev moves on with the next one.
        private void saveLastIFrame(P2PDev currentDev){
            // Decodes the last I-frame and stores it. Code 5217 is posted only when storing
            // succeeded.
            if(P2PDevHelper.this.updateLastIFrameToDatabase(currentDev)){
                postToHelper(5217);
            }
        }

        private void saveSnapshot(P2PDev currentDev){
            if(P2PDevHelper.this.updateOfflineSnapshotToDatabase(currentDev, currentDev.getSnapshot())){
                postToHelper(5217);
            }
        }

        private void startRealPicStream(P2PDev currentDev){
            currentDev.startGetOnePicFromRealStream();
        }

        private void forwardMessage(int msg){
            // Reads currentDev at the moment the runnable runs on the handler's thread, and sends
            // it to the UI handler without a payload.
            sendFromIOCtrl(uiHandler, msg, currentDev, null);
        }

        private void reInitPPPPAndConnect(int msg){
            // The library is restarted only when no device is connected and currentDev is the
            // pending notification device. A no-network event (5002) deinitializes first, while a
            // not-initialized event (5007) only initializes; the device then connects with no
            // delay. In every case the event is forwarded to the UI.
            boolean noConnections = P2PDevHelper.this.getDevsConnectedCount() == 0;
            boolean preNoti = (currentDev!=null) && P2PDevHelper.this.isNotificationEntry(currentDev.getDev_id1());
            Log.e(TAG,"reInitPPPPAndConnect, "
                    + getDeviceTag()
                    + " isNotificationEntry?"+preNoti
                    + " what="+(msg==5002?" NO_NETWORK": " PPPP_NOT_INITIALIZED"));
            if(noConnections && preNoti){
                if(msg==5002) P2PDev.deinitAll();
                P2PDev.initAll();
                currentDev.startConn(0);
            }
            postToHelper(msg);
        }

        private void postToHelper(int msg){
            // Posting queues the forward on this handler, so the UI message is sent after the
            // current handleMessage returns. Worker threads use the same path.
            deviceHandler.post(() -> forwardMessage(msg));
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msDevHelper.get() == null) {
                return;
            }

            // msg.obj must be a P2PDev or null; any other type throws ClassCastException here.
            currentDev = (P2PDev)msg.obj;
            
            Bundle extraData = msg.getData();
            if (extraData != null) {
                extraData.getByteArray("data");
            }
            switch(msg.what) {
                case 5007: /* PPPP not initialized */
                case 5002: /* No network */
                    reInitPPPPAndConnect(msg.what);
                    break;
                case 5009: /* Authorize successful */
                    // The mapping is registered only when the stored authorization is not yet 1,
                    // so repeated successful authorizations do not register again.
                    boolean hasRegisteredSuccess = DatabaseHelper.getAuthorization(appContext, currentDev.getDev_id1()) == 1;
                    Log.i(TAG, currentDev.getDev_id1() + " AUTHORIZE_SUCCESSFUL needRegmapping="+ (!hasRegisteredSuccess));
                    /* Register the mapping when the database has no authorization yet. */
                    if(!hasRegisteredSuccess) {
		                checkGCMMappingStatus(currentDev);
                    }
                    break;
                case 5010: /* Authorize failed */
                    // The connection stops first. The mapping is removed only when the stored
                    // authorization is not already 0.
                    currentDev.stopConn(false);
                    boolean hasRegisteredFail = DatabaseHelper.getAuthorization(appContext, currentDev.getDev_id1()) == 0;
                    Log.i(TAG, currentDev.getDev_id1() + " AUTHORIZE_FAILED needRemoveReg="+ (!hasRegisteredFail));
                    if(!hasRegisteredFail) {
			            removeDeviceMapping(currentDev);
                    }
                    break;
                case 6: /* Device info response */
                    if(currentDev == null) {
                        Log.e(TAG, "DEVINFO_RESP, p2pdev is null");
                        break;
                    }
                    Log.d(TAG, "DEVINFO_RESP "+getDeviceTag()
                            + " need send token to device?" + currentDev.bSendTokenToDevice
                            + " snapshot is null?" + (currentDev.getSnapshot() == null)
                            + " bEnterLiveView?"+ currentDev.m_bEnterLiveView);
                    /* Sending gcm token to device after it supporting this feature. */
                    if (currentDev.bSendTokenToDevice) {
                        // The flag is cleared before sending, so later device-info responses do
                        // not send the token again.
                        currentDev.bSendTokenToDevice = false;
                        sendTokenToDevice(appContext, currentDev);
                    }

                    // A snapshot stream starts only for non-hub devices while no notification
                    // entry is pending, neither the helper nor the device is in live view, and the
                    // view password differs from the default in the string resources.
                    if (!currentDev.getParams().isCameraHub() && !isNotificationEntry()
                            && !isEntryLiveView() && !currentDev.m_bEnterLiveView
                            && !currentDev.getView_pwd().equals(
                                    appContext.getResources().getString(R.string.device_default_security_psw))) {
                        // Copied to a local variable because the lambda needs an effectively final
                        // value, and currentDev changes with the next message.
                        P2PDev dev = currentDev;
                        new Thread(() -> startRealPicStream(dev)).start();
                    }

                    /* For request arm/disarm setting */
                    if (isArmedSupport(currentDev)) {
                        currentDev.sendIOCtrl_fetchArmSetting();
                    }
                    break;
                case 5218: /* Update the model in the database */
                    if (currentDev == null) {
                        break;
                    }

                    // Only non-empty model names are written, so an empty name never overwrites a
                    // stored model.
                    if (currentDev.getModelName().length() > 0) {
                        DatabaseHelper.updateDevModel(appContext, currentDev.getModelName(), currentDev.get_id());
                    }
                    break;
                case 5099: /* Time changed */
                    // OV-serial devices are cast to P2PDevSDK and set their own time. Others
                    // receive whole seconds since the epoch, which do not depend on the calendar's
                    // zone; for example, 987654321 milliseconds becomes 987654.
                    if (currentDev.isOvSerial()) {
                        ((P2PDevSDK) currentDev).changeDateTime();
                    } else {
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        currentDev.sendIOCtrl_setAppTime(cal.getTimeInMillis() / 1000L);
                    }
                    break;
                case 5215: /* I-frame received */
                    // Nothing is saved while the helper's live view is showing, or while this
                    // device is in live view without the hardware decoder. arg1 and arg2 carry the
                    // frame size and time, which are only logged.
                    if ((currentDev == null) || (msDevHelper.get().isEntryLiveView())) {
                        break;
                    }

                    if (!currentDev.isUseHWDecoder() && currentDev.m_bEnterLiveView) {
                        break;
                    }

                    Log.d(TAG, getDeviceTag()
                            + " lastIframeRaw size=" + msg.arg1 + " time=" + msg.arg2);

                    P2PDev framed = currentDev;
                    Thread saveLastIFrameThread = new Thread(() -> saveLastIFrame(framed));
                    saveLastIFrameThread.start();
                    break;
                case 5216: /* Snapshot fetched */
                    // The save runs off this thread because saving involves a database write.
                    // saveSnapshot passes the device's current snapshot on.
                    P2PDev snapped = currentDev;
                    Thread saveSnapshotThread = new Thread(() -> saveSnapshot(snapped));
                    saveSnapshotThread.start();
                    break;
            }
        }
    }

    public int getDatabaseCount(Context context) {
        return DatabaseHelper.getDevicesCount(context);
    }

    /* *******************************************
     * ***************** Utility *****************
     * ******************************************* */
    public static boolean autoLoginEnabled(Context context, P2PDev p2PDev, int entryId) {
        // entryId is a boolean resource id. The result is true only when that resource is true and
        // a non-empty admin password is stored for the device.
        String pwd = queryAdminPassword(context, p2PDev);
        return context.getResources().getBoolean(entryId)
                && (pwd != null && pwd.length() > 0);
    }

    /**
     * Query device password from database.
     *
     * @param context The caller's context, typically its Activity.
     * @param dev P2PDev
     */
    public static String queryAdminPassword(Context context, P2PDev dev) {
        // Returns null when the context or the device is null, without querying the database.
        String names = null;

        if ((context != null) && (dev != null)) {
            names = DatabaseHelper.queryAdminPassword(context, dev.getDev_id1());
        }

        return names;
    }

    /**
     * Updating device password in the database.
     *
     * @param context The caller's context, typically its Activity.
     * @param pwd New password.
     * @param dev The device of the password.
     */
    public static void updateAdminPassword(Context context, String pwd, P2PDev dev) {
        // The update is keyed by row id, not device id. Null arguments skip it silently.
        if ((context != null) && (pwd != null) && (dev != null)) {
            long updateCount = DatabaseHelper.updateCameraAdminPassword(context, pwd, dev.get_id());
            Log.i(TAG, "updateAdminPassword, name=" + dev.getCam_name()
                            + " did=" + dev.getDev_id1()
                            + " affected=" + updateCount);
        }
    }

    /**
     * Deleting the password of one device inside the database.
     *
     * @param context The caller's context, typically its Activity.
     * @param dev The device for reset the password.
     */
    public static void removeAdminPassword(Context context, P2PDev dev) {
        if ((context != null) && (dev != null)) {
            // Writes an empty string rather than deleting the row.
            long updateCount = DatabaseHelper.updateCameraAdminPassword(context, "", dev.get_id());
            Log.i(TAG, "removeAdminPassword, name=" + dev.getCam_name()
                    + " did=" + dev.getDev_id1()
                    + " affected=" + updateCount);
        }
    }

    /**
     * For cloud support devices.
     * @return the names of the cloud supported devices
     */
    public static String[] getCloudSupportedList() {
        // Collects names of devices with cloud support or an OV serial, in list order.
        // getCloudSupportedDevice uses the same filter, so for devices A (cloud), B (neither) and
        // C (OV serial) this returns A and C, and index 1 there gives C.
        List<String> sQuality = new ArrayList<>();

        for(P2PDev dev: devices) {
            if (dev.getParams().isSupportCloud() || dev.isOvSerial()) {
                sQuality.add(dev.getCam_name());
            }
        }

        String[] modes = new String[sQuality.size()];
        for(int i = 0; i < modes.length; i++) {
            modes[i] = sQuality.get(i);
        }

        return modes;
    }

    /**
     * For cloud support device.
     *
     * @param index cloud supported device index
     * @return return the cloud supported device
     */
    public static P2PDev getCloudSupportedDevice(int index) {
        int i = 0;
        for (P2PDev dev: devices) {
            if (dev.getParams().isSupportCloud() || dev.isOvSerial()) {
               // i advances only on matching devices, so index counts within the filtered
               // sequence. The method returns null when index is beyond it.
               if (i++ == index) return dev;
            }
        }

        return null;
    }

    public static void checkInternetReachable() {
        // When unreachable, the P2P library is fully deinitialized and initialized again. The
        // known devices are not reconnected here.
        if (!P2PDev.internetReachable()) {
            Log.w(TAG, "checkInternetReachable, p2p deinit");
            P2PDev.deinitAll();
            P2PDev.initAll();
        }
    }

    public int getCurrentCameraChanne(){
        return currentChannel;
    }

    /**
     * With devices already loaded and isResume false, the method returns the count without
     * touching the database. With isResume true, connected devices are stopped on background
     * threads and the list is rebuilt from fresh objects. A null result from the database keeps
     * the old list.
     */
    public int loadCamerasFromDb(boolean isResume) {
        Log.i(TAG, "loadCamerasFromDb");

        if (devices.size() > 0) {
            if(!isResume) {
                return devices.size();
            }

            Log.w(TAG, "Stop all devices connection and clear devices list!!");
            for (int i = 0; i < devices.size(); i++) {
                final P2PDev dev = devices.get(i);

                if (dev.isConnected()) {
                    new Thread(() -> dev.stopConn(true)).start();
                }
            }
        }

        //get this device info from SQLite.
        List<P2PDevParam> params = DatabaseHelper.loadDevices(appContext);

        if (params == null) {
            return devices.size();
        }

        //fill all param info to list
        devices.clear();

        int index = 0;
        for (P2PDevParam param : params) {
            P2PDev p2PDev = createP2PDev(param, appContext);

            if (p2PDev != null) {
                addToList(p2PDev);
                p2PDev.setParallelConnect(parallelConnect, parallelConnectExtra);
                // index counts only devices that were actually created, so with 35 rows the first
                // 30 are visible and the remaining 5 are not.
                p2PDev.setVisibleOnScreen(index < 30);
                index++;
            }
        }

        return devices.size();
    }

    public String getNotificationDevId() {
        if(currentDevice != null) {
            return currentDevice.getDev_id1();
        }
        return null;
    }

    /**
     * Initializes the FCM server utilities.
     *
     * @param isLogging true: Dumping the log message of gcm debug.
     */
    public void initFcmService(String token, final String senderId,
                        final String appType, final String appId,
                        boolean isLogging) {
        // gcmHandler must already exist, so initAll has to come first.
        serverUtilities = ServerUtilities
                .getInstance()
                .init(token, gcmHandler, appId, isLogging)
                .setServerUrl(senderId, appType);

        // The extra setup runs only when appType equals EXTRA_SETUP_APP_TYPE.
        if (appType.equals(ServerUtilities.EXTRA_SETUP_APP_TYPE)) {
            serverUtilities.runExtraSetup();
        }
    }

    public int getDevsCount() {
        return (devices == null)? 0: devices.size();
    }

    public P2PDev getDeviceFromDatabase(long insertId) {
        P2PDev p2PDev = loadDeviceFromDatabase();
        // Returns null when the last database row is missing or its id is not insertId.
        return (p2PDev == null || p2PDev.get_id() != insertId)? null: p2PDev;
    }

    public static int getMsDevsIndex(P2PDev targetDev) {
        return getMsDevsIndex(targetDev.getDev_id1());
    }

    public int getDatabaseIndex(P2PDev dev) {
        return (dev == null)? -1: (int) getDBIndexByDID(dev.getDev_id1());
    }

    public P2PDev getDeviceFromDatabase(String did) {
        // Builds a new device object that is neither added to the list nor given listeners.
        return createP2PDev(DatabaseHelper.getP2PDevParam(appContext, did), appContext);
    }

    public static P2PDev getP2PDev(String did) {
        for (P2PDev pp : devices) {
            // Exact, case-sensitive match. A null did returns null.
            if ((did != null) && did.equals(pp.getDev_id1())) {
                return pp;
            }
        }

        return null;
    }

    private P2PDev loadDeviceFromDatabase() {
        return createP2PDev(DatabaseHelper.getLastDevice(appContext), appContext);
    }

    public static P2PDev getP2PDev(int index) {
        if (index >= 0 && index < devices.size()) {
            return devices.get(index);
        }

        return null;
    }

    public static List<P2PDev> getList() {
        // Returns the live list itself, so a caller's changes affect every lookup in this helper.
        return devices;
    }

    public int getDevsConnectedCount() {
        int count = 0;
        for (P2PDev pp : devices) {
            if (pp.isConnected()) {
                count++;
            }
        }

        return count;
    }

    public int getPosition(P2PDev p2PDev) {
        // Returns 0 both for the first device and for a null or unknown device.
        if (p2PDev != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDev_id1().equals(p2PDev.getDev_id1())) {
                    return i;
                }
            }
        }

        return 0;
    }

    public static boolean inBlacklist(String did, String[] deviceBlacklist) {
        if(deviceBlacklist.length==0) {
            return false;
        }

        for(String p: deviceBlacklist) {
            // Only the device id is upper-cased, so for example "abc123" matches the prefix "ABC".
            // An empty blacklist blocks nothing.
            if(did.toUpperCase().startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check the device id pattern and its prefix.
     *
     * @param did The UID of device.
     * @param prefixes Supported prefixes, empty for all.
     * @return true: the device is supported.
     */
    public static boolean isSupported(String did, @NonNull String[] prefixes) {
        // The pattern check comes first, and an empty prefix array then accepts any id that passes
        // it.
        if (P2PDev.checkDidPattern(did)) {
            if (prefixes.length == 0) {
                return true;
            }

            for (String p : prefixes) {
                if (did.toUpperCase().startsWith(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean isInContainer(String did) {
        for (P2PDev pp : devices) {
            // Case-insensitive, unlike getP2PDev and getMsDevsIndex. The method is synchronized on
            // this instance.
            if ((did != null) && did.equalsIgnoreCase(pp.getDev_id1())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Setting the entry flag of live view.
     *
     * @param isLiveView true: now, the live view activity.
     *                   false: Go to other ui.
     */
    public void setEntryLiveView(boolean isLiveView) {
        entryLiveView = isLiveView;
    }

    /**
     * initialize for appHandler, gcmHandler and receiving handler.
     *
     * @param appHandler Receiving the messages which come from system.
     */
    public int initAll(Handler appHandler, String dataBasePath) {
        // Both handlers use the no-argument Handler constructor, so initAll must run on a thread
        // that has a Looper, and their messages are handled on that thread.
        this.deviceHandler = new AppDevEventHandler(this);
        this.gcmHandler = new AppFcmRegHandler(this);
        this.uiHandler = appHandler;

        // The cleared list is later filled by loadCamerasFromDb or the add methods.
        devices.clear();

        return initP2P(dataBasePath);
    }

    public int initP2P(String dataBasePath){
        // Tells the P2P library the current network state before initializing it, with or without
        // a database path.
        P2PDev.setNetworkAvailable(this.isNetworkAvailable());
        return (dataBasePath == null)? P2PDev.initAll(): P2PDev.initAll(dataBasePath);
    }

    public boolean isEmpty() {
        return getDevsCount() == 0;
    }

    public void setParallelConnect(boolean bParallelConnect, boolean isParallelStatus) {
        parallelConnect = bParallelConnect;
        parallelConnectExtra = isParallelStatus;
    }

    public void setArmedSupport(boolean enabled) {
        armedSupport = enabled;
    }

    public void setArmedSupport(String[] models, String[] blacks) {
        armedModelNames = models;
        armedModelExcludes = blacks;
    }

    /**
     * The global switch wins. Otherwise both lists must be set; for example, with models {"X1"}
     * and an empty exclude list, only model X1 qualifies.
     */
    public boolean isArmedSupport(P2PDev p2PDev) {
        if (armedSupport) {
            return true;
        }

        if (armedModelNames != null && armedModelExcludes != null) {
            return checkArmedSupport(p2PDev, armedModelNames, armedModelExcludes);
        }

        return false;
    }

    /**
     * Check the Environment (Indoor/Outdoor) Support.
     *
     * @param p2PDev which model type.
     * @param modeNames supporting modes.
     * @param blacklist hidden this setting on this modes.
     *
     * @return varies with p2PDev and blacklist.
     */
    public boolean isEnvironmentSupport(P2PDev p2PDev, String[] modeNames, String[] blacklist) {
        if(p2PDev == null) {
            return false;
        }
        // Same shape as checkArmedSupport. Without an allow-list, the model must report a
        // non-empty video environment list and must not be excluded.
        ModelHelper helper = p2PDev.getParams();
        if(modeNames != null && modeNames.length > 0) {
            return isModeListed(helper.getModeName(), modeNames);
        } else {
            return helper.getVideoEnvironmentList().length > 0
                    && !isModeExcluded(helper.getModeName(), blacklist);
        }
    }

    public boolean isEntryLiveView() {
        return entryLiveView;
    }

    public void sortCameraModelToDb() {
        if (devices.size() == 0) {
            return;
        }

        // Admin passwords are read into the devices first, because resetCameraTable clears the
        // rows they are stored in. Each device then gets the new row id that addCamera returns, in
        // list order.
        try {
            //keep the admin passwords before the table is rebuilt.
            for (P2PDev pp : devices) {
                pp.setAdmin_pwd(queryAdminPassword(appContext, pp));
            }
            DatabaseHelper.resetCameraTable(appContext);

            for (P2PDev pp : devices) {
                pp.set_id(DatabaseHelper.addCamera(
                        appContext,
                        pp.getCam_name(),
                        pp.getDev_id1(),
                        pp.getView_pwd(),
                        pp.getAdmin_pwd(),
                        pp.getModelName(),
                        pp.getAuthorization(),
                        P2PDevParam.encodeSnapshot(pp.getSnapshot() == null? pp.getOfflineSnapshot(): pp.getSnapshot())
                ));
            }
        }catch(Exception e){
            // Exceptions are logged and not rethrown, so a failure partway leaves only the devices
            // added so far in the table.
            Log.e(TAG, "sortCameraModelToDb, Exception="+e.toString());
        }
    }

    public List<P2PDev> getMsDevs() {
        // Loads the list from the database only when it is empty and the database has rows.
        // Otherwise it returns the current list unchanged.
        if(devices.size() == 0) {
            if (getDatabaseCount(appContext) > 0) {
                loadCamerasFromDb(false);
            }
        }
        return devices;
    }

    public boolean removeP2PDev(final String did, boolean clearFile) {
        for (final P2PDev p2PDev : devices) {
            if ((did != null) && did.equals(p2PDev.getDev_id1())) {
                // Order: unmap on the server, drop the listeners, stop the connection, delete the
                // row, optionally delete downloaded videos, then remove the device from the list.
                removeDeviceMapping(p2PDev);
                unregListeners(p2PDev);
                p2PDev.stopConn(false);
                DatabaseHelper.delete(appContext, (int) p2PDev.get_id());
                if (clearFile) p2PDev.deleteDownloadVideoAll();
                // Removing and returning at once ends the iteration, so the loop never continues
                // over the modified list.
                return devices.remove(p2PDev);
            }
        }

        return false;
    }

    private boolean addToList(P2PDev dev) {
        if(dev == null) {
            return false;
        }

        // contains uses equals, so the same device is never listed or registered twice.
        if(devices.contains(dev)) {
            return false;
        }
        regListeners(dev);
        return devices.add(dev);
    }

    public P2PDev getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(P2PDev p2PDev) {
        currentDevice = p2PDev;
    }

    public boolean isCallerScreenEntry() {
        return getEventType() == 1;
    }

    /**
     * Stores the FCM info of a notification.
     *
     * @param devId The FCM info, starting with the UID of device.
     * @return true: the notification entry is pending and the live view is not shown.
     * */
    public boolean notificationVerified(String devId) {
        // Rejects the input when no device id can be found in it. Otherwise it stores the
        // notification info and returns true only when the live view is not shown and the device
        // is in the list.
        if (P2PDev.findDidInStringArrays(devId) == null) {
            return false;
        }
        setFcmInfo(devId);
        return !isEntryLiveView() && isNotificationEntry();
    }

    /**
     * For check this device is entry by notification.
     *
     * @param did The UID of device which finished the receiving action.
     * @return true: FCM verified flag and notification flag.
     * */
    public boolean isNotificationEntry(String did) {
        if(did == null) {
            return false;
        }
        // isNotificationEntry() runs first and guarantees currentDevice is non-null before it is
        // dereferenced.
        return isNotificationEntry() && currentDevice.getDev_id1().equals(did);
    }

    /**
     * For checking current device is entering from Notification ui.
     *
     * @return is the notification flag pending?
     */
    public boolean isNotificationEntry() {
        return notificationPending && currentDevice != null;
    }

    private void sendUnMappingIntentToMQTT(String did) {
        sendIntentToMQTT("unpair", did);
    }

    /**
     * Stops the snapshot stream on every device, regardless of its state.
     */
    public void stopDevsFormRealStream() {
        for (int i = 0; i < devices.size(); i++) {
            P2PDev p2PDev = devices.get(i);
            p2PDev.stopGetOnePicFromRealStream();
        }
    }

    public boolean updateLastIFrameToDatabase(P2PDev p2PDev) {
        if(p2PDev == null){
            return false;
        }

        // Returns false when there is no device or the last I-frame cannot be decoded into a
        // bitmap.
        Bitmap bitmap = p2PDev.decodeLastIFrame();
		
        if (bitmap == null) {
            return false;
        }

        return updateOfflineSnapshotToDatabase(p2PDev, bitmap);
    }

    /**
     * Synchronized, so snapshot threads started for different devices write to the database one at
     * a time.
     */
    public synchronized boolean updateOfflineSnapshotToDatabase(P2PDev p2PDev, Bitmap bitmap) {
        if ((p2PDev == null) || (bitmap == null)) {
            Log.e(TAG, "updateOfflineSnapshotToDatabase, "
                            + (p2PDev == null? "camera is null" : p2PDev.getTAG() + " bitmap is null"));
            return false;
        }

        int width = 854;
        int height = 480;
        // The bitmap passes through zoomImg with 854 by 480 before it is stored. A null result or
        // a negative row id reports failure.
        bitmap = SynchronizedH264Decoder.zoomImg(bitmap, width, height);
        long id = DatabaseHelper.updateDevSnapshot(appContext, bitmap, p2PDev.get_id());

        if ((bitmap == null) || (id < 0)) {
            return false;
        }

        // The in-memory offline snapshot is replaced only while the device is in live view;
        // otherwise only the database copy changes.
        if (p2PDev.m_bEnterLiveView) {
            p2PDev.setOfflineSnapshot(bitmap);
        }

        return true;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The listener of device IO ctrl data.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        // The device handler is queued first, then the UI handler. Each gets its own message
        // carrying the same payload.
        sendFromIOCtrl(deviceHandler, type, obj, data);
        sendFromIOCtrl(uiHandler, type, obj, data);
    }

    /**
     * The listener of device AV information.
     */
    @Override
    public void updateAVInfo(int event, Object obj, int cmd, int value) {
        // Each AV event is sent to the device handler and to the UI handler, which both receive
        // the event code, the device and the two ints.
        sendToApplication(deviceHandler, event, obj, cmd, value);
        sendToApplication(uiHandler, event, obj, cmd, value);
    }

    /**
     * The listener of video frames, not used here.
     */
    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
    }

    /**
     * The second listener of device AV information.
     */
    @Override
    public void updateAVInfo2(int event, Object obj, int cmd, int value) {
        // Handled exactly like updateAVInfo, so both AV callbacks reach the same two handlers with
        // the same message layout.
        sendToApplication(deviceHandler, event, obj, cmd, value);
        sendToApplication(uiHandler, event, obj, cmd, value);
    }

}
