/*
 * JUnit runs superclass @Before methods first, so each subclass gets a fresh server, a signed-in
 * account and course c1 owned by 10001 before its own setup seeds more data.
 */
package com.elnoren.mobile.course.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

import com.elnoren.misavio.common.model.Course;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import app.core.base.activity.BaseActivity;
import standin.Courses;
import standin.ServerStandIn;
import testutil.AppHost;

/**
 * A course screen as the app has it: signed in as the teacher of course c1, the server stand-in
 * behind it, view models from the screen's provider.
 */
public abstract class CourseScreenTest {

    protected ServerStandIn server;
    protected FragmentActivity activity;

    @Before
    public void openScreen() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        server.courses.courses.put("c1", new Courses.Course("c1", "高等数学", "10001"));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The provider is scoped to the activity, so repeated calls with one type in a test return the
     * same instance.
     */
    protected <T extends ViewModel> T model(Class<T> type) {
        return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()))
                .get(type);
    }

    /**
     * Only id, fid 1001 and isMirror 1 are set; other fields keep their defaults.
     */
    protected static Course course(String id) {
        Course course = new Course();
        course.id = id;
        course.fid = "1001";
        course.isMirror = 1;
        return course;
    }
}
