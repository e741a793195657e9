/*
 * Checks CompositeTextConverter, which runs the converters added to its Builder over a note's html
 * in both directions. toAttachments turns iframes and images into div-wrapped ui-attachment
 * markup, and toIframes turns that markup back. The html is written as it sits in a JS string, so
 * attribute quotes are backslash-escaped.
 */
package app.web.attachment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import attachment.html.HtmlConverter;
import attachment.html.IframeConverter;
import attachment.html.ImageConverter;

/** Video iframes of a note's html (as it sits in a JS string) to attachment markup and back. */
@RunWith(RobolectricTestRunner.class)
public class CompositeTextConverterTest {

    private static final String VIDEO = "<iframe src=\\\"/insertVideo.html?id=1\\\"></iframe>";
    private static final String OTHER = "<iframe src=\\\"/map.html\\\"></iframe>";

    @Test
    public void videoIframesBecomeAttachmentsAndBack() {
        CompositeTextConverter converter = new CompositeTextConverter.Builder().add(new IframeConverter()).build();
        String html = "<p>a</p>" + VIDEO + OTHER;
        // Only the video iframe, with src /insertVideo.html, is wrapped. It gets atttype 1 and a
        // 16:9 box from padding-bottom 56.25%, which is 9/16; the map iframe passes through.
        String attachments = converter.toAttachments(html);
        assertEquals("<p>a</p><div style=\\\"width:100%;height:0;padding-bottom:56.25%;margin:5px 0;\\\"atttype=\\\"1\\\">"
                + "<ui-attachment src=\\\"/insertVideo.html?id=1\\\"></ui-attachment></div>" + OTHER, attachments);
        // toIframes restores the original html exactly.
        assertEquals(html.replace(VIDEO, "<iframe src=\\\"/insertVideo.html?id=1\\\"></iframe>"), converter.toIframes(attachments));
    }

    @Test
    public void imagesBecomeClosedAttachments() {
        CompositeTextConverter converter = new CompositeTextConverter.Builder().add(new ImageConverter()).build();
        // An img becomes atttype 2 with a ui-attachment that has an explicit closing tag and
        // carries data-width and data-height across.
        assertEquals("<p>a</p><div style=\\\"max-width:100%;height:0;padding-bottom:56.25%\\\"atttype=\\\"2\\\"><ui-attachment"
                + " data-width=\"1600\" data-height=\"900\"></ui-attachment></div><p>b</p>",
                converter.toAttachments("<p>a</p><img data-width=\"1600\" data-height=\"900\"><p>b</p>"));
    }

    @Test
    public void aFailingConverterEmptiesIframesButKeepsTheLastAttachments() {
        HtmlConverter failing = new HtmlConverter() {
            public String toIframes(String html) {
                throw new IllegalStateException();
            }

            public String toAttachments(String html) {
                throw new IllegalStateException();
            }
        };
        CompositeTextConverter converter = new CompositeTextConverter.Builder().add(new IframeConverter()).add(failing).build();
        // When a converter throws, toIframes gives an empty string. toAttachments keeps the result
        // produced before the failing converter, here the IframeConverter's output.
        assertEquals("", converter.toIframes(VIDEO));
        assertEquals(new IframeConverter().toAttachments(VIDEO), converter.toAttachments(VIDEO));
    }
}
