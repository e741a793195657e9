/*
 * Builds the note's "more" menu in code as a focusable PopupWindow that holds a vertical list of
 * text rows, one for each action in a fixed order from edit down to delete. A tap on a row first
 * dismisses the window and then runs its action, which calls whatever listener is stored at that
 * moment. Because the listener is read at tap time and not when the menu is built, setting it
 * after createPopup still works; with no listener set, a tap only closes the menu.
 */
package app.note.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The note's "more" menu: one row an action; a tap closes the menu and tells the listener.
 */
public class PopupMenuHelper {

    public interface OnMenuClickListener {
        void onDeleteClick();

        void onSelectClick();

        void onEditClick();

        void onShareClick();

        void onMoveClick();

        void onCopyClick();

        void onTopClick();

        void onCollectClick();

        void onReportClick();

        void onExportClick();

        void sort();
    }

    private OnMenuClickListener listener;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The last argument makes the window focusable, so it takes key input and a back press
        // closes it. The transparent background and outside touches, set next, let a tap outside
        // close it as well.
        PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        addItem(list, window, R.string.note_menu_edit, () -> listener.onEditClick());
        addItem(list, window, R.string.note_menu_share, () -> listener.onShareClick());
        addItem(list, window, R.string.note_menu_move, () -> listener.onMoveClick());
        addItem(list, window, R.string.note_menu_copy, () -> listener.onCopyClick());
        addItem(list, window, R.string.note_menu_top, () -> listener.onTopClick());
        addItem(list, window, R.string.note_menu_collect, () -> listener.onCollectClick());
        addItem(list, window, R.string.note_menu_sort, () -> listener.sort());
        addItem(list, window, R.string.note_menu_select, () -> listener.onSelectClick());
        addItem(list, window, R.string.note_menu_export, () -> listener.onExportClick());
        addItem(list, window, R.string.note_menu_report, () -> listener.onReportClick());
        addItem(list, window, R.string.note_menu_delete, () -> listener.onDeleteClick());
        return window;
    }

    private void addItem(LinearLayout list, final PopupWindow window, int label, final Runnable action) {
        TextView item = new TextView(list.getContext());
        // The padding is 12 dp converted to pixels by screen density, so at density 2 a row gets
        // 24 px above and below and 48 px on each side.
        int padding = (int) (12 * list.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextColor(0xff333333);
        item.setText(label);
        item.setOnClickListener(v -> {
            window.dismiss();
            if (listener != null) {
                action.run();
            }
        });
        list.addView(item);
    }
}
