package app.base.main.course.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassPPT;

import app.base.common.net.ApiResource;

/**
 * The PPTs of a course chapter, of one task when a task id is given.
 */
public class PptRepository {

    private static final PptRepository INSTANCE = new PptRepository();

    public static PptRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<ApiResource<DataModel<ClassPPT>>> loadPpts(String courseId, String chapterId, String taskId) {
        return CourseRepository.api().getPpts(courseId, chapterId, taskId);
    }
}
