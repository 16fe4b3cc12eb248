/*
 * Holds string keys, one per field, for a name, a Google id and token, an origin, a source
 * activity and a Drive sync flag.
 */
package com.peltenex.quran.prefs;

/**
 * Constants for the preferences keys.
 */
public class PrefKeys {
    public static String nameKey = "name";
    public static String googleIdKey = "google_id";
    public static String googleIdTokenKey = "google_id_token";
    public static String fromKey = "from";
    public static String fromActivityKey = "from_activity";
    public static String syncWithDriveKey = "sync_with_drive";
}
