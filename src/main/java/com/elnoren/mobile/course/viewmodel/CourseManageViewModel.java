/*
 * Runs course management requests: loading a course and its permissions, joining, exiting,
 * toggling, updating, reading status and loading a TeacherCourseManageResponse. Each request's
 * outcome is republished on a public MediatorLiveData. Every method attaches the repository's
 * ApiResource stream, ignores loading states, detaches the stream on success and then posts a
 * value. A successful but null or non-1 payload posts null for course and posts nothing for the
 * Result mediators and teacherCourse. Errors post null, a default CourseAuthority, a Result
 * carrying the error message, or an empty TeacherCourseManageResponse. exitCourse and
 * exitCourseByIndex share exitResult, and the setters replace whole mediators.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.base.common.net.ApiResource;
import app.base.main.course.repository.CourseRepository;
import app.base.main.course.repository.CourseManageRepository;

import java.util.List;

public class CourseManageViewModel extends AndroidViewModel {
    /**
     * Each public mediator is also returned by a getter, and the setters further down replace the
     * field itself rather than its value.
     */
    public MediatorLiveData<Course> course = new MediatorLiveData<>();
    public MediatorLiveData<CourseAuthority> authority = new MediatorLiveData<>();
    public MediatorLiveData<Result> exitResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> joinResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> toggleResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> updateResult = new MediatorLiveData<>();
    public MediatorLiveData<Result> statusResult = new MediatorLiveData<>();
    public MediatorLiveData<TeacherCourseManageResponse> teacherCourse = new MediatorLiveData<>();

    public CourseManageViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadCourse(LifecycleOwner owner, Course course) {
        // getAccount() is dereferenced directly, so it must return an account before this is
        // called. The lambda repeats the call with the same owner and course.
        LiveData<ApiResource<Data<Course>>> data = CourseRepository.getInstance().loadCourse(getApplication(), AccountManager.getInstance().getAccount().getPuid(),
                course.id, owner, () -> loadCourse(owner, course));
        // Inside the callback, this.course is the field, read when the callback runs, while course
        // is the caller's original, used below for isMirror and fid.
        this.course.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    this.course.removeSource(data);
                    // A payload counts only when its result code is 1. A null payload or any other
                    // code posts null, just as an error does.
                    if (it.data != null && it.data.getResult() == 1) {
                        Course result = it.data.getData();
                        // isMirror and fid are copied from the Course passed in onto the fetched
                        // one, so those two values survive the reload even when the response
                        // carries others.
                        result.isMirror = course.isMirror;
                        result.fid = course.fid;
                        this.course.postValue(result);
                    } else {
                        this.course.postValue(null);
                    }
                } else if (it.isError()) {
                    this.course.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<Course> getCourse() {
        return course;
    }

    public void loadAuthority(Activity activity, Course course) {
        // No re-call lambda is passed here. An empty list or an error falls back to the same
        // all-ones CourseAuthority as CourseChapterListViewModel.loadAuthority.
        LiveData<ApiResource<List<CourseAuthority>>> data = CourseManageRepository.getInstance().loadAuthority(activity, course);
        authority.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    // The local authority declared below shadows the field, which is why the post
                    // uses this.authority.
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

    public MediatorLiveData<CourseAuthority> getAuthorityResult() {
        return authority;
    }

    public void joinCourse(Activity owner, Course course) {
        // The cast requires the Activity to implement LifecycleOwner. Otherwise it throws
        // ClassCastException before any request is made.
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().joinCourse((LifecycleOwner) owner, course);
        joinResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    joinResult.removeSource(data);
                    // A successful null payload posts nothing, so observers keep their previous
                    // value and get no signal for this call.
                    if (it.data != null) {
                        joinResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    // Errors are posted to the same mediator as successes, so observers tell them
                    // apart only by the Result's contents, here the error message.
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    joinResult.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<Result> getJoinResult() {
        return joinResult;
    }

    /**
     * Reports to the shared exitResult, as exitCourseByIndex does. A second exit request started
     * before the first one completes adds a second source, and both outcomes are posted there.
     */
    public void exitCourse(Activity owner, Course course) {
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().exitCourse((LifecycleOwner) owner, course);
        exitResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    exitResult.removeSource(data);
                    if (it.data != null) {
                        exitResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    exitResult.postValue(result);
                }
            }
        });
    }

    public void exitCourseByIndex(LifecycleOwner owner, Course course, int index) {
        // The index is handed to the repository as given, and the outcome is handled exactly as in
        // exitCourse.
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().exitCourseByIndex(owner, course, index);
        exitResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    exitResult.removeSource(data);
                    if (it.data != null) {
                        exitResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    exitResult.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<Result> getExitResult() {
        return exitResult;
    }

    /**
     * The callbacks read exitResult when they run. A request started before a swap therefore posts
     * its outcome to the new mediator while its source stays attached to the old one.
     */
    public void setExitResult(MediatorLiveData<Result> exitResult) {
        this.exitResult = exitResult;
    }

    public void toggleCourse(LifecycleOwner owner, Course course, boolean disable) {
        // disable is passed to the repository unchanged, and the outcome lands in toggleResult.
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().toggleCourse(owner, course, disable);
        toggleResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    toggleResult.removeSource(data);
                    if (it.data != null) {
                        toggleResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    toggleResult.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<Result> getToggleResult() {
        return toggleResult;
    }

    public void updateCourse(LifecycleOwner owner, Course course, boolean disable) {
        // Takes the same kind of disable flag as toggleCourse but reports to its own updateResult
        // mediator.
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().updateCourse(owner, course, disable);
        updateResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    updateResult.removeSource(data);
                    if (it.data != null) {
                        updateResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    updateResult.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<Result> getUpdateResult() {
        return updateResult;
    }

    public void loadStatusResult(LifecycleOwner owner, Course course) {
        LiveData<ApiResource<Result>> data = CourseManageRepository.getInstance().loadStatus(owner, course);
        statusResult.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    statusResult.removeSource(data);
                    if (it.data != null) {
                        statusResult.postValue(it.data);
                    }
                } else if (it.isError()) {
                    Result result = new Result<>();
                    result.setMessage(it.error.getMessage());
                    statusResult.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<Result> getStatusResult() {
        return statusResult;
    }

    public void loadTeacherCourse(LifecycleOwner owner, Course course) {
        LiveData<ApiResource<TeacherCourseManageResponse>> data = CourseManageRepository.getInstance()
                .loadTeacherCourse(course);
        teacherCourse.addSource(data, it -> {
            if (!it.isLoading()) {
                if (it.isSuccess()) {
                    teacherCourse.removeSource(data);
                    // Only result code 1 is posted; another code leaves teacherCourse unchanged.
                    if (it.data != null && it.data.getResult() == 1) {
                        teacherCourse.postValue(it.data);
                    }
                } else if (it.isError()) {
                    // An error posts an empty response, whose result is 0.
                    teacherCourse.postValue(new TeacherCourseManageResponse());
                }
            }
        });
    }

    public MediatorLiveData<TeacherCourseManageResponse> getTeacherCourse() {
        return teacherCourse;
    }

    /**
     * As with setExitResult, observers still attached to the replaced mediator stop receiving
     * values from later requests.
     */
    public void setCourse(MediatorLiveData<Course> course) {
        this.course = course;
    }

    public void setAuthority(MediatorLiveData<CourseAuthority> authority) {
        this.authority = authority;
    }

    public void setJoinResult(MediatorLiveData<Result> joinResult) {
        this.joinResult = joinResult;
    }
}
