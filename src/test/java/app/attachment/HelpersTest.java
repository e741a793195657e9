/*
 * Robolectric tests of small attachment helpers. JSON entities, plain or gzip, must parse into
 * generic beans through their setters. StringBody must carry UTF-8. SlideAnimation must move a
 * view's bottom margin and hide it at the end. FlagSet must read bit zero.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import app.flags.FlagSet;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Fields are set only through setters, which is what the parser is expected to use.
     */
    public static class Item {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * title has no setter, which lets the test check that such a field stays null after parsing.
     */
    public static class Page<T> {
        private int total;
        private long stamp;
        private boolean open;
        private String title;
        private T first;
        private List<Item> items = new ArrayList<>();

        public void setTotal(int total) {
            this.total = total;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public void setFirst(T first) {
            this.first = first;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    /**
     * Includes an "unknown" nested object with no matching field; parsing must skip it without
     * failing.
     */
    private static final String JSON = "{\"total\":2,\"open\":true,\"unknown\":{\"a\":[1,\"x\"]},\"stamp\":1700000000000,"
            + "\"title\":\"no setter\",\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}";

    @Test
    public void parsesPlainAndGzipEntitiesIntoBeans() throws Exception {
        // A null element class is passed because this JSON has no "first" value to type.
        Page<Item> plain = JsonEntityParser.parseEntity(new StringEntity(JSON, "UTF-8"), Page.class, null);
        assertEquals(2, plain.total);
        assertEquals(1700000000000L, plain.stamp);
        assertTrue(plain.open);
        assertNull(plain.title);
        assertEquals("b", plain.items.get(1).name);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            // The gzip variant adds a "first" object; with Item.class passed as the element class,
            // it must become an Item.
            out.write(JSON.replace("{\"total\"", "{\"first\":{\"name\":\"one\"},\"total\"").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
        // The gzip content encoding is what tells the parser to unzip the body.
        entity.setContentEncoding("gzip");
        Page<Item> gzip = JsonEntityParser.parseEntity(entity, Page.class, Item.class);
        assertEquals("one", gzip.first.name);
        assertEquals("a", gzip.items.get(0).name);

        // An empty body is expected to give null rather than throw.
        assertNull(JsonEntityParser.parseEntity(new StringEntity("", "UTF-8"), Page.class, null));
    }

    @Test
    public void stringBodyIsUtf8() throws Exception {
        // Non-ASCII text checks that both the declared charset and the written bytes are UTF-8.
        StringBody body = StringBodyFactory.createStringBody("笔记");
        assertEquals("UTF-8", body.getCharset());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        assertEquals("笔记", new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void slideMovesBottomMarginAndHidesAtEnd() {
        View view = new View(RuntimeEnvironment.getApplication());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 40);
        view.setLayoutParams(params);
        view.layout(0, 0, 100, 40);
        List<Integer> margins = new ArrayList<>();
        // A 40 px tall view that is hiding: halfway through, the margin is -20 (half of 40), and
        // at the end it is -40 and the view is GONE; the listener records each margin it is given.
        SlideAnimation hide = new SlideAnimation(view, 200, true);
        hide.setListener(margins::add);

        hide.applyTransformation(0.5f, new Transformation());
        assertEquals(-20, params.bottomMargin);
        assertEquals(View.VISIBLE, view.getVisibility());
        hide.applyTransformation(1f, new Transformation());
        assertEquals(-40, params.bottomMargin);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("[-20, -40]", margins.toString());

        // The one-argument constructor is expected to make the view visible and bring the margin
        // back to 0.
        SlideAnimation show = new SlideAnimation(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        show.applyTransformation(1f, new Transformation());
        assertEquals(0, params.bottomMargin);
    }

    @Test
    public void flagSetTestsBitZero() {
        // 3 has bit zero set and 2 does not, so only the first counts as enabled.
        assertTrue(FlagSet.of(3).isEnabled());
        assertFalse(FlagSet.of(2).isEnabled());
    }
}
