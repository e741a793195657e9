package note.detail;

import android.content.DialogInterface;

/**
 * The delete dialog's confirm button: deletes the page's note on the server.
 */
public class DeleteNoteListener implements DialogInterface.OnClickListener {

    private final NoteDetailFragment fragment;

    public DeleteNoteListener(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteDetailFragment.callDeleteNoteFromServer(fragment);
    }
}
