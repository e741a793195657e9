/*
 * Receives JavaScript calls from the editor page and forwards each one to the current
 * EditorJsBridge. WebView runs these methods on its own background thread, while setBridge and
 * reset may run elsewhere. Each method therefore reads the volatile field once into a local, so a
 * reset between the check and the call cannot cause a null dereference. With no bridge set, void
 * calls are dropped and the two value calls return "" or 0. Subclasses only supply the name.
 */
package app.common.bridge;

import android.webkit.JavascriptInterface;

import attachment.handler.EditorJsBridge;

/**
 * The object a page sees under getName(): each call of the editor page goes on to the
 * EditorJsBridge set with setBridge (none until then, and none after reset). Arrays come as Java
 * arrays: the WebView turns JS arrays into them.
 */
public abstract class JsBridge {
    /**
     * volatile, so a bridge set on one thread is seen by the WebView's bridge thread without
     * locking.
     */
    private volatile EditorJsBridge bridge;

    /**
     * Abstract, so each subclass fixes the name under which the page reaches this object.
     */
    public abstract String getName();

    public void setBridge(EditorJsBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * After reset, calls from the page still arrive but go nowhere until setBridge runs again.
     */
    public void reset() {
        bridge = null;
    }

    @JavascriptInterface
    public void onResult(String key, String value) {
        // Read once into a local: a second read of the field could see null after the check had
        // passed.
        EditorJsBridge b = bridge;
        if (b != null) b.onResult(key, value);
    }

    @JavascriptInterface
    public void onResults(String key, String[] values) {
        EditorJsBridge b = bridge;
        if (b != null) b.onResults(key, values);
    }

    @JavascriptInterface
    public void onAttachmentClick(String attachmentJson) {
        EditorJsBridge b = bridge;
        if (b != null) b.onAttachmentClick(attachmentJson);
    }

    @JavascriptInterface
    public void insertAttachment(String attachmentJson) {
        EditorJsBridge b = bridge;
        // The JS-facing name and the bridge's name differ here (insertAttachment reaches
        // notifyInsertAttachment). Several methods below map names the same way, so search the
        // bridge by its own names.
        if (b != null) b.notifyInsertAttachment(attachmentJson);
    }

    @JavascriptInterface
    public void showAttachmentPopup(String attachmentJson, int top) {
        EditorJsBridge b = bridge;
        // top passes through unchanged; no unit conversion happens here.
        if (b != null) b.notifyAttachmentPopup(attachmentJson, top);
    }

    @JavascriptInterface
    public void showImageMenu(String wid, int height, String text) {
        EditorJsBridge b = bridge;
        // The page's wid, height and text reach notifyImageMenu in the same order.
        if (b != null) b.notifyImageMenu(wid, height, text);
    }

    @JavascriptInterface
    public void showFilePopup(String wid, int height, int top) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyFilePopup(wid, height, top);
    }

    @JavascriptInterface
    public void playVoiceAttachments(int start, int[] times, String attachmentJson, String attachmentsJson) {
        EditorJsBridge b = bridge;
        // start, the times array and both JSON strings reach the bridge unchanged and in the same
        // order.
        if (b != null) b.playVoiceAttachments(start, times, attachmentJson, attachmentsJson);
    }

    @JavascriptInterface
    public void seekVoice(String attachmentJson, int position, int[] times) {
        EditorJsBridge b = bridge;
        if (b != null) b.seekVoice(attachmentJson, position, times);
    }

    @JavascriptInterface
    public void openVideo(String attachmentJson, long time) {
        EditorJsBridge b = bridge;
        // time is a long, so values past the int range still arrive whole.
        if (b != null) b.openVideo(attachmentJson, time);
    }

    @JavascriptInterface
    public void seekVideo(int index, String duration) {
        EditorJsBridge b = bridge;
        // duration arrives as a String, not a number; any parsing is left to the bridge.
        if (b != null) b.seekVideo(index, duration);
    }

    @JavascriptInterface
    public void insertVideo(String attachmentJson) {
        EditorJsBridge b = bridge;
        if (b != null) b.insertVideo(attachmentJson);
    }

    @JavascriptInterface
    public String getPasteContent() {
        EditorJsBridge b = bridge;
        // Without a bridge the page gets an empty string rather than an error.
        return b != null ? b.getPasteContent() : "";
    }

    @JavascriptInterface
    public int getBottomPadding() {
        EditorJsBridge b = bridge;
        // Without a bridge the page is told 0 padding.
        return b != null ? b.getBottomPadding() : 0;
    }

    @JavascriptInterface
    public void setEditorNotice(String notice) {
        EditorJsBridge b = bridge;
        if (b != null) b.setEditorNotice(notice);
    }

    @JavascriptInterface
    public void onForwardClick() {
        EditorJsBridge b = bridge;
        // onForwardClick reaches notifyForwardClick.
        if (b != null) b.notifyForwardClick();
    }

    @JavascriptInterface
    public void onShareContent(String text, String url) {
        EditorJsBridge b = bridge;
        // onShareContent reaches notifyShareContent with text and url unchanged.
        if (b != null) b.notifyShareContent(text, url);
    }

    @JavascriptInterface
    public void wordSaveCloud(String dataUrl, String title) {
        EditorJsBridge b = bridge;
        if (b != null) b.wordSaveCloud(dataUrl, title);
    }

    @JavascriptInterface
    public void reuploadFile(String attachmentJson) {
        EditorJsBridge b = bridge;
        // reuploadFile keeps the same name on the bridge and passes the attachment JSON as is.
        if (b != null) b.reuploadFile(attachmentJson);
    }

    @JavascriptInterface
    public void revoiceTit(String attachmentJson, String text) {
        EditorJsBridge b = bridge;
        // revoiceTit keeps its name as it stands on the bridge too.
        if (b != null) b.revoiceTit(attachmentJson, text);
    }

    @JavascriptInterface
    public void notifyPadding(int padding) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyPadding(padding);
    }

    @JavascriptInterface
    public void notifyScaledCursor(int x, int y) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyScaledCursor(x, y);
    }

    @JavascriptInterface
    public void notifyScrollState(boolean scrolling) {
        EditorJsBridge b = bridge;
        // The boolean passes straight through, so the bridge sees each change the page reports.
        if (b != null) b.notifyScrollState(scrolling);
    }

    @JavascriptInterface
    public void notifyCursorPos(int cursorPos, int windowHeight) {
        EditorJsBridge b = bridge;
        // cursorPos and windowHeight arrive together, so the bridge can compare them in one call.
        if (b != null) b.notifyCursorPos(cursorPos, windowHeight);
    }

    @JavascriptInterface
    public void notifyWindowHeight(int windowHeight) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyWindowHeight(windowHeight);
    }

    @JavascriptInterface
    public void notifyContentHeight(int height) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyContentHeight(height);
    }

    @JavascriptInterface
    public void notifyFullscreen(boolean fullscreen) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyFullscreen(fullscreen);
    }

    @JavascriptInterface
    public void onButtonClick(String button, String params) {
        EditorJsBridge b = bridge;
        // onButtonClick reaches notifyButtonClick with both strings unchanged.
        if (b != null) b.notifyButtonClick(button, params);
    }

    @JavascriptInterface
    public void notifyEditorReady() {
        EditorJsBridge b = bridge;
        // If the page reports ready before setBridge runs, this signal is dropped, because nothing
        // here queues calls for a later bridge.
        if (b != null) b.notifyEditorReady();
    }

    @JavascriptInterface
    public void notifyEditingStatus(String statusJson) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyEditingStatus(statusJson);
    }

    @JavascriptInterface
    public void notifyIndexChanged(int type, String extra) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyIndexChanged(type, extra);
    }

    @JavascriptInterface
    public void notifyCoprReady() {
        EditorJsBridge b = bridge;
        // notifyCoprReady passes through under the same name, with no arguments.
        if (b != null) b.notifyCoprReady();
    }

    @JavascriptInterface
    public void notifyContentChanged(String content) {
        EditorJsBridge b = bridge;
        // The whole content string is handed over on each change.
        if (b != null) b.notifyContentChanged(content);
    }

    @JavascriptInterface
    public void notifyTextInput(String text) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyTextInput(text);
    }

    @JavascriptInterface
    public void notifyTextSaved(String text) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyTextSaved(text);
    }

    @JavascriptInterface
    public void notifyContentLoaded(String result) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyContentLoaded(result);
    }

    @JavascriptInterface
    public void notifyImageInsert(String url, String objectId, String h5Json) {
        EditorJsBridge b = bridge;
        // Three strings pass through in order: url, objectId, h5Json.
        if (b != null) b.notifyImageInsert(url, objectId, h5Json);
    }

    @JavascriptInterface
    public void notifyImageUpdate(String objectId, String url) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyImageUpdate(objectId, url);
    }

    @JavascriptInterface
    public void notifyAnnexUpdate(String cid, String json) {
        EditorJsBridge b = bridge;
        // cid and json reach notifyAnnexUpdate unchanged.
        if (b != null) b.notifyAnnexUpdate(cid, json);
    }

    @JavascriptInterface
    public void notifyImageMark(String objectId, int time, String text) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyImageMark(objectId, time, text);
    }

    @JavascriptInterface
    public void notifyImageScale(String objectId, int size, int extra) {
        EditorJsBridge b = bridge;
        // size and extra are forwarded as plain ints.
        if (b != null) b.notifyImageScale(objectId, size, extra);
    }

    @JavascriptInterface
    public void notifyImageClick(String[] images, int position) {
        EditorJsBridge b = bridge;
        // position is an index into images. No bounds check happens here, so the bridge must
        // handle a position outside the array.
        if (b != null) b.notifyImageClick(images, position);
    }

    @JavascriptInterface
    public void notifyImageListClicked(String[] images, int position) {
        EditorJsBridge b = bridge;
        // The same array-and-position pair as notifyImageClick, but sent to a separate bridge
        // method.
        if (b != null) b.notifyImageListClicked(images, position);
    }

    @JavascriptInterface
    public void notifyImageFailed(String attachmentJson, int position) {
        EditorJsBridge b = bridge;
        // Here position comes with the attachment JSON instead of an image array.
        if (b != null) b.notifyImageFailed(attachmentJson, position);
    }

    @JavascriptInterface
    public void notifyVoiceTitle(String attachmentJson, String text) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyVoiceTitle(attachmentJson, text);
    }

    @JavascriptInterface
    public void notifyPlayState(String state) {
        EditorJsBridge b = bridge;
        if (b != null) b.notifyPlayState(state);
    }

    @JavascriptInterface
    public void notifyVoiceStatus(String status) {
        EditorJsBridge b = bridge;
        // status passes through as a raw string for the bridge to read.
        if (b != null) b.notifyVoiceStatus(status);
    }

    @JavascriptInterface
    public void setScrollStateEnabled() {
        EditorJsBridge b = bridge;
        // The scroll state has two argument-free calls, one to enable and one to disable, instead
        // of a boolean.
        if (b != null) b.setScrollStateEnabled();
    }

    @JavascriptInterface
    public void setScrollStateDisabled() {
        EditorJsBridge b = bridge;
        // The counterpart of setScrollStateEnabled, and also dropped when no bridge is set.
        if (b != null) b.setScrollStateDisabled();
    }
}
