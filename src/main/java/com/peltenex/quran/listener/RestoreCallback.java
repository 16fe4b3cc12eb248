/*
 * Receives a message and a Context once a restore has finished.
 */
package com.peltenex.quran.listener;

import android.content.Context;

public interface RestoreCallback {
    void restoreFinishedListener(String message, Context context);
}
