/*
 * Holds the attachment state of one WebView page and talks to the page's JavaScript. It serves as
 * its own LifecycleOwner, RESUMED from construction until markDestroyed, so LiveData can be
 * observed against it. fetchAttachments asks the page for attachment data and parses it off the
 * main thread. checkAuthority sends device info to the page and, depending on the answer, converts
 * text to attachments. bindAttachment and updateUploadInfo push data into the registered video
 * views whose dom matches a cId.
 */
package app.web.attachment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.ConvertInfo;
import com.elnoren.webkit.layer.bean.UploadInfo;
import com.elnoren.webkit.layer.view.AttachmentDomView;
import com.elnoren.webkit.layer.view.VideoDomView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.util.EmptyChecker;
import attachment.html.IframeConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AttachmentViewModel implements LifecycleOwner {

    /**
     * Chain of text converters; initStore adds only IframeConverter to it.
     */
    public CompositeTextConverter converter;
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public WebView webView;
    public AttachmentParser store;
    /**
     * Result of the last checkAuthority answer; false until one arrives.
     */
    public boolean authorized;

    /**
     * Filled through addView; bindAttachment and updateUploadInfo search only these views.
     */
    public List<AttachmentDomView> views = new ArrayList<>();

    public AttachmentViewModel(WebView webView) {
        // Marked RESUMED at once so observers attached with this owner are active immediately.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.webView = webView;
        initStore();
    }

    private void initStore() {
        this.store = new AttachmentParser();
        converter = new CompositeTextConverter.Builder()
                .add(new IframeConverter())
                .build();
    }

    public LiveData<List<AttachmentDom>> fetchAttachments() {
        MediatorLiveData<List<AttachmentDom>> result = new MediatorLiveData<>();
        // The script result arrives as a JSON-encoded string and is passed unchanged to the
        // parser. The parse LiveData is added as a source, so its list reaches the returned
        // LiveData only while that LiveData has an active observer.
        webView.evaluateJavascript("javascript:getAttachmentInfo()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String text) {
                        result.addSource(store.parseAsync(text), doms -> {
                            result.postValue(doms);
                        });
                    }
                });
        return result;
    }

    public String deviceInfoJson() {
        // Carries the OS release, model and brand; if a put fails, the fields set so far are still
        // rendered.
        JSONObject json = new JSONObject();
        try {
            json.put("system", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public String convertText(String text) {
        try {
            // Null or empty text, or any converter failure, yields an empty string.
            if (EmptyChecker.isNotEmpty(text)) {
                return converter.toIframes(text);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public LiveData<ConvertInfo> checkAuthority(String text) {
        MutableLiveData<ConvertInfo> result = new MutableLiveData<>();
        if (webView != null) {
            String json = deviceInfoJson();
            // The JSON object text is spliced in as the call's argument, giving a call of the form
            // getUIAttachmentAuthority({"system":...,"model":...,"brand":...}).
            String script = String.format("getUIAttachmentAuthority(%s)", json);
            webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript reports results JSON-encoded, so a page returning the
                    // number 1 gives "1"; anything else, including the string "1", which arrives
                    // with its quotes, counts as not authorized.
                    if ("1".equals(value)) {
                        authorized = true;
                        // Authorized text is converted to attachment form; otherwise the original
                        // text is passed on unchanged.
                        result.postValue(new ConvertInfo(true, converter.toAttachments(text)));
                    } else {
                        authorized = false;
                        result.postValue(new ConvertInfo(false, text));
                    }
                }
            });
        } else {
            // With no WebView, an unauthorized answer with the text unchanged is posted at once.
            authorized = false;
            result.postValue(new ConvertInfo(false, text));
        }
        return result;
    }

    public void markDestroyed() {
        // Once DESTROYED, LiveData removes observers bound to this owner.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    public void addView(AttachmentDomView view) {
        views.add(view);
    }

    public void clearViews() {
        views.clear();
    }

    public void bindAttachment(String cid, String attStr, Attachment attachment) {
        // Does nothing unless cid, attStr and attachment are all present and at least one view is
        // registered.
        if (EmptyChecker.isEmpty(cid)) {
            return;
        }
        if (EmptyChecker.isEmpty(attStr)) {
            return;
        }
        if (attachment == null) {
            return;
        }
        if (views.isEmpty()) {
            return;
        }
        // Only VideoDomView entries are matched, by cId without regard to case. Every match is
        // updated in place, and the same dom object is passed back through setAttachmentDom.
        for (AttachmentDomView view : views) {
            if (view instanceof VideoDomView) {
                VideoDomView videoDomView = (VideoDomView) view;
                AttachmentDom attachmentDom = videoDomView.getAttachmentDom();
                if (attachmentDom == null) {
                    continue;
                }
                if (attachmentDom.getCId() == null) {
                    continue;
                }
                if (!attachmentDom.getCId().equalsIgnoreCase(cid)) {
                    continue;
                }
                attachmentDom.setAttachment(attachment);
                attachmentDom.setAttStr(attStr);
                videoDomView.setAttachmentDom(attachmentDom);
            }
        }
    }

    /**
     * Passes the upload info to every video view whose dom has the given cId
     */
    public void updateUploadInfo(String cId, long progress, long max, int status, long size) {
        if (views.isEmpty()) {
            return;
        }
        for (AttachmentDomView view : views) {
            if (view instanceof VideoDomView) {
                VideoDomView videoDomView = (VideoDomView) view;
                AttachmentDom attachmentDom = videoDomView.getAttachmentDom();
                if (attachmentDom == null) {
                    continue;
                }
                // Doms with no cId are skipped; a null cId argument matches none, since
                // equalsIgnoreCase(null) returns false.
                if (attachmentDom.getCId() == null) {
                    continue;
                }
                if (!attachmentDom.getCId().equalsIgnoreCase(cId)) {
                    continue;
                }

                // Each matching view gets its own new UploadInfo built from the arguments.
                videoDomView.setUploadInfo(new UploadInfo(cId, progress, max, status, size));
            }
        }
    }
}
