// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

public class DriveFile {
    private final DriveId driveId = new DriveId(this);
    String title;
    String mimeType;
    byte[] data = new byte[0];

    void apply(MetadataChangeSet changeSet) {
        if (changeSet.title != null) title = changeSet.title;
        if (changeSet.mimeType != null) mimeType = changeSet.mimeType;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /**
     * Ignores mode and listener here; the library opens by mode and can report download progress.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        return PendingResults.immediatePendingResult(new DriveApi.DriveContentsResult(new DriveContents(this)));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
