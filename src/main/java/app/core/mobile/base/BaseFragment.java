package app.core.mobile.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import app.study.base.log.LogUtil;

/**
 * Base of the app's fragments: the host hands back presses to {@link #onBackPressed()}, the page
 * counts as hidden while it is stopped or hidden, and work posted on {@link #getWeakHandler()} is
 * dropped when the fragment is destroyed.
 */
public class BaseFragment extends Fragment {

    private Handler weakHandler;
    private boolean pageHidden;

    /**
     * @return true when the host may go on with the back press, false when the fragment took it
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onPageHidden() {
        pageHidden = true;
    }

    public boolean isPageHidden() {
        return pageHidden;
    }

    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || !isAdded();
    }

    /**
     * A main-thread handler that keeps no reference to the fragment; what is still queued on it
     * is removed in {@link #onDestroy()}.
     */
    public Handler getWeakHandler() {
        if (weakHandler == null) {
            weakHandler = new Handler(Looper.getMainLooper());
        }
        return weakHandler;
    }

    public void log(String msg) {
        LogUtil.log(getClass().getSimpleName(), msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        pageHidden = false;
    }

    @Override
    public void onStop() {
        onPageHidden();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPageHidden();
        } else {
            pageHidden = false;
        }
    }

    @Override
    public void onDestroy() {
        if (weakHandler != null) {
            weakHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
