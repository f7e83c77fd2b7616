/*
 * Drives the client side of a P2P session with a camera or gateway. connect initializes the
 * library once through a static flag, then frames are read and written on numbered channels. Every
 * read goes through readBytes, which loops over partial reads and maps library codes to
 * JswGeneralException. readCamData takes a 4-byte stream head, a 16-byte sub-header that may be
 * AES-decrypted, then a payload that may be XOR-decoded. sendIOCtrl builds the mirror frame, and
 * the XOR key of each send depends on the one before through lastXorKey.
 */
package com.p2p.extend.old;

import android.util.Log;

import com.syrevio.util.AESCodec;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.P2PApi;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswGeneralException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class JswP2PCmd {
	static boolean initialized = false;
	/**
	 * Holds the XOR key for the next IO control frame. It starts at 2 and is replaced after each
	 * frame that has a payload.
	 */
	byte lastXorKey = 2;

	/**
	 * Each pass asks for the remaining count. readReq[0] after the call is taken as the bytes in
	 * tempBuff, which are appended at readOffset. For example, with bufSize 16 a first read of 10
	 * makes the next request 6.
	 */
	private void readBytes(int session, byte channelIdx, byte[] buf, byte[] tempBuff, int bufSize, int timeout)
			throws JswGeneralException {
		int readOffset=0;
		int[] readReq = new int[1];
		int readLen = -1;
		int errorCount = 0;
		while (readOffset < bufSize) {
			readReq[0] = bufSize-readOffset;

			readLen = P2PApi.read(session, channelIdx, tempBuff, readReq, timeout);
			try {
				System.arraycopy(tempBuff, 0, buf, readOffset, readReq[0]);
			}
			catch (Exception ex) {
				Log.e("read AV data", "out of buffer size");
				break;
			}
			readOffset+=readReq[0];

			// A return of 0 clears the error count, -3 counts a timeout and retries, and any other
			// code ends the loop. Ten -3 returns in a row raise TIMEOUT.
			if (readLen == 0)
				errorCount = 0; // Read out some data
			else if (readLen == -3) { // read timed out, retry
				errorCount++;
			} else {
				break;
			}
			if (errorCount >= 10) {
				throw new JswGeneralException(GeneralResultEnum.TIMEOUT, "Read Timeout");
			}
		}

		// The session codes from the last read take precedence over the short-read check. Any
		// other code that leaves the buffer short gives CONNECT_FAIL.
		if (readLen == -13 ){
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_TIMEOUT, "Read Timeout");
		}
		else if (readLen == -12 ) {
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_REMOTE, "Session closed remote");
		}
		else if (readLen == -14 ){
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_CALLED, "Session closed called");
		}
		else if (readLen == -11) {
			throw new JswGeneralException(GeneralResultEnum.INVALID_SESSION_HANDLE, "Invalid session handle");
		}
		else if (readOffset < bufSize) {
			throw new JswGeneralException(GeneralResultEnum.CONNECT_FAIL, "Read fail");
		}
	}

	private void skipPayload(int session, byte channelIdx, JswP2PReadResult readResult, int timeout) throws JswGeneralException {
		// The stream head's size includes the 16-byte sub-header already read. A size of 116
		// therefore drains 100 bytes, leaving the next read on a stream head.
		int skipLen = readResult.getpStreamIOHead().getDataSize() - 16;
		if (skipLen > 0) {
			readResult.requestBuffer(skipLen);
			readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), skipLen, timeout);
		}
	}

	void xorBytes(byte[] pData, int nLen, byte nXorKey) {
		int i;
		byte xorBuf = (byte) (0x0ff & nXorKey);
		for (i = 0; i < nLen; i++) {
			pData[i] ^= xorBuf;
		}
	}

	int aesDecryptBuffer(int streamIOType, byte[] pDataBuf, int nLen, byte[] pDecryptKey) {
		byte[] buf = new byte[nLen];
		byte[] out = new byte[nLen * 2];
		System.arraycopy(pDataBuf, 0, buf, 0, nLen);
		// Only 16 bytes reach the codec, which matches the sub-header callers pass. A non-positive
		// result returns -2 and leaves pDataBuf unchanged.
		int ret = AESCodec.AES_Decrypt(128, buf, 16, pDecryptKey, 16, out);
		if (ret <= 0) {
			return -2;
		}

		System.arraycopy(out, 0, pDataBuf, 0, nLen);
		return 0;
	}

	/**
	 * Needs the 4-byte head plus the 16-byte sub-header, so shorter buffers are left unchanged.
	 * XOR runs before AES because the key byte at offset 8 lies inside the 16 bytes AES then
	 * encrypts; the reader gets it back by decrypting the header.
	 */
	void aesEncryptHeader(byte[] stIOHead, int nLen, byte[] pdwKey) {
		if(nLen < 20) {
			return;
		}
		int i = 0;
		AVStreamIOHead stAVStreamIOHead = new AVStreamIOHead();
		stAVStreamIOHead.setData(stIOHead);
		VelvaLiaSteamIOTypeEnum streamIOTypeEnum = VelvaLiaSteamIOTypeEnum.getInstance(stAVStreamIOHead.getStreamIOType());
		// xor encrypt
		switch (streamIOTypeEnum)
		{
			case SIO_TYPE_IOCTRL:
			{
				AVIOCtrlHead stAVIOCtrlHead = new AVIOCtrlHead();
				stAVIOCtrlHead.setData(stIOHead, 4);

				if (stAVIOCtrlHead.getDataSize() > 0)
				{
					stIOHead[8] = lastXorKey;
					// The next key is derived from byte 0, the low byte of the stream length. An
					// 8-byte payload gives 0x18, so key 0x02 becomes 0x1A.
					lastXorKey = (byte) (0x0ff & (stIOHead[0] ^ ((byte) (0x0ff & stIOHead[8]))));

					for (i = 20; i < stAVIOCtrlHead.getDataSize() + 20; i++)
					{
						stIOHead[i] ^= (byte) (0x0ff & stIOHead[8]);
					}
				}
				break;
			}
			case SIO_TYPE_VIDEO:
				break;
			case SIO_TYPE_AUDIO:
			{
				AVFrameHead stAVFrameHead = new AVFrameHead();
				stAVFrameHead.setData(stIOHead, 4);

				if (stAVFrameHead.getDataSize() > 0)
				{
					// Audio gets key 0, so its payload is left unchanged. Video is never XORed.
					stIOHead[8] = 0;

					for (i = 20; i < stAVFrameHead.getDataSize() + 20; i++)
					{
						stIOHead[i] ^= (byte) (0x0ff & stIOHead[8]);
					}
				}
				break;
			}
			default:
				break;
		}

		// aes encrypt
		byte[] pTmpEncKey = new byte[32];
		byte[] pTmpDataSrc = new byte[16];
		Arrays.fill(pTmpEncKey,(byte)0);
		System.arraycopy(stIOHead,4,pTmpDataSrc,0,16);
		int ret = AESCodec.AES_Encrypt(128, pTmpDataSrc,16,pdwKey,16,pTmpEncKey);
		// Bytes 4-19 are replaced only on a positive codec result.
		if(ret > 0)
		{
			System.arraycopy(pTmpEncKey,0,stIOHead,4,16);
		}
	}

	public P2PApi.SessionData check(int session) {
		P2PApi.SessionData info = new P2PApi.SessionData();

		if (0 == P2PApi.check(session, info))
			return info;

		return null;
	}

	public int connect(String cameraId) throws JswGeneralException
	{
		initialize();
		int session = P2PApi.connect(cameraId, (byte)1, 0);
		if(session < 0) {
			// -6 maps to DEVICE_NOT_ONLINE, -4 and -8 map to NO_SUCH_DEVICE, and any other
			// negative code maps to CONNECT_FAIL.
			if (session == -6) {
				throw new JswGeneralException(GeneralResultEnum.DEVICE_NOT_ONLINE, "Connect fail");
			}
			if (session != -4 && session != -8) {
				throw new JswGeneralException(GeneralResultEnum.CONNECT_FAIL, "Connect fail");
			}
			throw new JswGeneralException(GeneralResultEnum.NO_SUCH_DEVICE, "Connect fail");
		}
		return session;
	}

	public void disconnect(int session)
	{
		P2PApi.close(session);
	}

	public void readCamData(int session, byte[] pDecrypytKey, byte channelIdx, JswP2PReadResult readResult, int timeout, boolean needAesDecrypt) throws JswGeneralException
	{
		if (readResult == null)
			return;

		byte nXorKey = 0;
		// Resetting the size first means every early return, including an unknown stream type,
		// reports 0.
		readResult.setDataSize(0);
		// stream IO head: 4 bytes
		readResult.requestBuffer(4);
		readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), 4, timeout);
		readResult.getpStreamIOHead().setData(readResult.getDataBuf());

		Log.d("JswP2PCm", "StreamT Type="+readResult.getpStreamIOHead().getStreamIOType()+" Size="+readResult.getpStreamIOHead().getDataSize());
		int streamIOType = readResult.getpStreamIOHead().getStreamIOType();
		int payLoadLen = 0;
		if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType() == streamIOType)
		{
			readResult.requestBuffer(16);
			readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), 16, timeout);
			readResult.getStAuthHead().setData(readResult.getDataBuf());
			// The auth payload is the stream size minus the 16-byte auth header, and it is never
			// decrypted.
			payLoadLen = readResult.getpStreamIOHead().getDataSize() - 16;
		}
		else if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType() == streamIOType)
		{
			readResult.requestBuffer(16);
			readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), 16, timeout);

			if (needAesDecrypt)
			{
				if ((aesDecryptBuffer(readResult.getpStreamIOHead().getStreamIOType(), readResult.getDataBuf(), 16, pDecrypytKey)) < 0)
				{
					// A header that fails to decrypt gives no usable payload length. The rest of
					// the frame is drained by the stream head's size, and the call returns with
					// size 0.
					skipPayload(session, channelIdx, readResult, timeout);
					return;
				}
			}

			readResult.getStIOCtrlHead().setData(readResult.getDataBuf(),0);
			payLoadLen = readResult.getStIOCtrlHead().getDataSize();
			nXorKey = readResult.getStIOCtrlHead().getXorKey();
		}
		else if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_VIDEO.getType() == streamIOType || VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUDIO.getType() == streamIOType)
		{
			readResult.requestBuffer(16);
			readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), 16, timeout);

			if (needAesDecrypt)
			{
				if ((aesDecryptBuffer(readResult.getpStreamIOHead().getStreamIOType(), readResult.getDataBuf(), 16, pDecrypytKey)) < 0)
				{
					skipPayload(session, channelIdx, readResult, timeout);
					return;
				}
			}

			readResult.getStFrameHead().setData(readResult.getDataBuf(), 0);
			payLoadLen = readResult.getStFrameHead().getDataSize();
			nXorKey = readResult.getStFrameHead().getXorKey();
		}
		else
			return;

		Log.d("JswP2PCm", "Read data ="+payLoadLen );
		if (payLoadLen > 0)
		{
			// The data buffer is reused for the payload, which overwrites the header bytes; they
			// were parsed into the head objects first.
			readResult.requestBuffer(payLoadLen);
			readBytes(session, channelIdx, readResult.getDataBuf(), readResult.getTempBuf(), payLoadLen, timeout);
			if (needAesDecrypt)
			{
				// The decrypted header's XOR key is applied only when decryption is on and the
				// frame is not auth.
				if (streamIOType != VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType())
				{
					xorBytes(readResult.getDataBuf(), payLoadLen, nXorKey);
				}
			}
		}

		readResult.setDataSize(payLoadLen);
		return;
	}

	public int readGatewayIoCtrl(int session, P2PGatewayChannelEnum channelEnum, int timeout) throws JswGeneralException
	{
		byte[] dataBuf = new byte[4];
		byte[] tmpReadBuf = new byte[4];
		readBytes(session, channelEnum.getType(), dataBuf, tmpReadBuf, 4, timeout);
		ByteBuffer byteBuffer = ByteBuffer.wrap(dataBuf);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Bytes 01 00 00 00 give 1.
		return byteBuffer.getInt();
	}

	public static boolean sendGatewayAuthInfo(int session, String authInfo, boolean needAesEncrypt) throws JswGeneralException
	{
		ByteBuffer byteBuffer = ByteBuffer.allocate(256);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		P2PGatewayCmdEnum  gwCmdEnum = P2PGatewayCmdEnum.AUTH_INFO;
		if(needAesEncrypt) {
			byte[] encryptedInfo = null;
			if (encryptedInfo.length % 16 == 0) {
				byteBuffer.putInt((gwCmdEnum.getType() << 24) + encryptedInfo.length);
				byteBuffer.put(encryptedInfo, 0, encryptedInfo.length);
			}
		}
		else {
			byteBuffer.putInt((gwCmdEnum.getType() << 24) + 16);
			byteBuffer.put(authInfo.getBytes(), 0, authInfo.length());
		}
		return true;
	}

	public void sendIOCtrl(int session, byte[] pEncrytKey, int msgType, int ioCtrlType, byte[] ioctrlBuf, int ioctrlBufLen, boolean bAesEncrpt) throws JswGeneralException
	{
		// 4 byte stream IO head + 16 byte IO ctrl head
		int totalLen = ioctrlBufLen + 16 + 4;
		byte[] AVIoctrlDataBuf = new byte[totalLen];
		Arrays.fill(AVIoctrlDataBuf, (byte)0);
		// set AVStreamIOHead
		System.arraycopy(Packet.intToByteArray_Little(16 + ioctrlBufLen), 0, AVIoctrlDataBuf, 0, 4);
		AVIoctrlDataBuf[3] = (byte) msgType;
		// set AVIOCTRLHead
		AVIoctrlDataBuf[4] = (byte) ioCtrlType;
		AVIoctrlDataBuf[5] = (byte) (ioCtrlType >>> 8);

		// With a null buffer, the length field at 6-7 and the payload area stay zero.
		if (ioctrlBuf != null) {
			AVIoctrlDataBuf[6] = (byte) ioctrlBufLen;
			AVIoctrlDataBuf[7] = (byte) (ioctrlBufLen >>> 8);
			System.arraycopy(ioctrlBuf, 0, AVIoctrlDataBuf, 4 + 16, ioctrlBufLen);
		}

		if (bAesEncrpt) {
			if (msgType != VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType())
				aesEncryptHeader(AVIoctrlDataBuf, totalLen, pEncrytKey);
		}

		int errorCode = P2PApi.write(session, P2PCamChannelEnum.IOCTRL.getType(), AVIoctrlDataBuf, totalLen);
		GeneralResultEnum.P2PErrorCodeToException(errorCode);
	}

	public static void initialize()
	{
		// The library and the AES codec are set up only on the first call after start or after
		// deInitialize.
		if (!initialized) {
			P2PApi.initialize("ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML");
			AESCodec.AES_Init();
			initialized = true;
		}
	}

	public static void deInitialize() {
		// Clears the flag, so a later connect initializes again.
		if (initialized) {
			P2PApi.deinitialize();
			AESCodec.AES_Deinit();
			initialized = false;
		}
	}
}
