/*
 * Stands in for the Google Drive wrapper's JswDriveFileEnum: what kind of file a drive file is.
 */
package com.zenrelin.googledrive;

public enum JswDriveFileEnum {
    IMAGE, VIDEO
}
