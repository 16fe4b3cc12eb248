// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    private final DriveFolder appFolder = new DriveFolder();

    DriveApi() {
    }

    /**
     * Succeeds at once and does nothing; the real call asks the Drive service to sync and can
     * return a failure status.
     */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return appFolder;
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new DriveContentsResult(new DriveContents(null)));
    }

    public static class MetadataBufferResult implements Result, Releasable {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        public void release() {
            buffer.release();
        }
    }

    public static class DriveContentsResult implements Result {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
