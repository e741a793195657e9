/*
 * A shared singleton drives one MediaPlayer over a play list, with index naming the current entry.
 * play releases any previous player, stores the new list and index, and starts playback from the
 * attachment's local voice file. progressTick then reposts itself on the main-thread Handler,
 * feeding reportProgress until a pause, completion or release removes it. pause and the completion
 * listener switch state to paused and tell layout listeners.
 */
package com.elnoren.mobile.attachment;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.mobile.audio.AudioProgressCallback;
import app.core.mobile.audio.LayoutCallback;

/**
 * Plays a list of voice attachments (from their local files) and keeps which one plays and its
 * state: 1 playing, 2 paused. Layout listeners hear each change of attachment or state; progress
 * listeners hear the position every PROGRESS_INTERVAL_MS while it plays, and at its end.
 */
public class VoiceHelper {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * With 500 ms, a 3-second clip gets ticks at 0, 500, ... 2500 ms, six reports, plus the final
     * report at completion.
     */
    public static final long PROGRESS_INTERVAL_MS = 500;

    private static final VoiceHelper INSTANCE = new VoiceHelper();
    private List<PlayVoiceAttachment> playList;
    private int index;
    private int state;
    private MediaPlayer player;
    /**
     * Set true right after start and cleared after the first reportProgress, so listeners can tell
     * the opening report of each playback apart.
     */
    private boolean firstReport;
    /**
     * CopyOnWriteArrayList lets a listener remove itself during the notify loops without a
     * ConcurrentModificationException.
     */
    private final List<LayoutCallback> layoutListeners = new CopyOnWriteArrayList<>();
    private final List<AudioProgressCallback> progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so ticks and the completion report run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Once state leaves playing or the player is gone, no repost happens and the tick
            // chain ends.
            if (player != null && state == STATE_PLAYING) {
                reportProgress(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public static VoiceHelper getInstance() {
        return INSTANCE;
    }

    public void play(List<PlayVoiceAttachment> list, int index, int startMs) {
        // Releasing first stops the old player's ticks and frees it before the new entry takes
        // over.
        release();
        this.playList = list;
        this.index = index;
        this.state = STATE_PLAYING;
        Attachment current = getCurrentAttachment();
        String path = current.getAtt_voice() == null ? null : current.getAtt_voice().getLocal_Path();
        // Playback starts only when the voice part has a non-empty local path to an existing file;
        // otherwise no player is created.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                // prepare() is synchronous and blocks the calling thread until the file is ready;
                // seekTo is only valid after it.
                player.prepare();
                player.seekTo(startMs);
                player.setOnCompletionListener(mp -> {
                    handler.removeCallbacks(progressTick);
                    // Reports the duration as the position so listeners see the end reached; a
                    // 12000 ms clip reports 12000 of 12000.
                    reportProgress(mp.getDuration(), mp.getDuration());
                    state = STATE_PAUSED;
                    notifyLayoutChanged();
                });
                player.start();
                firstReport = true;
                // Posting rather than calling directly makes the first report arrive on a later
                // turn of the main loop, with firstReport already true.
                handler.post(progressTick);
            } catch (IOException | RuntimeException e) {
                // Releasing drops the half-built player and any tick, so later pause and seekTo
                // calls find no player.
                release();
            }
        }
        // Runs whether or not playback started, so layouts refresh in every case.
        notifyLayoutChanged();
    }

    public List<PlayVoiceAttachment> getPlayList() {
        return playList;
    }

    public void addListener(LayoutCallback listener) {
        layoutListeners.add(listener);
    }

    public void removeListener(LayoutCallback listener) {
        layoutListeners.remove(listener);
    }

    /**
     * The listener stays until removeProgressListener or until the owner is destroyed.
     */
    public void addProgressListener(LifecycleOwner owner, final AudioProgressCallback listener) {
        progressListeners.add(listener);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Only ON_DESTROY removes the listener; every other lifecycle event leaves it
                // registered.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeProgressListener(listener);
                }
            }
        });
    }

    public void removeProgressListener(AudioProgressCallback listener) {
        progressListeners.remove(listener);
    }

    private void reportProgress(int position, int duration) {
        Attachment current = getCurrentAttachment();
        for (AudioProgressCallback listener : progressListeners) {
            listener.onProgress(index, current, firstReport, position, duration);
        }
        firstReport = false;
    }

    private void notifyLayoutChanged() {
        for (LayoutCallback listener : layoutListeners) {
            listener.onLayoutChanged();
        }
    }

    public Attachment getCurrentAttachment() {
        // Null when no list is loaded or index is past its end.
        return playList == null || index >= playList.size() ? null : playList.get(index).getAttachment();
    }

    public int getState() {
        return state;
    }

    public void pause(Attachment attachment) {
        Attachment current = getCurrentAttachment();
        // Acts only for the attachment now loaded, matched by cid; TextUtils.equals treats two
        // null cids as equal.
        if (current != null && attachment != null && TextUtils.equals(current.getCid(), attachment.getCid())) {
            state = STATE_PAUSED;
            handler.removeCallbacks(progressTick);
            // The player can be null when the file was missing, yet state still changes and
            // layouts are told.
            if (player != null) {
                player.pause();
            }
            notifyLayoutChanged();
        }
    }

    /**
     * Seeking sends no progress report; while paused no tick runs, so listeners hear the new
     * position only after playback resumes ticking.
     */
    public void seekTo(int positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    private void release() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
