/*
 * Checks how VerifyCodeLauncher reacts to a passport error reply. A need_verify reply with an
 * image opens VerifyCodeActivity with the reply's fields as extras. Another error with a
 * description only shows a toast, and anything else is ignored. Launches are posted to the main
 * looper, so each test idles it before inspecting started activities and toasts.
 */
package app.misavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.misavio.aphone.ui.VerifyCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLauncherTest {

    /**
     * A captcha reply whose description, unlock path, code field name and image URL should
     * reappear as the extras description, path, name and imgUrl.
     */
    private static final String CAPTCHA = "{\"error\":\"need_verify\",\"error_description\":\"请输入验证码\","
            + "\"unlock_form_path\":\"/unlock\",\"unlock_form_ucodename\":\"ucode\",\"verify_png_path\":\"https://passport.example/v.png\"}";

    /**
     * A real, set-up activity so that started intents and results can be read from its shadow.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aCaptchaErrorOpensTheVerifyScreen() {
        VerifyCodeLauncher.launchVerify(host, CAPTCHA);
        // The launch happens only after the main looper runs.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("请输入验证码", intent.getStringExtra("description"));
        assertEquals("/unlock", intent.getStringExtra("path"));
        assertEquals("https://passport.example/v.png", intent.getStringExtra("imgUrl"));
        assertEquals("ucode", intent.getStringExtra("name"));

        // With an activity and true, the screen is started for a result using VERIFY_REQUEST_CODE.
        VerifyCodeLauncher.launchVerifyAsync(host, CAPTCHA, true);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VerifyCodeLauncher.VERIFY_REQUEST_CODE, forResult.requestCode);

        // From the application context the intent needs FLAG_ACTIVITY_NEW_TASK, because Android
        // requires that flag when starting an activity from outside an activity.
        VerifyCodeLauncher.launchVerifyAsync(RuntimeEnvironment.getApplication(), CAPTCHA, true);
        ShadowLooper.idleMainLooper();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutAnImageOnlyTheMessageShowsAndOtherRepliesDoNothing() {
        // An error other than need_verify, with no image, only shows its description as a toast.
        VerifyCodeLauncher.launchVerify(host, "{\"error\":\"locked\",\"error_description\":\"账号已锁定\"}");
        // An empty error field starts nothing even though an image path is present, and non-JSON
        // input is ignored.
        VerifyCodeLauncher.launchVerify(host, "{\"error\":\"\",\"verify_png_path\":\"https://passport.example/v.png\"}");
        VerifyCodeLauncher.launchVerify(host, "not json");
        ShadowLooper.idleMainLooper();
        assertEquals("账号已锁定", ShadowToast.getTextOfLatestToast());
        // Exactly one toast in total shows that the second and third replies produced nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
