/*
 * Fetches course permissions, three kinds of Result, a Knowledge and a Course through
 * ChapterRepository, and republishes each outcome on its own public MediatorLiveData. Every load
 * method attaches the repository's ApiResource stream to its mediator and ignores loading states.
 * On success it detaches that stream and posts the payload. On error it posts a fallback, either
 * null or a default CourseAuthority, and leaves the stream attached. Each method also hands the
 * repository a lambda that calls the same method again with the same arguments, and each getter
 * returns the same object as its public field.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.Result;

import app.base.common.net.ApiResource;
import app.base.misavio.state.config.StateConfig;
import app.base.main.course.repository.ChapterRepository;

import java.util.HashMap;
import java.util.List;

public class CourseChapterListViewModel extends AndroidViewModel {
    /**
     * Values are published with postValue, so observers receive them on the main thread, and if
     * several are posted before it runs, only the last one is delivered.
     */
    public MediatorLiveData<CourseAuthority> authority = new MediatorLiveData<>();
    public MediatorLiveData<Result> mapResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> stringResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> objectResult = new MediatorLiveData<>();
    public MediatorLiveData<Course> course = new MediatorLiveData<>();
    public MediatorLiveData<Knowledge> knowledge = new MediatorLiveData<>();

    public CourseChapterListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only the first CourseAuthority of a successful list is posted. An empty list and an error
     * both post a default whose nine flags are all set to 1.
     */
    public void loadAuthority(LifecycleOwner owner, Course course) {
        LiveData<ApiResource<List<CourseAuthority>>> data = ChapterRepository
                .getInstance().loadAuthority(course.id, owner, () -> loadAuthority(owner, course));
        authority.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    // Removing the source stops later emissions of this stream from reaching the
                    // mediator. The local authority declared below shadows the field, which is why
                    // the post uses this.authority.
                    authority.removeSource(data);
                    List<CourseAuthority> result = it.data;
                    CourseAuthority authority;
                    if (!result.isEmpty()) {
                        authority = result.get(0);
                    } else {
                        CourseAuthority notAuthority = new CourseAuthority();
                        notAuthority.setCourseset(1);
                        notAuthority.setDiscuss(1);
                        notAuthority.setEditChapter(1);
                        notAuthority.setExamine(1);
                        notAuthority.setHomework(1);
                        notAuthority.setInformation(1);
                        notAuthority.setKnowledge(1);
                        notAuthority.setNotice(1);
                        notAuthority.setStatistics(1);
                        authority = notAuthority;
                    }
                    this.authority.postValue(authority);
                } else if (it.isError()) {
                    CourseAuthority notAuthority = new CourseAuthority();
                    notAuthority.setCourseset(1);
                    notAuthority.setDiscuss(1);
                    notAuthority.setEditChapter(1);
                    notAuthority.setExamine(1);
                    notAuthority.setHomework(1);
                    notAuthority.setInformation(1);
                    notAuthority.setKnowledge(1);
                    notAuthority.setNotice(1);
                    notAuthority.setStatistics(1);
                    this.authority.postValue(notAuthority);
                }
            }
        });
    }

    public MediatorLiveData<CourseAuthority> getAuthority() {
        return authority;
    }

    public void loadStringResult(String knowledgeId, String tag, LifecycleOwner owner) {
        // If the repository runs the lambda, it calls this method again with the same three
        // arguments, which starts a new request and adds another source to stringResult.
        LiveData<ApiResource<Result>> data = ChapterRepository.getInstance()
                .loadStringResult(knowledgeId, tag, owner, () -> loadStringResult(knowledgeId, tag, owner));
        stringResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    stringResult.removeSource(data);
                    stringResult.postValue(it.data);
                } else if (it.isError()) {
                    stringResult.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Result> getStringResult() {
        return stringResult;
    }

    /**
     * The repository takes tag before map, the reverse of this method's parameter order.
     */
    public void loadMapResult(HashMap map, String tag, LifecycleOwner owner) {
        LiveData<ApiResource<Result>> data = ChapterRepository.getInstance()
                .loadMapResult(tag, map, owner, () -> loadMapResult(map, tag, owner));
        mapResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    mapResult.removeSource(data);
                    mapResult.postValue(it.data);
                } else if (it.isError()) {
                    mapResult.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Result> getMapResult() {
        return mapResult;
    }

    public void loadObjectResult(HashMap<String, Object> map, LifecycleOwner owner) {
        LiveData<ApiResource<Result>> data = ChapterRepository.getInstance()
                .loadObjectResult(StateConfig.getUrl(), map, owner, () -> loadObjectResult(map, owner));
        objectResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    objectResult.removeSource(data);
                    objectResult.postValue(it.data);
                } else if (it.isError()) {
                    objectResult.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Result> getObjectResult() {
        return objectResult;
    }

    //请求知识点
    public void loadKnowledge(String courseId, String chapterId, LifecycleOwner owner) {
        // This method and loadCourse build a new ChapterRepository with its constructor instead of
        // using getInstance() as the methods above do.
        LiveData<ApiResource<Knowledge>> data = new ChapterRepository()
                .loadKnowledge(courseId, chapterId, owner, () -> loadKnowledge(courseId, chapterId, owner));
        knowledge.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    knowledge.removeSource(data);
                    knowledge.postValue(it.data);
                } else if (it.isError()) {
                    knowledge.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Knowledge> getKnowledge() {
        return knowledge;
    }

    //请求课程
    public void loadCourse(String courseId, String appId, LifecycleOwner owner) {
        LiveData<ApiResource<Course>> data = new ChapterRepository()
                .loadCourse(courseId, appId, owner, () -> loadCourse(courseId, appId, owner));
        course.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    course.removeSource(data);
                    // Both branches post it.data, so a successful null payload reaches observers
                    // as null, the same value an error posts.
                    if (it.data != null) {
                        course.postValue(it.data);
                    } else {
                        course.postValue(null);
                    }
                } else if (it.isError()) {
                    course.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Course> getCourse() {
        return course;
    }
}
