package app.core.player.danmu;

/**
 * The player's danmaku buttons.
 */
public interface DanmuListener {
    void onOpenDanmu(boolean fromBottomTab);

    void onOpenSetting();
}
