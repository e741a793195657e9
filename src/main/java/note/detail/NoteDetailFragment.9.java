package note.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import e.f.a.a.a.c_2;
import app.TraceLog;
import app.attachment.WebViewerLauncher;
import app.base.BaseFragment;
import app.constant.AttachmentSource;
import app.forward.ui.ForwardLauncher;
import app.attachment.upload.VideoUploadManager;
import app.media.upload.VoiceUploadManager;
import app.note.NoteStatusNotifier;
import app.note.data.NoteContentAdapter;
import app.note.event.NoteChangedEvent;
import app.note.loader.NoteDataLoader;
import app.note.menu.PopupMenuHelper;
import app.reply.listener.OnUpdateListener;
import app.share.NoteAttachmentBuilder;
import app.topic.TopicListRefresher;
import app.topic.widget.TopicInputPanel;
import app.upload.UploadListener;
import app.video.loader.NoteVideoLoader;
import app.web.attachment.AttachmentViewModel;
import attachment.StringCallback;
import attachment.handler.EditorJsBridge;
import attachment.handler.EditorJsCallback;
import attachment.live.AttachmentHelper;
import common.keyboard.InputMethodUtil;
import common.ui.FragmentLauncher;
import common.util.DensityUtil;
import common.util.EmptyChecker;
import json.GsonHolder;
import popup.PopupManager;
import screencast.callback.CastStatusCallback;
import task.NoteCallback;
import text.StringUtils2;
import web.client.BaseWebViewClient;
import web.client.ResourceInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介：笔记详情页面
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener,
        EditorJsCallback, AttachmentHelper.Callback, UploadListener, c_2.m_2, NoteDetailRefreshLayout.Listener,
        TopicInputPanel.Listener, NoteDetailWebView.OperationCallback {

    public int castScreenType = -1;

    public LessonPlan lessonPlan;

    public NoteDataLoader mNoteDataLoader;

    public int favoriteCount;

    // 阅读人数，默认是0
    public int readPersonCount = 0;

    public List<TopicReply> replies;

    public boolean isMonitor;

    public String bookId;

    public int loadedPage;

    public String noteId;

    public String cacheKey;

    public String classId;

    public boolean isSaving;

    public String statusJson;

    public NoteInfo noteInfo;
    public InputMethodManager inputMethodManager;
    public PopupWindow popupWindow;
    public RecommendData4Note recommendData;

    public Bundle arguments;
    public NoteDetailWebView webView;
    public Activity activity;

    public LoaderManager loaderManager;
    public ImageView avatarView;

    public TextView titleView2;
    public View contentView2;

    public View loadingView2;

    public View loadingView3;
    public View emptyView3;

    public NoteHeadInfo headInfo;

    public AttachmentHelper attachmentHelper;
    public EditorJsBridge draftHelper;

    public NoteContentAdapter contentAdapter;

    public NoteDetailHeaderView headerView;

    // 预加载命中情况只上报一次
    public boolean preloadReported;

    public AttachmentViewModel attachmentViewModel;

    public long lastClickTime = 0L;

    // 软键盘弹出时隐藏投屏控制栏，收起时再显示
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isShown, int keyboardHeight) {
            if (isShown) {
                // While the keyboard is up, the cast bar is GONE, so it takes no layout space.
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public class ReplyUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteOperationCallback implements NoteCallback {
        public NoteOperationCallback() {
        }

        @Override
        public void onPostExecute(Object result) {
            // A result of 1 counts as success. Any other value skips the refresh but still clears
            // loading below.
            if (((TData) result).getResult() == 1) {
                TopicListRefresher.getInstance().refresh();
                NoteStatusNotifier.getInstance().notifyNoteChanged(NoteDetailFragment.getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteChangedEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), false));
            }
            // Loading is cleared on every outcome. Only a result of 1 triggers the topic list
            // refresh and the change notifications.
            NoteDetailFragment.setLoading(NoteDetailFragment.this, false);
            NoteStatusNotifier.getInstance().notifyLoading(NoteDetailFragment.isLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            // The flag is set before notifyLoading reads it back through isLoading, so listeners
            // receive true.
            NoteDetailFragment.setLoading(NoteDetailFragment.this, true);
            NoteStatusNotifier.getInstance().notifyLoading(NoteDetailFragment.isLoading(NoteDetailFragment.this),
                    NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }
    }

    // 读取笔记的临时附件，本地录音文件存在时补上文件大小和时长
    private Attachment prepareTempAttachment(Note note) {
        // The method returns null when the note has no serialized temp attachment, so callers must
        // handle null.
        Attachment tempAttachment = null;

        if (StringUtils2.isEmpty(note.getTempAttachment_str())) {
            return tempAttachment;
        }

        tempAttachment = note.getTempAttachment();

        // Only type 26 is enriched, since it is read through its voice part. Other types are
        // returned as stored.
        if (tempAttachment.getAttachmentType() != 26) {
            return tempAttachment;
        }

        String local_Path = tempAttachment.getAtt_voice().getLocal_Path();

        if (StringUtils2.isEmpty(local_Path)) {
            return tempAttachment;
        }

        File voiceFIle = new File(local_Path);

        // A missing or empty local file leaves the stored size and duration untouched.
        if (!voiceFIle.exists() || voiceFIle.length() <= 0) {
            return tempAttachment;
        }

        // 设置本地音频的文件大小和时长
        tempAttachment.getAtt_voice().setFileLength(voiceFIle.length());
        tempAttachment.getAtt_voice().setVoiceLength(getAudioDuration(voiceFIle));
        return tempAttachment;

    }

    /**
     * Creator fields come from the signed-in account, not from the note, so this suits only the
     * current user's own note.
     */
    private NoteInfo createNoteInfo(Note note) {
        NoteInfo info = NoteInfo.convertFromNote(note);
        info.setCreaterName(AccountManager.F().g().getName());
        info.setCreaterId(AccountManager.F().g().getUid());
        info.setCreaterPuid(AccountManager.F().g().getPuid());
        NoteBook book = contentAdapter.getNoteBook(note.getNotebookCid());
        // A note whose notebook cid is not found is shown under the root folder name with opened
        // state 0.
        if (book == null) {
            info.setOpenedState(0);
            info.setNotebookName(getString(R.string.comment_root_folder));
        } else {
            info.setOpenedState(book.getOpenedState());
            info.setNotebookName(book.getName());
        }
        info.setSchoolname(AccountManager.F().g().getSchoolname());
        info.setCreaterPic(AccountManager.F().g().getPic());

        // Local permissions: the note cannot be deleted (0). Replies can be deleted, added and
        // pinned (1), but not updated (0).
        UserAuth userAuth = new UserAuth();
        OperationAuth operationAuth = new OperationAuth();
        operationAuth.setDelete(0);
        userAuth.setOperationAuth(operationAuth);

        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);

        userAuth.setReplyAuth(replyAuth);
        info.setUserAuth(userAuth);

        // A count of 0 is stored back as 1 in the field, so later calls and the NoteInfo always
        // show at least 1.
        if (readPersonCount == 0) {
            readPersonCount = 1;
        }

        info.setReadPersonCount(readPersonCount);
        return info;
    }

    private void openAttachment(Attachment att) {
        AttachmentOpener.open(getActivity(), att);
    }

    private void openRootReplyEditor(int position) {
        openReplyEditor(0, position);
    }

    @Override
    public void insertAttachment(Attachment att) {
        // Only type 29 (video uploader) and type 26 (voice uploader) are uploaded. Other types,
        // and calls made before editor data exists, do nothing.
        if (att == null) {
            return;
        }

        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }

        if (att.getAttachmentType() == 29) {
            VideoUploadManager.getInstance(activity).upload(att, noteInfo.getEditorData().getId(), AttachmentSource.NOTE);
        } else if (att.getAttachmentType() == 26) {
            VoiceUploadManager.getInstance(activity).upload(att, noteInfo.getEditorData().getId(), AttachmentSource.NOTE);
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment att) {
        return attachmentHelper.queryLiveStatus(att.getCid());
    }

    @Override
    public void setPanelVisibility(int visibility) {
        loadingView2.setVisibility(visibility);
    }

    /**
     * Both ints are forwarded to openReplyEditor. No progress state is set here.
     */
    public static void setProgress(NoteDetailFragment fragment, int first, int second) {
        fragment.openReplyEditor(first, second);
    }

    public static NoteInfo setNoteInfo(NoteDetailFragment fragment, NoteInfo noteInfo) {
        fragment.noteInfo = noteInfo;
        return noteInfo;
    }

    public static void showReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.toggleTopReply(reply);
    }

    private void startScreenCast(boolean isUrlEncode) {
        // castScreenType is passed as it stands. It is -1 unless assigned elsewhere.
        ClassCastScreenManager.getInstance().queryCastStatus(getContext(), "", isUrlEncode, castScreenType,
                new CastStatusCallback() {
                    @Override
                    public void onStatus(int flag) {
                        // Cast mode changes only through onStatus. Cancel and error leave it as it
                        // was.
                        NoteDetailFragment.applyFlag(NoteDetailFragment.this, flag, isUrlEncode);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    @Override
    public void onUploadStart(UploadAttachment uploadAttachment) {
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }

        // Upload events for any note reach this listener, so only an upload whose id equals the
        // current editor data id is handled. insertAttachment starts uploads with that same id.
        if (StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {

            // The total starts at 1, and a zero length is raised to 1, so progress never has a
            // zero total. For example, a 0-byte voice file reports 0 of 1.
            long max = 1L;

            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                max = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                max = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }

            if (max == 0) {
                max = 1;
            }

            onUploadProgress(uploadAttachment, 0, (int) max);
        }
    }

    @Override
    public void onStatusReceived(String statusJson) {
        this.statusJson = statusJson;
        String createType = "";
        // Empty or invalid status JSON leaves createType empty, and the editor is still opened.
        // The raw string is kept in statusJson either way.
        if (!StringUtils2.isEmpty(statusJson)) {
            try {
                JSONObject jsonObject = new JSONObject(statusJson);
                createType = jsonObject.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        openNoteEditor(-1, createType);
    }

    public static void selectCloudFile(NoteDetailFragment fragment, CloudDiskFile1 file) {
        fragment.onCloudFileSelected(file);
    }

    public static void applyLoadFlags(NoteDetailFragment fragment, boolean isAnnotationMode, boolean webPageLoaded,
                                      boolean showEvaluationFragment) {
        fragment.setLoadFlags(isAnnotationMode, webPageLoaded, showEvaluationFragment);
    }

    private void reportPreload(String noteId, boolean isHit) {
        // The flag is set before sending, so a second call is dropped whether it is a hit or a
        // miss. Only the first outcome per fragment is counted.
        if (preloadReported) return;
        preloadReported = true;

        String puid = AccountManager.F().g().getPuid();
        Map<String, String> map = new HashMap<>();
        map.put("puid", puid);
        map.put("noteId", noteId);
        // The combined key allows grouping by user and note pair. For example, puid 123 and noteId
        // 456 give "123_456".
        map.put("puid_noteId", puid + "_" + noteId);
        if (isHit) {
            MobclickAgent.onEventObject(getContext(), "preloadNoteHit", map);
        } else {
            MobclickAgent.onEventObject(getContext(), "preloadNoteMiss", map);
        }
    }

    public static void applyFlag(NoteDetailFragment fragment, int flag, boolean b) {
        fragment.setCastScreenMode(flag, b);
    }

    public static void addReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.addReply2(reply);
    }

    public static Resource loadResource(NoteDetailFragment fragment, NoteInfo noteInfo) {
        return fragment.buildResource(noteInfo);
    }

    /**
     * Arguments go through setArguments, so the bundle is kept when the system recreates the
     * fragment.
     */
    public static NoteDetailFragment newInstance(Bundle bundle) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static String toConvertedText(NoteDetailFragment fragment, String text) {
        return fragment.convertText(text);
    }

    public void loadReplyIds(String cid) {
        if (draftHelper != null) {
            draftHelper.queryIds(cid, new StringCallback() {
                @Override
                public void onResult(String t) {
                    // Empty input, malformed JSON or an empty array adds nothing. Parse errors are
                    // swallowed.
                    if (!StringUtils2.isEmpty(t)) {
                        try {
                            long[] ids = GsonHolder.get().fromJson(t, long[].class);
                            if (ids != null && ids.length > 0) {
                                for (long id : ids) {
                                    NoteDetailFragment.getPlayTimes(NoteDetailFragment.this).add(Long.valueOf(id));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    public static void showAttachment(NoteDetailFragment fragment, Attachment att) {
        fragment.openAttachment(att);
    }

    private void showPopupMenu(View view) {
        PopupMenuHelper helper = new PopupMenuHelper();
        helper.setOnMenuClickListener(new PopupMenuHelper.OnMenuClickListener() {
            @Override
            public void onDeleteClick() {
                NoteDetailFragment.this.showDeleteConfirm();
            }

            @Override
            public void onSelectClick() {
                NoteDetailFragment.onPopupSelected(NoteDetailFragment.this);
            }

            @Override
            public void onEditClick() {
            }

            @Override
            public void onShareClick() {

            }

            @Override
            public void onMoveClick() {

            }

            @Override
            public void onCopyClick() {

            }

            @Override
            public void onTopClick() {

            }

            @Override
            public void onCollectClick() {

            }

            @Override
            public void onReportClick() {

            }

            @Override
            public void onExportClick() {

            }

            @Override
            public void sort() {

            }
        });
        PopupWindow window = helper.createPopup(activity);
        // The popup is anchored to the top-right corner, 8dp in from the right edge and 64dp down
        // from the top.
        window.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                DensityUtil.dp2px(getActivity(), 8.0f), DensityUtil.dp2px(getActivity(), 64.0f));
        PopupManager.getInstance().register(window);

    }

    public static PopupWindow setPopupWindow(NoteDetailFragment fragment, PopupWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    private void setupWebView(final boolean isAnnotationMode, final boolean showEvaluationFragment) {
        // Without a WebView, no client is installed, and this method does not retry later.
        if (webView == null) {
            return;
        }

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                if (NoteDetailFragment.getHeaderView(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getHeaderView(NoteDetailFragment.this).getPreloadWebView().b(true);
                }

                TraceLog.log("openNote", "html模板加载完成");
                // Reaching onPageFinished is what sets webPageLoaded to true. The other two flags
                // keep the values given to setupWebView.
                NoteDetailFragment.applyLoadFlags(NoteDetailFragment.this, isAnnotationMode, true, showEvaluationFragment);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {

                if (link.startsWith("www.")) {
                    link = "http://" + link;
                }

                String scheme = Uri.parse(link).getScheme();
                // tel links are matched on the raw link and consumed here. mailto and any unlisted
                // scheme go to the base client. http, https and ftp open the in-app viewer and
                // return true, so the WebView does not navigate itself.
                if (link.startsWith("tel:")) {
                    NoteDetailFragment.this.dialPhone(link);
                    return true;
                } else if (link.startsWith("mailto:")) {//邮件
                    return super.shouldOverrideUrlLoading(view, link);
                } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.startWebViewer(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), link);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The interceptor takes precedence. The base client is asked only when the
                // interceptor returns null.
                WebResourceResponse response = ResourceInterceptor.intercept(NoteDetailFragment.this, view, request);
                if (response == null) {
                    response = super.shouldInterceptRequest(view, request);
                }
                return response;
            }
        });
    }

    private void playNoteVideo(Attachment att) {

        final AttNoteVideo attNoteVideo = att.getAtt_noteVideo();

        // Only attachments with a note-video part can play. A null cloudObject from the loader
        // does nothing.
        if (attNoteVideo == null) {
            return;
        }

        NoteVideoLoader noteVideoManager = new NoteVideoLoader(getActivity());
        noteVideoManager.setCallback(new NoteVideoLoader.Callback() {

            @Override
            public void onError() {

            }

            @Override
            public void onLoaded(String noteVideoJson, CloudObject cloudObject) {

                if (cloudObject == null) {
                    return;
                }

                // The cover URL is copied onto the cloud object as the screenshot before the
                // player is started.
                cloudObject.setScreenshot(attNoteVideo.getCoverUrl());
                NoteDetailFragment.getVideoView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                NoteDetailFragment.getVideoView(NoteDetailFragment.this).setVideoListener(NoteDetailFragment.getVideoListener(NoteDetailFragment.this));
                NoteDetailFragment.getVideoView(NoteDetailFragment.this).a(NoteDetailFragment.this.getActivity(), cloudObject, attNoteVideo.getFileTitle());
            }
        });

        noteVideoManager.load(getActivity(), attNoteVideo.getResid(), attNoteVideo.getObjectId2());
    }

    public static long setLastTimestamp(NoteDetailFragment fragment, long timestamp) {
        fragment.lastClickTime = timestamp;
        return timestamp;
    }

    public static LessonPlan setLessonPlan(NoteDetailFragment fragment, LessonPlan lessonPlan) {
        fragment.lessonPlan = lessonPlan;
        return lessonPlan;
    }

    private void openNoteBook(String cid, String notebookName) {
        // Ownership passes if either the uid or the puid matches the note's creator.
        if (noteInfo != null &&
                (TextUtils.equals(AccountManager.F().g().getUid(), noteInfo.getCreaterId()) ||
                        TextUtils.equals(AccountManager.F().g().getPuid(), noteInfo.getCreaterPuid()))) {

            NoteBook book = contentAdapter.getNoteBook(cid);
            // A non-empty cid that is missing from the local notebooks opens the shared list. The
            // inner empty check cannot be true at this point.
            if (book == null && !StringUtils2.isEmpty(cid)) {
                if (StringUtils2.isEmpty(cid)) {
                    return;
                }
                Intent intent = new Intent(activity,
                        ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", cid);
                intent.putExtra("noteBookName", noteInfo != null ?
                        notebookName + "(" + noteInfo.getCreaterName() + ")" : notebookName);
                startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", book);
                FragmentLauncher.start(activity, NoteBookFragment.class, bundle);
            }
        } else {

            // For non-owners, an empty cid opens nothing.
            if (StringUtils2.isEmpty(cid)) {
                return;
            }
            Intent intent = new Intent(activity,
                    ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", cid);
            // The creator name is appended in parentheses. For example, notebook "Math" by creator
            // "X" is titled "Math(X)".
            intent.putExtra("noteBookName", noteInfo != null ?
                    notebookName + "(" + noteInfo.getCreaterName() + ")" : notebookName);
            startActivity(intent);
        }
    }

    private void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = NoteAttachmentBuilder.build(activity, noteInfo);
        String att_string = new Gson().toJson(attachment);
        // The attachment is forwarded as its Gson JSON string, not as an object.
        ForwardLauncher.forward(activity, 1, att_string);
    }

    public static void dispatchNoteInfoLoaded(NoteDetailFragment fragment, NoteInfo info, boolean first, boolean second) {
        fragment.onNoteInfoLoaded(info, first, second);
    }

    public static RecommendData4Note setRecommendData(NoteDetailFragment fragment, RecommendData4Note recommendData) {
        fragment.recommendData = recommendData;
        return recommendData;
    }

    private void replyToReply(TopicReply reply) {
        replyToReplyAt(reply, -1);
    }

    private void copyHtmlToClipboard(String des, String text) {
        // Without a view model, the clipboard is left unchanged.
        if (attachmentViewModel == null) return;
        String attStr = attachmentViewModel.getHtml(des);
        // Empty HTML and empty text become empty strings, so ClipData receives non-null values.
        // The clip label is empty.
        if (EmptyChecker.isEmpty(attStr)) {
            attStr = "";
        }

        if (EmptyChecker.isEmpty(text)) {
            text = "";
        }
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newHtmlText("", text, attStr);
        cm.setPrimaryClip(clipData);
    }

    @Override
    public void onUploadSuccess(UploadAttachment uploadAttachment) {

        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }


        // The id must match the current editor data id, as in onUploadStart, or the event belongs
        // to another note and is ignored.
        if (StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {

            long max = 1L;

            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                max = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                max = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }

            if (max == 0) {
                max = 1;
            }

            // Full progress (max of max) is reported before the attachment is rewritten, so the
            // progress bar completes even if serialization fails later.
            onUploadProgress(uploadAttachment, (int) max, (int) max);

            Attachment att = uploadAttachment.getAttachment();

            if (att != null) {

                // 上传完成后清掉本地文件路径再序列化
                if (att.getAttachmentType() == 26) {

                    if (att.getAtt_voice() != null) {
                        att.getAtt_voice().setLocal_Path(null);
                    }

                } else if (att.getAttachmentType() == 29) {
                    if (att.getAtt_video() != null) {
                        att.getAtt_video().setFile_path(null);
                    }
                }

                // If serialization fails, att_string stays null and neither the draft nor the DOM
                // is updated.
                String att_string = null;
                try {
                    att_string = GsonHolder.get().toJson(att);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!StringUtils2.isEmpty(att_string)) {

                    // Without draftHelper, notifyAttachmentDom is skipped as well, not only the
                    // draft updates.
                    if (draftHelper != null) {
                        draftHelper.updateAttachment(att_string, uploadAttachment.getAttachment().getCid());

                        // Type 29 also updates the video entry, in addition to the attachment
                        // entry written above.
                        if (uploadAttachment.getAttachment().getAttachmentType() == 29) {
                            draftHelper.updateVideo(att_string, uploadAttachment.getAttachment().getCid());
                        }

                        notifyAttachmentDom(uploadAttachment.getAttachment().getCid(), att_string, uploadAttachment.getAttachment());
                    }
                }
            }
        }
    }

    public static void applyPreviewFlag(NoteDetailFragment fragment, String noteId, boolean status) {
        fragment.reportPreload(noteId, status);
    }

    @Override
    public void onUploadFailed(UploadAttachment uploadAttachment) {

        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }


        // Only failures for this note's editor data id update the draft and the bounds.
        if (StringUtils2.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = uploadAttachment.getAttachment().getCid();

            // Unlike start and success, the total starts at 0 here and is not raised to 1, so the
            // stored length is passed on as is.
            long max = 0L;

            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                max = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                max = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }

            if (draftHelper != null) {
                // The cid and values sent here match those in the notifyAttachmentBounds call
                // below. That call runs even when draftHelper is null.
                draftHelper.updateUploadStatus(cid, 0, 1, 2, max);
            }
            notifyAttachmentBounds(cid, 0, 1, 2, max);
        }

    }

    public static void applyResult(NoteDetailFragment fragment, TData response, boolean isAnnotationMode) {
        fragment.onNoteLoaded(response, isAnnotationMode);
    }
}
