/*
 * Builds the CourseApi clients that the course repositories share, and loads one course's detail.
 * api() gives a client with the default converter for typed replies. resultApi() adds
 * ResultConverter so replies arrive as a Result. Both point at the same host.
 */
package app.base.main.course.repository;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.study.model.Data;

import app.base.common.net.ApiResource;
import app.misavio.ServerUrls;
import common.network.ApiClient;

/**
 * A course as one of the user's courses: result 1 when the user teaches or has joined it.
 */
public class CourseRepository {

    private static final CourseRepository INSTANCE = new CourseRepository();

    public static CourseRepository getInstance() {
        return INSTANCE;
    }

    static CourseApi api() {
        return ApiClient.forBaseUrl(ServerUrls.MOOC1_API_HOST).create(CourseApi.class);
    }

    static CourseApi resultApi() {
        // This client is the one for every CourseApi method that returns a Result.
        return ApiClient.forBaseUrl(ServerUrls.MOOC1_API_HOST).converter(new ResultConverter()).create(CourseApi.class);
    }

    public LiveData<ApiResource<Data<Course>>> loadCourse(Application application, String puid, String courseId,
                                                         LifecycleOwner owner, Retry retry) {
        // Here the puid comes from the caller instead of being read from the signed-in account.
        return api().getCourseDetail(puid, courseId);
    }
}
