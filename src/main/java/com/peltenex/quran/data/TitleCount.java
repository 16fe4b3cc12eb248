package com.peltenex.quran.data;

/**
 * Immutable pair of a title and the icon resource id; there are no setters.
 */
public class TitleCount {
    private int icon;

    private String title;

    public TitleCount(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
