/*
 * Holds one downloadable file's name, link, language, type, size and availability as fixed values
 * read through getters.
 */
package com.peltenex.quran.data

class DownloadItem(
    private val fileName: String,
    private val name: String,
    private val link: String,
    private val lang: String,
    private val type: String,
    private val size: Int,
    private val isAvailable: Boolean
) {

    fun getFileName(): String {
        return fileName
    }

    fun getLang(): String {
        return lang
    }

    fun getLink(): String {
        return link
    }

    fun getName(): String {
        return name
    }

    fun getSize(): Int {
        return size
    }

    fun getType(): String {
        return type
    }

    /**
     * Returns the flag given to the constructor, because nothing in this class changes it.
     */
    fun isAvailable(): Boolean {
        return isAvailable
    }
}
