/*
 * Stands in for the Google Drive wrapper's OnJswDriveListener: the steps of signing in to the
 * drive, listing it and downloading a file, each as success or failure.
 */
package com.zenrelin.googledrive;

import java.util.List;

public interface OnJswDriveListener {
    void OnInitSuccess();

    void OnInitFail();

    void OnGetFolderSuccess(List<JswDriveFolderInfo> list);

    void OnGetFolderFail();

    void OnGetFileSuccess(List<JswDriveFileInfo> list);

    void OnGetFileFail();

    void OnDownloadProgress(int progress);

    void OnDownloadFinish(String path);

    void OnDownloadFail();
}
