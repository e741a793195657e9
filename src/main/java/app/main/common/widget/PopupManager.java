package app.main.common.widget;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the popups on screen, each until it is dismissed.
 */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void add(PopupWindow popup) {
        popups.removeIf(p -> !p.isShowing());
        popups.add(popup);
    }
}
