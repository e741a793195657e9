package com.elnoren.mobile.attachment;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Plays a list of voice attachments (from their local files) and keeps which one plays and its
 * state: 1 playing, 2 paused.
 */
public class VoiceHelper {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static final VoiceHelper INSTANCE = new VoiceHelper();
    private List<PlayVoiceAttachment> playList;
    private int index;
    private int state;
    private MediaPlayer player;

    public static VoiceHelper getInstance() {
        return INSTANCE;
    }

    public void play(List<PlayVoiceAttachment> list, int index, int startMs) {
        release();
        this.playList = list;
        this.index = index;
        this.state = STATE_PLAYING;
        Attachment current = getCurrentAttachment();
        String path = current.getAtt_voice() == null ? null : current.getAtt_voice().getLocal_Path();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                player.seekTo(startMs);
                player.start();
            } catch (IOException | RuntimeException e) {
                release();
            }
        }
    }

    public Attachment getCurrentAttachment() {
        return playList == null || index >= playList.size() ? null : playList.get(index).getAttachment();
    }

    public int getState() {
        return state;
    }

    public void pause(Attachment attachment) {
        Attachment current = getCurrentAttachment();
        if (current != null && attachment != null && TextUtils.equals(current.getCid(), attachment.getCid())) {
            state = STATE_PAUSED;
            if (player != null) {
                player.pause();
            }
        }
    }

    public void seekTo(int positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
