/*
 * Converts between two HTML forms of an embedded attachment: a div wrapping an empty ui-attachment
 * element, and an iframe. Both directions scan with a case-insensitive regex, rewrite each matched
 * tag pair and rebuild the string with appendReplacement and appendTail. The static helpers build
 * attribute text whose quotes come out backslash-escaped in the result.
 */
package attachment.html;

import common.util.EmptyChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IframeConverter implements HtmlConverter {
    @Override
    public String toIframes(String html) {
        if (EmptyChecker.isEmpty(html)) {
            return "";
        }
        String patternStr = "<\\s*div[^>]*?><ui-attachment[^>]*?>\\s*</ui-attachment></div>";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String attHtml = matcher.group();
            // quoteReplacement first escapes backslashes and dollar signs so appendReplacement
            // copies the tag literally. The two replaceAll calls then swap the opening div and
            // ui-attachment for "<iframe" and the closing pair for "</iframe>".
            String iframeHtml = matcher.quoteReplacement(attHtml)
                    .replaceAll("(?i)<\\s*div[^>]*?><ui-attachment", "<iframe")
                    .replaceAll("(?i)</ui-attachment></div>", "</iframe>");
            matcher.appendReplacement(stringBuffer, iframeHtml);
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    @Override
    public String toAttachments(String html) {
        if (EmptyChecker.isEmpty(html)) {
            return "";
        }
        String patternStr = "<iframe[^>]*?></iframe>";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String attHtml = matcher.group();
            // Iframes without insertVideo.html get no appendReplacement, so the next append or
            // appendTail copies them unchanged.
            if (attHtml.contains("insertVideo.html")) {
                String style = videoStyle();
                String typeAtt = typeAttribute(1);
                // The style text has two backslashes before each quote. quoteReplacement doubles
                // them for replaceAll, which restores two, and appendReplacement then collapses
                // them to one, so the output reads style=\"...\".
                String iframeHtml = matcher.quoteReplacement(attHtml)
                        .replaceAll("(?i)<iframe", Matcher.quoteReplacement("<div " + style + typeAtt + "><ui-attachment"))
                        .replaceAll("(?i)</iframe>", "</ui-attachment></div>");
                matcher.appendReplacement(stringBuffer, iframeHtml);
            }
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    public static String dimensionStyle(int width, int height){
        return String.format("style=\\\\\"width:%dpx;height:%dpx\\\\\"", width, height);
    }

    public static String typeAttribute(int type){
        return String.format("atttype=\\\\\"%d\\\\\"", type);
    }

    public static String videoStyle(){
        // A height of 0 with padding-bottom 56.25% (9/16) keeps a 16:9 box as wide as its
        // container.
        return "style=\\\\\"width:100%;height:0;padding-bottom:56.25%;margin:5px 0;\\\\\"";
    }

}
