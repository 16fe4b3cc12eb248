package com.peltenex.quran.audio;

/**
 * One ayah's recitation: its surah and ayah, the remote url and the local file path.
 */
public class AudioTask {
    private long surah;
    private long ayah;
    private String url;
    private String path;

    public AudioTask(long surah, long ayah, String url, String path) {
        this.surah = surah;
        this.ayah = ayah;
        this.url = url;
        this.path = path;
    }

    public long getSurah() {
        return surah;
    }

    public long getAyah() {
        return ayah;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }
}
