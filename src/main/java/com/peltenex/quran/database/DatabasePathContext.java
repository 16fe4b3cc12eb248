/*
 * Wraps a Context so that SQLiteOpenHelper finds and opens database files in the download
 * directory instead of the app's default database folder. The database helpers pass this wrapper
 * to their super constructor, and the helper then asks it for the file path and the open call.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.peltenex.quran.util.QuranStorage;

import java.io.File;

public class DatabasePathContext extends ContextWrapper {

    private Context context;

    public DatabasePathContext(Context base) {
        super(base);
        this.context = base;
    }

    @Override
    public File getDatabasePath(String name) {

        File external = new File(QuranStorage.getDownloadDirectory(context), name);

        String path = external.getAbsolutePath();
        File result = new File(path);
        // Creates the missing folders so that opening a database in a new download directory does
        // not fail because its parent directory is absent.
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped and the call goes to the three-argument form below.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is not used; the file comes from getDatabasePath, so the name is resolved inside
        // the download directory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        return result;
    }
}
