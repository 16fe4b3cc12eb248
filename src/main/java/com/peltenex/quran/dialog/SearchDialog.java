package com.peltenex.quran.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Holds the search dialog that is showing, so a result screen can close it once it opens.
 */
public class SearchDialog {
    static DialogFragment instance;

    public static void close() {
        if (instance != null) {
            instance.dismissAllowingStateLoss();
            instance = null;
        }
    }
}
