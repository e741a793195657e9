/*
 * Checks GearJsonParser, which builds one bean per JSON object in a "data" array by filling the
 * bean's public scalar fields by name and leaving other fields to the bean's own parseJsonData. It
 * also checks the comma-joined field list the parser produces, with an optional suffix from the
 * bean.
 */
package app.misavio.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.misavio.common.model.BaseGearBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GearJsonParserTest {

    /**
     * Covers a primitive int and float, a boxed Long and Boolean, a String, and a List that the
     * parser does not fill.
     */
    public static class Unit extends BaseGearBean {
        public int id;
        public Long size;
        public Boolean open;
        public float score;
        public String name;
        public List<String> tags;

        @Override
        public void parseJsonData() {
            // tags is read here from jsonData; a missing tags array would make optJSONArray return
            // null, so each test object includes one.
            tags = new ArrayList<>();
            for (int i = 0; i < jsonData.optJSONArray("tags").length(); i++) {
                tags.add(jsonData.optJSONArray("tags").optString(i));
            }
        }

        @Override
        public String appendUrlParms() {
            return "&view=json";
        }
    }

    private final GearJsonParser<Unit> parser = new GearJsonParser<>(Unit.class);

    @Test
    public void fillsTheBeansFieldsIncludingBoxedOnes() throws Exception {
        // The middle entry 3 is not an object and is skipped, so three entries give two beans;
        // 5000000000 is larger than an int and needs the Long field.
        ArrayList<Unit> units = parser.parseList(new JSONObject("{\"data\":[{\"id\":7,\"size\":5000000000,\"open\":true,"
                + "\"score\":4.5,\"name\":\"一班\",\"tags\":[\"a\",\"b\"]},3,{\"tags\":[]}]}"));
        assertEquals(2, units.size());
        Unit unit = units.get(0);
        assertEquals(7, unit.id);
        assertEquals(Long.valueOf(5000000000L), unit.size);
        assertEquals(Boolean.TRUE, unit.open);
        assertEquals(4.5f, unit.score, 0);
        assertEquals("一班", unit.name);
        assertEquals("[a, b]", unit.tags.toString());
        // Keys missing from an object give 0 for a boxed Long and "" for a String, not null.
        assertEquals(Long.valueOf(0), units.get(1).size);
        assertEquals("", units.get(1).name);

        JSONObject wrapped = new JSONObject("{\"unit\":{\"data\":[{\"id\":9,\"tags\":[]}]}}");
        // parseFirstFromField reads the "data" array inside the named child object; parseListField
        // returns null when the child is missing, and parseFirst returns null for an empty array.
        assertEquals(9, parser.parseFirstFromField(wrapped, "unit").id);
        assertNull(parser.parseListField(wrapped, "other"));
        assertNull(parser.parseFirst(new JSONObject("{\"data\":[]}")));
    }

    @Test
    public void listsTheBindableFieldNames() {
        // Names follow declaration order and leave out tags, which is a List.
        assertEquals("id,size,open,score,name", parser.getFieldNames());
        assertEquals("id,size,open,score,name&view=json", parser.getFieldNames(true));
    }
}
