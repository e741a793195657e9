/*
 * Builds small dark action bars in a focusable PopupWindow over the note web view, which closes on
 * a touch outside it. Each showPopup overload creates a bar with newBar, wraps it with newWindow,
 * adds one labelled action with addAction and places it with show, centred at the top plus the
 * given offsets. The window is returned even when it could not be shown, so callers can keep it
 * and dismiss it later.
 */
package note;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;

import note.detail.AttachmentOpener;

/**
 * Small action popups over the note web view, shown at a height on screen: for an attachment
 * (open it), for an image (copy its text) and for a file (close).
 */
public class NotePopupHelper {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The attachment's popup: "open" opens it in its viewer.
     */
    public static PopupWindow showPopup(WebView webView, final Attachment attachment, int top, final Activity activity, int anchorOffset) {
        // Here anchorOffset is the shift from the horizontal centre and top is the offset from the
        // top of the window.
        LinearLayout bar = newBar(activity);
        final PopupWindow window = newWindow(bar);
        // Dismisses first, so the popup is gone before the attachment's viewer is opened.
        addAction(bar, R.string.note_popup_open, v -> {
            window.dismiss();
            AttachmentOpener.open(activity, attachment);
        });
        return show(window, webView, anchorOffset, top);
    }

    /**
     * The image's popup: "copy" puts the image's text on the clipboard.
     */
    public static PopupWindow showPopup(WebView webView, String wid, final String text, int position, final Activity activity,
                                        final OnDismissListener listener) {
        LinearLayout bar = newBar(activity);
        final PopupWindow window = newWindow(bar);
        addAction(bar, R.string.note_popup_copy, v -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // wid becomes the clip's label, and a null text is copied as an empty string.
                clipboard.setPrimaryClip(ClipData.newPlainText(wid, text == null ? "" : text));
            }
            window.dismiss();
        });
        if (listener != null) {
            // The listener runs on every dismissal, whether it comes from a copy or from a touch
            // outside.
            window.setOnDismissListener(listener::onDismiss);
        }
        return show(window, webView, 0, position);
    }

    /**
     * The file's popup, as high as the file's block in the page.
     */
    public static PopupWindow showPopup(WebView webView, String wid, int height, int position, Activity activity) {
        LinearLayout bar = newBar(activity);
        // This is only a minimum, so the bar still grows if its action is taller.
        bar.setMinimumHeight(height);
        final PopupWindow window = newWindow(bar);
        addAction(bar, R.string.note_popup_close, v -> window.dismiss());
        return show(window, webView, 0, position);
    }

    private static LinearLayout newBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        // Black at alpha 0xcc, about 80% opaque, behind the white action text.
        bar.setBackgroundColor(0xcc000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        return bar;
    }

    private static PopupWindow newWindow(View content) {
        // Being focusable lets the popup take the touch outside it and dismiss itself.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set, a touch outside reaches the window and closes it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        return window;
    }

    private static void addAction(LinearLayout bar, int label, View.OnClickListener click) {
        TextView action = new TextView(bar.getContext());
        // 12dp in pixels. At density 2.0 that is 24 px at the sides and 12 px at the top and
        // bottom.
        int padding = (int) (12 * bar.getResources().getDisplayMetrics().density);
        action.setPadding(padding, padding / 2, padding, padding / 2);
        action.setTextColor(Color.WHITE);
        action.setText(label);
        action.setOnClickListener(click);
        bar.addView(action);
    }

    private static PopupWindow show(PopupWindow window, View anchor, int x, int y) {
        // Without a window token the anchor is not attached to a window and cannot host the popup,
        // so the popup is returned unshown.
        if (anchor != null && anchor.getWindowToken() != null) {
            window.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
        }
        return window;
    }
}
