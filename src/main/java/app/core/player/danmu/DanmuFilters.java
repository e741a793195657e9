package app.core.player.danmu;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Filters over danmaku items.
 */
public class DanmuFilters {
    /**
     * Picks out items: the user's own, for one.
     */
    public interface DanmuFilter {
        boolean filter(BaseDanmaku danmaku);
    }
}
