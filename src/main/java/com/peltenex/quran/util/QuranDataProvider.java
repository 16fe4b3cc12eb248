/*
 * Holds one QuranDatabase for the whole process. It is created on the first synchronized call with
 * that call's context, and later calls return it and ignore their context.
 */
package com.peltenex.quran.util;

import android.content.Context;

import com.peltenex.quran.database.QuranDatabase;

public class QuranDataProvider {
    private static QuranDatabase instance;

    public synchronized static QuranDatabase getInstance(Context context) {
        if ( instance != null ) {
            return instance;
        }
        instance = new QuranDatabase( context );
        return instance;
    }
}
