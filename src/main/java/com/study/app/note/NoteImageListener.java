package com.study.app.note;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;

/**
 * Hears the taps on the items of a note body in the reply list: its images, its texts and the
 * recommended notes. The boolean answers say whether the gesture was used.
 */
public interface NoteImageListener {
    boolean isClickable();

    void onImageClick(NoteImage item, int position);

    boolean onImageLongClick(NoteImage item, int position);

    boolean onImageDoubleTap(NoteImage item, int position);

    void onImagePreview(NoteImage item, int position);

    void onTextClick(NoteText item, int position);

    boolean onTextLongClick(NoteText item, int position);

    void onRecommendClick(RecommendNote item);
}
