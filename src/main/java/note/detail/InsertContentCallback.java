package note.detail;

import android.webkit.ValueCallback;

/**
 * Called once the note body is in the editor page: the rest of the page (list, toolbar, counts)
 * is then filled from the note, and the body's PPT activity data is loaded.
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
        // The PPT activities the body holds get their data once the body is in the page.
        if (NoteDetailFragment.getHeadInfo(fragment) != null) {
            NoteDetailFragment.callLoadPptActiveData(fragment, NoteDetailFragment.getHeadInfo(fragment).getContent());
        }
    }
}
