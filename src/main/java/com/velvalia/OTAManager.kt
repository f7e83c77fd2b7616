/*
 * Runs over-the-air firmware updates for a camera device: it checks for a newer firmware locally
 * or on a server, downloads the image with MD5 checking, and streams it to the device. Check
 * results go to an OnCheckListener, and download and upload results go to an OnOTAListener. Device
 * callbacks are posted to a private HandlerThread, whose handler starts the chunked file transfer
 * when message 239 arrives and reports the final result when 245 arrives. The usual order is
 * checkServer, then startDownload, then startUpgrade. Every check status except HAS_NEW_VERSION,
 * and every OTA result except RESULT_DOWNLOAD_SUCCESSFUL, ends in destroy(), so a torn-down
 * instance cannot be reused.
 */
package com.velvalia

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.lorsatec.utility.VerifyMD5
import com.velvalia.app02hd.DownloadFileAsyncTask
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import org.xmlpull.v1.XmlPullParserException

/**
 * Construction starts the handler thread and registers this object as the camera's AV and
 * IO-control listener, so device callbacks arrive from then until destroy(). Most paths cast
 * camera to P2PDev, so those paths throw a ClassCastException if the object passed in is only a
 * P2PDevSDK.
 */
class OTAManager(private val context: Context, camera: P2PDevSDK) :
    IRecvIOCtrlListener, IAVListener {

    /**
     * OTA 检查固件版本结果回调接口
     * @see .checkLocal
     *
     * @see .checkServer
     */
    interface OnCheckListener {
        /**
         * 检查固件版本结果回调
         *
         * @param status 检查的结果,取值:
         *
         *  * [OTAManager.NO_NEW_VERSION] 设备端或服务端固件版本不大于当前固件版本
         *  * [OTAManager.HAS_NEW_VERSION] 检查到新的固件版本
         *  * [OTAManager.FAIL_MKDIR] 在SD卡上创建本地目录的权限被拒绝
         *  * [OTAManager.FAIL_404] 访问的URL无效
         *  * [OTAManager.FAIL_UNKNOWN] 其他未知原因导致检查失败
         *
         *
         * @param versionCode 固件的版本号.如检查结果为 [OTAManager.HAS_NEW_VERSION],则版本号有效
         */
        fun onCheckResult(status: Int, versionCode: String)
    }

    /**
     * OTA 异步任务回调接口
     */
    interface OnOTAListener {
        /**
         * OTA异步任务结果回调方法
         *
         * @param status 异步任务结果:
         *
         *  * [OTAManager.RESULT_DOWNLOAD_SUCCESSFUL] 固件下载到本地成功
         *  * [OTAManager.RESULT_UPLOAD_SUCCESSFUL] 固件上传到摄像机并升级成功
         *  * [OTAManager.FAIL_DOWNLOAD_IMAGE] 下载固件失败
         *  * [OTAManager.FAIL_FIRMWARE_UPDATE] 固件升级失败
         *  * [OTAManager.FAIL_NO_INITIALIZE] SDK内部错误
         *
         */
        fun onResult(status: Int)

        /**
         * OTA下载固件进度回调方法
         * 仅方法 [OTAManager.startDownload] 会触发该方法
         *
         *
         * @param progress 进度值(0-100)
         */
        fun onDownloadProgressUpdate(progress: Int)

        /**
         * OTA固件上传到摄像机进度回调方法.
         * 仅方法 [OTAManager.startUpgrade] 会触发该方法
         *
         *
         * @param progress 进度值
         * @param success
         * * true: 固件已全部发送
         * * false: 尚未发送完成
         *
         */
        fun onUploadProgressUpdate(progress: Int, success: Boolean)
    }

    private val camera: P2PDevSDK?

    internal var handlerThread = HandlerThread("OTA_HandlerThread")

    /**
     * Holds the listener from the latest checkLocal/checkServer call. destroy() clears it, so any
     * later check callback is silently dropped.
     */
    private var checkListener: OnCheckListener? = null

    /**
     * Kept only so that destroy() can stop an in-flight firmware download.
     */
    private var downloadTask: FirmwareDownloadTask? = null

    /**
     * Set by startDownload and startUpgrade. A later call replaces the earlier listener, and
     * destroy() clears it.
     */
    private var otaListener: OnOTAListener? = null
    /**
     * Assigned in initHandlerLooper during init, before the listeners are registered, so device
     * callbacks never see it uninitialised.
     */
    private lateinit var handler: Handler

    /**
     * The order matters: registerListeners must come after initHandlerLooper, because both
     * callback methods post to handler as soon as the camera starts calling them.
     */
    init {
        this.camera = camera
        initHandlerLooper()
        registerListeners()
    }

    /**
     * Listeners are cleared first so that nothing reaches the caller during teardown. The looper
     * is then quit, and the same HandlerThread is never restarted, so this instance cannot be used
     * again after this call.
     */
    fun destroy() {
        Log.v(TAG, "destroy, handlerThread threadId = " + handlerThread.threadId)
        otaListener = null
        checkListener = null
        unregisterListeners()
        stopDownload()
        handlerThread.quit()
        handlerThread.interrupt()
    }

    /**
     * 检查本地已存在的固件版本
     *
     * @param listener [OnCheckListener]
     *
     * @see [OnCheckListener]
     */
    fun checkLocal(listener: OnCheckListener) {
        // A local image counts as new only when both the image file and the version file exist and
        // the version file is newer than the device's firmware. In any other case both files are
        // deleted, so a half-present pair is never reused.
        checkListener = listener
        if (camera != null) {
            val camera = camera as P2PDev?
            val imageFilePath = camera!!.firmwareFilePath
            val imageFile = File(imageFilePath)
            val firmwareVersionFilePath = camera.firmwareVersionFilePath
            val versionFile = File(firmwareVersionFilePath)
            Log.v(TAG, "imageFile = " + imageFile.exists())
            Log.v(TAG, "versionFile = " + versionFile.exists())
            Log.v(TAG, "isFileVersionGreater = " + camera.isFileVersionGreater(versionFile))
            if (imageFile.exists() && versionFile.exists()) {
                //本地已存在的固件版本大于设备固件版本
                if (camera.isFileVersionGreater(versionFile)) {
                    reportCheckStatus(HAS_NEW_VERSION)
                    return
                }
            }

            //删除本地过期的固件文件/版本信息文件
            if (imageFile.exists()) {
                imageFile.delete()
            }
            if (versionFile.exists()) {
                versionFile.delete()
            }
            // NO_NEW_VERSION (2) is below HAS_NEW_VERSION, so reporting it also calls destroy()
            // through notifyCheckResult.
            reportCheckStatus(NO_NEW_VERSION)
        }

        reportCheckStatus(FAIL_NO_INITIALIZE)
    }

    /**
     * 检查服务器存在的固件版本
     *
     * @param listener [OnCheckListener]
     *
     * @see [OnCheckListener]
     */
    fun checkServer(listener: OnCheckListener) {
        // Deletes any previous version file, then downloads a fresh one in the background. The
        // result is reported from VersionDownloadTask.onPostExecute on the main thread, not from
        // this method.
        checkListener = listener
        if (camera != null) {
            val camera = camera as P2PDev?
            val folderPath = camera!!.firmwareFolderPath
            val folder = File(folderPath)
            if (!folder.exists()) {
                try {
                    folder.mkdirs()
                } catch (se: SecurityException) {
                    reportCheckStatus(FAIL_MKDIR)
                }

            }
            val firmwareVersionFilePath = camera.firmwareVersionFilePath
            val versionFile = File(firmwareVersionFilePath)
            // Removing the old file first means the exists() check in onPostExecute cannot pass
            // because of a leftover file from an earlier check.
            if (versionFile.exists()) {
                versionFile.delete()
            }

            val task = VersionDownloadTask(context, firmwareVersionFilePath)
            Log.v(TAG, "the version url = " + camera.firmwareVersionFileUrl)
            // Uses the thread-pool executor so the download runs in parallel with other AsyncTasks
            // instead of waiting on the default serial executor.
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                camera.firmwareVersionFileUrl
            )
        } else {
            reportCheckStatus(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * 启动从服务器下载固件的异步任务
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun startDownload(listener: OnOTAListener) {
        // Both the MD5 URL and the image URL come from the version file, so a successful
        // checkServer (or checkLocal) must have left that file in place beforehand.
        otaListener = listener
        if (camera != null) {
            val camera = camera as P2PDev?
            val firmwareVersionFilePath = camera!!.firmwareVersionFilePath
            val versionFile = File(firmwareVersionFilePath)
            val md5FileUrl = camera.getFirmwareMD5FileUrl(versionFile)
            Log.v(TAG, "startDownload, md5File = $md5FileUrl")
            val firmwareFilePath = camera.firmwareFilePath
            downloadTask = FirmwareDownloadTask(context, firmwareFilePath, md5FileUrl)
            downloadTask!!.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                camera.getFirmwareFileUrl(versionFile)
            )
        } else {
            notifyOtaResult(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * 开始把本地固件文件升级到设备
     */
    fun startUpgrade(listener: OnOTAListener) {
        // Sends only the file header here. The file content follows later, when the device answers
        // with message 239 in the handler.
        otaListener = listener
        if (camera != null) {
            val camera = camera as P2PDev?
            val firmwareFilePath = camera!!.firmwareFilePath
            sendFirmwareFileInfo(firmwareFilePath)
        } else {
            notifyOtaResult(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * Called on the SDK's thread. The payload goes into a Bundle under the key "data", which is
     * the key the 245 branch of the handler reads back.
     */
    override fun onRecvIOCtrlData(codeInfo: Int, userData: Any?, data: ByteArray?) {
        val msg = handler.obtainMessage()
        msg.what = codeInfo
        msg.obj = userData
        if (data != null) {
            val finalData = data
            val bundle = Bundle().apply {
                putByteArray("data", finalData)
            }
            msg.data = bundle
        }
        handler.sendMessage(msg)
    }

    /**
     * The code goes in what, errCode in arg1 and intValue in arg2. Of these codes the handler acts
     * only on 5006.
     */
    override fun updateAVInfo(codeInfo: Int, userData: Any?, errCode: Int, intValue: Int) {
        val msg = handler.obtainMessage()
        msg.what = codeInfo
        msg.arg1 = errCode
        msg.arg2 = intValue
        msg.obj = userData
        handler.sendMessage(msg)
    }

    override fun updateAVInfo2(codeInfo: Int, userData: Any?, errCode: Int, intValue: Int) {
    }

    override fun updateVFrame(bmp: Bitmap?, userData: Any?) {
    }

    /**
     * Called from the AsyncTask's onProgressUpdate, so the listener runs on the main thread.
     */
    private fun notifyDownloadProgress(value: Int) {
        if (otaListener != null) {
            otaListener!!.onDownloadProgressUpdate(value)
        }
    }

    private fun initHandlerLooper() {
        Log.d(
            TAG,
            "initHandlerLooper, isAlive=" + handlerThread.isAlive + " isInterrupted=" + handlerThread.isInterrupted + " isDaemon=" + handlerThread.isDaemon
        )
        if (!handlerThread.isAlive) {
            handlerThread.start()
        }
        // Looper access waits until the thread has created its looper, so the Handler is always
        // built on a ready looper.
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 设备已准备好接收固件文件
                    239 -> {
                        Log.d(
                            TAG,
                            "HandlerThread, cmd = UPLOAD_FILE_START_RESP threadId=" + handlerThread.threadId + " name=" + handlerThread.name
                        )
                        if (camera != null) {
                            // The transfer runs on its own thread so the handler thread stays free
                            // for later messages, such as 245, while the file is being sent.
                            Thread(Runnable {
                                val camera = camera as P2PDev?
                                val firmwareFilePath = camera!!.firmwareFilePath
                                sendFirmwareFile(firmwareFilePath)
                            }).start()

                        } else {
                            notifyOtaResult(FAIL_NO_INITIALIZE)
                        }
                    }

                    // 设备返回固件升级结果
                    245 -> {
                        val data = msg.data?.getByteArray("data")
                        // Only the first payload byte is read: the value 1 means the upgrade
                        // succeeded, and any other value is treated as failure.
                        val result = data!![0].toInt()
                        notifyOtaResult(if (result == 1) RESULT_UPLOAD_SUCCESSFUL else FAIL_FIRMWARE_UPDATE)
                        Log.d(
                            TAG,
                            "HandlerThread, cmd = UPLOAD_START_FW_UPGRADE_RESP(send FirmwareFile success) threadId=" + handlerThread.threadId + " result = " + result
                        )
                    }

                    // 会话已关闭
                    5006 -> {
                        // The teardown runs on this handler thread 500 ms later rather than
                        // immediately inside the message callback.
                        postDelayed(
                            { destroy() },
                            500
                        )
                        Log.d(
                            TAG,
                            "HandlerThread, cmd = CONN_INFO_SESSION_CLOSED threadId=" + handlerThread.threadId
                        )
                    }
                }
            }
        }
    }

    /**
     * Every result below RESULT_DOWNLOAD_SUCCESSFUL ends in destroy(). That covers all failures
     * and also RESULT_UPLOAD_SUCCESSFUL (0), so only a successful download leaves the manager
     * alive for startUpgrade.
     */
    private fun notifyOtaResult(result: Int) {
        if (otaListener != null) {
            otaListener!!.onResult(result)
        }
        if (result < RESULT_DOWNLOAD_SUCCESSFUL) {
            destroy()
        }
    }

    private fun registerListeners() {
        if (camera != null) {
            camera.regAVListener(this@OTAManager)
            camera.regRecvIOCtrlListener(this@OTAManager)
        }
    }

    /**
     * 将固件文件发送到P2P设备上
     *
     * @param firmwareFileName 固件文件路径
     */
    private fun sendFirmwareFile(firmwareFileName: String) {
        // Reads the file in 1004-byte chunks and sends each one with an index that starts at 0 and
        // goes up by one. It stops at the first negative send result. Progress is
        // actualSize*100/fileSize: for a 2510-byte file the chunks are 1004, 1004 and 502 bytes,
        // giving 40, 80 and 100. An empty file skips the loop, so no division by zero happens.
        Log.d(TAG, "sendFirmwareFile name = $firmwareFileName")

        var reader: FileInputStream? = null
        try {
            val file = File(firmwareFileName)
            reader = FileInputStream(file)
            var buffer = ByteArray(1004)
            var length: Int
            var actualSize = 0
            var res = 0
            var nIndex = 0

            val fileSize = reader.available()
            length = reader.read(buffer, 0, buffer.size)
            while (length > 0) {
                res = (camera as P2PDev).sendFirmwareFile(nIndex, buffer, length, 150)
                if (res < 0) {
                    Log.e(TAG, "sendFirmwareFile ret = $res")
                    break
                }
                nIndex++
                actualSize += length
                val result = actualSize * 100 / fileSize

                // The next read happens before the progress callback, so the completion flag can
                // already tell that the end of the file (read returning -1) has been reached.
                length = reader.read(buffer, 0, buffer.size)
                // This callback runs on the transfer thread, not the main thread. Its flag is true
                // only for the last chunk, after every byte has been sent successfully.
                notifyUploadProgress(
                    result,
                    actualSize >= fileSize && length < 0 && res >= 0
                )
            }

            // On success nothing is reported here; the final outcome arrives later as message 245.
            // DDV devices also get command 244 after a 2-second pause.
            if (res < 0) {
                notifyOtaResult(FAIL_FIRMWARE_UPDATE)
            } else {
                Log.d(
                    TAG,
                    "sendFirmwareFile send $actualSize/$fileSize buffer=$length ret=$res"
                )
                if ((camera as P2PDev).isDDV) {
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    (camera as P2PDev).sendIOCtrl_outer(244)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            notifyOtaResult(FAIL_FIRMWARE_UPDATE)
        } finally {
            // Closing the stream in finally covers the success path, the early break and
            // exceptions alike.
            reader?.close()
        }

    }

    /**
     * 将固件文件的相关信息发送到P2P设备(固件文件的名称,大小)
     *
     * @param firmwareFileName 固件文件路径
     */
    private fun sendFirmwareFileInfo(firmwareFileName: String) {
        // Builds a 36-byte header. The bytes of "FW.BIN" start at offset 0, zero padding follows
        // up to offset 32, and the file size takes the last 4 bytes in little-endian order. For
        // example, a size of 2510 (0x09CE) becomes CE 09 00 00. A negative result from sending
        // command 238 is reported as FAIL_FIRMWARE_UPDATE.
        Log.d(TAG, "sendFirmwareFileInfo, name=$firmwareFileName")
        var reader: FileInputStream? = null
        try {
            val file = File(firmwareFileName)
            reader = FileInputStream(file)
            val size = reader.available()
            val byteBuffer = ByteArray(36)
            val bn = "FW.BIN".toByteArray(charset("UTF-8"))
            System.arraycopy(bn, 0, byteBuffer, 0, bn.size)
            val bb = toLittleEndianBytes(size.toLong())
            System.arraycopy(bb, 0, byteBuffer, 32, bb.size)
            if ((camera as P2PDev).sendIOCtrl_outer(
                238,
                byteBuffer
            ) < 0) {
                notifyOtaResult(FAIL_FIRMWARE_UPDATE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            notifyOtaResult(FAIL_FIRMWARE_UPDATE)
        } finally {
            reader?.close()
        }

    }

    private fun stopDownload() {
        if (downloadTask != null) {
            downloadTask!!.stop()
        }
    }

    /**
     * Undoes registerListeners, so the camera stops calling into this object and its handler.
     */
    private fun unregisterListeners() {
        if (camera != null) {
            camera.unregAVListener(this)
            camera.unregRecvIOCtrlListener(this)
        }
    }

    private fun notifyUploadProgress(value: Int, result: Boolean) {
        if (otaListener != null) {
            otaListener!!.onUploadProgressUpdate(value, result)
        }
    }

    /**
     * Status-only reports pass an empty version code, because the version code is meaningful only
     * with HAS_NEW_VERSION.
     */
    private fun reportCheckStatus(status: Int) {
        notifyCheckResult(status, "")
    }

    /**
     * Any status below 3 ends in destroy(), which includes NO_NEW_VERSION and every negative
     * failure. Only HAS_NEW_VERSION keeps the manager alive for startDownload.
     */
    private fun notifyCheckResult(status: Int, versionCode: String) {
        if (checkListener != null) {
            checkListener!!.onCheckResult(status, versionCode)
        }
        if (status < HAS_NEW_VERSION) {
            destroy()
        }
    }

    /**
     * 取数值的低4字节,按小端序排列
     */
    private fun toLittleEndianBytes(value: Long): ByteArray {
        // Unsigned shifts pick out bytes 0 to 3, lowest first, and bits above 32 are dropped. For
        // example, 0x01020304 becomes 04 03 02 01.
        return byteArrayOf(
            value.toInt().toByte(),
            (value ushr 8).toInt().toByte(),
            (value ushr 16).toInt().toByte(),
            (value ushr 24).toInt().toByte()
        )
    }

    /**
     * 下载固件版本文件的异步任务.用来判断当前固件版本是否是最新的.
     */
    private inner class VersionDownloadTask internal constructor(
        context: Context,
        private val fileName: String
    ) : DownloadFileAsyncTask(context, fileName) {

        init {
            setTrustAllHosts(false)
        }

        /**
         * Runs on the main thread. A result of 0 means the download succeeded, and a new version
         * is reported only if the file exists and is newer than the device's firmware. A result of
         * 404 maps to FAIL_404, and any other value maps to FAIL_UNKNOWN.
         */
        override fun onPostExecute(integer: Int?) {
            super.onPostExecute(integer)
            Log.v(TAG, "onPostExecute result = ${integer!!}")
            if (integer == 0) {
                val file = File(fileName)
                if (file.exists() && (camera as P2PDev).isFileVersionGreater(file)) {
                    val versionCode = (camera as P2PDev).getVersionCodeFromFile(file)
                    notifyCheckResult(HAS_NEW_VERSION, versionCode)
                } else {
                    reportCheckStatus(NO_NEW_VERSION)
                }

            } else if (integer == 404) {
                //返回值：404 代表url无效，下载失败
                reportCheckStatus(FAIL_404)
            } else {
                reportCheckStatus(FAIL_UNKNOWN)
            }
        }
    }

    /**
     * 下载固件文件的异步任务
     */
    private inner class FirmwareDownloadTask : DownloadFileAsyncTask {
        /**
         * Stays -1 until onPostExecute stores the download result, so verifyAndReport treats an
         * unset value as failure.
         */
        private var mResult = -1
        private var fileName: String? = null
        private var md5: String? = null
        private var md5File: String? = null
        /**
         * These two flags are read and written only under the task's monitor. Whichever of the MD5
         * fetch and the image download finishes second sees the other flag already set and calls
         * verifyAndReport once.
         */
        private var md5Finished = false
        private var downloadFinished = false

        internal constructor(
            context: Context,
            fileName: String, md5File: String
        ) : super(context, fileName) {
            this.fileName = fileName
            this.md5File = md5File
            setTrustAllHosts(false)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Fetches the MD5 file on its own thread, in parallel with the image download. Connect
            // and read timeouts are 5 seconds each, and only the first 32 characters of the first
            // line are kept. Any exception, including a missing or shorter line, leaves md5 null,
            // which later counts as a failed download.
            Thread {
                var statusCode = -1
                val httpClient = DefaultHttpClient()
                val request = HttpGet(md5File)
                try {
                    val httpParameters = httpClient.params
                    HttpConnectionParams.setConnectionTimeout(
                        httpParameters,
                        5000
                    )
                    HttpConnectionParams.setSoTimeout(
                        httpParameters,
                        5000
                    )
                    val response = httpClient.execute(request)
                    val statusLine = response.statusLine
                    statusCode = statusLine.statusCode
                    if (statusCode == 200) {
                        val entity = response.entity
                        val inputStream = entity.content
                        val md5Reader = InputStreamReader(inputStream)
                        md5 = BufferedReader(md5Reader).use { it.readLine()!!.subSequence(
                            0,
                            32
                        ).toString() }
                    }
                    Log.v(
                        TAG,
                        "GetImageFile onPreExecute statusCode = $statusCode imageMD5 = $md5 mResult=$mResult"
                    )
                } catch (e: Exception) {

                } finally {
                    // Shutting down the connection manager in finally releases the connection
                    // whether the request succeeded, failed or threw.
                    httpClient.connectionManager.shutdown()
                }
                // The lock must be the task object itself, the same monitor onPostExecute locks. A
                // plain this here would refer to the Runnable instead.
                synchronized(this@FirmwareDownloadTask) {
                    md5Finished = true
                    if (downloadFinished) {
                        verifyAndReport()
                    }
                }

            }.start()
        }

        public override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            val p = progress[0]
            // AsyncTask progress values are forwarded unchanged to the OTA listener on the main
            // thread.
            notifyDownloadProgress(p!!)
        }

        override fun onPostExecute(integer: Int?) {
            super.onPostExecute(integer)
            // Takes the same lock as the MD5 thread, so the result and the flag are visible to it
            // together.
            synchronized(this@FirmwareDownloadTask) {
                mResult = integer!!
                downloadFinished = true
                Log.v(TAG, "GetImageFile onPostExecute result = $mResult md5 = $md5")
                if (md5Finished) {
                    verifyAndReport()
                }
            }
        }

        override fun stop() {
            super.stop()
        }

        /**
         * Succeeds only when the download returned 0, an MD5 value was read and the file's hash
         * matches it. This runs on whichever thread finished second, so the listener may be called
         * off the main thread.
         */
        private fun verifyAndReport() {
            if (mResult == 0 && md5 != null) {
                val checkSuccess = VerifyMD5.checkMD5(md5, File(fileName!!))
                if (checkSuccess) {
                    notifyOtaResult(RESULT_DOWNLOAD_SUCCESSFUL)
                } else {
                    notifyOtaResult(FAIL_DOWNLOAD_IMAGE)
                }
            } else {
                notifyOtaResult(FAIL_DOWNLOAD_IMAGE)
            }
        }
    }

    companion object {

        const val TAG = "OTAManager"

        /**
         * The check statuses sit above every OTA result, and the two notify methods compare
         * against HAS_NEW_VERSION and RESULT_DOWNLOAD_SUCCESSFUL with "<". Changing these values
         * therefore changes which outcomes trigger destroy().
         */
        const val HAS_NEW_VERSION = 3
        const val NO_NEW_VERSION = 2

        const val RESULT_DOWNLOAD_SUCCESSFUL = 1
        /**
         * Because 0 is below RESULT_DOWNLOAD_SUCCESSFUL, a successful upload also tears the
         * manager down.
         */
        const val RESULT_UPLOAD_SUCCESSFUL = 0

        /*
     * 服务器没有固件版本
     * 服务器没有固件文件
     * 网络错误
     */
        const val FAIL_DOWNLOAD_IMAGE = -4

        /*
     * 创建本地目录失败,没有创建权限
     */
        const val FAIL_MKDIR = -3

        /*
     * 固件刷写失败
     */
        const val FAIL_FIRMWARE_UPDATE = -5

        /*
     *返回值：404 代表url无效，下载失败
     */
        const val FAIL_404 = -4

        /**
         * 设备未初始化
         */
        const val FAIL_NO_INITIALIZE = -1

        /**
         * 其他未知原因导致失败
         */
        const val FAIL_UNKNOWN = -99
    }

}
