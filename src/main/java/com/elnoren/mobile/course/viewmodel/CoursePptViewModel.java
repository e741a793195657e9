/*
 * Holds the PptRepository singleton, fetched once in the constructor, and forwards each loadPpts
 * call to it.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassPPT;

import app.base.common.net.ApiResource;
import app.base.main.course.repository.PptRepository;

public class CoursePptViewModel extends AndroidViewModel {
    public PptRepository pptRepository;

    public CoursePptViewModel(@NonNull Application application) {
        super(application);
        pptRepository = PptRepository.getInstance();
    }

    /**
     * Returns the repository's stream directly, so callers must handle the loading, success and
     * error states themselves.
     */
    public LiveData<ApiResource<DataModel<ClassPPT>>> loadPpts(String courseId, String chapterId, String taskId) {
        return pptRepository.loadPpts(courseId, chapterId, taskId);
    }
}
