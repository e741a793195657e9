package note.detail;

import android.webkit.ValueCallback;

/**
 * Called once the note body is in the editor page: the rest of the page (list, toolbar, counts)
 * is then filled from the note.
 */
public class InsertContentCallback implements ValueCallback<String> {

    private final NoteDetailFragment fragment;
    private final boolean isCache;
    private final boolean isPreload;
    private final boolean isFavorAction;

    public InsertContentCallback(NoteDetailFragment fragment, boolean isCache, boolean isPreload, boolean isFavorAction) {
        this.fragment = fragment;
        this.isCache = isCache;
        this.isPreload = isPreload;
        this.isFavorAction = isFavorAction;
    }

    @Override
    public void onReceiveValue(String value) {
        if (fragment.getActivity() == null) {
            return;
        }
        NoteDetailFragment.callSetNoteData(fragment, isFavorAction, isPreload);
    }
}
