/*
 * Splits a note's HTML content into list rows in document order: the text between img tags becomes
 * NoteText rows and each tag becomes a NoteImage row. Each parse clears the list first, so every
 * setContentText call replaces all earlier rows. An image tag is matched by data-code or src
 * against the images the note lists; it becomes a new NoteImage only when none match.
 * getNoteImages and getTxtContentText then read back the image rows or the joined text.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The body of an old-style note as list rows: its text runs ({@link NoteText}) and its images
 * ({@link NoteImage}) in the order of the content, where each image is an {@code <img>} tag.
 */
public class ContentItems extends ArrayList<Parcelable> {
    /**
     * Matches an opening img tag up to its first '>', in any letter case; the matched span is cut
     * out of the text flow.
     */
    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a src value quoted with either quote mark, e.g. src='a.png' gives a.png; the value
     * ends at the first quote of either kind.
     */
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern CODE = Pattern.compile("\\bdata-code\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    private final Context context;

    public ContentItems(Context context) {
        this.context = context;
    }

    /** The rows of the note's content; an image the note lists (same code or address) is used as listed. */
    public void setContentText(NoteInfo note) {
        parse(note.getContent(), note.getImgs());
    }

    public void setContentText(String content) {
        parse(content, null);
    }

    /**
     * Example: "a<img src='x'>b" yields the rows NoteText "a", a NoteImage for x and NoteText "b";
     * null content leaves the list empty.
     */
    private void parse(String content, List<NoteImage> known) {
        clear();
        if (content == null) {
            return;
        }
        Matcher m = IMG.matcher(content);
        int start = 0;
        while (m.find()) {
            // The text before each tag goes in first, so rows keep the content's order; addText
            // drops runs that render to nothing.
            addText(content.substring(start, m.start()));
            add(image(m.group(), known));
            start = m.end();
        }
        // The tail after the last tag; when there is no tag at all, the whole content becomes a
        // single text row.
        addText(content.substring(start));
    }

    private void addText(String html) {
        String text = Html.fromHtml(html).toString();
        if (!text.isEmpty()) {
            add(new NoteText(text));
        }
    }

    private static NoteImage image(String tag, List<NoteImage> known) {
        String src = group(SRC, tag);
        String code = group(CODE, tag);
        if (known != null) {
            for (NoteImage image : known) {
                if ((code != null && code.equals(image.getCode())) || (src != null && src.equals(image.getImgUrl()))) {
                    return image;
                }
            }
        }
        NoteImage image = new NoteImage();
        image.setCode(code);
        if (src != null && (src.startsWith("/") || src.startsWith("file://"))) {
            image.setLocalPath(src.replaceFirst("^file://", ""));
        } else {
            image.setImgUrl(src);
        }
        return image;
    }

    /**
     * Returns the first capture group of the first match in the tag, or null when the attribute is
     * absent.
     */
    private static String group(Pattern pattern, String tag) {
        Matcher m = pattern.matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    /** The text of the note without its images. */
    public String getTxtContentText() {
        // Text rows are joined with no separator, so text on either side of an image runs
        // together.
        StringBuilder text = new StringBuilder();
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                text.append(((NoteText) item).getText());
            }
        }
        return text.toString();
    }
}
