// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String mimeType;

    Metadata(DriveFile file) {
        driveId = file.getDriveId();
        title = file.title;
        mimeType = file.mimeType;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }
}
