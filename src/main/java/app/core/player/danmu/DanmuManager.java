/*
 * Holds the danmaku items, a shown flag and a play clock. start and seekTo anchor a position to
 * the wall-clock time, getPosition adds the time elapsed since then while running, and stop
 * freezes the position where it was.
 */
package app.core.player.danmu;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * The danmaku shown with a video: the items, whether they show, and the play position they follow.
 */
public class DanmuManager {

    private final List<BaseDanmaku> items = new ArrayList<>();
    private boolean shown;
    private boolean running;
    private long startPosition;
    private long startedAt;

    /**
     * The items are replaced, not merged.
     */
    public void setItems(List<BaseDanmaku> danmakus) {
        items.clear();
        items.addAll(danmakus);
    }

    public List<BaseDanmaku> getItems() {
        return items;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public void start(long position) {
        startPosition = position;
        startedAt = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        // Read before running is cleared, so the elapsed time since start is kept in the frozen
        // position.
        startPosition = getPosition();
        running = false;
    }

    public void seekTo(long position) {
        startPosition = position;
        // Leaves running as it was; while stopped, this only moves the frozen position.
        startedAt = System.currentTimeMillis();
    }

    public long getPosition() {
        // Example: after start(10000), getPosition gives 12500 some 2500 ms later, and after
        // stop() it stays at 12500.
        return running ? startPosition + System.currentTimeMillis() - startedAt : startPosition;
    }
}
