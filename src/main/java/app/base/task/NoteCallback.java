package app.base.task;

/**
 * Hears a note task: before it runs, its progress and its result.
 */
public interface NoteCallback {
    void onPreExecute();

    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}
