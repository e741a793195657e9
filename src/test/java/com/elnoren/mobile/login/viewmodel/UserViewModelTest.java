/*
 * Exercises UserViewModel under Robolectric against the server that AppHost.start returns, with
 * each test filling server.courses before it calls the model. Every model call hands back an
 * observable result, and LiveResults.finished waits for it to complete before its data is read, so
 * each assertion sees a finished request. setUp starts the server, signs in and only then builds
 * the model on the Robolectric application, and tearDown stops the server again after each test.
 */
package com.elnoren.mobile.login.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.ListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.json.GsonHolder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.Courses;
import standin.ServerStandIn;
import testutil.AppHost;
import testutil.LiveResults;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {

    private ServerStandIn server;
    private UserViewModel model;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server here and stops it in tearDown, so the maps in server.courses
        // are filled per test.
        server = AppHost.start();
        AppHost.signIn();
        model = new UserViewModel((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsUserDataAndUploads() {
        // The first lookup finds the profile name for ids 20001 and 10001; the second, with an
        // empty first id and the unknown 99999, expects the server's error message instead; the
        // third checks that the raw info message is JSON text carrying uid 20001.
        assertEquals("张老师", LiveResults.finished(model.loadUserProfile("20001", "10001")).data.getMsg().getName());
        assertEquals("用户不存在", LiveResults.finished(model.loadUserProfile("", "99999")).data.getErrorMsg());
        assertTrue(LiveResults.finished(model.loadUserInfo("20001", "10001")).data.getMsg().contains("\"uid\":\"20001\""));

        // The integer 1 stored here is asserted as 1.0 below, because the value comes back as a
        // Double after the round trip through the response.
        server.courses.configs.put("10001", Collections.singletonMap("showPhone", 1));
        assertEquals(1.0, ((Map<?, ?>) LiveResults.finished(model.loadUserConfig("20001", "")).data.getData()).get("showPhone"));
        // The follow is stored as the string "10001>30001", and loadAttentionState("30001",
        // "10001") reads it back as attention 1.
        server.courses.follows.add("10001>30001");
        assertEquals(1, LiveResults.finished(model.loadAttentionState("30001", "10001")).data.getData().getAttention());
        // The fourth constructor argument of a unit is its class list; here "205" matters only as
        // the unit looked up by loadUnitInfo under key "c".
        server.courses.units.put("205", new Courses.Unit("c", 205, "数学学院", "205"));
        assertEquals("数学学院", LiveResults.finished(model.loadUnitInfo("c", "205")).data.getData());

        // A form with a puid part and one text file part; the answer echoes the file name, and
        // exactly one file ends up in server.courses.files.
        MultipartBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("puid", "10001")
                .addFormDataPart("file", "notes.txt", RequestBody.create(MediaType.parse("text/plain"), "hello")).build();
        ResponseResult uploaded = LiveResults.finished(model.uploadFile(file)).data;
        assertEquals("notes.txt", ((Map<?, ?>) uploaded.getData()).get("name"));
        assertEquals(1, server.courses.files.size());

        // Both parts use the same field name groupName, and the result counts 2, so a repeated
        // field is kept and not collapsed into one.
        MultipartBody groups = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("puid", "10001")
                .addFormDataPart("groupName", "同事").addFormDataPart("groupName", "学生").build();
        ListData<?> personGroups = LiveResults.finished(model.uploadPersonGroups(groups)).data.getData();
        assertEquals(2, personGroups.getAllCount());
    }

    /**
     * Picks the created or joined list for the first argument "1" and returns just the given
     * page's entries.
     */
    private List<Group> page(boolean created, int page) {
        return LiveResults.finished(created ? model.loadCreatedGroups("1", page) : model.loadJoinedGroups("1", page))
                .data.getData().getList();
    }

    @Test
    public void groupsPageByPageAndQuitOrDeleteRemovesThem() {
        // g1 is the signed-in user's own group; g2 to g22 are 21 groups owned by 30001 with 10001
        // as a member, and only g22 gets an empty second field.
        server.courses.groups.put("g1", new Courses.Group("g1", "b1", "我的小组", "10001"));
        for (int i = 2; i <= 22; i++) {
            Courses.Group joined = new Courses.Group("g" + i, i == 22 ? "" : "b" + i, "小组" + i, "30001");
            joined.members.add("10001");
            server.courses.groups.put(joined.id, joined);
        }
        // 21 joined groups give 20 on page 1 and one on page 2, and that one is g22.
        assertEquals(20, page(false, 1).size());
        Group byId = page(false, 2).get(0);
        assertEquals("g22", byId.getId());
        Group created = page(true, 1).get(0);
        assertEquals("g1", created.getId());

        // Quitting two joined groups and deleting a third leaves 21 − 3 = 18, all of which fit on
        // page 1, so page 2 comes back empty.
        assertEquals(1, LiveResults.finished(model.quitGroup(byId)).data.getResult());
        assertEquals(1, LiveResults.finished(model.quitGroup(page(false, 1).get(0))).data.getResult());
        assertEquals(1, LiveResults.finished(model.deleteGroup(page(false, 1).get(0))).data.getResult());
        assertEquals(18, page(false, 1).size());
        assertTrue(page(false, 2).isEmpty());

        // Deleting the user's own group removes it from server.courses.groups itself, not only
        // from the created list.
        assertEquals(1, LiveResults.finished(model.deleteGroup(created)).data.getResult());
        assertNull(server.courses.groups.get("g1"));
        assertTrue(page(true, 1).isEmpty());
    }

    /**
     * One class record of school 205, keyed by its three group names.
     */
    private static Map<String, String> unitClass(String group1, String group2, String group3) {
        Map<String, String> map = new HashMap<>();
        map.put("schoolid", "205");
        map.put("group1Name", group1);
        map.put("group2Name", group2);
        map.put("group3Name", group3);
        return map;
    }

    @Test
    public void showsTheUnitsOfTheAccountWithTheirClasses() {
        // The account lists units 205 and 7; of the server's units only 205 is both in the account
        // and under key "c" (300 is not in the account, 400 is under "other"), so exactly one item
        // is expected.
        AccountManager.getInstance().setAccount(GsonHolder.fromJson(
                "{\"puid\":\"10001\",\"unitConfigInfos\":[{\"fid\":205},{\"fid\":7}]}", Account.class));
        server.courses.units.put("205", new Courses.Unit("c", 205, "数学学院", "205,206"));
        server.courses.units.put("300", new Courses.Unit("c", 300, "物理学院", "301"));
        server.courses.units.put("400", new Courses.Unit("other", 400, "化学学院", "205"));
        // Two identical 1班 records, one record with every name empty and a 2班 record: the result
        // holds two entries, with 2班 second, so the duplicate and the empty record are dropped.
        server.courses.units.get("205").classes.add(unitClass("2023级", "数学", "1班"));
        server.courses.units.get("205").classes.add(unitClass("2023级", "数学", "1班"));
        server.courses.units.get("205").classes.add(unitClass("", "", ""));
        server.courses.units.get("205").classes.add(unitClass("2023级", "数学", "2班"));

        // The LiveData is observed while the load runs, and the value it then emits is returned.
        List<UserUnitItem> items = LiveResults.next(model.getUnitItemsLiveData(), () -> model.loadUnitItems("c"));
        assertEquals(1, items.size());
        assertEquals("数学学院", items.get(0).getName());

        // The emitted value is ignored; the classes are read from getUnitClassesByFid under fid
        // "205", which this load fills.
        LiveResults.next(model.getUnitClassesLiveData(), () -> model.loadUnitClasses("205"));
        List<UserUnitClass> classes = model.getUnitClassesByFid().get("205");
        assertEquals(2, classes.size());
        assertEquals("2班", classes.get(1).getGroup3Name());
    }
}
