/*
 * Fetches a video's danmaku list by resid and objectid and turns each entry into a white
 * BaseDanmaku tagged with its model. Entries the filter accepts get a green border, and all of
 * them go to the DanmuManager. enabled is mirrored into the manager's shown flag, and prepared
 * records that items arrived, which decides whether openDanmu loads or only shows. init has to
 * come before a load's reply, or the reply is dropped. start, seekTo and stopDanmu pass play
 * positions on to the manager, and release cancels a pending call and stops.
 */
package app.core.mobile.video.danmaku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.player.danmu.view.VideoReportView;

import java.util.ArrayList;
import java.util.List;

import app.core.player.danmu.DanmuFilters;
import app.core.player.danmu.DanmuManager;
import app.misavio.ServerUrls;
import common.network.ApiClient;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads the danmaku of a video, marks the user's own, and keeps them in step with the player.
 */
public class DanmakuController {

    /** Tag key under which each item keeps its DanmakuTagModel. */
    public static final int TAG_MODEL = 1;
    /** Border of the user's own items. */
    public static final int OWN_BORDER = Color.GREEN;

    /**
     * What the controller needs from the player.
     */
    public interface PlayerCallbacks {
        /**
         * Read once a load's items are in, so that they start at the player's current position.
         */
        long getCurrentPosition();

        void resumePlay();

        void pausePlay();

        boolean isFullscreen();

        void onDanmuSwitch(boolean show);

        void showReportView(VideoReportView reportView);
    }

    interface DanmuApi {
        @GET("api/danmu/list")
        Call<DanmuReply> list(@Query("resid") String resId, @Query("objectid") String objectId);
    }

    /**
     * Body of the list reply: result 1 means success, and data holds the entries.
     */
    static class DanmuReply {
        int result;
        String msg;
        List<DanmakuTagModel> data;
    }

    private DanmuManager danmuManager;
    private DanmuFilters.DanmuFilter filter;
    private PlayerCallbacks playerCallbacks;
    /**
     * May be set before init; init then applies it to the manager.
     */
    private boolean enabled;
    private boolean prepared;
    /**
     * The latest list call, kept so that a new load or release can cancel it.
     */
    private Call<DanmuReply> call;

    /**
     * Returns a new controller on each call; nothing is wired up until init and
     * setPlayerCallbacks.
     */
    public static DanmakuController create(Context context) {
        return new DanmakuController();
    }

    public void init(Activity activity, DanmuManager danmuManager, DanmuFilters.DanmuFilter filter) {
        this.danmuManager = danmuManager;
        this.filter = filter;
        // Applies an enabled state that was set before init.
        danmuManager.setShown(enabled);
    }

    public void setPlayerCallbacks(PlayerCallbacks playerCallbacks) {
        this.playerCallbacks = playerCallbacks;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (danmuManager != null) {
            danmuManager.setShown(enabled);
        }
    }

    /**
     * Loads the items of a video; show switches the danmaku on once they are in.
     */
    public void loadDanmu(String resId, String objectId, final boolean show) {
        // Cancelling the earlier call means only the latest load's items land; a cancelled call
        // ends in onFailure, which does nothing.
        if (call != null) {
            call.cancel();
        }
        call = ApiClient.forBaseUrl(ServerUrls.MOBILE_LEARN_HOST).create(DanmuApi.class).list(resId, objectId);
        call.enqueue(new Callback<DanmuReply>() {
            @Override
            public void onResponse(Call<DanmuReply> c, Response<DanmuReply> response) {
                DanmuReply reply = response.body();
                // Any of these cases leaves prepared false, so the next openDanmu loads again
                // instead of only showing.
                if (reply == null || reply.result != 1 || reply.data == null || danmuManager == null) {
                    return;
                }
                List<BaseDanmaku> items = new ArrayList<>();
                for (DanmakuTagModel model : reply.data) {
                    BaseDanmaku item = new BaseDanmaku();
                    item.text = model.getContent();
                    item.time = model.getTime();
                    item.textColor = Color.WHITE;
                    item.setTag(TAG_MODEL, model);
                    // An item the filter accepts is outlined with OWN_BORDER; with no filter no
                    // item is outlined.
                    if (filter != null && filter.filter(item)) {
                        item.borderColor = OWN_BORDER;
                    }
                    items.add(item);
                }
                // Replaces any items the manager held before.
                danmuManager.setItems(items);
                prepared = true;
                // With show true, as openDanmu passes it, the danmaku switch on only after the
                // items are in.
                if (show) {
                    setEnabled(true);
                }
                // Starts the manager's clock at the player's position so the items line up with
                // playback.
                if (playerCallbacks != null) {
                    start(playerCallbacks.getCurrentPosition());
                }
            }

            // A failed or cancelled request leaves the items, prepared and enabled as they were.
            @Override
            public void onFailure(Call<DanmuReply> c, Throwable t) {
            }
        });
    }

    /**
     * Switches the danmaku on, loading them first when they are not in yet.
     */
    public void openDanmu(Context context, String objectId, String resId, boolean fromBottomTab) {
        // When nothing is loaded yet, the switch is reported to the player at once, while the
        // items arrive later through loadDanmu.
        if (!prepared) {
            loadDanmu(resId, objectId, true);
        } else {
            setEnabled(true);
        }
        if (playerCallbacks != null) {
            playerCallbacks.onDanmuSwitch(true);
        }
    }

    /**
     * Offers to switch the danmaku off.
     */
    public void openSetting(Activity activity) {
        // A one-item list; picking its item switches the danmaku off and reports that to the
        // player.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"关闭弹幕"}, (dialog, which) -> {
                    setEnabled(false);
                    if (playerCallbacks != null) {
                        playerCallbacks.onDanmuSwitch(false);
                    }
                })
                .show();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * seekTo, start and stopDanmu do nothing before init.
     */
    public void seekTo(long position) {
        if (danmuManager != null) {
            danmuManager.seekTo(position);
        }
    }

    public void start(long position) {
        if (danmuManager != null) {
            danmuManager.start(position);
        }
    }

    public void stopDanmu() {
        if (danmuManager != null) {
            danmuManager.stop();
        }
    }

    /**
     * Clearing prepared makes a later openDanmu load afresh; enabled and the manager's items are
     * left as they were.
     */
    public void release() {
        if (call != null) {
            call.cancel();
        }
        stopDanmu();
        prepared = false;
    }
}
