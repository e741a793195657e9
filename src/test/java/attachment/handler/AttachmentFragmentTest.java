/*
 * Calls an AttachmentFragment's result handlers and rename dialog directly, with its bridge bound
 * to a bare WebView so scripts can be read from the shadow and answered by key. Handlers post
 * their work, so the main looper is idled before each check.
 */
package attachment.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The attachment list's callbacks acting on AttachmentFragment. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentFragmentTest {

    @Test
    public void callbacksRefreshRowsApplyListsAndRename() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentFragment fragment = new AttachmentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "attachments").commitNow();
        WebView webView = new WebView(activity);
        // The bridge is set directly so every evaluated script lands on this WebView's shadow.
        fragment.bridge = new EditorJsBridge(webView, null);

        // An answer of "{}" marks row 2 as succeeded and an empty answer marks row 3 as failed.
        // get(3, true) returning false proves an entry was stored rather than missing.
        new ResultHandler(fragment, 2).onResult("{}");
        new ResultHandler(fragment, 3).onResult("");
        // After a "false" answer for the one-attachment list, the fragment's attachments are
        // empty.
        new BooleanResultHandler(fragment, Collections.singletonList(new Attachment()), false).onResult("false");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.itemResults.get(2));
        assertFalse(fragment.itemResults.get(3, true));
        assertEquals(0, fragment.attachments.size());

        Attachment voice = Attachment.getAttachmentFromJson("{\"attachmentType\":26,\"cid\":\"v1\"}");
        // Confirming the rename closes the dialog and asks the page for every attachment through a
        // keyed onResult call ending in zss_editor.getAllAnnex().
        fragment.showInputDialog("old", voice);
        fragment.inputDialog.input.setText("new name");
        fragment.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(fragment.inputDialog.isShowing());
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.endsWith("zss_editor.getAllAnnex())"));
        Matcher key = Pattern.compile("onResult\\('([^']+)'").matcher(script);
        assertTrue(key.find());
        // The page answers with comma-joined objects without enclosing brackets, and both end up
        // in the list.
        fragment.bridge.onResult(key.group(1), "{\"attachmentType\":26,\"cid\":\"v1\"},{\"attachmentType\":29,\"cid\":\"c2\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, fragment.attachments.size());
    }
}
