/*
 * Plays a prepared list of per-ayah audio files in order through one shared instance. prepareTasks
 * must run first, since it fills the task list the other methods read, and it returns the tasks
 * whose files are not yet on disk. startSurah, playNext and playPrevious move index and call
 * playIndex. onCompletion repeats the current task or advances, then posts the next play to the
 * main thread after the pause, and the listener hears each task's ayah as it starts and gets
 * onSeekEnd when the list runs out.
 */
package com.peltenex.quran.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.peltenex.quran.listener.SeekListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {

    private static AudioPlayer instance;

    private MediaPlayer player;

    private List<AudioTask> tasks;

    /**
     * Gap between tasks, in seconds; onCompletion multiplies it by 1000 for the delayed post.
     */
    private int pauseSeconds;

    private SeekListener listener;

    // current index
    private int index;

    /**
     * Extra plays per task; the value 4 makes onCompletion repeat the current task without end.
     */
    private int repeatCount;

    private int repeatedCount;

    private int pausePosition;

    private long currentAyah;

    private final Handler delay = new Handler(Looper.getMainLooper());

    /**
     * Reads index when it runs, not when it is posted, so it plays whichever task onCompletion
     * left selected.
     */
    private final Runnable playCurrent = () -> playIndex(index);

    private AudioPlayer(Context context) {

    }

    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    /**
     * A task whose file is missing still updates the listener and currentAyah but creates no
     * player. No completion event follows, so playback stays on that task.
     */
    private void playIndex(int index) {
        try {
            if (index < tasks.size()) {
                AudioTask task = tasks.get(index);
                if (listener != null) {
                    listener.onSeekProgress(task.getAyah());
                }
                File audio = new File(task.getPath());
                currentAyah = task.getAyah();
                if (!audio.exists()) {
                    return;
                }
                player = new MediaPlayer();
                player.setDataSource(task.getPath());
                player.setOnCompletionListener(this);
                player.prepare();
                this.startPlayback();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startPlayback() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        player.pause();
        // Kept for resume, which seeks back to this position before starting.
        pausePosition = player.getCurrentPosition();
    }

    public void playPrevious() {
        if (index > 0) {
            this.releasePlayer();
            index--;
            this.playIndex(index);
        }
    }

    public void resume() {
        if (player != null) {
            player.seekTo(pausePosition);
        }
        this.startPlayback();
    }

    public void releasePlayer() {
        if (listener != null) {
            listener.onSeekStart(index);
        }
        delay.removeCallbacks(playCurrent);
        try {
            if (player != null) {
                player.reset();
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                // Clearing the field makes isPlaying report false and makes resume skip the seek.
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (listener != null) {
                listener.onSeekStart(currentAyah);
            }
            releasePlayer();
            // Each task plays repeatCount plus one times. With repeatCount 2 the counter goes from
            // 0 to 1, then 1 to 2, then 2 is not below 2, so it resets and index advances after
            // the third play.
            if (repeatedCount < repeatCount || repeatCount == 4) {
                repeatedCount++;
            } else {
                repeatedCount = 0;
                index++;
            }
            if (index < tasks.size()) {
                // Plays after pauseSeconds without blocking the calling thread; releasePlayer
                // drops a play still waiting.
                delay.postDelayed(playCurrent, pauseSeconds * 1000);
            } else {
                if (listener != null) {
                    listener.onSeekEnd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlaybackListener(SeekListener listener) {
        this.listener = listener;
    }

    public List<AudioTask> prepareTasks(long surahNo, long ayaFrom, long ayaTo, String reader) {
        long fromAyah;
        long toAyah;

        // A reversed range is swapped, so 7 to 3 becomes 3 to 7.
        if (ayaTo < ayaFrom) {
            fromAyah = ayaTo;
            toAyah = ayaFrom;
        } else {
            fromAyah = ayaFrom;
            toAyah = ayaTo;
        }

        this.tasks = AudioPaths.createTasks(surahNo, fromAyah, toAyah, reader);

        // For surahs other than 1 and 9, a range of more than one ayah gets surah 1 ayah 1 put in
        // front at index 0; a single ayah gets no prefix.
        if (surahNo != 1 && surahNo != 9) {
            if (fromAyah != toAyah) {
                List<AudioTask> one = AudioPaths.createTasks(1, 1, 1, reader);
                this.tasks.add(0, one.get(0));
            }
        }

        // Only tasks whose files are absent are returned for download, while tasks keeps the full
        // list.
        List<AudioTask> missing = new ArrayList<>();
        for (AudioTask task : tasks) {
            String path = task.getPath();
            File file = new File(path);
            if (!file.exists()) {
                missing.add(task);
            }
        }
        return missing;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void startSurah(long surahNo) {
        try {
            this.releasePlayer();
            index = 0;
            repeatedCount = 0;
            this.playIndex(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playNext() {
        if (index < tasks.size() - 1) {
            this.releasePlayer();
            index++;
            this.playIndex(index);
        }
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public void setPauseSeconds(int pauseSeconds) {
        this.pauseSeconds = pauseSeconds;
    }

}
