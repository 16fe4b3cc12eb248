// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {
    public static final SearchableField<String> TITLE = new SearchableField<String>() {
        String valueOf(Metadata metadata) { return metadata.getTitle(); }
    };
    public static final SearchableField<String> MIME_TYPE = new SearchableField<String>() {
        String valueOf(Metadata metadata) { return metadata.getMimeType(); }
    };

    abstract T valueOf(Metadata metadata);
}
