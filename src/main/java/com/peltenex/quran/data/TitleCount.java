package com.peltenex.quran.data;

/**
 * Immutable pair of a title and the int ic; there are no setters.
 */
public class TitleCount {
    private int ic;

    private String title;

    public TitleCount(String title, int ic) {
        this.title = title;
        this.ic = ic;
    }

    public int getIc() {
        return ic;
    }

    public String getTitle() {
        return title;
    }
}
