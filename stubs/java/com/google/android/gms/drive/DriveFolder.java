// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
    private final List<DriveFile> children = new ArrayList<>();

    DriveFolder() {
    }

    /**
     * Ignores the client and answers at once from this folder's in-memory files.
     */
    public synchronized PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        for (DriveFile file : children) {
            Metadata metadata = new Metadata(file);
            if (query.filter == null || query.filter.matches(metadata)) found.add(metadata);
        }
        return PendingResults.immediatePendingResult(new DriveApi.MetadataBufferResult(new MetadataBuffer(found)));
    }

    /**
     * Always succeeds here, ignoring the client; the library's result can carry a failure status.
     */
    public synchronized PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        DriveFile file = new DriveFile();
        file.apply(changeSet);
        file.data = contents.written.toByteArray();
        children.add(file);
        return PendingResults.immediatePendingResult(new DriveFileResult(file));
    }

    public static class DriveFileResult implements Result {
        private final DriveFile file;

        DriveFileResult(DriveFile file) {
            this.file = file;
        }

        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }
}
