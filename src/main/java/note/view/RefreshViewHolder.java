/*
 * Builds a single centred TextView as the pull-to-refresh header and swaps its text among three
 * labels as the refresh state changes. The labels and background colour can be set at any time.
 * The colour is applied right away once the header exists, but a label only shows at the next
 * state change.
 */
package note.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The pull-to-refresh header of a refresh layout: one label that reads "pull", "release" or
 * "refreshing" as the pull goes on.
 */
public class RefreshViewHolder {

    private final Context context;
    private final boolean loadingMoreEnabled;
    private TextView headerView;
    private int backColorRes;
    /**
     * Labels default to empty, so a header built before they are set shows no text until a change
     * method runs.
     */
    private String pullLabel = "";
    private String releaseLabel = "";
    private String refreshingLabel = "";

    public RefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public void setBackColorRes(int backColorRes) {
        this.backColorRes = backColorRes;
        if (headerView != null) {
            headerView.setBackgroundResource(backColorRes);
        }
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    /**
     * Built on first call and reused. The padding is 16 dp converted to pixels, e.g. 32 px at
     * density 2.
     */
    public View getRefreshHeaderView() {
        if (headerView == null) {
            headerView = new TextView(context);
            headerView.setGravity(Gravity.CENTER);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            headerView.setPadding(0, padding, 0, padding);
            // 0 means no colour was set, so the view keeps its default background.
            if (backColorRes != 0) {
                headerView.setBackgroundResource(backColorRes);
            }
            headerView.setText(pullLabel);
        }
        return headerView;
    }

    public void changeToPullDown() {
        getLabel().setText(pullLabel);
    }

    public void changeToReleaseRefresh() {
        getLabel().setText(releaseLabel);
    }

    public void changeToRefreshing() {
        getLabel().setText(refreshingLabel);
    }

    public void changeToIdle() {
        getLabel().setText(pullLabel);
    }

    /**
     * Every state change goes through here, so it builds the header if it does not exist yet.
     */
    private TextView getLabel() {
        return (TextView) getRefreshHeaderView();
    }
}
