/*
 * Checks that NoticeDetailLoader returns a notice stored in the NoticeDataSource table, with its
 * JSON text columns turned into objects. Rows are inserted straight into the database, and loading
 * goes through the loader's LiveData, which is observed until its first value arrives. A notice is
 * returned only when the id and plan status both match and every JSON column parses.
 */
package app.notice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.LiveData;
import android.content.ContentValues;

import com.elnoren.mobile.notify.NoticeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.notice.db.NoticeDataSource;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailLoaderTest {

    /**
     * The result is the first value the LiveData delivers, which can be null; observeForever needs
     * no lifecycle owner.
     */
    private static NoticeInfo load(int inform, int planStatus) {
        LiveData<NoticeInfo> live = NoticeDetailLoader.getInstance().loadNoticeDetail(inform, planStatus);
        List<NoticeInfo> seen = new ArrayList<>();
        live.observeForever(seen::add);
        AppHost.idleUntil(() -> !seen.isEmpty());
        return seen.get(0);
    }

    /**
     * Every row gets the same reply, recipient, extend-param and issuing-array JSON; only the id,
     * plan status and image column vary.
     */
    private static void store(int id, int planStatus, String imgStr) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("plan_status", planStatus);
        row.put("title", "家长会通知");
        row.put("img_str", imgStr);
        row.put("reply_str", "[{\"id\":7,\"content\":\"收到\"}]");
        row.put("to_name_str", "[\"李同学\",\"王同学\"]");
        row.put("extend_param_str", "{\"needConfirm\":1}");
        row.put("issuing_array_str", "[{\"id\":\"c1\",\"name\":\"三年级二班\"}]");
        NoticeDataSource.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(NoticeDataSource.TABLE, null, row);
    }

    @Test
    public void storedNoticeComesBackWithItsJsonColumnsParsed() {
        store(5, 1, "[{\"imgUrl\":\"http://img.example/a.png\"}]");
        // Row 6 differs from row 5 only in its broken image JSON, which is why loading it yields
        // null.
        store(6, 1, "[not json");

        NoticeInfo notice = load(5, 1);
        assertEquals("家长会通知", notice.getTitle());
        // Each *_str column comes back parsed: image URLs, replies, recipient names, the
        // needConfirm flag and the issuing class.
        assertEquals("http://img.example/a.png", notice.getImgs().get(0).getImgUrl());
        assertEquals("收到", notice.getReply().get(0).getContent());
        assertEquals(Arrays.asList("李同学", "王同学"), notice.getToNames());
        assertEquals(1, notice.getExtendParam().getNeedConfirm());
        assertEquals("三年级二班", notice.getIssuingArray().get(0).getName());

        // another plan status, an unknown id, a non-positive id and a malformed column all give null
        assertNull(load(5, 0));
        assertNull(load(99, 1));
        assertNull(load(0, 1));
        assertNull(load(6, 1));
    }
}
