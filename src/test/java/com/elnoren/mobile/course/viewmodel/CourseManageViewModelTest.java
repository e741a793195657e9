/*
 * Exercises CourseManageViewModel on the course screen from CourseScreenTest, with a second course
 * c2 seeded for teacher 10001. signInAs swaps the current account for a bare one with only a puid,
 * so a test can act as student 30001. The tests join, load and exit courses as a student, toggle,
 * update and manage c1 as the teacher, and check that failed commands post the server's error code
 * or message.
 */
package com.elnoren.mobile.course.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import standin.Courses;
import testutil.LiveResults;

@RunWith(RobolectricTestRunner.class)
public class CourseManageViewModelTest extends CourseScreenTest {

    private CourseManageViewModel model;

    @Before
    public void setUp() {
        server.courses.courses.put("c2", new Courses.Course("c2", "线性代数", "10001"));
        model = model(CourseManageViewModel.class);
    }

    /**
     * Replaces the account the base class signed in; only the puid is set, other fields keep
     * Account's defaults.
     */
    private void signInAs(String puid) {
        Account account = new Account();
        account.setPuid(puid);
        AccountManager.getInstance().setAccount(account);
    }

    @Test
    public void joinedCourseShowsAndExitedOneGoes() {
        signInAs("30001");
        // A student not yet in c1 gets null for it.
        assertNull(LiveResults.next(model.getCourse(), () -> model.loadCourse(activity, course("c1"))));

        for (String id : new String[]{"c1", "c2"}) {
            Result joined = LiveResults.next(model.getJoinResult(), () -> model.joinCourse(activity, course(id)));
            assertEquals(1, joined.getStatus());
        }
        Course loaded = LiveResults.next(model.getCourse(), () -> model.loadCourse(activity, course("c1")));
        assertEquals("高等数学", loaded.name);
        assertEquals("1001", loaded.fid);
        assertEquals(1, loaded.isMirror);
        // The server records joins per puid in join order.
        assertEquals(Arrays.asList("c1", "c2"), server.courses.userCourses.get("30001"));

        // c2 sits at index 1 of the student's list [c1, c2]; index 0 gets status 0 and index 1
        // gets status 1.
        assertEquals(0, LiveResults.next(model.getExitResult(), () -> model.exitCourseByIndex(activity, course("c2"), 0)).getStatus());
        assertEquals(1, LiveResults.next(model.getExitResult(), () -> model.exitCourseByIndex(activity, course("c2"), 1)).getStatus());
        assertEquals(1, LiveResults.next(model.getExitResult(), () -> model.exitCourse(activity, course("c1"))).getStatus());
        // After exit c1 loads as null again.
        assertNull(LiveResults.next(model.getCourse(), () -> model.loadCourse(activity, course("c1"))));
    }

    @Test
    public void teacherDisablesUpdatesAndManagesTheCourse() {
        Course course = course("c1");
        // Only the local copy is renamed; updateCourse must push the name to the server.
        course.name = "高等数学（上）";
        // After toggling with true, loadStatusResult reports state 1.0; after updateCourse with
        // false the stored state is 0.
        assertEquals(1, LiveResults.next(model.getToggleResult(), () -> model.toggleCourse(activity, course, true)).getStatus());
        Result status = LiveResults.next(model.getStatusResult(), () -> model.loadStatusResult(activity, course));
        assertEquals(1.0, ((Map<?, ?>) status.getData()).get("state"));

        assertEquals(1, LiveResults.next(model.getUpdateResult(), () -> model.updateCourse(activity, course, false)).getStatus());
        assertEquals("高等数学（上）", server.courses.courses.get("c1").name);
        assertEquals(0, server.courses.courses.get("c1").state);

        // Enrolls one student so the management response counts exactly one.
        server.courses.userCourses.put("30001", new java.util.ArrayList<>(Arrays.asList("c1")));
        TeacherCourseManageResponse managed = LiveResults.next(model.getTeacherCourse(), () -> model.loadTeacherCourse(activity, course));
        assertEquals(1, managed.getStudentCount());

        // courseset 0 stored for 10001 must come through as 0.
        server.courses.courses.get("c1").authority.put("10001", java.util.Collections.singletonMap("courseset", 0));
        assertEquals(0, LiveResults.next(model.getAuthorityResult(), () -> model.loadAuthority(activity, course)).getCourseset());
    }

    @Test
    public void failedCommandPostsTheErrorMessage() {
        Result unknown = LiveResults.next(model.getJoinResult(), () -> model.joinCourse(activity, course("nope")));
        // The message is also the assertion text, so a failure shows what came back instead of
        // 404.
        assertTrue(unknown.getMessage(), unknown.getMessage().contains("404"));

        signInAs("30001");
        // As student 30001 the teacher's toggle is refused with 403.
        Result refused = LiveResults.next(model.getToggleResult(), () -> model.toggleCourse(activity, course("c1"), true));
        assertTrue(refused.getMessage(), refused.getMessage().contains("403"));

        // State 1 on c2 makes a join return status 0 with the server's message 课程已结课.
        server.courses.courses.get("c2").state = 1;
        Result ended = LiveResults.next(model.getJoinResult(), () -> model.joinCourse(activity, course("c2")));
        assertEquals(0, ended.getStatus());
        assertEquals("课程已结课", ended.getMessage());
    }
}
