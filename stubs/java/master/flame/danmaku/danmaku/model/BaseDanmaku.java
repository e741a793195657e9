package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (not served): one danmaku item with its text,
 * time, colours and keyed tags.
 */
public class BaseDanmaku {

    public CharSequence text;
    public long time;
    public int textColor;
    public int borderColor;

    private final SparseArray<Object> tags = new SparseArray<>();

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }
}
