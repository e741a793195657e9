/*
 * A settings screen that routes each row to another screen or toggle. onCreate creates the
 * SettingsPresenter and loader manager before initViews, because initViews reads the presenter's
 * current version. It then checks for a new version to show a red tag, and starts a loader for
 * extended user info whose isCertify value sets the real-name status text. That status also
 * updates from RefreshDataEvent on the EventBus. The eye-protection switch writes to
 * EyesProtectManager only when PermissionUtils reports permission. An account change finishes the
 * screen, and onDestroy releases the presenter and unregisters both callbacks.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.branch.ui.YoungsterActivity;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.callback.AccountCallback;
import core.app.account.callback.AccountCallbackAdapter;
import app.base.runtime.AppRuntime;
import app.core.base.activity.BaseActivity;
import core.app.common.util.PermissionUtils;
import app.url.ApiUrls;
import core.app.mobile.profile.ModifyInfoFragment;
import core.app.mobile.settings.eyes.EyesProtectManager;
import core.app.mobile.settings.presenter.SettingsPresenter;
import group.launcher.GroupNavigation;
import app.common.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The lifecycle, click and key overrides below wrap their super calls in NBS tracing hooks and add
 * no other behaviour.
 */
@NBSInstrumented
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    public final static String HELP_CENTER_URL = "https://apps.example/app/feedback/helpCenter";
    /**
     * Used as the loader id and as the case key in both the background parse listener and
     * onLoadFinished.
     */
    public final static int REQUEST_UNIT_ACCOUNT = 0xEE01;
    /**
     * Request code used when the real-name web page is started for a result.
     */
    public final static int REQUEST_REAL_NAME = 0xEE02;
    /**
     * onActivityResult finishes this screen when this code returns RESULT_OK.
     */
    public final static int REQUEST_EXIT = 0xEE03;
    public CToolbar toolbar;
    public View setPwdView;
    public View cleanCacheView;
    public View versionView;
    public ImageView redTagView;
    public TextView versionArrowView;
    public View accountManageView;
    public View shareAppView;
    public View newMsgTipView;
    public View nameAuthView;
    public TextView nameAuthStatusView;
    public View youngsterView;
    public SwitchButton eyesProtectSwitch;
    public View helpCenterView;
    public View setLanguageView;   // 设置语言项

    public SettingsPresenter presenter;
    /**
     * Status values: 1 shows done, 2 in progress, 3 failed, and anything else undone. A value of 2
     * stops the auth row from opening the web page.
     */
    public int authStatus;
    /**
     * Read from the intent's "args" bundle in onCreate; forwarded only to the version-upgrade
     * screen.
     */
    public String inviteCode;
    public LoaderManager loaderManager;
    public NBSTraceUnit traceUnit;


    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left action is handled, and it closes the screen.
            if (v == toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener eyesProtectListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Turning the switch on needs permission. Without it, permission is requested and
                // the switch is set back to off. Both real state changes are followed by an
                // AppRuntime refresh.
                if (PermissionUtils.hasPermission(getApplicationContext())) {
                    EyesProtectManager.getInstance().setEnabled(getApplicationContext(), true);
                    AppRuntime.getInstance().refresh();
                } else {
                    PermissionUtils.requestPermission(AppSettingActivity.this);
                    // uncheck the switch without triggering this listener again
                    eyesProtectSwitch.setOnCheckedChangeListener(null);
                    eyesProtectSwitch.setChecked(false);
                    eyesProtectSwitch.setOnCheckedChangeListener(eyesProtectListener);
                }
            } else {
                EyesProtectManager.getInstance().setEnabled(getApplicationContext(), false);
                AppRuntime.getInstance().refresh();
            }
        }
    };

    private void updateAuthStatus(int statusType) {
        authStatus = statusType;
        // An unknown status, including 0, falls to the undone text and also sets a red dot on the
        // left and an arrow on the right.
        if (statusType == 1) {
            nameAuthStatusView.setText(R.string.auth_status_done);
        } else if (statusType == 2) {
            nameAuthStatusView.setText(R.string.auth_status_doing);
        } else if (statusType == 3) {
            nameAuthStatusView.setText(R.string.auth_status_fail);
        } else {
            nameAuthStatusView.setText(R.string.auth_status_undo);
            nameAuthStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_circle_bg_tag, 0, R.drawable.ic_right_arrow, 0);
        }
    }


    private void refreshRedTag() {
        // The callback is set before checkVersion so the result has a receiver. onError leaves the
        // red tag's visibility unchanged.
        presenter.setVersionCallback(new SettingsPresenter.VersionCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onVersionChecked(boolean hasNewVersion, String desVersion) {
                if (hasNewVersion) {
                    redTagView.setVisibility(View.VISIBLE);
                } else {
                    redTagView.setVisibility(View.GONE);
                }
            }
        });
        presenter.checkVersion(AccountManager.getInstance().getAccount().getPuid());
    }

    public DataLoader.OnCompleteListener dataLoaderListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Runs in the background, where the raw result is parsed into UnitAccountData.
            // applyUnitAccountResult later casts result.getData() to that type.
            switch (id) {
                case REQUEST_UNIT_ACCOUNT:
                    DataParser.parseObject(context, result, UnitAccountData.class);
                    break;
                default:
                    break;
            }
        }
    };


    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(AppSettingActivity.this, args);
            loader.setOnCompleteListener(dataLoaderListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Result result) {
            // The loader is destroyed once its data arrives, so it is not delivered again on a
            // later start.
            loaderManager.destroyLoader(loader.getId());
            switch (loader.getId()) {
                case REQUEST_UNIT_ACCOUNT:
                    applyUnitAccountResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    private void applyUnitAccountResult(Result result) {
        // Only status 1 with non-null data updates the auth text; otherwise the current status
        // stays.
        if (result.getStatus() == 1) {
            UnitAccountData accountData = (UnitAccountData) result.getData();
            if (accountData != null) {
                updateAuthStatus(accountData.getIsCertify());
            }
        }
    }


    private void initUnitAccountLoader() {
        // initLoader would reuse an existing loader with the same id, so destroying it first
        // forces a fresh request on each call.
        loaderManager.destroyLoader(REQUEST_UNIT_ACCOUNT);
        Account acc = AccountManager.getInstance().getAccount();
        String urlUnitAccount = ApiUrls.extendUserInfoUrl(acc.getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", urlUnitAccount);
        loaderManager.initLoader(REQUEST_UNIT_ACCOUNT, bundle, new DataLoaderCallbacks());
    }

    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.setting);
        setPwdView = findViewById(R.id.rlSetPwd);
        cleanCacheView = findViewById(R.id.rlCleanCache);
        versionView = findViewById(R.id.rlVersion);
        redTagView = findViewById(R.id.ivRedTag);
        versionArrowView = findViewById(R.id.tvVersionArrow);
        accountManageView = findViewById(R.id.rlAccountManage);
        shareAppView = findViewById(R.id.rlShareApp);
        newMsgTipView = findViewById(R.id.rlNewMsgTip);
        helpCenterView = findViewById(R.id.rlHelpCenter);
        nameAuthView = findViewById(R.id.rlNameAuth);
        // The name-auth row starts hidden, although its click listener and status text are still
        // set up.
        nameAuthView.setVisibility(View.GONE);
        nameAuthStatusView = findViewById(R.id.tvNameAuthStatus);
        youngsterView = findViewById(R.id.rlYoungsterModel);
        eyesProtectSwitch = findViewById(R.id.cbEyesProtect);
        setLanguageView = findViewById(R.id.rlSetLanguage);

        // Uses the presenter, so the presenter must exist before initViews runs.
        versionArrowView.setText(presenter.getCurrentVersion());

        toolbar.setOnActionClickListener(toolbarActionListener);
        setPwdView.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        accountManageView.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        newMsgTipView.setOnClickListener(this);
        helpCenterView.setOnClickListener(this);
        nameAuthView.setOnClickListener(this);
        youngsterView.setOnClickListener(this);
        setLanguageView.setOnClickListener(this);

        initEyesProtect();
    }

    private void initEyesProtect() {
        // The switch shows on only when both permission and the stored setting are true. The
        // listener is attached after setChecked, so setting the initial state triggers no write.
        boolean isOpenEyes = PermissionUtils.hasPermission(getApplicationContext())
                && EyesProtectManager.getInstance().isEnabled(getApplicationContext());
        eyesProtectSwitch.setChecked(isOpenEyes);
        eyesProtectSwitch.setOnCheckedChangeListener(eyesProtectListener);
    }

    private void openModifyFragment(int type) {
        Intent intent = new Intent(this, FragmentContainerActivity.class);
        intent.putExtra("fragment", ModifyInfoFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("modify", type);
        intent.putExtra("extras", bundle);
        startActivity(intent);
    }

    private void openPersonProfile() {
        Intent intent = new Intent();
        intent.setClass(this, PersonProfileActivity.class);
        startActivity(intent);
    }

    private void openClearCache() {
        startActivity(new Intent(this, ClearCacheActivity.class));
    }

    private void openVersionUpgrade() {
        Intent intent = new Intent(this, VersionUpgradActivity.class);
        Bundle bundle = new Bundle();
        // The invite code is added only when it is non-null; the bundle is attached either way.
        if(inviteCode!=null){
            bundle.putString("myInviteCode", inviteCode);
        }
        intent.putExtra("args", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

    private void openInviteFriend() {
        // Reads the invite code again from the launching intent instead of the inviteCode field; a
        // null value is still put into the bundle.
        Bundle extras = getIntent().getBundleExtra("args");
        String inviteCode = extras != null ? extras.getString("myInviteCode") : null;
        Intent intent = new Intent(this, InviteFriend2AppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("myInviteCode", inviteCode);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void openMessageSetting() {
        startActivity(new Intent(this, MessageSettingActivity.class));
    }

    private void openSetLanguage() {
        startActivity(new Intent(this, SetLanguageActivity.class));
    }

    private void trackFeedbackClick() {
        // Opens a branch topic list through GroupNavigation with fixed id strings; trackHelpClick
        // below does the same.
        GroupNavigation.openBranchTopicListById(this, "199315", "c7ac7c16a0c4a052271760ed6f245bf0", null);
    }

    private void trackHelpClick() {
        GroupNavigation.openBranchTopicListById(this, "199315", "c7ac7c16a0c4a052271760ed6f245bf0", null);
    }

    private void openRealNameAuth() {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams wvParams = new WebViewerParams();
        wvParams.setUrl(ApiUrls.authShowUrl());
        wvParams.setTitle("实名认证");
        wvParams.setUseClientTool(1);
        wvParams.setScalability(false);
        intent.putExtra("webViewerParams", wvParams);
        // Started for a result with REQUEST_REAL_NAME.
        startActivityForResult(intent, REQUEST_REAL_NAME);
    }


    private void openYoungsterModel() {
        startActivity(new Intent(this, YoungsterActivity.class));
    }

    private void openEyesProtect() {
        startActivity(new Intent(this, EyesProtectActivity.class));
    }

    /**
     * Opens any URL in the in-app web viewer with the client tool set to 1; the help row uses it
     * with HELP_CENTER_URL.
     */
    public void openWebPage(String url) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_EXIT with RESULT_OK closes this screen; every other result goes only to
        // super.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit hooks bracket the whole dispatch below.
        NBSActionInstrumentation.onClickEventEnter(view, this);

        if (view == setPwdView) {
            // Opens ModifyInfoFragment in a container activity, passing type 1 as the "modify"
            // extra.
            openModifyFragment(1);
        } else if (view == cleanCacheView) {
            openClearCache();
        } else if (view == versionView) {
            openVersionUpgrade();
        } else if (view == accountManageView) {
            openPersonProfile();
        } else if (view == shareAppView) {
            openInviteFriend();
        } else if (view == newMsgTipView) {
            openMessageSetting();
        } else if (view == helpCenterView) {
            openWebPage(HELP_CENTER_URL);
        } else if (view == nameAuthView) {
            // While auth is in progress (status 2), a tip is shown instead of opening the auth
            // page again.
            if (authStatus == 2) {
                ToastUtils.show(this, R.string.auth_status_doing_tip);
            } else {
                openRealNameAuth();
            }
        } else if (view == youngsterView) {
            openYoungsterModel();
        } else if (view == setLanguageView) {
            openSetLanguage();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AppSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_setting);
        presenter = new SettingsPresenter(this);
        loaderManager = getSupportLoaderManager();

        // Both registrations here are undone in onDestroy; the EventBus registration enables
        // onRefreshView.
        EventBus.getDefault().register(this);
        AccountManager.getInstance().addAccountCallback(this, accountListener);

        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            inviteCode = bundle.getString("myInviteCode");
        }

        // Views must be bound before refreshRedTag and the loader, whose callbacks update
        // redTagView and nameAuthStatusView.
        initViews();
        refreshRedTag();
        initUnitAccountLoader();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter, passing true, before the EventBus and account callbacks are
        // removed.
        presenter.release(true);
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().unregisterCallback(this);
    }


    @Subscribe
    public void onRefreshView(RefreshDataEvent event) {
        // The status carried by the event is applied the same way as the loader's isCertify value.
        updateAuthStatus(event.getStatusType());
    }


    public AccountCallback accountListener = new AccountCallbackAdapter() {

        @Override
        public void onAccountUpdated() {
        }

        @Override
        public void onAccountChanged() {
            // A switch to another account closes this screen; onAccountUpdated does nothing.
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, AppSettingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AppSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AppSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AppSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AppSettingActivity.class.getName());
        super.onStop();
    }
}
