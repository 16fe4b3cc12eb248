package com.peltenex.quran.dialog;

/**
 * The tafsir result screen's counterpart of SearchDialog.close(): the search dialog is closed.
 */
public class TextDisplayFragment {
    public static void resetState() {
        SearchDialog.close();
    }
}
