/*
 * Robolectric tests for NoteDetailWebView. A Host parent supplies the action mode and records
 * touch-interception requests. The first test starts text selection and checks which menu group
 * the view hides and what item it adds. It also checks that copy runs a JavaScript call back
 * through the NoteJSBridge interface, that bridge and menu results reach the bound callbacks in
 * order, and that the bridge stops delivering once the activity is destroyed. The second test
 * checks how the horizontal scroll state decides whether the parent may take the gesture.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailWebViewTest {

    /**
     * Filled by both callbacks in call order and compared as a whole string, so order and count
     * both matter; JUnit makes a fresh test instance for each test, so it starts empty.
     */
    private final List<String> events = new ArrayList<>();

    /** The window's side of text selection: hands out the action mode and records interception. */
    static class Host extends FrameLayout {
        /**
         * Must be set before the web view starts its action mode: View.startActionMode asks the
         * parent for the mode, and this override hands back whatever is here, including null.
         */
        Mode mode;
        /**
         * Holds only the latest request, so a later call overwrites an earlier one; the scroll
         * test reads it after each touch event.
         */
        boolean disallowed;

        Host(Context context) {
            super(context);
        }

        @Override
        public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
            return mode;
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed = disallow;
        }
    }

    /**
     * Menu holder for the selection: the test reaches its items through getMenu, and finish only
     * raises a flag the test checks after copy.
     */
    static class Mode extends ActionMode {
        final RoboMenu menu;
        boolean finished;

        Mode(RoboMenu menu) {
            this.menu = menu;
        }

        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { finished = true; }
        @Override public Menu getMenu() { return menu; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }

    /**
     * Matches on the title's string form, so String.valueOf turns a null title into "null" rather
     * than throwing; the first match wins.
     */
    private RoboMenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // The cast relies on the menu being a RoboMenu, whose items the test clicks
                // directly.
                return (RoboMenuItem) menu.getItem(i);
            }
        }
        // Carrying the title means a failing test names the menu item it could not find.
        throw new AssertionError(title);
    }

    @Test
    public void copyGetsTheSelectionsHtmlAndExtraItemsReachTheCallback() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Host host = new Host(activity);
        NoteDetailWebView webView = new NoteDetailWebView(activity);
        host.addView(webView);
        List<Integer> hidden = new ArrayList<>();
        // Records every group passed to setGroupVisible, whatever the visible flag, and changes
        // nothing; so the menu keeps its items and the test sees each group the view touched.
        RoboMenu menu = new RoboMenu(activity) {
            @Override
            public void setGroupVisible(int group, boolean visible) {
                hidden.add(group);
            }
        };
        // The copy item uses the platform's copy string, so the view can find it by title; it sits
        // in group 1 and Share in group 2.
        String copy = activity.getString(android.R.string.copy);
        menu.add(1, 1, 0, copy);
        menu.add(2, 2, 1, "Share");
        host.mode = new Mode(menu);
        webView.bindSelectionCallback(activity, (html, text) -> events.add(html + "|" + text));
        // Only adding is allowed here, so the menu is expected to grow by exactly one item.
        webView.setOnOperationCallback(new NoteDetailWebView.OperationCallback() {
            public boolean canAddDaiban() { return true; }
            public boolean canReport() { return false; }
            public void onAddDaiban() { events.add("todo"); }
            public void onReport() { events.add("report"); }
        });

        // The callback argument is null; the Host returns the prepared mode regardless of it.
        webView.startActionMode(null, ActionMode.TYPE_FLOATING);
        // Exactly one group change is expected: group 2 (Share) is hidden and group 1 (copy) is
        // left alone.
        assertEquals("[2]", hidden.toString());
        assertEquals(3, menu.size());
        // Copy does not copy directly; it asks the page for the selection and closes the selection
        // mode.
        item(menu, copy).click();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("NoteJSBridge.onSelectedContent(value,valueText)"));
        assertTrue(host.mode.finished);
        // The object registered under NoteJSBridge is called as the page's script would call it,
        // with the HTML first and the plain text second.
        NoteDetailWebView.JsBridge page = (NoteDetailWebView.JsBridge) shadowOf(webView).getJavascriptInterface("NoteJSBridge");
        page.onSelectedContent("<b>x</b>", "x");
        item(menu, activity.getString(R.string.add_daiban)).click();
        assertEquals("[<b>x</b>|x, todo]", events.toString());

        controller.destroy();
        // After destroy the bridge call must add nothing, so the list stays at its two earlier
        // entries.
        page.onSelectedContent("<i>y</i>", "y");
        assertEquals(2, events.size());
    }

    @Test
    public void horizontalScrollIsKeptOrGivenToTheParentByState() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host(activity);
        NoteDetailWebView webView = new NoteDetailWebView(activity);
        host.addView(webView);
        // MotionEvent.obtain takes x then y: from the down point at (0,0), the first move is 100
        // straight down and the second adds 80 to the side.
        webView.setHorizontalScrollState(1);
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        assertFalse(host.disallowed);
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 80, 100, 0));
        assertTrue(host.disallowed);
        // In state 2 the flag is still set after a purely vertical move of 300.
        webView.setHorizontalScrollState(2);
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        assertTrue(host.disallowed);
        // Lifting the finger gives the gesture back to the parent and resets the state to 0.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        assertFalse(host.disallowed);
        assertEquals(0, webView.horizontalScrollState);
    }
}
