/*
 * Sends the signed-in account's course management commands. Each method reads the account's puid,
 * takes the course's id (and for updates its name), and returns the LiveData of one CourseApi
 * call. Commands that reply with a generic Result go through resultApi(). Authority and teacher
 * data use the typed api().
 */
package app.base.main.course.repository;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.util.List;

import app.base.common.net.ApiResource;

/**
 * Course management commands of the signed-in user: join, exit, enable or disable, update.
 */
public class CourseManageRepository {

    /**
     * The repository holds no state, so one shared instance serves every screen.
     */
    private static final CourseManageRepository INSTANCE = new CourseManageRepository();

    public static CourseManageRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Read again on each call, so a command always uses the account signed in at that moment. It
     * throws if getAccount() returns null.
     */
    private static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * The activity is only passed in; the request needs just the puid and the course's id.
     */
    public LiveData<ApiResource<List<CourseAuthority>>> loadAuthority(Activity activity, Course course) {
        return CourseRepository.api().getAuthority(puid(), course.id);
    }

    public LiveData<ApiResource<Result>> joinCourse(LifecycleOwner owner, Course course) {
        return CourseRepository.resultApi().joinCourse(puid(), course.id);
    }

    public LiveData<ApiResource<Result>> exitCourse(LifecycleOwner owner, Course course) {
        // Retrofit skips a @Field whose value is null, so passing null leaves the index field out
        // of the form entirely.
        return CourseRepository.resultApi().quitCourse(puid(), course.id, null);
    }

    public LiveData<ApiResource<Result>> exitCourseByIndex(LifecycleOwner owner, Course course, int index) {
        // The int is boxed to an Integer and sent as the index form field. For example, index 2 is
        // sent as index=2.
        return CourseRepository.resultApi().quitCourse(puid(), course.id, index);
    }

    public LiveData<ApiResource<Result>> toggleCourse(LifecycleOwner owner, Course course, boolean disable) {
        // disable true sends state 1, and false sends state 0.
        return CourseRepository.resultApi().setCourseState(puid(), course.id, disable ? 1 : 0);
    }

    public LiveData<ApiResource<Result>> updateCourse(LifecycleOwner owner, Course course, boolean disable) {
        // Sends the course's name as the Course object holds it, together with the new state: 1
        // when disable is true, 0 otherwise.
        return CourseRepository.resultApi().updateCourse(puid(), course.id, course.name, disable ? 1 : 0);
    }

    public LiveData<ApiResource<Result>> loadStatus(LifecycleOwner owner, Course course) {
        // Unlike the other commands, no puid is sent; only the course id goes.
        return CourseRepository.resultApi().getCourseState(course.id);
    }

    public LiveData<ApiResource<TeacherCourseManageResponse>> loadTeacherCourse(Course course) {
        return CourseRepository.api().getTeacherCourse(puid(), course.id);
    }
}
