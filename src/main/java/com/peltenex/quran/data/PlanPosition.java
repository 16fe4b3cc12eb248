/*
 * Records a plan id with the surah and ayah ids reached in it; the fields are package-private, so
 * code in the same package can read them without the getters.
 */
package com.peltenex.quran.data;

public class PlanPosition {
    int planId;
    int surahId;
    int ayahId;

    public PlanPosition(int planId, int surahId, int ayahId) {
        this.planId = planId;
        this.surahId = surahId;
        this.ayahId = ayahId;
    }

    public int getAyahId() {
        return ayahId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getSurahId() {
        return surahId;
    }
}
