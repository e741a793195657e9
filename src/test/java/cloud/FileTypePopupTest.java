/*
 * Checks that FileTypePopup shows a full-height PopupWindow over an activity's decor view, reports
 * a type tap to its listener and then closes, and still works with no listener. The window is
 * reached through Robolectric's shadow of the application, which keeps the latest popup shown.
 */
package cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.evvelor.FileTypePopup;

@RunWith(RobolectricTestRunner.class)
public class FileTypePopupTest {

    @Test
    public void aTypeTapIsReportedAndClosesThePopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        final List<String> picked = new ArrayList<>();
        FileTypePopup popup = new FileTypePopup(activity, anchor);
        popup.setListener(new FileTypePopup.FileTypeListener() {
            public void onAllSelected() {
                picked.add("all");
            }

            public void onDocumentSelected() {
                picked.add("document");
            }

            public void onMusicSelected() {
                picked.add("music");
            }

            public void onVideoSelected() {
                picked.add("video");
            }

            public void onPictureSelected() {
                picked.add("picture");
            }
        });
        popup.show();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // MATCH_PARENT height makes the popup cover the whole height.
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, window.getHeight());
        // Tapping video must call onVideoSelected alone, so the list reads [video], and dismiss
        // the window.
        window.getContentView().findViewById(R.id.video).performClick();
        assertEquals("[video]", picked.toString());
        assertFalse(window.isShowing());

        // With no listener a type tap does nothing and the window stays open, while the close
        // button still dismisses it.
        popup.setListener(null);
        popup.show();
        // Looked up again because show may open a new PopupWindow.
        window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.music).performClick();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.close).performClick();
        assertFalse(window.isShowing());
    }
}
