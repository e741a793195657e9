/*
 * Checks PPT listing for a chapter and creation of a PPT classroom activity against the test
 * server, seeded with three PPTs: two in chapter k1 under tasks t1 and t2, one in k2. The view
 * model is built directly on the application rather than through an activity's provider.
 * LiveResults.finished waits for a finished resource before data is read.
 */
package com.elnoren.mobile.course.viewmodel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassPPT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ppt.active.PptActiveRepository;
import standin.Courses;
import standin.ServerStandIn;
import testutil.AppHost;
import testutil.LiveResults;

@RunWith(RobolectricTestRunner.class)
public class CoursePptViewModelTest {

    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        server.courses.ppts.add(new Courses.Ppt("p1", "c1", "k1", "t1", "第一讲"));
        server.courses.ppts.add(new Courses.Ppt("p2", "c1", "k1", "t2", "第二讲"));
        server.courses.ppts.add(new Courses.Ppt("p3", "c1", "k2", "t1", "习题"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsAChaptersPpts() {
        CoursePptViewModel model = new CoursePptViewModel((Application) RuntimeEnvironment.getApplication());
        // An empty task id lists every PPT in c1/k1, two here; task t2 narrows it to 第二讲.
        DataModel<ClassPPT> all = LiveResults.finished(model.loadPpts("c1", "k1", "")).data;
        assertEquals(2, all.getData().size());
        DataModel<ClassPPT> task = LiveResults.finished(model.loadPpts("c1", "k1", "t2")).data;
        assertEquals("第二讲", task.getData().get(0).name);
    }

    @Test
    public void createsAPptClassroomActivity() {
        Map<String, String> params = new HashMap<>();
        params.put("pptId", "p2");
        params.put("courseId", "c1");
        // The server keeps each created activity's parameters under its active id, so courseId is
        // read back from there.
        CreatePptActiveResponse created = LiveResults.finished(PptActiveRepository.getInstance().requestPptActive(params)).data;
        assertEquals(1, created.getResult());
        assertEquals("c1", server.courses.pptActives.get(created.getActiveId()).get("courseId"));

        // An unknown pptId p9 yields result 0.
        params.put("pptId", "p9");
        assertEquals(0, LiveResults.finished(PptActiveRepository.getInstance().requestPptActive(params)).data.getResult());
    }
}
