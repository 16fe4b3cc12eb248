/*
 * Pairs a surah name with the plan id and surah id it belongs to, all set once in the constructor,
 * which takes the name before the two ids; the class is Java Serializable.
 */
package com.peltenex.quran.data;

import java.io.Serializable;

public class PlanSurah implements Serializable {
    private int planId;
    private int surahId;
    private String surahName;

    public PlanSurah(String surahName, int planId, int surahId) {
        this.surahName = surahName;
        this.planId = planId;
        this.surahId = surahId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getSurahId() {
        return surahId;
    }

    public String getSurahName() {
        return surahName;
    }
}
