/*
 * Plays the audio of one bookmarked word on a worker thread, streaming from the word's own URL or
 * from one built from its surah, verse and word numbers. play starts the thread and tells the
 * listener stop. Completion calls stop, which tells the listener play and releases the player.
 */
package com.peltenex.quran.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.listener.PlaybackControl;

import java.util.Locale;

public class WordAudioPlayer implements Runnable, MediaPlayer.OnCompletionListener {

    /**
     * A Thread can be started only once, so each instance plays one word, and a second play call
     * throws IllegalThreadStateException.
     */
    private Thread worker = new Thread(this);

    private MediaPlayer player;

    private BookmarkItem word;

    private PlaybackControl listener;

    public WordAudioPlayer() {
        worker.setDaemon(true);
    }

    public void stop() {
        if (listener != null) {
            listener.play();
        }
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        worker.interrupt();
    }

    public void play(BookmarkItem word) {
        this.word = word;
        worker.start();
        if (listener != null) {
            listener.stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.stop();
    }

    @Override
    public void run() {
        try {
            this.player = new MediaPlayer();
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (word.getUrl() != null) {
                this.player.setDataSource(word.getUrl());
            } else {
                this.player.setDataSource(this.buildWordUrl(word));
            }
            this.player.setOnCompletionListener(this);
            // prepare blocks until the stream is ready, and it does so on the worker thread rather
            // than the caller's.
            this.player.prepare();
            this.player.start();
        } catch (Exception e) {
            worker.interrupt();
        }
    }

    public void setListener(PlaybackControl listener) {
        this.listener = listener;
    }

    public String buildWordUrl(BookmarkItem word) {
        long surah = word.getSurahId();
        long ayah = word.getVerseId();
        long wordId = word.getWordsId();

        // Each number is zero-padded to three ASCII digits whatever the device locale, so surah 2,
        // verse 255, word 1 gives 002_255_001.mp3.
        String surahPart = String.format(Locale.ENGLISH, "%1$03d", surah);
        String ayahPart = String.format(Locale.ENGLISH, "%1$03d", ayah);
        String wordPart = String.format(Locale.ENGLISH, "%1$03d", wordId);

        StringBuilder builder = new StringBuilder();
        builder.append(surahPart);
        builder.append("_");
        builder.append(ayahPart);
        builder.append("_");
        builder.append(wordPart);
        builder.append(".mp3");

        return "http://verses.quran.com/wbw/" + builder;
    }

}
