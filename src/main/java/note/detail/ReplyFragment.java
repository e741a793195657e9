/*
 * Fills the reply input from the edited reply's text, a hint naming the parent reply's author, or
 * the saved draft of a reply to the note, and on send posts it through TopicApi as an edit or a
 * new reply. Pictures picked here or passed in by addPicture collect as local URIs and upload on a
 * background thread only when the user sends; they are then joined to the pictures already
 * attached and posted. One observer handles both routes: it clears the sending flag, drops the
 * note draft on success and hands the new reply to the callback. Back saves or clears the draft
 * and reports null.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TData;
import com.study.app.note.api.TopicApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attachment.ImageUploader;
import app.base.common.net.ApiResource;
import app.common.util.ToastUtils;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.topic.reply.ReplyUpdater;
import app.study.mobile.topic.draft.ReplyDraftCache;
import app.util.common.BitmapSaver;
import base.text.StringUtils2;

/**
 * The reply panel under the note: its arguments name the note and the reply answered
 * (parentReply, editReply, noteCid, noteTitle, inputType, ...). What is posted goes back through
 * the callback's onReplyReturned(Bundle); null means the panel closed without a reply.
 * A reply to the note that is closed unsent stays as the note's draft ("note_" + noteCid).
 * With inputType 1 the panel also takes pictures from the system picker; they, and a photo the note
 * screen took, upload on send and go with the reply (an edited reply keeps the pictures it had).
 */
public class ReplyFragment extends BaseFragment {

    /**
     * May be unset; each call site checks for null before reporting a reply or a closed panel.
     */
    private ReplyUpdater.Listener callback;
    private EditText input;
    private TopicReply parentReply;
    private TopicReply editReply;
    private String noteCid;
    /**
     * Set when a send starts and cleared when the observer gets a final result or the picture
     * upload fails; while it is set, further taps on send are ignored.
     */
    private boolean sending;
    /**
     * Request code that onActivityResult matches to the picker started in onCreateView.
     */
    private static final int REQUEST_PICK_IMAGES = 1;
    /**
     * Read from the "inputType" argument, where a missing key gives 0; only 1 turns on the picture
     * button, and if nothing was picked, any other value posts null pictures.
     */
    private int inputType;
    /**
     * Pictures already on the server, which for an edited reply are the ones it had; they are sent
     * again, ahead of new uploads.
     */
    private final List<TopicImage> images = new ArrayList<>();
    /**
     * Local picture URIs that are not uploaded yet, filled from the picker or addPicture and
     * uploaded only in send.
     */
    private final List<Uri> pickedImages = new ArrayList<>();
    /**
     * Null until onCreateView runs, which is why addPicture checks it.
     */
    private TextView imageCountView;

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
        // Arguments must be set, as newInstance does, or this line throws.
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        noteCid = args.getString("noteCid");
        input = view.findViewById(R.id.et_reply);
        // Order of precedence: an edit shows the old text, a reply to a reply shows a hint only,
        // and only a plain reply to the note restores a draft.
        if (editReply != null) {
            input.setText(editReply.getContent());
        } else if (parentReply != null) {
            input.setHint(getString(R.string.pcenter_letter_reply) + " " + parentReply.getCreater_name());
        } else {
            input.setHint(R.string.reply_note_hint);
            Map<String, String> draft = ReplyDraftCache.getInstance(getContext()).getDraft(draftKey());
            // "replyContent" is the key onBackPressed writes, so a draft with no text leaves the
            // input empty.
            if (draft != null && draft.get("replyContent") != null) {
                input.setText(draft.get("replyContent"));
            }
        }
        input.requestFocus();
        view.findViewById(R.id.btn_send).setOnClickListener(v -> send());
        inputType = args.getInt("inputType");
        imageCountView = view.findViewById(R.id.tv_image_count);
        if (inputType == 1) {
            // The edited reply's pictures count as already uploaded, so send never uploads them
            // again.
            if (editReply != null && editReply.getImg_data() != null) {
                images.addAll(editReply.getImg_data());
            }
            View pick = view.findViewById(R.id.btn_pick_image);
            pick.setVisibility(View.VISIBLE);
            // With EXTRA_ALLOW_MULTIPLE the picker may return several URIs as ClipData or a single
            // one as the intent's data, and onActivityResult reads both forms.
            pick.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_PICK_IMAGES));
        }
        // Called in every case so the count label starts hidden when there are no pictures.
        showImageCount();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and an empty result.
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                pickedImages.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            pickedImages.add(data.getData());
        }
        showImageCount();
    }

    /**
     * Adds a photo taken with the camera to the reply's pictures.
     */
    public void addPicture(Uri uri) {
        // May run before the view exists, for a photo the note screen took; the URI is kept, and
        // the count appears once onCreateView calls showImageCount.
        pickedImages.add(uri);
        if (imageCountView != null) {
            showImageCount();
        }
    }

    private void showImageCount() {
        // Example: an edited reply with 2 pictures plus 1 picked shows 3 and the label becomes
        // visible; with 0 it is GONE.
        int count = images.size() + pickedImages.size();
        imageCountView.setText(getString(R.string.reply_image_count, count));
        imageCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies each picked picture to a file and uploads it, on this thread; null when one fails.
     */
    private static List<TopicImage> upload(Context context, List<Uri> uris) {
        // Each URI is copied into a cache file and uploaded with ImageUploader.upload, and the
        // returned id becomes a TopicImage code. Any failed copy, exception or empty id returns
        // null for the whole list, so a reply is never posted with only some of its pictures.
        List<TopicImage> uploaded = new ArrayList<>();
        for (Uri uri : uris) {
            // The list size makes names unique within one call, e.g. the third picture at time t
            // becomes "reply_t_2.jpg".
            File file = new File(context.getCacheDir(), "reply_" + System.currentTimeMillis() + "_" + uploaded.size() + ".jpg");
            try {
                if (!BitmapSaver.copy(context.getContentResolver().openInputStream(uri), file)) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            String objectId = ImageUploader.upload(0, file);
            // The copy is deleted as soon as the upload returns, whatever the outcome.
            file.delete();
            if (objectId.isEmpty()) {
                return null;
            }
            TopicImage image = new TopicImage();
            image.setCode(objectId);
            uploaded.add(image);
        }
        return uploaded;
    }

    /**
     * Shared by onCreateView, send and onBackPressed, e.g. noteCid "abc" gives "note_abc".
     */
    private String draftKey() {
        return "note_" + noteCid;
    }

    /**
     * Only a reply to the note itself, not to a reply and not an edit, keeps a draft.
     */
    private boolean isNoteReply() {
        return editReply == null && parentReply == null;
    }

    private void send() {
        String content = input.getText().toString();
        // A reply needs text or at least one picture; whitespace-only text with no pictures is
        // refused with a toast.
        if (StringUtils2.isBlank(content) && images.isEmpty() && pickedImages.isEmpty()) {
            ToastUtils.show(getContext(), getString(R.string.reply_empty));
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        Observer<ApiResource<TData<TopicReply>>> observer = resource -> {
            // Loading updates are ignored, so sending stays set until the final result.
            if (resource == null || resource.isLoading()) {
                return;
            }
            sending = false;
            TData<TopicReply> data = resource.data;
            // Success needs all of the following: a successful resource, result 1, and a non-null
            // reply.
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
        // Only pictures picked or taken here need uploading first.
        if (pickedImages.isEmpty()) {
            post(content, inputType == 1 ? images : null, observer);
            return;
        }
        // The application context is taken because the thread may outlive the fragment.
        Context context = getContext().getApplicationContext();
        // This snapshot means pictures added during the upload are not part of this send.
        List<Uri> uris = new ArrayList<>(pickedImages);
        // The result comes back to the main thread, so sending, the toast and post run there.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<TopicImage> uploaded = upload(context, uris);
            main.post(() -> {
                if (uploaded == null) {
                    sending = false;
                    ToastUtils.show(context, context.getString(R.string.reply_failed));
                    return;
                }
                // Existing pictures come first, followed by the ones just uploaded.
                List<TopicImage> all = new ArrayList<>(images);
                all.addAll(uploaded);
                post(content, all, observer);
            });
        }).start();
    }

    private void post(String content, List<TopicImage> images, Observer<ApiResource<TData<TopicReply>>> observer) {
        // An edit is addressed by the reply's uuid; a new reply names the note and the parent
        // uuid, or null when it answers the note itself.
        if (editReply != null) {
            TopicApi.editReply(this, editReply.getUuid(), content, images, observer);
        } else {
            TopicApi.addReply(this, noteCid, parentReply == null ? null : parentReply.getUuid(), content, images, observer);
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
            // Closing with blank text clears any earlier draft, not just leaves it.
            if (StringUtils2.isBlank(content)) {
                ReplyDraftCache.getInstance(getContext()).removeDraft(draftKey());
            } else {
                Map<String, String> draft = new HashMap<>();
                draft.put("replyContent", content);
                ReplyDraftCache.getInstance(getContext()).saveDraft(draftKey(), draft);
            }
        }
        if (callback != null) {
            // Null tells the caller the panel closed without a reply.
            callback.onReplyReturned(null);
        }
        return false;
    }
}
