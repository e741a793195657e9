/*
 * Drives AppSettingActivity under Robolectric with a signed-in user and the server from
 * AppHost.start. Each test builds the screen through open, optionally with an "args" bundle, then
 * either clicks a row and checks the Intent the shadow activity recorded, or sets server fields
 * such as the certification state or the latest version and idles until the screen shows them.
 * Other tests post EventBus events, toggle the eye-protection switch with and without the overlay
 * permission, and check which account changes, results and toolbar taps finish the screen.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.branch.ui.YoungsterActivity;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import core.app.mobile.profile.ModifyInfoFragment;
import core.app.mobile.settings.eyes.EyesProtectManager;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs the full create, start and resume sequence. The bundle goes in under "args" only
     * when one is given, so open(null) starts the screen with no extras at all.
     */
    private AppSettingActivity open(Bundle args) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (args != null) {
            intent.putExtra("args", args);
        }
        ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields only what this
     * click started, or null if the click started nothing.
     */
    private Intent click(Activity activity, View row) {
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The invite code given here is expected to reach both the version screen and the invite
        // screen.
        Bundle args = new Bundle();
        args.putString("myInviteCode", "INV42");
        AppSettingActivity activity = open(args);

        // The password row opens the generic fragment container with ModifyInfoFragment as its
        // fragment and modify = 1 in its "extras" bundle.
        Intent pwd = click(activity, activity.setPwdView);
        assertEquals(FragmentContainerActivity.class.getName(), pwd.getComponent().getClassName());
        assertEquals(ModifyInfoFragment.class, pwd.getSerializableExtra("fragment"));
        assertEquals(1, pwd.getBundleExtra("extras").getInt("modify"));

        assertEquals(ClearCacheActivity.class.getName(), click(activity, activity.cleanCacheView).getComponent().getClassName());
        Intent version = click(activity, activity.versionView);
        assertEquals(VersionUpgradActivity.class.getName(), version.getComponent().getClassName());
        assertEquals("INV42", version.getBundleExtra("args").getString("myInviteCode"));
        assertEquals(PersonProfileActivity.class.getName(), click(activity, activity.accountManageView).getComponent().getClassName());
        Intent invite = click(activity, activity.shareAppView);
        assertEquals(InviteFriend2AppActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("INV42", invite.getBundleExtra("args").getString("myInviteCode"));
        assertEquals(MessageSettingActivity.class.getName(), click(activity, activity.newMsgTipView).getComponent().getClassName());
        Intent help = click(activity, activity.helpCenterView);
        assertEquals(WebAppViewerActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(AppSettingActivity.HELP_CENTER_URL, ((WebViewerParams) help.getSerializableExtra("webViewerParams")).getUrl());
        // Real-name auth is started for a result, so it is read with
        // getNextStartedActivityForResult, and both its request code REQUEST_REAL_NAME and a URL
        // ending in realname/show are checked.
        activity.nameAuthView.performClick();
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingActivity.REQUEST_REAL_NAME, auth.requestCode);
        assertTrue(((WebViewerParams) auth.intent.getSerializableExtra("webViewerParams")).getUrl().endsWith("realname/show"));
        assertEquals(YoungsterActivity.class.getName(), click(activity, activity.youngsterView).getComponent().getClassName());
        assertEquals(SetLanguageActivity.class.getName(), click(activity, activity.setLanguageView).getComponent().getClassName());
    }

    @Test
    public void inviteCodeIsNullWithoutArgs() {
        // Without args the invite intent still carries an "args" bundle with a null code, while
        // the version intent's bundle lacks the key altogether.
        AppSettingActivity activity = open(null);
        Intent invite = click(activity, activity.shareAppView);
        assertNull(invite.getBundleExtra("args").getString("myInviteCode"));
        assertFalse(click(activity, activity.versionView).getBundleExtra("args").containsKey("myInviteCode"));
    }

    @Test
    public void realNameInProgressShowsTipInsteadOfPage() {
        // The certification state is loaded after the screen opens, so the test idles until
        // authStatus reaches 2. In that state a tap on the row starts nothing and shows the
        // in-progress tip as a toast instead.
        server.accounts.user("10001").isCertify = 2;
        AppSettingActivity activity = open(null);
        AppHost.idleUntil(() -> activity.authStatus == 2);
        assertEquals(activity.getString(R.string.auth_status_doing), activity.nameAuthStatusView.getText().toString());
        assertNull(click(activity, activity.nameAuthView));
        assertEquals(activity.getString(R.string.auth_status_doing_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionAndRedTagFollowTheServer() {
        // The installed version 1.0.0 shows at once, while the red tag appears only after the
        // server reports the newer 1.2.0.
        server.settings.latestVersion = "1.2.0";
        AppSettingActivity activity = open(null);
        assertEquals("1.0.0", activity.versionArrowView.getText().toString());
        AppHost.idleUntil(() -> activity.redTagView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void realNameLabelFromLoaderAndEvents() {
        server.accounts.user("10001").isCertify = 1;
        AppSettingActivity activity = open(null);
        AppHost.idleUntil(() -> activity.authStatus == 1);
        assertEquals(activity.getString(R.string.auth_status_done), activity.nameAuthStatusView.getText().toString());

        // Posted events change the label at once, with no idling, so default EventBus delivery
        // here runs on the posting thread: 3 shows the fail text and 0 the undo text, which also
        // brings a left drawable.
        EventBus.getDefault().post(new RefreshDataEvent(3));
        assertEquals(activity.getString(R.string.auth_status_fail), activity.nameAuthStatusView.getText().toString());
        EventBus.getDefault().post(new RefreshDataEvent(0));
        assertEquals(activity.getString(R.string.auth_status_undo), activity.nameAuthStatusView.getText().toString());
        assertTrue(activity.nameAuthStatusView.getCompoundDrawables()[0] != null);
    }

    @Test
    public void eyesProtectNeedsThePermission() {
        // With the overlay permission denied, switching on is undone, the manager stays off and
        // the overlay permission settings screen is opened instead.
        ShadowSettings.setCanDrawOverlays(false);
        AppSettingActivity activity = open(null);
        activity.eyesProtectSwitch.setChecked(true);
        assertFalse(activity.eyesProtectSwitch.isChecked());
        assertFalse(EyesProtectManager.getInstance().isEnabled(activity));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, switching on sets a foreground on the decor view, and
        // switching off clears it again.
        ShadowSettings.setCanDrawOverlays(true);
        activity.eyesProtectSwitch.setChecked(true);
        assertTrue(EyesProtectManager.getInstance().isEnabled(activity));
        assertTrue(activity.getWindow().getDecorView().getForeground() != null);
        activity.eyesProtectSwitch.setChecked(false);
        assertFalse(EyesProtectManager.getInstance().isEnabled(activity));
        assertNull(activity.getWindow().getDecorView().getForeground());

        // Enabling through the manager and opening a fresh screen shows the switch checked, so the
        // switch takes its state from the manager when the screen is built.
        EyesProtectManager.getInstance().setEnabled(activity, true);
        assertTrue(open(null).eyesProtectSwitch.isChecked());
    }

    @Test
    public void closesOnAccountSwitchExitResultAndBack() {
        AppSettingActivity activity = open(null);
        // Setting the same account again leaves the screen open; only an account with a different
        // puid closes it.
        Account same = AccountManager.getInstance().getAccount();
        AccountManager.getInstance().setAccount(same);
        assertFalse(activity.isFinishing());
        Account other = new Account();
        other.setPuid("99999");
        AccountManager.getInstance().setAccount(other);
        assertTrue(activity.isFinishing());

        AppSettingActivity exit = open(null);
        // A REQUEST_EXIT result finishes the screen only when it is RESULT_OK.
        exit.onActivityResult(AppSettingActivity.REQUEST_EXIT, Activity.RESULT_CANCELED, null);
        assertFalse(exit.isFinishing());
        exit.onActivityResult(AppSettingActivity.REQUEST_EXIT, Activity.RESULT_OK, null);
        assertTrue(exit.isFinishing());

        AppSettingActivity back = open(null);
        back.toolbar.getLeftAction().performClick();
        assertTrue(back.isFinishing());
    }
}
