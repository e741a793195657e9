/*
 * Connects a WebView that hosts a rich-text note editor page to native code, in both directions.
 * Methods such as the notify ones, onAttachmentClick, playVoiceAttachments and getPasteContent
 * take strings and numbers in page form. They usually parse attachment JSON and then post the real
 * work to mainHandler, where it reaches the EditorListener or the AttachmentManager services.
 * Outgoing methods build zss_editor script strings and evaluate them in the WebView, and answers
 * return in one of three ways. executeJs discards the answer, evaluateJavascript hands it back as
 * LiveData, and executeJsForResult keeps a keyed StringCallback in pendingCallbacks until onResult
 * or onResults arrives with the same key. Events are dropped while listener is null. readOnly,
 * classId, courseId and roleType only change how attachments open when clicked.
 */
package attachment.handler;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.common.clip.ClipItem;
import app.common.clip.ClipList;
import app.common.clip.ClipStore;
import app.util.file.CoverPathHelper;
import app.common.util.HashUtil;
import base.text.StringUtils2;
import app.common.util.ToastUtils;
import app.study.audio.record.RecordingManager;
import app.study.base.log.LogUtil;
import app.study.base.ui.ActivityOpener;
import base.core.editor.StringCallback;
import app.core.mobile.note.detail.DragTouchHelper;
import app.study.editor.event.EditingStatusEvent;
import app.study.editor.status.EditingStatusStore;
import app.attachment.ImagePathResolver;
import app.study.mobile.router.AttachmentManager;
import app.core.library.editor.EditorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 实现js与native交互的桥接器类。
 */
@NBSInstrumented
public class EditorJsBridge {

    /**
     * Name of the page-side object that executeJsForResult calls back through: the wrapped script
     * ends by calling onResult or onResults on it, and that call has to reach the methods of the
     * same name here for a waiting callback to fire.
     */
    public static final String JS_INTERFACE_NAME = "javaJs";
    public WebView webView;
    public Context context;
    /**
     * When true, a course link gets no classId filled in, and a clicked type 19 attachment is not
     * opened.
     */
    public boolean readOnly;
    /**
     * Callbacks waiting for a keyed answer from the page. executeJsForResult limits the list to 10
     * entries, and that method, onResult and onResults all lock on this bridge while they change
     * it.
     */
    public List<StringCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Thread that runs listener calls and most of the work started by the page: the main looper,
     * unless the constructor receives another handler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditorListener listener;
    /**
     * classId and courseId are read only when a course attachment is opened, as link parameters
     * and as activity extras.
     */
    public String classId;
    public String courseId;
    /**
     * Written into course links as roleType= and read by isTeacherRole. The role passed to the
     * page by setNoteContent, setNoticeInfo and replyNotice comes from roleService instead.
     */
    public int roleType;

    /**
     * Within this class it is only ever set to true, by playVoiceAttachments and by seekVoice.
     * isPlayingVoiceState reads it.
     */
    public boolean isPlayingVoice = false;
    /**
     * Set by notifyEditorReady and by the insertJson completion callback, and read by isReady.
     */
    public boolean ready;

    /**
     * Unwrapping a MutableContextWrapper makes toasts, activity launches and the status store use
     * the base context instead of the wrapper, whose base can be swapped.
     */
    public EditorJsBridge(WebView webView, Handler handler) {
        context = webView.getContext();
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper)context).getBaseContext();
        }
        this.webView = webView;
        if (handler != null)
            mainHandler = handler;
        // The drag helper is wired only on API 23 and above, and only for an EditorWebView. It
        // receives both the view and this bridge, and it is set as the view's drag touch listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && webView instanceof EditorWebView) {
            DragTouchHelper helper = new DragTouchHelper();
            helper.attachWebView(webView);
            helper.attachBridge(this);
            ((EditorWebView)webView).setDragTouchHelperListener(helper);
        }
    }

    /**
     * Copies the string one code unit at a time. Units 32 through 126, the printable ASCII range,
     * are kept as they are; every other unit goes through the else branch. initWebSettings passes
     * the user agent through here.
     */
    private String escapeNonPrintable(String value) {
        StringBuilder sbu = new StringBuilder();
        int charVal;
        int length = value.length();
        for (int index = 0; index < length; index++) {
            charVal = value.charAt(index);
            if (charVal > 31 && charVal < 127) {
                sbu.append(value.charAt(index));
            } else {
                sbu.append(String.format("", charVal));
            }
        }
        return sbu.toString();

    }

    // 取 html 中第一张有 src 的图片；base64 图片先落地到本地文件
    private String resolveFirstImagePath(String html) {
        // Only the first img with a non-empty src matters, because the loop returns on it; later
        // images are never looked at. Null comes back when no img has a src.
        List<Element> images = Jsoup.parseBodyFragment(html).select("img");
        if (images != null && images.size() > 0) {
            for (Element element : images) {
                String src = element.attr("src");
                if (StringUtils2.isEmpty(src)) {
                    continue;
                }
                // For example, "data:image/jpeg;base64,..." matches with group "jpeg". The file
                // name is a hash of the whole src plus ".jpeg", so the same data URI always maps
                // to the same file, and an existing file is reused without decoding again.
                Matcher matcher = Pattern.compile("^data:image/(\\w{3,4});base64,").matcher(src);
                if (matcher.find()) {
                    String ext = matcher.group(1);
                    String baseCode = src.substring(matcher.end());
                    String imagePath = CoverPathHelper.getImagePath(HashUtil.hash(src) + "." + ext);
                    if (!StringUtils2.isEmpty(imagePath)) {
                        if (new File(imagePath).exists()) {
                            return imagePath;
                        }
                        if (ImagePathResolver.saveBase64(baseCode, imagePath)) {
                            return imagePath;
                        }
                    }
                }
                // A src that is not a data URI, an empty path or a failed save all end here, and
                // the src itself is returned.
                return src;
            }
        }
        return null;
    }

    public static Context getContext(EditorJsBridge bridge) {
        return bridge.context;
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Role types 1, 2 and 3 count as teacher; any other value, including the default 0, does not.
     * onAttachmentClicked uses this to let teachers open an atype 5 course whose status is 0.
     */
    public boolean isTeacherRole() {
        return roleType == 1 || roleType == 2 || roleType == 3;
    }

    /**
     * Optional interface for the WebView: setScrollStateEnabled passes 1 to it and
     * setScrollStateDisabled passes 2. A view that does not implement it ignores both calls.
     */
    public interface HorizontalScrollable {
        void setHorizontalScrollState(int state);
    }

    /**
     * Hands the click to mainHandler, because onAttachmentClicked shows toasts, opens activities
     * and calls back into the WebView.
     */
    public void onAttachmentClick(final String attachmentJson) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAttachmentClicked(attachmentJson);
            }
        });
    }

    /**
     * The note page's taps and inserts: an attachment inserted, an attachment's, an image's or a
     * file's popup at a height in the page.
     */
    public void notifyInsertAttachment(String attachmentJson) {
        // If the JSON does not parse or no listener is set, the event is dropped without any
        // trace. The popup methods below follow the same pattern.
        final Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
        if (att != null && listener != null) {
            mainHandler.post(() -> listener.insertAttachment(att));
        }
    }

    /**
     * The parsed attachment goes to listener.onAttachmentClick together with top, the page's
     * vertical position, unchanged.
     */
    public void notifyAttachmentPopup(String attachmentJson, final int top) {
        final Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
        if (att != null && listener != null) {
            mainHandler.post(() -> listener.onAttachmentClick(att, top));
        }
    }

    public void notifyImageMenu(final String wid, final int height, final String text) {
        if (listener != null) {
            mainHandler.post(() -> listener.showImageMenu(wid, height, text));
        }
    }

    public void notifyFilePopup(final String wid, final int height, final int top) {
        if (listener != null) {
            mainHandler.post(() -> listener.showFilePopup(wid, height, top));
        }
    }

    /**
     * Builds a playlist from attachmentsJson and starts it at the clicked attachment. If the
     * clicked attachment is already in player state 1 and start is -1, it is paused instead, so
     * repeated taps toggle playback.
     */
    public void playVoiceAttachments(final int start, final int[] times, final String attachmentJson, final String attachmentsJson) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(attachmentJson) && !TextUtils.isEmpty(attachmentsJson)) {
                    Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
                    if (att == null) {
                        return;
                    }
                    // When the attachment service maps the attachment to a media attachment, the
                    // mapped form replaces the parsed one. The cid and type checks below then use
                    // the mapped object.
                    Attachment downloadAtt = AttachmentManager.attachmentService().toMediaAttachment(att);
                    if(downloadAtt != null){
                        att = downloadAtt;
                    }
                    // A voice (type 26) whose cid matches the one being recorded is refused with a
                    // toast and is not played.
                    if (att.getAttachmentType() == 26 &&
                            TextUtils.equals(att.getCid(), RecordingManager.getRecordingCid())) {
                        ToastUtils.show(context, "不能播放正在录制的音频");
                        return;
                    }
                    if (getVoicePlayState(att) == 1 && start == -1) {
                        AttachmentManager.voicePlayer().pause(att);
                        closeVoiceAnimate(att.getCid());
                        return;
                    }
                    // A negative start is clamped to 0, so a start of -1 that did not cause a
                    // pause plays from the beginning.
                    int playStart = start < 0 ? 0 : start;
                    int index = 0;
                    List<PlayVoiceAttachment> playAtts = new ArrayList<>();
                    try {
                        // Each element is a pair of marker times as JSON text and attachment JSON,
                        // for example [["[0,12,30]", "{...}"], ["", "{...}"]].
                        JSONArray parameterArray = new JSONArray(attachmentsJson);
                        for (int i = 0; i < parameterArray.length(); i++) {
                            JSONArray info = parameterArray.getJSONArray(i);
                            if (info == null || info.length() <= 0) {
                                continue;
                            }
                            // Calling getString(1) on a pair with one element throws
                            // JSONException, which ends the whole loop; items added before that
                            // stay in the list.
                            String times = info.getString(0);
                            String json = info.getString(1);
                            if (TextUtils.isEmpty(json)) {
                                continue;
                            }
                            Attachment eachAttachment = Attachment.getAttachmentFromJson(json);
                            if (eachAttachment == null) {
                                continue;
                            }
                            // Voice items keep their marker times, and optInt turns a non-number
                            // into 0. Any other type has to map to a media attachment or it is
                            // skipped.
                            if (eachAttachment.getAttachmentType() == 26) {
                                PlayVoiceAttachment playAtt = new PlayVoiceAttachment();
                                playAtt.setAttachment(eachAttachment);
                                if (!TextUtils.isEmpty(times)) {
                                    JSONArray timesArray = new JSONArray(times);
                                    if (timesArray.length() > 0) {
                                        ArrayList<Integer> timeList = new ArrayList<>();
                                        for (int j = 0; j < timesArray.length(); j++) {
                                            timeList.add(timesArray.optInt(j, 0));
                                        }
                                        playAtt.setTimes(timeList);
                                    }
                                }
                                // index counts positions in playAtts, not in the JSON array, so
                                // skipped entries do not shift it. With duplicate cids the last
                                // match wins, and with no match index stays 0.
                                if (TextUtils.equals(att.getCid(), eachAttachment.getCid())) {
                                    index = playAtts.size();
                                }
                                playAtts.add(playAtt);
                            } else {
                                eachAttachment = AttachmentManager.attachmentService().toMediaAttachment(eachAttachment);
                                if (eachAttachment == null) {
                                    continue;
                                }
                                PlayVoiceAttachment playAtt = new PlayVoiceAttachment();
                                playAtt.setAttachment(eachAttachment);
                                if (TextUtils.equals(att.getCid(), eachAttachment.getCid())) {
                                    index = playAtts.size();
                                }
                                playAtts.add(playAtt);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (playAtts.isEmpty()) {
                        return;
                    }
                    // A single row holding the playlist index and start multiplied by 1000; for
                    // example, index 2 with start 5 gives {2, 5000}.
                    int[][] lrcTimes = new int[][]{new int[]{index, playStart * 1000}};
                    // Playback starts only for a voice or an attachment the service can map to
                    // media, and only then is isPlayingVoice raised.
                    if (att != null && (att.getAttachmentType() == 26 ||
                            AttachmentManager.attachmentService().toMediaAttachment(att) != null)) {
                        isPlayingVoice = true;
                        AttachmentManager.attachmentService().playVoices(context, playAtts, index, lrcTimes);
                    }
                }
            }
        });
    }

    /**
     * The page asks for a note video full screen, from the given play time.
     */
    public void openVideo(String attachmentJson, final long time) {
        final Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
        if (att != null && listener != null) {
            mainHandler.post(() -> listener.openVideo(att, time));
        }
    }

    /**
     * The page asks the playing video to go to a time mark, given in seconds.
     */
    public void seekVideo(final int index, final String duration) {
        if (listener != null) {
            mainHandler.post(() -> listener.seekVideo(index, duration));
        }
    }

    /**
     * Seeks the shared voice player, then highlights the marker segment that contains position.
     * With times {0,10,20}, position 15 fails the range test at i=0 and matches at i=1, because 10
     * <= 15 < 20. Position 25 marks index 2 during i=0 through the last-marker test, and a
     * position below times[0] marks nothing.
     */
    public void seekVoice(String attachmentJson, final int position, final int[] times) {
        final Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
        // A negative position or JSON that does not parse is ignored before anything is posted.
        if (att != null && position >= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isPlayingVoice = true;
                    AttachmentManager.voicePlayer().seekTo(position);
                    if (times != null && times.length > 0) {
                        int length = times.length;
                        for (int i = 0; i < length; i++) {
                            int next = i + 1;
                            if (next < length && position >= times[i] && position < times[next]) {
                                onMarkTimeCurrent(att.getCid(), i);
                                return;
                            }
                            int last = length - 1;
                            if (position >= times[last]) {
                                onMarkTimeCurrent(att.getCid(), last);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the page for the attachment's current JSON by cid; AttachmentSaveCallback receives the
     * answer on mainHandler.
     */
    public void downloadAttachment(final Attachment att) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getOneAnnex(att.getCid(), new AttachmentSaveCallback(EditorJsBridge.this, att));
            }
        });
    }

    /**
     * The listener hears about progress 100 ms later, on mainHandler.
     */
    public void notifyAttachmentProgress(final Attachment att, final long size) {
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAttachmentProgress(att, size);
                }
            }, 100);
        }
    }

    /**
     * Chooses the action by attachment type. Type 29 goes through downloadAttachment, and type 26
     * (voice) waits for the page's full attachment list and opens the match through
     * saveAttachmentJson. Every other type opens directly, and a type 15 course attachment is
     * adjusted first.
     */
    private void onAttachmentClicked(String attachmentJson) {
        LogUtil.log("HtmlEditor", "onClickAttachment:" + attachmentJson);
        final Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
        if (att != null) {
            if (att.getAttachmentType() == 29) {
                downloadAttachment(att);
            } else if (att.getAttachmentType() == 26) {
                if (att.getAttachmentType() == 26 &&
                        TextUtils.equals(att.getCid(), RecordingManager.getRecordingCid())) {
                    ToastUtils.show(context, "不能播放正在录制的音频");
                    return;
                }
                // Nothing opens until the page answers getAllAnnex. saveAttachmentJson then
                // registers every voice from that answer and opens the matching copy.
                getAllAnnex(new StringCallback() {
                    @Override
                    public void onResult(String json) {
                        saveAttachmentJson(att, json);
                    }
                });
            } else {
                // 进入课程的判断
                if (att.getAttachmentType() == 15) {
                    AttChatCourse attChatCourse = att.getAtt_chat_course();
                    if (attChatCourse != null) {
                        // 通过接口获取改课程的状态
                        if (attChatCourse.getType() == 4) {
                            if (listener != null) {
                                LiveStatus liveStatus = listener.getLiveStatus(att);
                                if (liveStatus != null) {
                                    if (liveStatus.getLivestatus() == 0
                                            && attChatCourse.getLiveParams() != null && TextUtils.equals(
                                            "" + attChatCourse.getLiveParams().getPuid(),
                                            AccountManager.getInstance().getAccount().getPuid())) {
                                        if (RecordingManager.getRecorder() != null && RecordingManager.getRecorder().getState() == 1) {
                                            ToastUtils.show(context, "有录音正在进行，请稍后再试");
                                            return;
                                        }
                                    }
                                    attChatCourse.setLiveStatus(liveStatus);
                                }
                            }
                        } else if (attChatCourse.getAtype() == 5) {
                            if (attChatCourse.getStatus() == 0 && !isTeacherRole()) {
                                ActivityOpener.open(context, "");
                            } else {
                                Bundle extras = new Bundle();
                                extras.putString("courseId", courseId);
                                extras.putString("classId", classId);
                                extras.putString("", attChatCourse.getAid());
                                AttachmentManager.courseService().openCourseActivity(context, extras);
                            }
                            return;
                        }
                        String courseLink = attChatCourse.getUrl();

                        // classId is filled in only when editing is allowed and both classId and
                        // the link are non-empty. With classId 42, "a?classId=&b=1" becomes
                        // "a?classId=42&b=1", because replace acts on every "classId=". A link
                        // with no classId gets "&classId=42" appended, with "&" even when it has
                        // no "?".
                        if (!readOnly && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(courseLink)) {
                            if (courseLink.contains("classId=&")) {
                                courseLink = courseLink.replace("classId=", "classId=" + classId);
                            } else if (!courseLink.contains("classId=")) {
                                courseLink = courseLink.concat("&classId=" + classId);
                            }
                        }

                        // roleType 拼接
                        if (!TextUtils.isEmpty(courseLink)) {
                            // An existing roleType value is overwritten: with roleType 3,
                            // "u?roleType=0&x=1" becomes "u?roleType=3&x=1". A link without the
                            // parameter gets "?roleType=3" or "&roleType=3", depending on whether
                            // it already contains "?".
                            if (courseLink.contains("roleType=")) {
                                courseLink = courseLink
                                    .replaceAll("roleType=[^&]*", "roleType=" + roleType);
                            } else if (!courseLink.contains("roleType=")) {
                                // 如果不包含 roleType 的话
                                if (!courseLink.contains("?")) {
                                    courseLink = courseLink
                                        .concat("?roleType=" + roleType);
                                } else {
                                    courseLink = courseLink
                                        .concat("&roleType=" + roleType);
                                }
                            }

                            if (courseLink.contains("")) {
                                courseLink = courseLink
                                    .replace("", "");
                            } else if (!courseLink.contains("")) {
                                if (!courseLink.contains("?")) {
                                    courseLink = courseLink
                                        .concat("");
                                } else {
                                    courseLink = courseLink
                                        .concat("");
                                }
                            }
                        }

                        // The rewritten link is written back, so the attachment service opens the
                        // adjusted URL.
                        attChatCourse.setUrl(courseLink);
                        att.setAtt_chat_course(attChatCourse);
                    }
                }
                // Every attachment except a type 19 in read-only mode is opened through the
                // attachment service. An attachment that has a note part also reports
                // onNoteOpened.
                if (att.getAttachmentType() != 19 || !readOnly) {
                    AttachmentManager.attachmentService().open(context, att);
                    if (att.getAtt_note() != null) {
                        AttachmentManager.noteService().onNoteOpened();
                    }

                }
            }
        }
    }

    /**
     * Delivers the page's answer to the first waiting callback with the same key and removes that
     * callback. A key that was never registered, or was evicted by the limit of 10, is ignored.
     * The callback runs 10 ms later on mainHandler's thread, outside this lock.
     */
    public synchronized void onResult(String key, String value) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            StringCallback callback = pendingCallbacks.get(i);
            if (TextUtils.equals(key, callback.getKey())) {
                mainHandler.postDelayed(() -> callback.onResult(value), 10);
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * Matches keys the same way as onResult, for callbacks that expect several values. Removing an
     * entry inside the loop is safe because the method returns straight after.
     */
    public synchronized void onResults(String key, String... values) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            StringCallback callback = pendingCallbacks.get(i);
            if (TextUtils.equals(key, callback.getKey())) {
                mainHandler.postDelayed(() -> callback.onResults(values), 10);
                pendingCallbacks.remove(i);
                return;
            }
        }
    }

    /**
     * Returns 0 while no listener is set.
     */
    public int getBottomPadding() {
        return listener != null ? listener.getBottomPadding() : 0;
    }

    public void setEditorNotice(String notice) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.setEditorNotice(notice);
                }
            });
        }
    }

    /**
     * Only a data URI with the Word document MIME prefix is handled; an empty string or any other
     * value is ignored. The base64 body is written to a random UUID path plus "_" plus the last
     * segment of title, so "docs/a.docx" ends in "_a.docx" and a null title ends in "_null".
     */
    public void wordSaveCloud(String byteStr, String title) {
        LogUtil.log("HtmlEditor", "wordSaveCloud: title:" + title);
        if (TextUtils.isEmpty(byteStr)) {
            return;
        }
        Matcher matcher = Pattern.compile("^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,").matcher(byteStr);
        if (matcher.find()) {
            int start = matcher.end();
            String baseCode = byteStr.substring(start);
            String fileName = title != null ? new File(title).getName() : title;
            String imagePath = CoverPathHelper.getFilePath(UUID.randomUUID().toString()) + "_" + fileName;
            LogUtil.log("HtmlEditor", "wordSaveCloud: path:" + imagePath);
            LogUtil.log("HtmlEditor", "wordSaveCloud: data:" + baseCode);
            ImagePathResolver.saveBase64(baseCode, imagePath);
        }
    }


    /**
     * JSONObject.quote turns text into a double-quoted JS string with escapes, so quotes or
     * newlines in the title cannot break the script. cid is placed between single quotes as it is.
     */
    public void changeVoiceTitle(String cid, String text) {
        executeFormatted("zss_editor.changevoiceTit('%s',%s)", cid, JSONObject.quote(text));
    }

    /**
     * The parsed attachment reaches listener.reuploadFile on mainHandler; JSON that does not parse
     * or a missing listener drops the request.
     */
    public void reuploadFile(String value) {
        LogUtil.log("HtmlEditor", "reuploadFile:" + value);
        Attachment att = Attachment.getAttachmentFromJson(value);
        if (att != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.reuploadFile(att);
                }
            });
        }
    }

    /**
     * Same path as notifyVoiceTitle: the parsed attachment and the new text go to
     * listener.revoiceTit on mainHandler.
     */
    public void revoiceTit(String value, String text) {
        LogUtil.log("HtmlEditor", "revoiceTit:" + value);
        final Attachment att = Attachment.getAttachmentFromJson(value);
        if (att != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.revoiceTit(att, text);
                }
            });
        }
    }

    /***
     * 调用js的方法
     * @param script 脚本格式串
     * @param args 参数
     */
    public void executeFormatted(final String script, final Object... args) {
        // String.format reads every % in script as a conversion, so a literal percent sign has to
        // be written as %%.
        executeJs(String.format(script, args));
    }

    /**
     * When no args are given, the script is used as it is, so a literal % in it is not treated as
     * a format conversion.
     */
    public LiveData<String> evaluateFormatted(final String script, final Object... args) {
        if (args == null || args.length == 0) {
            return evaluateJavascript(script);
        }
        return evaluateJavascript(String.format(script, args));
    }

    /**
     * Runs the script without waiting for a result: the "javascript:" prefix is kept and no
     * callback is passed, and a null webView makes it do nothing. It runs on the calling thread;
     * executeJsAsync posts it to mainHandler instead.
     */
    public void executeJs(final String script) {
        LogUtil.log("HtmlEditor", "executeJs:" + script);
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + script, null);
        }
    }

    public void executeJsAsync(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeJs(script);
            }
        });
    }

    /**
     * Returns at once. The LiveData later receives the WebView's JSON-encoded result through
     * postValue, so observers see it on the main thread, and only the latest value is held.
     */
    public LiveData<String> evaluateJavascript(final String script) {
        LogUtil.log("HtmlEditor", "evaluateJavascript:" + script);
        final MutableLiveData<String> result = new MutableLiveData<>();
        webView.evaluateJavascript(script, value -> result.postValue(value));
        return result;
    }

    /**
     * A null callback falls back to executeJs. Otherwise the callback is queued and the script is
     * wrapped so the page returns its value by key: with key "k1" and getText, the WebView runs
     * "javascript:javaJs.onResult('k1',zss_editor.getText())". Only the 10 newest callbacks are
     * kept.
     */
    public synchronized void executeJsForResult(final String script, StringCallback callback) {
        if (callback == null) {
            executeJs(script);
            return;
        }
        pendingCallbacks.add(callback);
        // An 11th pending callback evicts the oldest, and any later answer for that evicted key
        // finds no match in onResult.
        if (pendingCallbacks.size() > 10) {
            pendingCallbacks.remove(0);
        }
        LogUtil.log("HtmlEditor", "executeJsForResult:" + script);
        // Callbacks that report isResults are answered through onResults, which can carry several
        // values.
        String method = callback.isResults() ? ".onResults('" : ".onResult('";
        webView.evaluateJavascript("javascript:" + JS_INTERFACE_NAME + method + callback.getKey() + "'," + script + ")", null);
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    /**
     * The padding value reaches listener.onPadding unchanged, on mainHandler.
     */
    public void notifyPadding(final int result) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPadding(result);
                }
            });
        }
    }

    /**
     * Page coordinates become view pixels using the WebView scale read 100 ms later; for example,
     * x 100 at scale 2.0 gives 200, and the cast truncates any fraction.
     */
    public void notifyScaledCursor(final int x, final int y) {
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onScaledCursor((int) (x * webView.getScale()), (int) (y * webView.getScale()));
                }
            }, 100L);
        }
    }

    /**
     * The scroll flag reaches listener.onScrollState unchanged, on mainHandler.
     */
    public void notifyScrollState(final boolean result) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScrollState(result);
                }
            });
        }
    }

    /**
     * Logged at once and delivered to the listener 100 ms later.
     */
    public void notifyCursorPos(final int cursorPos, final int windowHeight) {
        LogUtil.log("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + windowHeight);
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onCursorPos(cursorPos, windowHeight);
                }
            }, 100);
        }
    }

    /**
     * Logged at once; the window height reaches the listener on mainHandler without a delay.
     */
    public void notifyWindowHeight(final int windowHeight) {
        LogUtil.log("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWindowHeight(windowHeight);
                }
            });
        }
    }

    /**
     * The height sent is measured 100 ms later as the WebView's content height times its scale,
     * for example 800 at scale 1.5 gives 1200; it is not the result argument.
     */
    public void notifyContentHeight(final int result) {
        if (listener != null) {
            mainHandler.postDelayed(() -> {
                int height = (int) (webView.getContentHeight() * webView.getScale());
                listener.onContentHeight(height);
            }, 100);
        }
    }

    public void notifyFullscreen(final boolean result) {
        if (listener != null) {
            mainHandler.post(() -> listener.onFullscreenChanged(result));
        }
    }

    /**
     * ready is set at once on the calling thread, before the listener is told through mainHandler,
     * so isReady already returns true when onEditorReady runs.
     */
    public void notifyEditorReady() {
        ready = true;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEditorReady();
                }
            });
        }
    }

    public void notifyButtonClick(final String button, final String params) {
        if (listener != null) {
            mainHandler.post(() -> listener.onButtonClick(button, params));
        }
    }

    /**
     * Unlike the other notify methods, this one runs on the calling thread without mainHandler.
     * The parsed status updates the per-context store and is then broadcast on the default
     * EventBus. A string that does not parse, a null webView or a null context does nothing.
     */
    public void notifyEditingStatus(String statusString) {
        LogUtil.log("HtmlEditor", "onEditingItemStatusChanged:" + statusString);
        if (webView != null && context != null) {
            EditingItemStatus item = EditingItemStatus.createFromJsValue(statusString);
            if (item != null) {
                EditingStatusStore.get(context).update(item);
                EventBus.getDefault().post(new EditingStatusEvent(context, item));
            }
        }
    }

    public void notifyIndexChanged(final int type, final String extra) {
        if (listener != null) {
            mainHandler.post(() -> listener.onIndexChanged(type, extra));
        }
    }

    public void notifyCoprReady() {
        if (listener != null) {
            mainHandler.post(() -> listener.onCoprReady());
        }
    }

    public void notifyContentChanged(final String content) {
        if (listener != null) {
            mainHandler.post(() -> listener.onContentChanged(content));
        }
    }

    public void notifyTextInput(final String text) {
        if (listener != null) {
            mainHandler.post(() -> listener.onTextInput(text));
        }
    }

    public void notifyTextSaved(final String result) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTextSaved(result);
                }
            });
        }
    }

    /**
     * The LiveData result is discarded, so the call only runs the page function.
     */
    public void setTeachContent() {
        evaluateJavascript("zss_editor.setTeachContent()");
    }

    public void notifyImageInsert(final String url, final String objId, final String h5Json) {
        if (listener != null) {
            mainHandler.post(() -> listener.onImageInsert(url, objId, h5Json));
        }
    }

    public void notifyImageUpdate(final String objId, final String url) {
        if (listener != null) {
            mainHandler.post(() -> listener.onImageUpdate(objId, url));
        }
    }

    public void notifyAnnexUpdate(String cid, String json) {
        if (listener != null) {
            mainHandler.post(() -> listener.onAnnexUpdate(cid, json));
        }
    }

    public void notifyImageMark(String objId, final int time, final String text) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onImageMark(objId, time, text);
                }
            });
        }
    }

    /**
     * The size is scaled by the WebView's scale on mainHandler, so 50 at scale 2.0 gives 100;
     * extra is passed through unchanged.
     */
    public void notifyImageScale(final String objId, final int size, final int extra) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onImageScale(objId, (int) (webView.getScale() * size), extra);
                }
            });
        }
    }

    /**
     * The array is copied into a list; a null or empty array returns before anything is posted.
     * position is wrapped with %, so position 4 among 3 images becomes 1.
     */
    public void notifyImageClick(final String[] images, final int position) {
        final List<String> imageList = new ArrayList<>();
        if (images == null || images.length <= 0) {
            return;
        }
        LogUtil.log("HtmlEditor", "onImageClick:" + images.toString() + ",position:" + position);
        for (int i = 0; i < images.length; i++) {
            imageList.add(images[i]);
        }

        if (listener != null) {
            mainHandler.post(() -> listener.onImageClick(imageList, position % imageList.size()));
        }
    }

    /**
     * Same copying and % wrapping as notifyImageClick, without the log line; the listener receives
     * onImageListClicked instead.
     */
    public void notifyImageListClicked(final  String[] images, final int position) {
        final List<String> imageList = new ArrayList<>();
        if (images == null || images.length <= 0) {
            return;
        }
        Collections.addAll(imageList, images);

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onImageListClicked(imageList, position % imageList.size());
                }
            });
        }
    }

    /**
     * The parsed attachment and position go to listener.onAttachmentFailed; JSON that does not
     * parse drops the event.
     */
    public void notifyImageFailed(String att, final int position) {
        final Attachment attObj = Attachment.getAttachmentFromJson(att);
        if (attObj != null && listener != null) {
            mainHandler.post(() -> listener.onAttachmentFailed(attObj, position));
        }
    }

    public void notifyVoiceTitle(String strJson, String text) {
        LogUtil.log("HtmlEditor", "revoiceTit:" + strJson);
        final  Attachment att = Attachment.getAttachmentFromJson(strJson);
        if (att != null && listener != null) {
            mainHandler.post(() -> listener.revoiceTit(att, text));
        }
    }
    public void notifyPlayState(final  String result) {
        if (listener != null) {
            mainHandler.post(() -> listener.onPlayState(result));
        }
    }

    public void notifyVoiceStatus(final String result) {
        if (listener != null) {
            mainHandler.post(() -> listener.onVoiceStatus(result));
        }
    }

    public void notifyForwardClick() {
        if (listener != null) {
            mainHandler.post(() -> listener.onForwardClick());
        }
    }

    public void notifyShareContent(final String text, final String url) {
        if (listener != null) {
            mainHandler.post(() -> listener.onShareContent(text, url));
        }
    }

    /**
     * Returns the player's state only when the player's current attachment is the same voice. That
     * means an equal sourceId plus either both of att's objectIds empty with equal local paths, or
     * objectId and objectId2 both equal. No current attachment, no voice part on it, or any
     * mismatch gives 0.
     */
    private int getVoicePlayState(Attachment att) {
        if (att != null) {
            AttVoice voice = att.getAtt_voice();
            Attachment playingAtt = AttachmentManager.voicePlayer().getCurrentAttachment();
            if (playingAtt != null) {
                AttVoice playingVoice = playingAtt.getAtt_voice();
                if (playingVoice != null) {
                    if (StringUtils2.isEqual(playingVoice.getSourceId(), voice.getSourceId())) {
                        if (StringUtils2.isEmpty(voice.getObjectId2()) && StringUtils2.isEmpty(voice.getObjectId())
                                && StringUtils2.isEqual(voice.getLocal_Path(), playingVoice.getLocal_Path())) {
                            return AttachmentManager.voicePlayer().getState();
                        }
                        if (StringUtils2.isEqual(voice.getObjectId2(), playingVoice.getObjectId2())
                                && StringUtils2.isEqual(voice.getObjectId(), playingVoice.getObjectId())) {
                            return AttachmentManager.voicePlayer().getState();
                        }
                    }
                }
            }
        }
        return 0;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * The page's answer is wrapped in brackets before parsing, so a comma-separated run of objects
     * becomes a JSON array. Empty text, an empty list or any exception from parsing or from the
     * services ends the method without action.
     */
    private void saveAttachmentJson(Attachment att, String attachmentJson) {
        if (TextUtils.isEmpty(attachmentJson)) {
            return;
        }
        String value = "[" + attachmentJson  + "]";
        try {
            final List<Attachment> atts = Attachment.getAttachmentsFromJson(value);
            if (atts == null || atts.isEmpty()) {
                return;
            }

            // The provider reads this snapshot of the note's attachments and returns only its
            // voices (type 26). Later edits in the page are not reflected until the next voice
            // click registers a new provider.
            AttachmentManager.attachmentService().setVoiceAttachmentProvider(() -> {
                List<Attachment> voiceAtts = new ArrayList<>();
                if (atts == null || atts.isEmpty()) {
                    return voiceAtts;
                }
                for (Attachment each : atts) {
                    if (each.getAttachmentType() == 26) {
                        voiceAtts.add(each);
                    }
                }
                return voiceAtts;
            });
            // Opens the page's own copy, matched by cid; if the page no longer holds that cid,
            // nothing opens.
            Attachment matched = null;
            for (Attachment attachment : atts) {
                if (TextUtils.equals(att.getCid(), attachment.getCid())) {
                    matched = attachment;
                    break;
                }
            }
            if (matched != null) {
                AttachmentManager.attachmentService().open(context, matched);
            }
            // Only the voice click path calls this method, so the listener hears
            // onVoiceAttachmentAdded after every voice click that got an answer and parsed.
            if (listener != null && att.getAttachmentType() == 26) {
                listener.onVoiceAttachmentAdded();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Serializes with HTML escaping turned off, so <, > and & stay literal in the JSON placed into
     * the script. before selects insertAnnexBefore over insertAnnex, both keyed by the
     * attachment's cid. A serialization failure inserts nothing.
     */
    public void insertAttachment(Attachment att, boolean before) {
        if (att == null) {
            return;
        }

        String cid = att.getCid();
        String json = null;
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = !(gson instanceof Gson) ? gson.toJson(att) : NBSGsonInstrumentation.toJson(gson, att);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            if (before) {
                insertAnnexBefore(cid, json);
            } else {
                insertAnnex(cid, json);
            }
        }
    }

    /**
     * Clipboard content labeled "attachment", "html" or "image" on both the system clip and the
     * app's ClipStore is pasted natively. That work is posted to mainHandler, and a short run of
     * spaces is returned instead of the clip text. Otherwise the first clip item is returned as
     * HTML in rich-paste mode, or as plain text, and "" when nothing is usable.
     */
    public String getPasteContent() {
        ClipData primaryClip = ((ClipboardManager) context.getSystemService("clipboard")).getPrimaryClip();
        boolean isHtml = false;
        String text = null;
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            ClipData.Item item = primaryClip.getItemAt(0);
            ClipList clip = ClipStore.getInstance().getClip();
            if (item != null && clip != null && clip.getItemCount() > 0) {
                if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "attachment")
                        && TextUtils.equals(clip.getLabel(), "attachment")) {
                    String content = ((ClipItem) clip.getItem(0)).getText();
                    if (!TextUtils.isEmpty(content)) {
                        Attachment att = Attachment.getAttachmentFromJson(content);
                        if (att != null) {
                            mainHandler.post(() -> {
                                // A fresh random cid keeps the pasted attachment distinct from the
                                // one it was copied from.
                                att.setCid(UUID.randomUUID().toString());
                                insertAttachment(att, false);
                            });
                            return "   ";
                        }
                    }
                } else if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "html")
                        && TextUtils.equals(clip.getLabel(), "html")) {
                    String content = ((ClipItem) clip.getItem(0)).getText();
                    if (!TextUtils.isEmpty(content)) {
                        mainHandler.post(() -> {
                            insertHtml(content);
                            if (listener != null) {
                                listener.onPasted();
                            }
                        });
                        return "   ";
                    }
                } else if (primaryClip.getDescription() != null
                        && TextUtils.equals(primaryClip.getDescription().getLabel(), "image")
                        && TextUtils.equals(clip.getLabel(), "image")) {
                    String content = ((ClipItem) clip.getItem(0)).getText();
                    AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(content)) {
                        // Content that does not start with "http" is taken as a local media path;
                        // otherwise it becomes the media URL. Either way the item is marked as a
                        // picture to upload at original size.
                        if (!content.startsWith("http")) {
                            albumItem.setMediaPath(content);
                        } else {
                            albumItem.setMediaUrl(content.contains("files.example")
                                    ? Pattern.compile("").matcher(content).replaceFirst("origin") : content);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);
                        if (listener != null) {
                            mainHandler.post(() -> listener.onPasteImage(albumItem));
                        }
                        return "      ";
                    }
                }
            }
            // Reached only when no labeled branch above has returned.
            if (item != null) {
                if (webView instanceof EditorWebView) {
                    isHtml = ((EditorWebView) webView).isRichPaste();
                }
                if (isHtml) {
                    text = item.getHtmlText();
                } else if (item.getText() != null) {
                    text = item.getText().toString();
                    // Newlines are removed outright rather than replaced with spaces, so "a\nb"
                    // becomes "ab".
                    if (!TextUtils.isEmpty(text) && text.contains("\n")) {
                        text = text.replaceAll("\n", "");
                    }
                }
            }
        }
        // onPasted is posted whenever rich-paste mode was on, even when the HTML text was null.
        if (isHtml && listener != null) {
            mainHandler.post(() -> listener.onPasted());
        }
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return "";
    }

    /**
     * The suffix is appended to the current user agent, the result is passed through
     * escapeNonPrintable, and password saving is turned off.
     */
    public void initWebSettings() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setUserAgentString(escapeNonPrintable(settings.getUserAgentString() + WebClient.USER_AGENT_SUFFIX));
            settings.setSavePassword(false);
        }
    }

    /**
     * html is placed between single quotes without escaping, so it must not contain a single quote
     * or a line break. insertHtml quotes its argument with JSONObject.quote.
     */
    public void setNoteHtml(String html) {
        executeFormatted("setNoteHtml('%s')", html);
    }

    /**
     * value is inserted as a raw JS expression, and the role comes from the role service rather
     * than this bridge's roleType. With a null webView the method returns without calling
     * callback.
     */
    public void setNoteContent(String value, ValueCallback<String> callback) {
        LogUtil.log("HtmlEditor", "setNoteContent:" + value);
        if (webView == null) {
            return;
        }
        int roleType = AttachmentManager.roleService().getRoleType();
        webView.evaluateJavascript(String.format("setNoteContent(%s, %d)", value, roleType),  callback);
    }

    public void focusEditor(String cid) {
        evaluateJavascript(String.format("zss_editor.focusEditor('%s')", cid));
    }

    public void becomeFocus() {
        evaluateJavascript("zss_editor.becomefocus()");
    }

    /**
     * The first argument goes in as a raw expression and the second as a quoted string; the
     * LiveData result is not kept. changeAnnex works the same way.
     */
    public void changeAnnexImg(String s1, String s2) {
        evaluateFormatted("zss_editor.changeAnnexImg(%s,'%s')", s1, s2);
    }

    public void changeAnnex(String s1, String s2) {
        evaluateFormatted("zss_editor.changeAnnex(%s,'%s')", s1, s2);
    }

    /**
     * The number is sent as a quoted string, so 16 becomes '16'; setTextColor and setPaddingTop do
     * the same.
     */
    public void setFontSize(int result) {
        executeFormatted("zss_editor.setFontSize('%d')", result);
    }

    /**
     * Depends on the page providing a $ function; the LiveData later holds the height as the
     * WebView reports it.
     */
    public LiveData<String> getDocumentHeight() {
        return evaluateJavascript("$(document).height()");
    }

    public LiveData<String> hasRange() {
        return evaluateJavascript("zss_editor.hasRange()");
    }

    /**
     * JSONObject.quote makes the HTML a valid JS string literal, so quotes and line breaks in it
     * are safe to pass.
     */
    public void insertHtml(String html) {
        executeFormatted("zss_editor.insertHTML(%s)", JSONObject.quote(html));
    }

    public void setTextColor(int result) {
        executeFormatted("zss_editor.setTextColor('%d')", result);
    }

    /**
     * Acts only when the WebView implements HorizontalScrollable; enabled sends state 1 and
     * disabled sends 2.
     */
    public void setScrollStateEnabled() {
        if (webView instanceof HorizontalScrollable) {
            ((HorizontalScrollable)webView).setHorizontalScrollState(1);
        }
    }

    public void setScrollStateDisabled() {
        if (webView instanceof HorizontalScrollable) {
            ((HorizontalScrollable)webView).setHorizontalScrollState(2);
        }
    }

    public void scrollToCursor() {
        executeJs("zss_editor.scrollToCursorPos()");
    }

    public void setContentEmpty() {
        executeJs("zss_editor.setContentEmpty()");
    }

    public void setNoticeButton(String s1) {
        executeFormatted("zss_editor.setNoticeButton(%s)", s1);
    }

    public void setPaddingTop(int result) {
        executeFormatted("zss_editor.setPaddingTop('%d')", result);
    }

    public void setPlaceHolder(String s1, String s2) {
        executeJs(String.format("zss_editor.setPlaceHolder('%s', '%s')", s1, s2));
    }

    public void updateFailImage(String s1, int status) {
        executeJs(String.format("zss_editor.updateFailImage('%s', %d)", s1, status));
    }

    public void getHtmlWord() {
        evaluateJavascript("zss_editor.htmlGetWord()");
    }

    public void setEditorTitle(String title) {
        executeFormatted("zss_editor.setTitle('%s')", title);
    }

    public void saveUndoState() {
        executeJs("zss_editor.undoManagerSave()");
    }

    public void redo() {
        executeJs("zss_editor.redo()");
    }

    public void undo() {
        executeJs("zss_editor.undo()");
    }

    public void insertRecentImage(String s1, String s2, String s3, String s4) {
        evaluateFormatted("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", s1, s2, s3, s4);
    }

    /**
     * The four strings are inserted as raw expressions, so each must already be valid JS such as
     * an array or a quoted string; the last argument is an int.
     */
    public void insertImageList(String s1, String s2, String s3, String s4, int s5) {
        evaluateFormatted("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)", s1, s2, s3, s4, s5);
    }

    public void updateImageUrl(String s1, String s2) {
        evaluateFormatted("zss_editor.updateImageUrl('%s','%s')", s1, s2);
    }

    public void updateImageObjectId(String s1, String s2) {
        evaluateFormatted("zss_editor.updateImageObjectId('%s','%s')", s1, s2);
    }

    /**
     * %d formats both the long and the int arguments.
     */
    public void updateImageProgress(String s1, long s2, long s3, int s4) {
        evaluateFormatted("zss_editor.updateImgProgress('%s', %d, %d, %d)", s1, s2, s3, s4);
    }

    public void playProgress(String cid, long second, long duration) {
        evaluateFormatted("zss_editor.playProgress('%s', %d, %d)", cid, second, duration);
    }

    /**
     * The JSON goes in as an object literal and the cid as a quoted string; empty JSON skips the
     * call.
     */
    public void insertAnnex(String cid, String attachmentJson) {
        if (!TextUtils.isEmpty(attachmentJson)) {
            evaluateFormatted("zss_editor.insertAnnex(%s,'%s')", attachmentJson, cid);
        }
    }

    public void insertAnnexBefore(String cid, String attachmentJson) {
        if (!TextUtils.isEmpty(attachmentJson)) {
            evaluateFormatted("zss_editor.insertAnnexBefore(%s,'%s')", attachmentJson, cid);
        }
    }

    /**
     * Unlike insertAnnexBefore, cid is not quoted here, so it must already be a JS expression.
     */
    public void insertAnnexBeforeList(String cid, String attachmentJson) {
        if (!TextUtils.isEmpty(attachmentJson)) {
            evaluateFormatted("zss_editor.insertAnnexBeforeList(%s, %s)", attachmentJson, cid);
        }
    }

    public void insertImage(String url, String path, int objId, int size) {
        evaluateFormatted("zss_editor.insertImage('%s','%s',%d,%d)", url, path, objId, size);
    }

    public void getAllRange() {
        executeJs("zss_editor.getAllrange()");
    }

    /**
     * The index is sent as a quoted string; seekVoice calls this method to highlight the current
     * marker.
     */
    public void onMarkTimeCurrent(String attachmentId, int index) {
        executeFormatted("zss_editor.onMarktimeCur('%s', '%d')", attachmentId, index);
    }

    public void cancelMarkTime(String attachmentId) {
        executeFormatted("zss_editor.cancelMarktimeCur('%s')", attachmentId);
    }

    /**
     * The time goes in as a quoted number string; markDoubt, markFocus and videoMark follow the
     * same pattern.
     */
    public void mark(String source, long time) {
        executeFormatted("zss_editor.mark('%s', '%d')", source, time);
    }

    public void markDoubt(String source, int time) {
        executeFormatted("zss_editor.markDoubt('%s', '%d')", source, time);
    }

    public void markFocus(String source, int time) {
        executeFormatted("zss_editor.markFocus('%s', '%d')", source, time);
    }

    public void videoMark(String attachmentId, long millSec, int duration) {
        executeFormatted("zss_editor.videoMark('%s', '%d', '%d')", attachmentId, millSec, duration);
    }

    public void markCourse(String s1, int s2, String s3, int s4, int s5) {
        executeFormatted("zss_editor.markCourse('%s', %d, '%s', %d, %d)", s1, s2, s3, s4, s5);
    }

    public void changeCourseActivityNumber(String s1, int number) {
        executeFormatted("zss_editor.changeCourseActivityNumber(%s, %d)", s1, number);
    }

    public void changeCourseActivityNumberArr(String s1) {
        executeFormatted("zss_editor.changeCourseActivityNumberArr(%s)", s1);
    }

    /**
     * The role comes from the role service, as in setNoteContent.
     */
    public void replyNotice(String value) {
        executeFormatted("zss_editor.replyNotice(%s, %d)", value, AttachmentManager.roleService().getRoleType());
    }

    /**
     * Runs on mainHandler 100 ms later; closeVoiceAnimate below does the same, and the pause path
     * in playVoiceAttachments uses it.
     */
    public void openVoiceAnimate(final String cid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormatted("zss_editor.openVoiceAnimate('%s')", cid);
            }
        }, 100L);
    }

    public void closeVoiceAnimate(final String cid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormatted("zss_editor.closeVoiceAnimate('%s')", cid);
            }
        }, 100L);
    }

    /**
     * This and the other StringCallback getters rely on executeJsForResult, so the answer arrives
     * by key through onResult or onResults.
     */
    public void hasEditorContent(StringCallback callback) {
        executeJsForResult("zss_editor.hasEditorContent()", callback);
    }

    public void getContent(StringCallback callback) {
        executeJsForResult("zss_editor.getContent()", callback);
    }

    /**
     * An empty images value becomes "[]", so the page always receives an array. content is
     * single-quoted, images and callback are inserted raw, and the third argument is fixed at 0.
     */
    public void setContentWithImages(String content, String images, String callback, ValueCallback<String> valueCallback) {
        if (TextUtils.isEmpty(images)) {
            images = "[]";
        }
        LogUtil.log("HtmlEditor", "setNoteContent:" + content + "-----imgArr ===" + images);
        if (webView != null) {
            webView.evaluateJavascript(String.format("zss_editor.setContent('%s', %s, %d, %s)", content, images, 0, callback),  valueCallback);
        }
    }

    /**
     * Works like setNoteContent, including the role taken from the role service and the early
     * return on a null webView.
     */
    public void setNoticeInfo(String value, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        int roleType = AttachmentManager.roleService().getRoleType();
        webView.evaluateJavascript(String.format("zss_editor.setNoticeInfor(%s, %d)", value, roleType),  callback);
    }

    public void removeImage(int result) {
        executeFormatted("zss_editor.removeImage(%d)", result);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isPlayingVoiceState() {
        return isPlayingVoice;
    }

    public void getText(StringCallback callback) {
        executeJsForResult("zss_editor.getText()", callback);
    }

    public void getTextSome(StringCallback callback) {
        executeJsForResult("zss_editor.getTextSome()", callback);
    }

    public void sendPanelStatus(StringCallback callback) {
        executeJsForResult("zss_editor.sendPanelStatus()", callback);
    }

    /**
     * The script takes its arguments in the order url, position, code, width, height, which
     * differs from the parameter order of this method.
     */
    public void updateImage(String url, String code, int position, int width, int height) {
        evaluateFormatted("zss_editor.updateImage('%s',%d,'%s',%d,%d)", url, position, code, width, height);
    }

    public void restoreRange() {
        evaluateJavascript("zss_editor.restoreRange()");
    }

    public void restoreRangeText(StringCallback callback) {
        executeJsForResult("zss_editor.restoreRangeText()", callback);
    }

    public void openVideoUrl(String cid, String url) {
        executeFormatted("zss_editor.openVideoUrl('%s','%s')", cid, url);
    }

    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    public LiveData<String> getAllImageId() {
        return evaluateJavascript("zss_editor.getAllImageId()");
    }

    public void openProgress(String cid, int progress, int max, int status, long size) {
        executeFormatted("zss_editor.openProgress('%s',%d,%d,%d,%d)", cid, progress, max, status, size);
    }

    public void openConnect(String s1, String s2) {
        executeFormatted("zss_editor.openConnect('%s', '%s')", s1, s2);
    }

    public void openCoprConnect(String s1, String s2) {
        executeFormatted("zss_editor.openCoprConnect('%s', '%s')", s1, s2);
    }

    public void receiveBase64(String s1, String s2) {
        executeFormatted("zss_editor.receiveBase64('%s', '%s')", s1, s2);
    }

    public void markVoiceBefore() {
        executeJs("zss_editor.markVoiceBofore()");
    }

    /**
     * The cid is quoted inside the script before executeJsForResult wraps it for the keyed answer.
     */
    public void getAllMarkTimeString(String cid, StringCallback callback) {
        executeJsForResult(String.format("zss_editor.getAllmarkTimeString('%s')", cid), callback);
    }

    public void notifyContentLoaded(final String result) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onContentLoaded(result);
                }
            });
        }
    }

    /**
     * An empty type does nothing. The type is wrapped as a JSON object and passed as a literal;
     * for example "meeting" gives zss_editor.insertTemplate({"templateType":"meeting"}).
     */
    public void insertTemplate(String templateType) {
        if (TextUtils.isEmpty(templateType)) {
            return;
        }
        String value = buildTemplateJson(templateType);
        if (!TextUtils.isEmpty(value)) {
            evaluateFormatted("zss_editor.insertTemplate(%s)", value);
        }
    }

    /**
     * JSONObject escapes the value; a JSONException returns null, which insertTemplate skips.
     */
    private String buildTemplateJson(String templateType) {
        JSONObject json = new JSONObject();
        try {
            json.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    public void exitFullscreen(String cid, int status) {
        executeFormatted("zss_editor.exitFullscreen('%s',%d)", cid, status);
    }

    public void getTitle(StringCallback callback) {
        executeJsForResult("zss_editor.getTitle()", callback);
    }

    public void contrastAllData(StringCallback callback) {
        executeJsForResult("zss_editor.contrastAllData()", callback);
    }

    public void getAllData(StringCallback callback) {
        executeJsForResult("zss_editor.getAllData()", callback);
    }

    public void getAllAnnex(StringCallback callback) {
        executeJsForResult("zss_editor.getAllAnnex()", callback);
    }

    public void getAllImage(StringCallback callback) {
        executeJsForResult("zss_editor.getAllImage()", callback);
    }

    public void getOneAnnex(String cid, StringCallback callback) {
        executeJsForResult(String.format("zss_editor.getOneAnnex('%s')", cid), callback);
    }

    public void getDataUrlAsBlob(String str, StringCallback callback) {
        executeJsForResult(String.format("zss_editor.dataURLtoBlob('%s')", str), callback);
    }

    public void getEditContent(final StringCallback callback) {
        executeJsForResult("zss_editor.getEditContent()", callback);
    }

    /**
     * json is inserted raw, so it must already be a valid JS expression; cid is quoted.
     */
    public void updateLiveStatus(String cid, String json) {
        executeFormatted("zss_editor.liveStatus('%s',%s)", cid, json);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Puts a note's content JSON into the page; the page answers through the callback once it is
     * in, and the editor counts as ready from then on.
     */
    public void insertJson(String json, final ValueCallback<String> callback) {
        LogUtil.log("HtmlEditor", "insertJson:" + json);
        if (webView == null) {
            return;
        }
        // json sits between single quotes without escaping. ready is set only in the completion
        // callback, after the page has run insertJson, and before the caller's callback is
        // invoked.
        webView.evaluateJavascript(String.format("zss_editor.insertJson('%s')", json), value -> {
            ready = true;
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        });
    }

    public void setHeadJson(String json) {
        executeFormatted("zss_editor.setHeadJson(%s)", json);
    }

    public void updateHeadInfo(String json) {
        executeFormatted("zss_editor.updateHeadInfo(%s)", json);
    }

    public void updatePptActiveData(String json) {
        executeFormatted("zss_editor.updatePptActiveData(%s)", json);
    }

    public void updateAttachment(String attachmentJson, String cid) {
        executeFormatted("zss_editor.updateAttachment(%s,'%s')", attachmentJson, cid);
    }

    public void updateVideo(String attachmentJson, String cid) {
        executeFormatted("zss_editor.updateVideo(%s,'%s')", attachmentJson, cid);
    }

    public void playVoice(String cid) {
        executeFormatted("zss_editor.playVoice('%s')", cid);
    }

    public void pauseVoice(String cid) {
        executeFormatted("zss_editor.pauseVoice('%s')", cid);
    }

    public void resetVoice(String cid) {
        executeFormatted("zss_editor.resetVoice('%s')", cid);
    }

    public void onPopupDismissed() {
        executeJs("zss_editor.popupDismissed()");
    }

    /**
     * Only type 29 is handled. The page is asked for the attachment's current JSON by cid on
     * mainHandler, and VideoAttachmentLoader receives the answer.
     */
    public void insertVideo(String attachJson) {
        Attachment att = Attachment.getAttachmentFromJson(attachJson);
        if (att != null && att.getAttachmentType() == 29) {
            mainHandler.post(() -> getOneAnnex(att.getCid(), new VideoAttachmentLoader(EditorJsBridge.this, att) ));
        }
    }
}
