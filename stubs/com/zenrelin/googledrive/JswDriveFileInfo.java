/*
 * Stands in for the Google Drive wrapper's JswDriveFileInfo: one file of the drive. Its url names
 * the file; in the local drive of JswDriveManager that is its path within the drive folder.
 */
package com.zenrelin.googledrive;

public class JswDriveFileInfo {
    private final String title;
    private final String id;
    private final String url;
    private final String thumbnailUrl;
    private final JswDriveFileEnum type;

    public JswDriveFileInfo(String title, String id, String url, String thumbnailUrl, JswDriveFileEnum type) {
        this.title = title;
        this.id = id;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }
}
