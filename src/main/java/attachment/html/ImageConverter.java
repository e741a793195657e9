/*
 * Rewrites each img tag into a div sized by the tag's data-width and data-height ratio, wrapping a
 * ui-attachment that keeps the img's attributes. The two private parsers feed ratioStyle, and
 * toIframes returns null.
 */
package attachment.html;

import android.text.TextUtils;

import common.util.EmptyChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageConverter implements HtmlConverter {
    @Override
    public String toIframes(String html) {
        return null;
    }

    public static String ratioStyle(int width, int height){
        // This is float division, so a width of 0 throws nothing. Example: 640x360 gives
        // 360*100/640 = 56.25, formatted as padding-bottom:56.25%, where %% emits a literal
        // percent sign.
        float ratio = height * 100.f / width;
        return String.format("style=\\\\\"max-width:100%%;height:0;padding-bottom:%.2f%%\\\\\"", ratio);
    }

    private int parseHeight(String html) {
        int height = 0;
        // The greedy leading .* makes find take the last data-height in the tag. Only
        // double-quoted digit values match, and a missing one leaves height 0. A value beyond int
        // range makes parseInt throw NumberFormatException.
        String patternStr = ".*data-height\\s*=\\s*\"(\\d+)\".*?";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String heightStr = matcher.group(1).trim();
            if (TextUtils.isDigitsOnly(heightStr)) {
                height = Integer.parseInt(heightStr);
            }
        }
        return height;
    }

    private int parseWidth(String html) {
        int width = 0;
        // Works like parseHeight but reads data-width, and a width of 0 is passed on to
        // ratioStyle.
        String patternStr = ".*data-width\\s*=\\s*\"(\\d+)\".*?";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String widthStr = matcher.group(1).trim();
            if (TextUtils.isDigitsOnly(widthStr)) {
                width = Integer.parseInt(widthStr);
            }
        }
        return width;
    }

    @Override
    public String toAttachments(String html) {
        if (EmptyChecker.isEmpty(html)) {
            return "";
        }
        // Case-sensitive, unlike the iframe patterns. Every img tag is converted, with type 2
        // where video iframes use type 1. An img tag has no closing tag, so the div and the
        // ui-attachment are closed right after it.
        String patternStr = "<img[^>]*?>";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(html);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String attHtml = matcher.group();
            int width = parseWidth(attHtml);
            int height = parseHeight(attHtml);
            // This is a literal replace, not a regex, so the two backslashes before each quote in
            // the style text become one only after appendReplacement, giving style=\"...\". The
            // closing tags are appended after the whole img tag.
            String imageHtml = Matcher.quoteReplacement(attHtml).replace("<img", "<div " + ratioStyle(width, height) + typeAttribute(2) + "><ui-attachment")
                    .concat("</ui-attachment></div>");
            matcher.appendReplacement(stringBuffer, imageHtml);
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }


    public static String typeAttribute(int type){
        return String.format("atttype=\\\\\"%d\\\\\"", type);
    }
}
