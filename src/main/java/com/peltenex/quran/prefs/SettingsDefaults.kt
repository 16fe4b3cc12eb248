/*
 * Keeps preference keys, Bengali-script labels and a default index as compile-time constants.
 */
package com.peltenex.quran.prefs

object SettingsDefaults {
    const val currentItemKey = "current_item"
    const val reciterPrefKey = "spDefaultReciter"
    const val meccanKey = "Meccan"
    const val meccanLabel = "মাক্কী"
    const val madaniLabel = "মাদানী"
    const val defaultIndex = 19
}
