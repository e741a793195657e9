package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteInfo;

/**
 * The head of an old-style note body: its title, its author (tap: the author's page) and its time
 * and read count.
 */
public class ViewNoteBody extends LinearLayout {

    /**
     * What the body asks of the page that shows it.
     */
    public interface BodyCallback {
        void onTextResult(int type);

        void onOpenEditor();

        void onRefreshActions();

        void onReloadRequested();

        void onPrepareUser();

        void onTeacherClick();

        void onDeleteNote();

        void onRefreshSummary();

        void onOpenRewardList(int shareType);

        void onNoteSelected(NoteInfo note);
    }

    private final TextView titleView;
    private final TextView authorView;
    private final TextView infoView;
    private BodyCallback bodyCallback;

    public ViewNoteBody(Context context) {
        this(context, null);
    }

    public ViewNoteBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);
        authorView = new TextView(context);
        authorView.setTextColor(0xff0099ff);
        authorView.setOnClickListener(v -> {
            if (bodyCallback != null) {
                bodyCallback.onTeacherClick();
            }
        });
        addView(authorView);
        infoView = new TextView(context);
        infoView.setTextColor(0xff999999);
        addView(infoView);
    }

    public void setBodyCallback(BodyCallback bodyCallback) {
        this.bodyCallback = bodyCallback;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        if (noteInfo == null) {
            titleView.setText("");
            authorView.setText("");
            infoView.setText("");
            return;
        }
        titleView.setText(noteInfo.getTitle());
        authorView.setText(noteInfo.getCreaterName());
        infoView.setText(getContext().getString(R.string.note_body_info,
                noteInfo.getUpdateTimeStr() == null ? "" : noteInfo.getUpdateTimeStr(),
                String.valueOf(noteInfo.getReadCount())));
    }
}
