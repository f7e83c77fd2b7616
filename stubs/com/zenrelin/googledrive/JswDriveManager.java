/*
 * Stands in for the Google Drive wrapper's JswDriveManager, which signs in to the Google account
 * bound to a device (the binding id) and lists and downloads its files. This one serves a local
 * folder as the drive: the system property gdrive.root names it, else the folder "gdrive" in the
 * app's files dir; a non-empty binding id is a subfolder of it. startDownload works on its own
 * thread and reports in this order: OnInitSuccess (the drive folder is there), OnGetFolderSuccess
 * (its folders), OnGetFileSuccess (the files beside the wanted one), OnDownloadProgress (percent),
 * OnDownloadFinish(path); a step that fails reports its own failure and ends the download.
 */
package com.zenrelin.googledrive;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JswDriveManager {
    private static final String TAG = "JswDriveManager";
    private static JswDriveManager instance;

    private final File drive;
    private OnJswDriveListener listener;

    private JswDriveManager(File drive) {
        this.drive = drive;
    }

    /** clientId and clientSecret belong to the sign-in, which a local folder does not need. */
    public static synchronized JswDriveManager getInstatnce(Context context, String bindingId, String clientId, String clientSecret) {
        File root = new File(System.getProperty("gdrive.root", new File(context.getFilesDir(), "gdrive").getPath()));
        File drive = (bindingId == null || bindingId.isEmpty()) ? root : new File(root, bindingId);
        if (instance == null || !instance.drive.equals(drive)) {
            instance = new JswDriveManager(drive);
        }
        return instance;
    }

    public void setListener(OnJswDriveListener listener) {
        this.listener = listener;
    }

    /** Copies the drive file that info's url names to path. */
    public void startDownload(String path, JswDriveFileInfo info) {
        OnJswDriveListener l = listener;
        new Thread(() -> download(l, path, info), TAG).start();
    }

    private void download(OnJswDriveListener l, String path, JswDriveFileInfo info) {
        if (!drive.isDirectory()) {
            l.OnInitFail();
            return;
        }
        l.OnInitSuccess();
        File[] folders = drive.listFiles(File::isDirectory);
        if (folders == null) {
            l.OnGetFolderFail();
            return;
        }
        List<JswDriveFolderInfo> folderList = new ArrayList<>();
        for (File folder : folders) {
            folderList.add(new JswDriveFolderInfo(folder.getName(), relative(folder)));
        }
        l.OnGetFolderSuccess(folderList);

        File source = new File(drive, info.getUrl());
        File[] files = source.getParentFile().listFiles(File::isFile);
        if (files == null || !Arrays.asList(files).contains(source)) {
            l.OnGetFileFail();
            return;
        }
        List<JswDriveFileInfo> fileList = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            boolean image = name.matches("(?i).*\\.(jpe?g|png)");
            fileList.add(new JswDriveFileInfo(title, relative(file), relative(file), "", image ? JswDriveFileEnum.IMAGE : JswDriveFileEnum.VIDEO));
        }
        l.OnGetFileSuccess(fileList);

        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                l.OnDownloadProgress((int) (done * 100 / total));
            }
        } catch (IOException e) {
            Log.e(TAG, "download " + source + " failed", e);
            l.OnDownloadFail();
            return;
        }
        l.OnDownloadFinish(path);
    }

    private String relative(File file) {
        return drive.toURI().relativize(file.toURI()).getPath();
    }
}
