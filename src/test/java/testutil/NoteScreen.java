package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.ui.ShowNoteActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.bridge.JsBridge;
import note.detail.NoteDetailFragment;

/**
 * The note screen as the tests open it: ShowNoteActivity started with an Intent on a fresh page
 * (PageScripts), its fragment, and the bridge its page calls the app through.
 */
public class NoteScreen {

    public static ActivityController<ShowNoteActivity> open(Intent intent) {
        PageScripts.reset();
        return Robolectric.buildActivity(ShowNoteActivity.class, intent).setup();
    }

    public static NoteDetailFragment fragment(ActivityController<ShowNoteActivity> controller) {
        return (NoteDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static JsBridge page(NoteDetailFragment fragment) {
        return (JsBridge) shadowOf(fragment.headerView.getPreloadWebView().getWebView()).getJavascriptInterface("javaJs");
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    public static void until(BooleanSupplier done) {
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
