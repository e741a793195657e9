/*
 * Fetches a note's detail either through the DepDataLoader base, built from the loader arguments,
 * or through load(). load() calls getNote with the note id, a width and NoteCalls.puid(), and
 * hands the LiveData reply to NoteCalls.observe for the observer.
 */
package app.core.mobile.note;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a note's detail: as a loader from the "url" argument, or with load() by the note's id.
 */
public class NoteInfoLoader extends DepDataLoader<NoteInfo> {

    /**
     * Retrofit interface; NoteCalls.service builds its implementation.
     */
    interface Api {
        @GET("apis/note/getNote")
        LiveData<ApiResource<TData<NoteInfo>>> getNote(@Query("cid") String noteId, @Query("width") int width,
                                                       @Query("puid") String puid);
    }

    public NoteInfoLoader(Activity activity, Bundle args, Class<NoteInfo> dataClass) {
        super(activity, args, dataClass);
    }

    /**
     * width goes out as the width query parameter next to cid and puid.
     */
    public static void load(Activity activity, int width, String noteId, Observer<ApiResource<TData<NoteInfo>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).getNote(noteId, width, NoteCalls.puid()), observer);
    }
}
