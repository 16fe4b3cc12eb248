// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive.query;

public class Query {
    public final Filter filter;

    private Query(Filter filter) {
        this.filter = filter;
    }

    public static class Builder {
        private Filter filter;

        public Builder addFilter(Filter filter) {
            this.filter = this.filter == null ? filter : Filters.and(this.filter, filter);
            return this;
        }

        public Query build() {
            return new Query(filter);
        }
    }
}
