package note.detail;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TData;
import com.study.app.note.api.TopicApi;

import java.util.HashMap;
import java.util.Map;

import app.base.common.net.ApiResource;
import app.common.util.ToastUtils;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.topic.reply.ReplyUpdater;
import app.study.mobile.topic.draft.ReplyDraftCache;
import base.text.StringUtils2;

/**
 * The reply panel under the note: its arguments name the note and the reply answered
 * (parentReply, editReply, noteCid, noteTitle, inputType, ...). What is posted goes back through
 * the callback's onReplyReturned(Bundle); null means the panel closed without a reply.
 * A reply to the note that is closed unsent stays as the note's draft ("note_" + noteCid).
 */
public class ReplyFragment extends BaseFragment {

    private ReplyUpdater.Listener callback;
    private EditText input;
    private TopicReply parentReply;
    private TopicReply editReply;
    private String noteCid;
    private boolean sending;

    public static ReplyFragment newInstance(Bundle args) {
        ReplyFragment fragment = new ReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(ReplyUpdater.Listener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply, container, false);
        Bundle args = getArguments();
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        noteCid = args.getString("noteCid");
        input = view.findViewById(R.id.et_reply);
        if (editReply != null) {
            input.setText(editReply.getContent());
        } else if (parentReply != null) {
            input.setHint(getString(R.string.pcenter_letter_reply) + " " + parentReply.getCreater_name());
        } else {
            input.setHint(R.string.reply_note_hint);
            Map<String, String> draft = ReplyDraftCache.getInstance(getContext()).getDraft(draftKey());
            if (draft != null && draft.get("replyContent") != null) {
                input.setText(draft.get("replyContent"));
            }
        }
        input.requestFocus();
        view.findViewById(R.id.btn_send).setOnClickListener(v -> send());
        return view;
    }

    private String draftKey() {
        return "note_" + noteCid;
    }

    private boolean isNoteReply() {
        return editReply == null && parentReply == null;
    }

    private void send() {
        String content = input.getText().toString();
        if (StringUtils2.isBlank(content)) {
            ToastUtils.show(getContext(), getString(R.string.reply_empty));
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        Observer<ApiResource<TData<TopicReply>>> observer = resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            sending = false;
            TData<TopicReply> data = resource.data;
            if (resource.isSuccess() && data != null && data.getResult() == 1 && data.getData() != null) {
                if (isNoteReply()) {
                    ReplyDraftCache.getInstance(getContext()).removeDraft(draftKey());
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("reply", data.getData());
                if (callback != null) {
                    callback.onReplyReturned(bundle);
                }
            } else if (getContext() != null) {
                ToastUtils.show(getContext(), data != null && data.getErrorMsg() != null ? data.getErrorMsg()
                        : getString(R.string.reply_failed));
            }
        };
        if (editReply != null) {
            TopicApi.editReply(this, editReply.getUuid(), content, observer);
        } else {
            TopicApi.addReply(this, noteCid, parentReply == null ? null : parentReply.getUuid(), content, observer);
        }
    }

    /**
     * Back closes the panel with no reply and goes no further; unsent text of a reply to the note
     * is kept as its draft.
     */
    @Override
    public boolean onBackPressed() {
        if (input != null && isNoteReply()) {
            String content = input.getText().toString();
            if (StringUtils2.isBlank(content)) {
                ReplyDraftCache.getInstance(getContext()).removeDraft(draftKey());
            } else {
                Map<String, String> draft = new HashMap<>();
                draft.put("replyContent", content);
                ReplyDraftCache.getInstance(getContext()).saveDraft(draftKey(), draft);
            }
        }
        if (callback != null) {
            callback.onReplyReturned(null);
        }
        return false;
    }
}
