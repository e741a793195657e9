/*
 * Declares the course service's endpoints as Retrofit methods, each returning LiveData of an
 * ApiResource, so the client must supply a call adapter for that type. Paths are relative to the
 * base URL the client is built with. getResult and postResult instead take a whole address through
 * @Url. Form POSTs send their fields url-encoded.
 */
package app.base.main.course.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.loader.Result;

import java.util.List;
import java.util.Map;

import app.base.common.net.ApiResource;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course service: chapters, authority, membership, state and PPTs. Methods giving a Result
 * need a client with ResultConverter.
 */
public interface CourseApi {

    /**
     * puid and courseid go as query parameters, and the reply is parsed into a list of
     * CourseAuthority.
     */
    @GET("gas/courseauthority")
    LiveData<ApiResource<List<CourseAuthority>>> getAuthority(@Query("puid") String puid, @Query("courseid") String courseId);

    @GET
    LiveData<ApiResource<Result>> getResult(@Url String url, @Query("knowledgeid") String knowledgeId);

    @FormUrlEncoded
    @POST
    LiveData<ApiResource<Result>> postResult(@Url String url, @FieldMap Map<String, Object> fields);

    /**
     * The chapter id is sent under the query name id, not chapterid.
     */
    @GET("gas/knowledge")
    LiveData<ApiResource<Knowledge>> getKnowledge(@Query("courseid") String courseId, @Query("id") String chapterId);

    @GET("gas/course")
    LiveData<ApiResource<Course>> getCourse(@Query("courseid") String courseId, @Query("appid") String appId);

    /**
     * The course comes wrapped in Data here, while getCourse returns a bare Course.
     */
    @GET("api/course/detail")
    LiveData<ApiResource<Data<Course>>> getCourseDetail(@Query("puid") String puid, @Query("courseid") String courseId);

    /**
     * A Result reply, so only a client built with ResultConverter can run it.
     */
    @FormUrlEncoded
    @POST("api/course/join")
    LiveData<ApiResource<Result>> joinCourse(@Field("puid") String puid, @Field("courseid") String courseId);

    /**
     * With an index, the course must be at that place in the user's course list.
     */
    @FormUrlEncoded
    @POST("api/course/quit")
    LiveData<ApiResource<Result>> quitCourse(@Field("puid") String puid, @Field("courseid") String courseId, @Field("index") Integer index);

    /**
     * The state goes as an int. CourseManageRepository sends 1 to disable a course and 0 to enable
     * it.
     */
    @FormUrlEncoded
    @POST("api/course/state")
    LiveData<ApiResource<Result>> setCourseState(@Field("puid") String puid, @Field("courseid") String courseId, @Field("state") int state);

    /**
     * The name and state are sent together in one form.
     */
    @FormUrlEncoded
    @POST("api/course/update")
    LiveData<ApiResource<Result>> updateCourse(@Field("puid") String puid, @Field("courseid") String courseId,
                                               @Field("name") String name, @Field("state") int state);

    /**
     * Only the course id is sent; no puid goes with this query.
     */
    @GET("api/course/state")
    LiveData<ApiResource<Result>> getCourseState(@Query("courseid") String courseId);

    @GET("api/course/teacher")
    LiveData<ApiResource<TeacherCourseManageResponse>> getTeacherCourse(@Query("puid") String puid, @Query("courseid") String courseId);

    /**
     * Retrofit leaves out a query whose value is null, so a null taskId sends only courseid and
     * chapterid.
     */
    @GET("api/ppt/list")
    LiveData<ApiResource<DataModel<ClassPPT>>> getPpts(@Query("courseid") String courseId, @Query("chapterid") String chapterId,
                                                       @Query("taskid") String taskId);
}
