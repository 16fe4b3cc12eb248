package com.peltenex.quran.util;

/**
 * How the Quran is divided in a list: by surah, para (juz), page or hizb.
 */
public enum QuranDivision {
    SURA, PARA, PAGE, HIJB
}
