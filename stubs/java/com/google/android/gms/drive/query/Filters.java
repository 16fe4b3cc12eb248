// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {
    /**
     * These filters test each Metadata in process, while real Drive filters go to the Drive
     * service, which runs the query.
     */
    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return new Filter() {
            public boolean matches(Metadata metadata) {
                return value.equals(field.valueOf(metadata));
            }
        };
    }

    public static Filter and(final Filter filter, final Filter... additionalFilters) {
        return new Filter() {
            public boolean matches(Metadata metadata) {
                if (!filter.matches(metadata)) return false;
                for (Filter other : additionalFilters) if (!other.matches(metadata)) return false;
                return true;
            }
        };
    }
}
