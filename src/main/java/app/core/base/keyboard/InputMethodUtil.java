package app.core.base.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: when the visible part of the window shrinks
 * by more than a quarter of its height the keyboard counts as shown, and the listeners hear of
 * each change with the keyboard's height.
 */
public class InputMethodUtil {

    public interface KeyboardListener {
        /**
         * @return true when the change is handled
         */
        boolean onKeyboardChanged(Activity activity, boolean shown, int height);
    }

    public static void addKeyboardListener(final Activity activity, final KeyboardListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                if (activity.isFinishing()) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                int keyboardHeight = height - visible.bottom;
                boolean nowShown = height > 0 && keyboardHeight > height / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    listener.onKeyboardChanged(activity, nowShown, nowShown ? keyboardHeight : 0);
                }
            }
        });
    }
}
