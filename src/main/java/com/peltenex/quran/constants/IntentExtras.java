package com.peltenex.quran.constants;

/**
 * Intent extra keys; the values match PrefKeys, which the receiving screens read.
 */
public class IntentExtras {
    public static final String EXTRA_SOURCE = "from";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_USER_ID = "google_id";
    public static final String EXTRA_ID_TOKEN = "google_id_token";
}
