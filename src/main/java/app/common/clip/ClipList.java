package app.common.clip;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app copied last, under the same label as the system clip it put beside it.
 */
public class ClipList {
    private final String label;
    private final List<Object> items = new ArrayList<>();

    public ClipList(String label, Object... items) {
        this.label = label;
        for (Object item : items) {
            this.items.add(item);
        }
    }

    public String getLabel() {
        return label;
    }

    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
