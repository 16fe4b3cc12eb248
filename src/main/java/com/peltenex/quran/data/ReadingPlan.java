/*
 * Holds one reading plan exactly as given: its name, start and end dates as strings, an id, the
 * start and end surah and ayah, an estimated day count, ayah and surah totals, and completed and
 * remaining ayah counts.
 */
package com.peltenex.quran.data;

import java.io.Serializable;

/**
 * Values are set only by the constructor. It is Serializable without a serialVersionUID, so
 * renaming or retyping a field stops older serialized instances from reading
 * back.
 */
public class ReadingPlan implements Serializable {
    /**
     * The fields are package-private, so code in the same package can read them directly without
     * the getters.
     */
    String planName, startDate, endDate;
    int id, startSurah, startAyah, endSurah, endAyah, estimatedDay, totalAyah, totalSurah, completedAyah, remainingAyah;

    /**
     * Takes the three strings first and then ten ints in a fixed order; because those share one
     * type, a swapped argument still compiles. The progress counts are stored as passed, with no
     * check that completed plus remaining equals totalAyah.
     */
    public ReadingPlan(String planName, String startDate, String endDate, int id, int startSurah, int startAyah, int endSurah, int endAyah, int estimatedDay, int totalAyah, int totalSurah, int completedAyah, int remainingAyah) {
        this.planName = planName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.id = id;
        this.startSurah = startSurah;
        this.startAyah = startAyah;
        this.endSurah = endSurah;
        this.endAyah = endAyah;
        this.estimatedDay = estimatedDay;
        this.totalAyah = totalAyah;
        this.totalSurah = totalSurah;
        this.completedAyah = completedAyah;
        this.remainingAyah = remainingAyah;
    }

    public int getCompletedAyah() {
        return completedAyah;
    }

    public int getEndAyah() {
        return endAyah;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getEndSurah() {
        return endSurah;
    }

    public int getEstimatedDay() {
        return estimatedDay;
    }

    public int getId() {
        return id;
    }

    public String getPlanName() {
        return planName;
    }

    public int getRemainingAyah() {
        return remainingAyah;
    }

    public int getStartAyah() {
        return startAyah;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStartSurah() {
        return startSurah;
    }

    public int getTotalAyah() {
        return totalAyah;
    }

    public int getTotalSurah() {
        return totalSurah;
    }
}
