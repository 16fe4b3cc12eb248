// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    /**
     * Only code in this package can read these here, while the real class exposes them through
     * getTitle() and getMimeType().
     */
    final String title;
    final String mimeType;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
