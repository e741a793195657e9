/*
 * Issues the chapter page's requests through CourseApi and returns the LiveData each API call
 * gives. Typed replies (authority, knowledge, course) go through CourseRepository.api(). The
 * generic calls go through resultApi(), whose ResultConverter parses the reply into a Result.
 */
package app.base.main.course.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.util.HashMap;
import java.util.List;

import app.base.common.net.ApiResource;

/**
 * The course chapter page's requests. The generic ones go to the URL they are given (the tag) and
 * come back as a Result.
 */
public class ChapterRepository {

    /**
     * The repository holds no state of its own, so one shared instance serves every caller.
     */
    private static final ChapterRepository INSTANCE = new ChapterRepository();

    public static ChapterRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResource<List<CourseAuthority>>> loadAuthority(String courseId, LifecycleOwner owner, Retry retry) {
        // The signed-in account's puid is read at call time and sent with the course id as query
        // parameters.
        return CourseRepository.api().getAuthority(AccountManager.getInstance().getAccount().getPuid(), courseId);
    }

    public LiveData<ApiResource<Result>> loadStringResult(String knowledgeId, String tag, LifecycleOwner owner, Retry retry) {
        // The tag is the whole request address, passed through @Url, and the knowledge id rides
        // along as the knowledgeid query parameter.
        return CourseRepository.resultApi().getResult(tag, knowledgeId);
    }

    /**
     * The raw HashMap is handed to a Map<String, Object> parameter, which is the unchecked
     * conversion suppressed here.
     */
    @SuppressWarnings("unchecked")
    public LiveData<ApiResource<Result>> loadMapResult(String tag, HashMap map, LifecycleOwner owner, Retry retry) {
        return CourseRepository.resultApi().postResult(tag, map);
    }

    public LiveData<ApiResource<Result>> loadObjectResult(String url, HashMap<String, Object> map, LifecycleOwner owner, Retry retry) {
        // The same form POST as loadMapResult, but with a typed map, so no warning needs
        // suppressing.
        return CourseRepository.resultApi().postResult(url, map);
    }

    public LiveData<ApiResource<Knowledge>> loadKnowledge(String courseId, String chapterId, LifecycleOwner owner, Retry retry) {
        return CourseRepository.api().getKnowledge(courseId, chapterId);
    }

    public LiveData<ApiResource<Course>> loadCourse(String courseId, String appId, LifecycleOwner owner, Retry retry) {
        return CourseRepository.api().getCourse(courseId, appId);
    }
}
