/*
 * Sends one GET for a lesson plan, adding the puid that NoteCalls supplies, and passes the
 * resulting LiveData with the activity and observer to NoteCalls.observe.
 */
package app.study.mobile.note.loader;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.note.bean.LessonPlan;
import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a lesson plan by its id.
 */
public class LessonPlanLoader {

    /**
     * Retrofit service declaration; NoteCalls.service supplies its implementation.
     */
    interface Api {
        @GET("apis/lessonplan/get")
        LiveData<ApiResource<TData<LessonPlan>>> load(@Query("id") String id, @Query("puid") String puid);
    }

    public static void load(Activity activity, String id, Observer<ApiResource<TData<LessonPlan>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).load(id, NoteCalls.puid()), observer);
    }
}
