package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The panel for reporting a danmaku, shown over the player.
 */
public class VideoReportView extends FrameLayout {
    public VideoReportView(Context context) {
        super(context);
    }
}
