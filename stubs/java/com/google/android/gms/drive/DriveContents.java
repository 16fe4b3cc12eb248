// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final DriveFile file;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(DriveFile file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(file.data);
    }

    /**
     * Ignores the client, storing data and metadata at once with fixed success, unlike the
     * library.
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        file.data = written.toByteArray();
        file.apply(changeSet);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
