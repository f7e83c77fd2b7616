/*
 * Stands in for the Google Drive wrapper's JswDriveFolderInfo: one folder of the drive, by its
 * title and its id (here its path in the drive folder).
 */
package com.zenrelin.googledrive;

public class JswDriveFolderInfo {
    private final String title;
    private final String id;

    public JswDriveFolderInfo(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
