/*
 * Turns a JSON array from the page into a list of AttachmentDom objects. Each entry with a
 * non-empty attachment string has its bounds converted from dp to pixels, and entries of type 1
 * also have that string parsed into an Attachment. Only entries that end up holding an attachment
 * are kept. parseAsync runs the same parse on a new thread and posts the list to a LiveData.
 */
package app.web.attachment;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.DOMRect;

import common.json.JsonParser;
import app.base.runtime.AppRuntime;
import app.core.base.util.ScreenUtils;
import common.util.EmptyChecker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AttachmentParser {

    public LiveData<List<AttachmentDom>> parseAsync(String input) {
        MutableLiveData<List<AttachmentDom>> result = new MutableLiveData<>();
        // A new thread per call; postValue delivers the list to observers on the main thread.
        new Thread(() -> {
            List<AttachmentDom> doms = parseDomList(input);
            result.postValue(doms);
        }).start();
        return result;
    }

    public List<AttachmentDom> parseDomList(String input) {
        List<AttachmentDom> doms = new ArrayList<>();
        // Any failure, such as malformed JSON, is printed, and the entries accepted so far are
        // returned; the result is an empty list rather than null.
        try {
            List<AttachmentDom> domList = JsonParser.fromJson(
                    input,
                    new TypeToken<ArrayList<AttachmentDom>>() {
                    }.getType()
            );
            if (domList != null) {
                for (AttachmentDom dom : domList) {
                    if (EmptyChecker.isEmpty(dom.getAttStr())) {
                        continue;
                    }
                    DOMRect rect = dom.getDomBounds();
                    rect = scaleRect(rect);
                    dom.setDomBounds(rect);
                    // Only type 1 parses the string; other types keep whatever attachment the JSON
                    // already held.
                    if (dom.getAttType() == 1) {
                        Attachment attachment = parseAttachment(dom.getAttStr());
                        dom.setAttachment(attachment);
                    }
                    // A type-1 string that fails to parse leaves the attachment null, so that
                    // entry is dropped.
                    if (dom.getAttachment() != null) {
                        doms.add(dom);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return doms;
    }

    /**
     * Returns null when the string cannot be parsed, after printing the error.
     */
    public Attachment parseAttachment(String attStr) {
        Attachment attachment = null;
        try {
            attachment = JsonParser.fromJson(
                    attStr,
                    new TypeToken<Attachment>() {
                    }.getType()
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return attachment;
    }


    /**
     * Runs each value through ScreenUtils.dp2px with the application context. Width and height are
     * ints, passed as floats.
     */
    public DOMRect scaleRect(DOMRect rect) {
        Application application = AppRuntime.get().getApplication();
        // Builds a new rect; the input rect is left unchanged.
        return new DOMRect(
                ScreenUtils.dp2px(application, rect.getX()),
                ScreenUtils.dp2px(application, rect.getY()),
                ScreenUtils.dp2px(application, rect.getWidth()),
                ScreenUtils.dp2px(application, rect.getHeight())
        );
    }
}
