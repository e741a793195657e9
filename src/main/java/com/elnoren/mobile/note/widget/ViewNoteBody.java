/*
 * Builds its children in code in a fixed order: title, author, info line, then four action texts.
 * Taps go to bodyCallback only once one is set. setNoteInfo decides which actions are visible from
 * the note, the current account and the note's operation rights, then fills in the texts.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;

import base.text.StringUtils2;

/**
 * The head of an old-style note body: its title, its author (tap: the author's page), its time
 * and read count, and its controls: hand in to the summary (a note opened from one), edit and
 * delete (where the reader may), and the reward list (a note others see).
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

    /**
     * Created once in the constructor; setNoteInfo only changes their text or visibility.
     */
    private final TextView titleView;
    private final TextView authorView;
    private final TextView infoView;
    private final TextView summaryView;
    private final TextView editView;
    private final TextView deleteView;
    private final TextView rewardListView;
    /**
     * May be null; each click checks it, so taps before setBodyCallback do nothing.
     */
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
        // Opaque ARGB colour; the action texts use the same one.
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
        // Until setNoteInfo runs, all four actions are visible, since views start as VISIBLE.
        summaryView = addAction(R.string.note_body_hand_in, () -> bodyCallback.onRefreshSummary());
        editView = addAction(R.string.note_menu_edit, () -> bodyCallback.onOpenEditor());
        deleteView = addAction(R.string.note_menu_delete, () -> bodyCallback.onDeleteNote());
        // The reward list is always asked for with share type 0.
        rewardListView = addAction(R.string.note_body_reward_list, () -> bodyCallback.onOpenRewardList(0));
    }

    /**
     * The action runs the lambda, which reads bodyCallback at tap time, so a callback replaced
     * later still gets the tap.
     */
    private TextView addAction(int text, Runnable action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xff0099ff);
        view.setOnClickListener(v -> {
            if (bodyCallback != null) {
                action.run();
            }
        });
        addView(view);
        return view;
    }

    public void setBodyCallback(BodyCallback bodyCallback) {
        this.bodyCallback = bodyCallback;
    }

    /**
     * summary: the note was opened from a summary it may be handed in to.
     */
    public void setNoteInfo(NoteInfo noteInfo, boolean summary) {
        // Requires a current account, since getAccount() is dereferenced directly.
        boolean own = noteInfo != null && StringUtils2.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
        // Null when there is no note or no user rights.
        OperationAuth auth = noteInfo == null || noteInfo.getUserAuth() == null ? null : noteInfo.getUserAuth().getOperationAuth();
        summaryView.setVisibility(noteInfo != null && summary ? VISIBLE : GONE);
        editView.setVisibility(own ? VISIBLE : GONE);
        // Example: a note by someone else with delete right 1 shows delete but hides edit; for a
        // null note both own and auth fail, so it is hidden.
        deleteView.setVisibility(own || auth != null && auth.getDelete() == 1 ? VISIBLE : GONE);
        rewardListView.setVisibility(noteInfo != null && noteInfo.getOpenedState() > 0 ? VISIBLE : GONE);
        // With no note, every action is already hidden above and the texts are cleared.
        if (noteInfo == null) {
            titleView.setText("");
            authorView.setText("");
            infoView.setText("");
            return;
        }
        titleView.setText(noteInfo.getTitle());
        authorView.setText(noteInfo.getCreaterName());
        // A null update time becomes empty rather than the text "null"; the read count is passed
        // as a string.
        infoView.setText(getContext().getString(R.string.note_body_info,
                noteInfo.getUpdateTimeStr() == null ? "" : noteInfo.getUpdateTimeStr(),
                String.valueOf(noteInfo.getReadCount())));
    }
}
