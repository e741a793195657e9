/*
 * Receives one loaded list of items of type T.
 */
package app.url.callback;

import java.util.List;

public interface DataLoadCallback<T> {
    void onDataLoaded(List<T> data);
}
