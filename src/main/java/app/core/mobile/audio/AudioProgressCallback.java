package app.core.mobile.audio;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Hears the progress of the voice attachment that plays: its index in the play list, whether this
 * is the first report of it, and its position and length in milliseconds.
 */
public interface AudioProgressCallback {
    void onProgress(int index, Attachment attachment, boolean isFirstTime, int position, int duration);
}
