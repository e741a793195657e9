package attachment.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.widget.EditText;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import base.core.editor.StringCallback;

/**
 * The attachments of the note in the editor page (bridge): it lists them, keeps which rows
 * succeeded, and renames one through an input dialog.
 */
public class AttachmentFragment extends Fragment {

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditorJsBridge bridge;
    /**
     * Sends an attachment's new text to the page.
     */
    public Uploader uploader = (text, cid) -> bridge.changeVoiceTitle(cid, text);
    public InputDialog inputDialog;
    public List<Attachment> attachments = new ArrayList<>();
    public SparseBooleanArray itemResults = new SparseBooleanArray();

    public interface Uploader {
        void uploadAnnex(String text, String cid);
    }

    public void reloadAttachments() {
        bridge.getAllAnnex(new StringCallback() {
            @Override
            public void onResult(String json) {
                List<Attachment> list = json == null || json.isEmpty() ? new ArrayList<>()
                        : Attachment.getAttachmentsFromJson("[" + json + "]");
                applyBooleanResult(AttachmentFragment.this, true, list, true);
            }
        });
    }

    /**
     * Asks for the attachment's new text; OK uploads it when it changed.
     */
    public void showInputDialog(String text, Attachment attachment) {
        inputDialog = new InputDialog(getActivity(), text);
        inputDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new ConfirmClickListener(this, text, attachment));
        inputDialog.show();
    }

    public static void refreshAttachmentItem(AttachmentFragment fragment, int position, boolean succeeded) {
        fragment.itemResults.put(position, succeeded);
    }

    /**
     * A true result puts the list in: in place of the rows when replace is set, after them
     * otherwise.
     */
    public static void applyBooleanResult(AttachmentFragment fragment, boolean result, List list, boolean replace) {
        if (!result) {
            return;
        }
        if (replace) {
            fragment.attachments.clear();
            fragment.itemResults.clear();
        }
        fragment.attachments.addAll(list);
    }

    public static InputDialog getInputDialog(AttachmentFragment fragment) {
        return fragment.inputDialog;
    }

    public static class InputDialog extends AlertDialog {
        public final EditText input;

        public InputDialog(Context context, String text) {
            super(context);
            input = new EditText(context);
            input.setText(text);
            setView(input);
        }

        public String getInputText() {
            return input.getText().toString();
        }
    }
}
