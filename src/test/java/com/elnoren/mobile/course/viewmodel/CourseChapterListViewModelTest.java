/*
 * Exercises CourseChapterListViewModel on the course screen that CourseScreenTest opens, with
 * chapters k1 and k2 of course c1 seeded and k2 in state 2. Each load call is paired with its
 * LiveData getter in LiveResults.next, which runs the call and returns the next posted value.
 * Tests cover authority flags, chapter info, rename, chapter states, knowledge and course loads,
 * the all-flags authority fallback, and null posts on failure.
 */
package com.elnoren.mobile.course.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.loader.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.misavio.ServerUrls;
import standin.Courses;
import testutil.LiveResults;

@RunWith(RobolectricTestRunner.class)
public class CourseChapterListViewModelTest extends CourseScreenTest {

    private CourseChapterListViewModel model;

    @Before
    public void setUp() {
        server.courses.chapters.put("k1", new Courses.Chapter("k1", "c1", "极限"));
        server.courses.chapters.put("k2", new Courses.Chapter("k2", "c1", "导数"));
        // loadObjectResult must report this state back for k2.
        server.courses.chapters.get("k2").state = 2;
        model = model(CourseChapterListViewModel.class);
    }

    @Test
    public void chapterPageLoadsItsData() {
        Map<String, Integer> flags = new HashMap<>();
        flags.put("editChapter", 0);
        flags.put("notice", 1);
        // Flags are stored per puid; 10001 is the signed-in teacher.
        server.courses.courses.get("c1").authority.put("10001", flags);
        CourseAuthority authority = LiveResults.next(model.getAuthority(), () -> model.loadAuthority(activity, course("c1")));
        assertEquals(0, authority.getEditChapter());
        assertEquals(1, authority.getNotice());

        Result info = LiveResults.next(model.getStringResult(),
                () -> model.loadStringResult("k1", ServerUrls.MOOC1_API_HOST + "knowledge/info", activity));
        assertEquals(1, info.getStatus());
        assertEquals("极限", ((Map<?, ?>) info.getData()).get("name"));

        // The rename changes k1's name, which loadKnowledge reads back below as 函数与极限, so this
        // call must come first.
        HashMap<String, String> rename = new HashMap<>();
        rename.put("id", "k1");
        rename.put("name", "函数与极限");
        Result renamed = LiveResults.next(model.getMapResult(),
                () -> model.loadMapResult(rename, ServerUrls.MOOC1_API_HOST + "knowledge/update", activity));
        assertEquals(1, renamed.getStatus());

        HashMap<String, Object> query = new HashMap<>();
        query.put("courseid", "c1");
        Result states = LiveResults.next(model.getObjectResult(), () -> model.loadObjectResult(query, activity));
        // The generic map holds the number as a Double, hence 2.0.
        assertEquals(2.0, ((Map<?, ?>) states.getData()).get("k2"));

        assertEquals("函数与极限", LiveResults.next(model.getKnowledge(), () -> model.loadKnowledge("c1", "k1", activity)).name);
        assertEquals("高等数学", LiveResults.next(model.getCourse(), () -> model.loadCourse("c1", "app1", activity)).name);
    }

    @Test
    public void authorityFallsBackToAllFlagsWhenEmptyOrFailed() {
        CourseAuthority empty = LiveResults.next(model.getAuthority(), () -> model.loadAuthority(activity, course("c1")));
        CourseAuthority failed = LiveResults.next(model.getAuthority(), () -> model.loadAuthority(activity, course("nope")));
        for (CourseAuthority authority : new CourseAuthority[]{empty, failed}) {
            // AND-ing all nine flags gives 1 only if every flag is 1; c1 with no authority entry
            // and the unknown course nope must both fall back to all flags on.
            assertEquals(1, authority.getCourseset() & authority.getDiscuss() & authority.getEditChapter()
                    & authority.getExamine() & authority.getHomework() & authority.getInformation()
                    & authority.getKnowledge() & authority.getNotice() & authority.getStatistics());
        }
    }

    @Test
    public void failedLoadsPostNull() {
        // The unknown chapter k9 posts null to both LiveData objects.
        assertNull(LiveResults.next(model.getKnowledge(), () -> model.loadKnowledge("c1", "k9", activity)));
        assertNull(LiveResults.next(model.getStringResult(),
                () -> model.loadStringResult("k9", ServerUrls.MOOC1_API_HOST + "knowledge/info", activity)));
    }
}
