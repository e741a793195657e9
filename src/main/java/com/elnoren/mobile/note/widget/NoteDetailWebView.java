/*
 * A WebView for showing a note that takes over text selection and touch handling. The constructor
 * registers a JavaScript bridge under the name NoteJSBridge. When the system starts a selection
 * action mode, the copy item is rewired to run a script that reports the selection as HTML and
 * text through that bridge to the bound SelectionCallback. Extra items are then appended as the
 * OperationCallback allows. An externally set horizontal scroll state, together with the recorded
 * down position, decides on each move whether the parent may intercept touches; both persist
 * between events and are reset when the gesture ends.
 */
package com.elnoren.mobile.note.widget;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.R;

import app.core.base.util.ScreenUtils;
import app.study.base.log.LogUtil;
import app.core.mobile.note.detail.DragTouchHelper;
import attachment.handler.EditorJsBridge;

public class NoteDetailWebView extends WebView implements EditorJsBridge.HorizontalScrollable {
    public SelectionCallback selectionCallback;

    public DragTouchHelper dragTouchHelper;

    /**
     * Zero means no horizontal claim. Any positive value makes moves subject to the direction test
     * in onTouchEvent, and 2 keeps every move. It is cleared to zero on up or cancel.
     */
    public int horizontalScrollState;

    /**
     * Set on ACTION_DOWN and used as the origin for the move deltas in onTouchEvent.
     */
    public float downY = 0;//记录按下位置
    public float downX = 0;//记录按下位置

    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors reach this line, so the bridge is present before any page script can
        // call it.
        registerJsBridge();
    }

    public NoteDetailWebView(Context context) {
        this(context, null);
    }

    public OperationCallback operationCallback;


    public float getDownY() {
        return downY;
    }

    public float getDownX() {
        return downX;
    }

    private void registerJsBridge() {
        // The listener reads selectionCallback at call time, so a later bind or clear takes effect
        // without registering again.
        JsBridge jsBridge = new JsBridge(new JsBridge.SelectionListener() {
            @Override
            public void onContentSelected(String html, String content) {
                if (selectionCallback != null) {
                    selectionCallback.onContentSelected(html, content);
                }
            }
        });
        // This name must match the object that the script in getSelectedContent calls.
        addJavascriptInterface(jsBridge, "NoteJSBridge");
    }

    /**
     * Any exception while reading the brand yields false.
     */
    private boolean isMiui() {
        boolean isMIUI = false;
        try {
            if (TextUtils.equals("xiaomi", Build.BRAND.toLowerCase())) {
                isMIUI = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMIUI;
    }

    private void getSelectedContent() {
        // The first range is cloned into a detached div to get its HTML, and selection.toString()
        // gives the plain text. With no selection or no ranges, value stays undefined and is still
        // sent to the bridge.
        String js = "javascript:(" +
                "function getSelectedContent(){" +
                "var value;" +
                "var valueText;" +
                "var selection = window.getSelection();" +
                "if (selection) {" +
                "valueText = selection.toString();" +
                "if (selection.rangeCount > 0) {" +
                "var range = selection.getRangeAt(0);" +
                "var container = document.createElement('div');" +
                "container.appendChild(range.cloneContents());" +
                "value = container.innerHTML;" +
                "}" +
                "}" +
                "NoteJSBridge.onSelectedContent(value,valueText);" +
                "})()";
        // The result callback is null because the data comes back through the bridge call, not the
        // script's return value.
        evaluateJavascript(js, null);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // super may return null. In that case the menu is left alone, but dragTouchHelper is still
        // notified.
        ActionMode actionMode = super.startActionMode(callback, type);
        if (actionMode != null && actionMode.getMenu() != null) {
            // The copy group is resolved and other groups hidden first. The added items are
            // inserted afterwards, so that hiding pass never touches them.
            compatMiuiMenu(actionMode);
            addMenuItems(actionMode);
        }
        if (dragTouchHelper != null) {
            dragTouchHelper.onActionModeStart();
        }
        return actionMode;
    }

    private void compatMiuiMenu(ActionMode actionMode) {
        try {
            LogUtil.log("NoteDetailWebView", "compatMIUI...");
            final Menu menu = actionMode.getMenu();
            // -1 means no copy item was found, and then no group is hidden.
            int groupId = -1;
            MenuItem copyItem;
            for (int i = 0; i < menu.size(); i++) {
                copyItem = menu.getItem(i);
                // The item is matched by the localized system copy title, and only the first match
                // is used.
                if (copyItem != null && copyItem.getTitle() != null && copyItem.getTitle().toString().equals(getContext().getString(android.R.string.copy))) {
                    groupId = copyItem.getGroupId();
                    copyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // With a callback bound, the click is consumed and the mode is
                            // finished in finally even if the script throws. Without one, false
                            // lets the default copy handling run.
                            if (selectionCallback != null) {
                                try {
                                    getSelectedContent();
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                } finally {
                                    actionMode.finish();
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    break;
                }
            }
            // Every group other than the copy item's group is hidden, while items sharing that
            // group stay visible.
            if (groupId != -1) {
                for (int j = 0; j < menu.size(); j++) {
                    MenuItem menuItem = menu.getItem(j);
                    if (menuItem != null) {
                        int itemGroupId = menuItem.getGroupId();
                        if (itemGroupId != groupId) {
                            menu.setGroupVisible(menuItem.getGroupId(), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSelectionCallback() {
        selectionCallback = null;
    }

    public void bindSelectionCallback(LifecycleOwner lifecycleOwner, SelectionCallback selectionCallback) {
        // A null or destroyed owner returns early and leaves the current callback unchanged.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // On destroy the callback is dropped and the observer removes itself, so it fires
                // once.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    NoteDetailWebView.this.selectionCallback = null;
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        this.selectionCallback = selectionCallback;

    }

    public void setOnOperationCallback(OperationCallback callback) {
        this.operationCallback = callback;
    }

    private void addMenuItems(final ActionMode mode) {
        if (mode == null || mode.getMenu() == null) {
            return;
        }

        Menu menu = mode.getMenu();
        // This finds the highest existing order so that the new items sort after it. For example,
        // orders 0 and 3 give maxOrder 3, so the first added item gets order 4 and the second gets
        // 5.
        int maxOrder = 1;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                int order = menuItem.getOrder();
                maxOrder = Math.max(maxOrder, order);
            }
        }
        if (operationCallback == null) {
            return;
        }
        // Each can* check is consulted every time an action mode starts. Each item runs its action
        // and then finishes the mode.
        if (operationCallback.canAddDaiban()) {
            menu.add(0, 0, ++maxOrder, R.string.add_daiban)
                    .setOnMenuItemClickListener(item -> {
                        operationCallback.onAddDaiban();
                        mode.finish();
                        return true;
                    });
        }

        if (operationCallback.canReport()) {
            menu.add(0, 0, ++maxOrder, R.string.topic_Report)
                    .setOnMenuItemClickListener(item -> {
                        operationCallback.onReport();
                        mode.finish();
                        return true;
                    });
        }
    }

    @Override
    public void setHorizontalScrollState(int horizontalScrollState) {
        this.horizontalScrollState = horizontalScrollState;
        // A positive state asks the parent to stop intercepting right away, before the next move
        // arrives.
        if (this.horizontalScrollState > 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (horizontalScrollState > 0) {
                // The move is kept when the state is 2, when the horizontal distance times 1.5
                // exceeds the vertical distance, or when the vertical distance is under 5dp. For
                // example, dx=20 and dy=25 gives 30>25, so the move is kept. dx=10 and dy=40 gives
                // 15<40, so it is released unless 40px is under 5dp.
                if (horizontalScrollState == 2 || (Math.abs(event.getX() - downX) * 1.5 > Math.abs(event.getY() - downY)
                        || Math.abs(event.getY() - downY) < ScreenUtils.dp2px(getContext(), 5.0f))) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // super still handles the move so the WebView scrolls, and true is returned
                    // whatever super reports.
                    super.onTouchEvent(event);
                    return true;
                } else {
                    // The parent may intercept again, for example to scroll vertically, and the
                    // event still reaches super below.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ending the gesture clears the claim, so the next gesture starts at state zero until
            // it is set again.
            getParent().requestDisallowInterceptTouchEvent(false);
            horizontalScrollState = 0;
        }
        return super.onTouchEvent(event);
    }

    public void setDragTouchHelper(DragTouchHelper dragTouchHelper) {
        this.dragTouchHelper = dragTouchHelper;
    }

    /**
     * Returns false when no helper is set.
     */
    public boolean canDragTouch() {
        return dragTouchHelper != null && dragTouchHelper.canDrag();
    }

    public interface SelectionCallback {
        void onContentSelected(String html, String text);
    }

    /**
     * javascript 与 原生交互 桥
     */
    public static class JsBridge {

        public SelectionListener listener;

        public JsBridge(SelectionListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onSelectedContent(String html, String text) {
            if (listener != null) {
                listener.onContentSelected(html, text);
            }
        }

        public interface SelectionListener {
            void onContentSelected(String html, String text);
        }
    }

    public interface OperationCallback {
        boolean canAddDaiban();

        boolean canReport();

        void onAddDaiban();

        void onReport();
    }
}
