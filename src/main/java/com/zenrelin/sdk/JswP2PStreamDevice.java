/*
 * Drives an IP camera over a P2P session: it authenticates, learns the model and its features,
 * starts and stops live or recorded video through one shared stream engine, and runs request/reply
 * commands such as event search and security-code reset. handleIoctrl reads one control message at
 * a time and sends auth replies to handleAuthResponse and control replies by type code to the
 * device info, event list and reset handlers. Those handlers set flags that blocked callers poll:
 * EventListThread waits on eventListReceived, resetSecurityCode on resetResponseReceived. The
 * status field gates streaming: from READY, startStream or startPlayback move to LIVE_STREAMING or
 * PLAYBACK, and the stop methods go back to READY.
 */
package com.zenrelin.sdk;

import android.util.Log;
import android.view.Surface;

import com.syrevio.util.AESCodec;
import com.syrevio.util.P2PStreamEngine;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Packet;
import com.p2p.extend.old.JswP2PReadResult;
import com.p2p.extend.old.P2PCamChannelEnum;
import com.p2p.extend.old.VelvaLiaAuthTypeEnum;
import com.p2p.extend.old.VelvaLiaSteamIOTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JswP2PStreamDevice extends JswP2PDevice implements IJswStreamApi{
	private static final String TAG = "JswIpCam";

	/**
	 * Stays false until the AUTH_TYPE_OK reply is decrypted; passed to every send and to the
	 * stream engine.
	 */
	protected boolean enableEncrypt;
	/**
	 * 32-byte session key, zeroed when the device asks for auth and filled by AES_Decrypt on
	 * AUTH_TYPE_OK.
	 */
	protected byte[] m_bytSessionKey;
	/**
	 * Camera channel put into the AV stream, event list and stream engine settings; 0 unless
	 * setCamIndex changes it.
	 */
	private int camIndex;
	/**
	 * Shared by live view and playback; status keeps them from running at the same time.
	 */
	private final P2PStreamEngine streamEngine = new P2PStreamEngine();
	/**
	 * Reused for every read in handleIoctrl, so each handler must take what it needs before the
	 * next read.
	 */
	private final JswP2PReadResult readResult = new JswP2PReadResult();
	private boolean supportPtz = false;
	private boolean supportIntercom = false;
	private DeviceModelEnum deviceModel;
	
	/**
	 * Written by handleResetSecurityCodeResponse on the reading thread and polled by
	 * resetSecurityCode.
	 */
	private boolean resetResponseReceived = false;
	private boolean resetSucceeded =false;

	

	/**
	 * Copy of the event being played back; stopPlayback needs it to send the stop command with the
	 * same camera and time.
	 */
	JswEventInfo playbackInfo= null;
	
	private OnEventListListener eventListListener;
	/**
	 * Volatile because the reading thread sets it while EventListThread polls it.
	 */
	private volatile boolean eventListReceived = false;

	/**
	 * Non-null while a search runs; getEventList ignores new requests until the thread clears it.
	 */
	private EventListThread eventListThread = null;
	private final List<JswEventInfo> eventList = new ArrayList<JswEventInfo>();
	public JswP2PStreamDevice(String did, String username, String pwd) {
		super(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM, did, username,
				pwd);
		enableEncrypt = false;
		m_bytSessionKey = new byte[32];
		camIndex = 0;
		eventListListener = null;
		deviceModel = DeviceModelEnum.UNKW;
	}
	
	/**
	 * Handles three auth replies. AUTH_TYPE_REQ carries a challenge answered by sendPasswordAuth.
	 * AUTH_TYPE_OK payload's first 16 bytes are decrypted with the password into the session key;
	 * a positive result enables encryption, sets READY and sends one keepalive, while a short
	 * payload or failed decrypt changes nothing. AUTH_TYPE_FAILED reports AUTH_FAIL.
	 */
	private void handleAuthResponse(JswP2PReadResult reader) throws JswGeneralException{
		Log.d(TAG, "Handle auth type=" + reader.getStAuthHead().getAuthType());
		if (VelvaLiaAuthTypeEnum.AUTH_TYPE_REQ.getType() == reader
				.getStAuthHead().getAuthType()) {
			Arrays.fill(m_bytSessionKey, (byte) 0);
			sendPasswordAuth(reader.getDataBuf());
		} else if (VelvaLiaAuthTypeEnum.AUTH_TYPE_OK.getType() == reader
				.getStAuthHead().getAuthType()) {
			if (reader.getDataSize() >= 16) {
				byte[] pwdData = password.getBytes();
				// Only 16 bytes are copied and passed as the key length; the other 4 stay zero.
				byte[] personPwd = new byte[20];
				System.arraycopy(reader.getDataBuf(), 0, personPwd, 0, 16);
				int ret = AESCodec.AES_Decrypt(128, personPwd, 16, pwdData,
						pwdData.length, m_bytSessionKey);
				if (ret > 0) {
					Log.d(TAG, "Auth Success");
					enableEncrypt = true;
					status = DeviceStatusEnum.READY;
					sendKeepAliveCmd();
				}
			}
		} else if (VelvaLiaAuthTypeEnum.AUTH_TYPE_FAILED.getType() == reader
				.getStAuthHead().getAuthType()) {
			Log.d(TAG, "Auth Fail");
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}
		
		
	}
	/**
	 * Handles reply code 6: maps the model string plus DID to a model, then derives the PTZ and
	 * intercom flags. OnAuthSuccess is fired only here, so the listener hears of success after the
	 * features are known, not at AUTH_TYPE_OK.
	 */
	private void handleDeviceInfo(JswP2PReadResult reader){
		Ex_IOCTRLDeviceInfoResp deviceInfo = new Ex_IOCTRLDeviceInfoResp();
		deviceInfo.setData(reader.getDataBuf(), 0);
		String model = deviceInfo.getModel();
		deviceModel = DeviceModelEnum.getModel(getDid(), model);
		supportPtz = DeviceModelEnum.isSupportPtz(deviceModel);
		supportIntercom = DeviceModelEnum.isSupportInterCom(deviceModel);
		Log.d(TAG, "Model=" + model);
		if (supportPtz) {
			Log.d(TAG, "Support PTZ");
		}
		if (supportIntercom){
			Log.d(TAG, "Support Intercom");
		}
		if(connectListener!=null){
			connectListener.OnAuthSuccess(this);
		}
	}
	/**
	 * Reports a failed send from the stream methods as a disconnect carrying the exception's error
	 * type.
	 */
	private void handleException(JswGeneralException ge){
		Log.d(TAG,"Exception ="+ge.getMessage());
		if(disconnectListener!=null){
			disconnectListener.onDisconnect(ge.getErrorType());
		}
	}
	
	/**
	 * Payload layout: bytes 0-3 are the little-endian camera index, byte 10 the event count, then
	 * 12-byte records from offset 12; record j has its time at 12j+12 to 12j+19, type at 12j+20
	 * and status at 12j+21, so record 1 spans 24 to 33. The list is cleared first so it holds only
	 * the latest reply, and eventListReceived is set even for a payload under 12 bytes so the
	 * waiting thread stops.
	 */
	private void handleEventList(JswP2PReadResult reader){
		Log.d(TAG,"handle get event list");
		eventList.clear();

		byte[] ioData = reader.getDataBuf();
		if (ioData.length >= 12) {
			int camIndex = Packet.byteArrayToInt_Little(ioData, 0);
			byte eventIndex = ioData[9];
			byte eventTotal = ioData[10];
			int eventStartIndex =((int) ioData[11] )&0xff;
			Log.d(TAG,"Event Count ="+eventTotal);
			if(eventTotal > 0) {
				// each event record is 12 bytes: 8 bytes time, then type and status
				for(int j=0;j < eventTotal;j++) {
					// Stops once the status byte would fall past the buffer: with 36 bytes, j=1
					// checks 33 and goes on, j=2 checks 45 and breaks.
					if (j*12+9+12 >= ioData.length) {
						break;
					}
					byte[] timeData =  new byte[8];
					System.arraycopy(ioData, j*12+12, timeData, 0,8);
					Ex_DayTime_t dayTime =  new Ex_DayTime_t(timeData);

					byte eventType  = ioData[j*12+8+12];
					byte status = ioData[j*12+9+12];
					String alarmMsg = "Cam";
					String alarmName = "Cam";
					String alarmLoc ="Cam";

					JswEventInfo event = new JswEventInfo(JswSubDeviceModelEnum.IPCAM,
							alarmMsg,
							alarmName,
							alarmLoc,
							new Date(dayTime.getTimeInMillis(true)));
					event.setCamIndex(camIndex);
					event.setEventStatus(status);
					event.setEventType(eventType);
					eventList.add(event);
				}
			}
			if(eventListListener!=null) {
				eventListListener.OnEventSearchResult(eventList);
			}
		}
		eventListReceived = true;
	}
	/**
	 * Reply codes: 6 device info, 22 reset reply (request 21), 11 event list (request 10); other
	 * codes are ignored.
	 */
	private void handleIoctrlResponse(JswP2PReadResult reader){
		int cmdType = reader.getStIOCtrlHead().getIOCtrlType();
		Log.d(TAG, "Get IOCTRL TYPE="+cmdType);
		switch(cmdType){
			case 6:
				handleDeviceInfo(reader);
				break;
			case 22:
				handleResetSecurityCodeResponse(reader);
				break;
			case 11:
				handleEventList(reader);
				break;
			default:
				break;
		}
	}
	/**
	 * Byte 0 equal to zero means success; a reply under 2 bytes still counts as received and
	 * leaves resetSucceeded false, as resetSecurityCode set it.
	 */
	private void handleResetSecurityCodeResponse(JswP2PReadResult reader){
		Log.d(TAG,"handleResetSecurityCode response");
		if(reader.getDataSize()>=2){
			byte[] retData = reader.getDataBuf();
			Log.d(TAG,"Get Data "+retData[0]);
			if(retData[0] == 0){
				resetSucceeded = true;
			}else{
				resetSucceeded =false;
			}
		}
		resetResponseReceived = true;
	}
	/**
	 * Common body for codes 1 start video, 2 stop video, 3 start audio and 4 stop audio, with a
	 * payload built from camIndex.
	 */
	private void sendAvStreamCmd(int cmd) throws JswGeneralException{
		Ex_IOCTRLAVStream content = new Ex_IOCTRLAVStream(camIndex);
		byte[] data = content.getBytes();
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), cmd,
				data, data.length,enableEncrypt);
	}
	private void sendStartAudioCmd() throws JswGeneralException{
		Log.d(TAG,"Start audio cmd");
		sendAvStreamCmd(3);
	}
	private void sendStartVideoCmd() throws JswGeneralException{
		Log.d(TAG,"Start video cmd");
		sendAvStreamCmd(1);
	}
	private void sendStopAudioCmd() throws JswGeneralException{
		Log.d(TAG,"Stop audio cmd");
		sendAvStreamCmd(4);
	}
	private void sendStopVideoCmd() throws JswGeneralException{
		Log.d(TAG,"Stop video cmd");
		sendAvStreamCmd(2);
	}
	
	/**
	 * Code 5 with 4 zero bytes; only sent here right after auth succeeds.
	 */
	private void sendKeepAliveCmd() throws JswGeneralException{
		byte[] data = new byte[4];
		Arrays.fill(data, (byte)0);
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), 5,
				data, 4, enableEncrypt);
	}
	/**
	 * Encrypts the password using the first 16 bytes of the challenge as key, so the challenge
	 * must hold at least 16 bytes, and sends 16 bytes of the result as an AUTH message typed
	 * AUTH_TYPE_OK. A non-positive result reports AUTH_FAIL.
	 */
	private void sendPasswordAuth(byte[] data) throws JswGeneralException{
		byte[] encDat =  new byte[32];
		byte[] pwdData = password.getBytes();
		byte[] personPwd = new byte[20];
		Arrays.fill(encDat, (byte)0);
		System.arraycopy(data,0,personPwd,0,16);
		int ret = AESCodec.AES_Encrypt(128,personPwd, 16,pwdData,pwdData.length,encDat);
		if(ret>0){
			Log.d(TAG,"Send password ioctrl");
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType(),
					VelvaLiaAuthTypeEnum.AUTH_TYPE_OK.getType(), encDat, 16,enableEncrypt);
		}else{
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}
		
	}
	@Override
	public void changeSurface(Surface surface) {
		if(status == DeviceStatusEnum.LIVE_STREAMING){
			stopStream();
			if(surface!=null){
				startStream(surface);
			}
		}
	}

	@Override
	public void disconnect() {
		stopPlayback();
		stopStream();
		enableEncrypt = false;
		super.disconnect();

	}


	public int getCamIndex(){
		return camIndex;
	}
	@Override
	public void getEventList(Date startTime, Date endTime,
			OnEventListListener listener) {
		if(eventListThread ==null) {
			eventListListener = listener;
			eventListThread = new EventListThread(startTime, endTime);
			eventListThread.start();
		}
	}
	@Override
	public void setListener(OnCameraListener listener) {

	}

	/**
	 * Sends the request, then polls eventListReceived every 100 ms for up to 600 rounds, about 60
	 * s. Results reach OnEventSearchResult from the reading thread; OnEventSearchFinish is called
	 * on every path, then the field is cleared so a new search can start.
	 */
	class EventListThread extends Thread{
		Date startTime = null;
		Date endTime = null;
		EventListThread(Date starTime_, Date endTime_){
			startTime = starTime_;
			endTime = endTime_;
		}
		@Override
		public void run() {
			super.run();
			Log.d(TAG,"Enter Get Event List thread");
			// Cleared before sending so a flag left by an earlier search cannot end this wait at
			// once.
			eventListReceived = false;
			try {
				sendGetEventListCmd(startTime,endTime);
			} catch (JswGeneralException e) {
				Log.d(TAG,"Send cmd exception "+e.getMessage());
				e.printStackTrace();
				if(eventListListener!=null){
					eventListListener.OnEventSearchFinish();
				}
				eventListThread = null;
				return;
			}
			Date now = new Date();
			// wait up to 60 seconds for the event list response
			for(int i = 0 ; i < 600; ++i){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(eventListReceived){
					break;
				}
			}
			if(eventListListener!=null){
				eventListListener.OnEventSearchFinish();
			}
			eventListThread = null;
			Log.d(TAG,"Leave  Get Event List thread");
		}
		
	}
	@Override
	protected boolean handleIoctrl(){
		try {
			p2pcmd.readCamData(sessionHandle,m_bytSessionKey, P2PCamChannelEnum.IOCTRL.getType(), readResult, 500, enableEncrypt);
			if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType() == readResult
					.getpStreamIOHead().getStreamIOType()) {
				handleAuthResponse(readResult);
			}else if(VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType() == readResult
					.getpStreamIOHead().getStreamIOType()){
				handleIoctrlResponse(readResult);
			}
		}catch (JswGeneralException ge) {
			if(ge.getErrorType() == GeneralResultEnum.TIMEOUT) {
				Log.d(TAG, "handleIoctrl Read timeout");
				return true;
			}
			Log.d(TAG,"Recv Ioctrl error="+ge.getMessage());
			if(disconnectListener!=null){
				disconnectListener.onDisconnect(ge.getErrorType());
			}
			return false;
		}
		return true;
	}
	
	

	public boolean isSupportIntercom() {
		return supportIntercom;
	}

	public boolean isSupportPtz() {
		return supportPtz;
	}

	@Override
	public void doSnapshot(String fileName) {
	}

	@Override
	public void startRecord() {
		
	}
	/**
	 * Payload is 64 bytes: old password at 0, new at 32, zero-padded. After sending code 21 it
	 * polls every 100 ms for up to 500 rounds, about 50 s. The reply flag is only set from
	 * handleIoctrl, so this must run on another thread.
	 */
	public boolean resetSecurityCode(String oldPwd, String newPwd){
		byte[] cmdData = new byte[64];
		Arrays.fill(cmdData,(byte)0);
		byte[] cmdPart1 = oldPwd.getBytes();
		System.arraycopy(cmdPart1,0,cmdData,0,cmdPart1.length);
		byte[] cmdPart2 = newPwd.getBytes();
		System.arraycopy(cmdPart2,0,cmdData,32,cmdPart2.length);
		// Cleared before sending so a reply left from an earlier reset is not taken as this one.
		resetResponseReceived = false;
		resetSucceeded = false;
		try {
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), 21,
					cmdData, 64,enableEncrypt);
		} catch (JswGeneralException e) {
			e.printStackTrace();
			return false;
		}
		int count=0;
		while(resetResponseReceived == false){
			count++;
			if(count >500){ //time out
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG,"Leave with reset response ");
		if(resetResponseReceived == true){
			return resetSucceeded;
		}else{
			return false;
		}
	}
	/**
	 * Sends code 10 with start and end in epoch milliseconds, both filter bytes 0 and a 24-byte
	 * payload; the reply arrives as code 11.
	 */
	public void sendGetEventListCmd(Date fromDate,Date toDate) throws JswGeneralException{
		Log.d(TAG, "sendGetEventListCmd");

		long orStartTime = fromDate.getTime();
		long orEndTime = toDate.getTime();

		Log.d(TAG, "Start Time=" + orStartTime);
		Log.d(TAG, "End Time=" + orEndTime);
		byte[] content = Ex_IOCTRLListEventReq.parseContent(camIndex, orStartTime,orEndTime,(byte)0,(byte)0);
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), 10,
				content, 24,enableEncrypt);

	}
	/**
	 * Sends code 7 with the event's camera index twice, the status (0 to start, 3 to stop here)
	 * and the event time in milliseconds.
	 */
	public void sendPlaybackCmd(JswEventInfo event,int status) throws JswGeneralException{
		byte[] param = Ex_IOCTRLPlayRecord.parseContent(event.getCamIndex(),event.getCamIndex(),status, event.getTime().getTime());

		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), 7, param, param.length,enableEncrypt);

	}
	public void setCamIndex(int index){
		camIndex = index;
	}
	/**
	 * Only from READY: copies the event for stopPlayback, sends start, then points the engine at
	 * the playback channel. On failure status stays READY and handleException reports it.
	 */
	@Override
	public void startPlayback(JswEventInfo event,Surface surface) {
		if(status == DeviceStatusEnum.READY){
			playbackInfo = new JswEventInfo(event.getType(),event.getName(),event.getLocation(),event.getMessage(),event.getTime());
			playbackInfo.setCamIndex(event.getCamIndex());
			playbackInfo.setEventType(event.getEventType());
			playbackInfo.setEventStatus(event.getEventStatus());
			try {
				sendPlaybackCmd(event,0);
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				streamEngine.setChannel(P2PCamChannelEnum.PLAYBACK_DtoC.getType());
				streamEngine.setCamIndex(camIndex);
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(500);
				streamEngine.startStream(surface);
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
			status = DeviceStatusEnum.PLAYBACK;
		}
	}


	/**
	 * Only from READY: starts video, waits 20 ms, starts audio, then points the engine at the AV
	 * channel with a 500 ms timeout; status becomes LIVE_STREAMING only if nothing threw.
	 */
	@Override
	public void startStream(Surface surface) {
		if(status == DeviceStatusEnum.READY){
			
			try {
				sendStartVideoCmd();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendStartAudioCmd();
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				streamEngine.setChannel(P2PCamChannelEnum.AVDATA_DtoC.getType());
				streamEngine.setCamIndex(camIndex);
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(500);
				streamEngine.startStream(surface);
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
			status = DeviceStatusEnum.LIVE_STREAMING;
		}
	}

	@Override
	public void stopPlayback() {
		if(status == DeviceStatusEnum.PLAYBACK){
			
			status = DeviceStatusEnum.READY;
			try {
				streamEngine.stopStream();
				sendPlaybackCmd(playbackInfo, 3);
				playbackInfo = null;
			} catch (JswGeneralException e) {
				handleException(e);
			}

		}

	}
	
	@Override
	public void stopStream() {
		if(status == DeviceStatusEnum.LIVE_STREAMING){
			
			status = DeviceStatusEnum.READY;
			try {
				streamEngine.stopStream();
				sendStopVideoCmd();
				sendStopAudioCmd();
			} catch (JswGeneralException e) {
				handleException(e);
			}

		}
	}


}
