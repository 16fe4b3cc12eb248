// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata>, Releasable {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Iterator<Metadata> iterator() {
        return new ArrayList<>(items).iterator();
    }

    public void release() {
        items.clear();
    }
}
