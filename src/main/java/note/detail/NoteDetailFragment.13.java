package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.player.attachment.AttachmentVideo2Activity;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import attachment.AttachmentSource;
import base.BaseFragment;
import display.DisplayUtil;
import e.f.a.a.a.c_2;
import attachment.handler.EditorJsBridge;
import editor.EditorPageListener;
import framework.FragmentLauncher;
import framework.back.BackPressEvent;
import image.NoteImageStore;
import jsonutil.GsonUtil;
import keyboard.InputMethodUtil;
import app.attachment.JsonMapper;
import media.AttachmentStatusUpdater;
import note.NotePopupHelper;
import note.TopicStatusManager;
import note.event.NoteUpdateEvent;
import note.loader.NoteDataLoader;
import note.reply.ReplyManager;
import task.TaskListener;
import tools.BitmapSaver;
import tools.StringUtils2;
import topic.TopicRefreshManager;
import topic.adapter.ReplyListAdapter;
import upload.UploadListener;
import widget.AttachmentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements
        NoteMenuPopup.OnMenuClickListener, EditorPageListener, AttachmentHelper.Callback,
        UploadListener, c_2.m_2,
        NoteDetailRefreshLayout.RefreshListener, ReplyListAdapter.ReplyListener
        , NoteDetailWebView.OperationCallback {

    public static final int ACTION_DELETE = 1;
    public static final int PAGE_SIZE = 20;
    public final static int DEFAULT_WIDTH = 1080;
    public int noteType;
    /** 当前编辑的回复对象 */
    public TopicReply editingReply;
    public boolean forwarding;
    public ReplyManager replyManager;
    public LessonPlan lessonPlan;
    public String classId;
    public ImageView avatarView;
    public AttachmentStatusUpdater dataRefresher;
    public float downX;
    public float downY;
    public AttachmentVideoView videoView;
    public NoteHeadInfo headInfo;
    public EditorJsBridge draftHelper;
    public View blankView;
    public View loadingView;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteDataLoader noteDataLoader;
    /** 当前笔记信息 */
    public NoteInfo noteInfo;
    public String noteId;
    public String createrId;
    public int replyCount;
    public Handler handler;
    public View contentView;
    public TeachPlanData teachPlanData;
    public TextView titleView;
    public View bottomBar;
    public NoteDetailHeaderView headerView;
    public int role;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    /** 下拉刷新布局 */
    public NoteDetailRefreshLayout refreshLayout;
    /** 当前回复的目标 */
    public TopicReply replyTarget;
    public PopupWindow popupWindow;
    public int scrollOffset;
    public int currentPage;
    public String editParams;
    public long lastClickTime = 0L;
    public int enterMarkType = 0;
    public String contentHtml = "";
    /**
     * Hides the screen-cast controller while the soft keyboard is up and shows it again when the
     * keyboard closes.
     */
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean show, int keyboardHeight) {
            if (show) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public boolean hasLoaded = false;
    public boolean isBackAllowed = true;

    /**
     * Does nothing while there is no reply adapter.
     */
    public class AdapterUpdateListener implements AttachmentStatusUpdater.UpdateListener {
        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    /**
     * object must be a TData. On result 1 it refreshes topics, notifies the status manager and
     * posts an update event. Whatever the result, the teacher view is cleared and the state is
     * re-sent.
     */
    public class NoteTaskCallback implements TaskListener {

        public NoteTaskCallback() {
        }

        @Override
        public void onPostExecute(Object object) {
            TData result = (TData) object;
            if (result.getResult() == 1) {
                TopicRefreshManager.getInstance().requestRefresh();

                TopicStatusManager.getInstance().notifyChanged(NoteDetailFragment.getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), false));
            }
            NoteDetailFragment.setTeacherView(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyState(NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            // The teacher view is set before the task runs and cleared in onPostExecute.
            NoteDetailFragment.setTeacherView(NoteDetailFragment.this, true);
            TopicStatusManager.getInstance().notifyState(NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progressInfos) {
        }
    }

    /**
     * Fills the web editor's header from whichever source exists, checked in this order: teach
     * plan, then lesson plan, then note editor data. If none is set, nothing is inserted and
     * valueCallback is never called.
     */
    private void loadEditBody(boolean isLocal, boolean updateContent, boolean isPreload, ValueCallback<String> valueCallback) {
        log("----------setNewEditBodyData---------isLocal====" + isLocal + "-----updateContent====" + updateContent + "----isPreload===" + isPreload);
        // A fresh header object on every call, so a title or content from an earlier load cannot
        // carry over.
        headInfo = new NoteHeadInfo();
        if (teachPlanData != null) {
            TeachPlan teachPlan = teachPlanData.getPlan();
            String titleText = teachPlan.getTitle();

            if (!StringUtils2.isEmpty(titleText)) {
                // Turns line breaks into <br> and single quotes into &apos;, e.g. "a\nb's" becomes
                // "a<br>b&apos;s". The second step applies the same escaping to the plan content.
                titleText = titleText.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }

            buildHeadInfo();

            // With no draftHelper the header is built but never inserted, and valueCallback is not
            // invoked, so callers waiting on it get no answer.
            if (draftHelper == null) {
                return;
            }
            String textContent = teachPlan.getContent();
            headInfo.setTitle(titleText);
            headInfo.setContent(textContent);
            insertContent(headInfo, isLocal, isPreload, valueCallback);
        } else if (lessonPlan != null) {
            String titleText = lessonPlan.getName();

            if (!StringUtils2.isEmpty(titleText)) {
                titleText = titleText.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }

            buildHeadInfo();

            if (draftHelper == null) {
                return;
            }
            String textContent = lessonPlan.getTeachPlanContent();
            headInfo.setTitle(titleText);
            headInfo.setContent(textContent);
            insertContent(headInfo, isLocal, isPreload, valueCallback);
        } else if (noteInfo != null && noteInfo.getEditorData() != null) {
            String formTitle = noteInfo.getEditorData().getTitle();
            // An empty editor title falls back to the note's own title.
            if (StringUtils2.isEmpty(formTitle) && !StringUtils2.isEmpty(noteInfo.getTitle())) {
                formTitle = noteInfo.getTitle();
            }

            if (!StringUtils2.isEmpty(formTitle)) {
                formTitle = formTitle.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }

            buildHeadInfo();

            String textContent = noteInfo.getEditorData().getContent();
            headInfo.setTitle(formTitle);
            headInfo.setContent(textContent);

            // A missing draftHelper only skips the insert. The category handling below still runs.
            if (draftHelper != null) {
                if (updateContent) {
                    insertContent(headInfo, isLocal, isPreload, valueCallback);
                } else {
                    // 只传头部信息，正文置空
                    NoteHeadInfo clone = (NoteHeadInfo) JsonMapper.deepCopy(headInfo);
                    clone.setContent("");

                    Gson gson = GsonUtil.getGson();
                    // Serializes through the monitoring wrapper whenever gson is a Gson instance.
                    // Both branches produce the same JSON text.
                    String json = !(gson instanceof Gson) ? gson.toJson(clone) : NBSGsonInstrumentation.toJson(gson, clone);
                    if (!StringUtils2.isEmpty(json)) {
                        draftHelper.setHeadJson(json);
                    }
                    // With updateContent false, the callback gets null instead of an editor
                    // result.
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(null);
                    }
                }
            }

            // For category 1 notes, the creator sees the blank view only when a draft id exists.
            // Any other viewer loads the draft instead.
            if (noteInfo.getCategory() == 1) {
                if (StringUtils2.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    if (noteInfo != null
                            && noteInfo.getCategory() == 1
                            && !StringUtils2.isEmpty(noteInfo.getDraftCid())) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                } else {
                    loadNoteDraft();
                }
            }
        }
    }

    /**
     * Null headInfo or empty JSON falls back to setNoteData rather than touching the editor.
     */
    private void insertContent(NoteHeadInfo headInfo, boolean isLocal, boolean isPreload, ValueCallback<String> valueCallback) {
        log("----------insertContent---------isLocal====" + isLocal + "----isPreload===" + isPreload);
        if (headInfo != null) {
            // Builds its own configured Gson instead of the shared one from GsonUtil.
            Gson gson = new GsonBuilder().b().create();
            String att = !(gson instanceof Gson) ? gson.toJson(headInfo) : NBSGsonInstrumentation.toJson(gson, headInfo);

            if (!StringUtils2.isEmpty(att)) {
                //有换行就会出现问题，这里替换成空格
                String replaceAtt = att.replaceAll("\\\\n", " ").replaceAll("\n", " ")
                        .replaceAll("\\\\r", " ").replaceAll("\r", " ")
                        .replaceAll("\\&quot;", "\\\\&quot;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");
                insertNoteContent(replaceAtt, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        NoteDetailFragment.this.log("----------insertContent---------视频附件处理完成====");
                        // The original valueCallback is handed on to the share controller, so it
                        // fires only after this second insert.
                        NoteDetailFragment.getShareController(NoteDetailFragment.this).insertJson(value, valueCallback);
                        // Replies are refreshed on the handler 500 ms after the JSON has been
                        // passed on.
                        NoteDetailFragment.getHandler(NoteDetailFragment.this).postDelayed(() -> NoteDetailFragment.refreshReplies(NoteDetailFragment.this), 500L);
                    }
                });
            } else {
                setNoteData(isLocal, isPreload);
            }
        } else {
            setNoteData(isLocal, isPreload);
        }
    }

    /**
     * Wraps content as the content field of a Note, then serializes and flattens it the same way
     * as the header. Empty content falls back to setNoteData.
     */
    private void insertNoteContent(String content, boolean isLocal, boolean isPreload, ValueCallback<String> valueCallback) {
        if (StringUtils2.isEmpty(content)) {
            setNoteData(isLocal, isPreload);
        } else {
            Note note = new Note();
            note.setContent(content);
            Gson gson = new GsonBuilder().b().create();
            String att = !(gson instanceof Gson) ? gson.toJson(note) : NBSGsonInstrumentation.toJson(gson, note);

            if (!StringUtils2.isEmpty(att)) {
                //有换行就会出现问题，这里替换成空格
                String replaceAtt = att.replaceAll("\\\\n", " ").replaceAll("\n", " ")
                        .replaceAll("\\\\r", " ").replaceAll("\r", " ")
                        .replaceAll("\\&quot;", "\\\\&quot;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");

                draftHelper.insertJson(replaceAtt, valueCallback);
                // Voice playback is resumed on the handler 500 ms after the insert is requested.
                handler.postDelayed(() -> resumeVoicePlayback(), 500L);

            } else {
                setNoteData(isLocal, isPreload);
            }
        }
    }

    /**
     * clickImage must not be null once there is at least one image. A negative position means
     * "open at the image that matches clickImage".
     */
    public void previewNoteImage(int position, NoteImage clickImage) {

        if (noteInfo == null)
            return;
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(noteInfo);
        List list = contentItems.getNoteImages();
        ArrayList<TopicImage> objs = new ArrayList<>();
        int clickIndex = 0;
        // If several images match, the last match wins. With no match the viewer opens at index 0.
        for (int i = 0; i < list.size(); i++) {
            NoteImage item = (NoteImage) list.get(i);
            // This also rewrites the position stored on each NoteImage to its list index.
            item.setPosition(i);
            String clickImgLocal = clickImage.getLocalPath();
            String itemImgLocal = item.getLocalPath();

            // A clicked image that has a local path is matched by local path only. Otherwise it is
            // matched by URL, and an empty value never matches.
            if (!TextUtils.isEmpty(clickImgLocal)) {
                if (!TextUtils.isEmpty(itemImgLocal)) {
                    if (clickImgLocal.equals(itemImgLocal)) {
                        clickIndex = i;
                    }
                }
            } else {
                String clickImgUrl = clickImage.getImgUrl();
                String itemImgUrl = item.getImgUrl();
                if (!TextUtils.isEmpty(clickImgUrl) && !TextUtils.isEmpty(itemImgUrl)) {
                    if (clickImgUrl.equals(itemImgUrl)) {
                        clickIndex = i;
                    }
                }
            }

            TopicImage topicImages = new TopicImage();
            topicImages.setImgUrl(item.getImgUrl());
            // A local path is passed on only when the file still exists. Otherwise the viewer gets
            // the URL alone.
            File file = (!TextUtils.isEmpty(itemImgLocal) ? new File(itemImgLocal) : null);
            if (file != null && file.exists()) {
                topicImages.setLocalPath(itemImgLocal);
            } else {
                topicImages.setLocalPath(null);
            }
            topicImages.setUploadOriginal(item.isUploadOriginal());
            topicImages.setCode(item.getCode());
            topicImages.setPosition(i);
            objs.add(topicImages);
        }

        if (position < 0) {
            position = clickIndex;
        }
        applyPreviewConfig(objs);
        TopicImageViewerActivity.start(getContext(), objs, position, true);
    }

    /**
     * The report page receives all values inside the single "args" bundle extra. Note the
     * lowercase "s" in the "sourceIdstr" key.
     */
    private void openReportPage(String type, long sourceId, String sourceIdStr) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle arg = new Bundle();
        arg.putString("uid", AccountManager.getInstance().getAccount().getUid());
        arg.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        arg.putString("type", type);
        arg.putLong("sourceId", sourceId);
        arg.putString("sourceIdstr", sourceIdStr);
        intent.putExtra("args", arg);
        startActivity(intent);
    }

    /**
     * A null list is ignored. Each reply's attachment is registered as is.
     */
    private void addReplyAttachments(List<TopicReply> topicReplies) {
        if (topicReplies != null) {
            for (TopicReply item : topicReplies) {
                dataRefresher.addAttachment(item.getAttachment());
            }
        }
    }

    private void saveToCloudDisk(CloudDiskFile1 cloudFile) {
        // Stops when the activity is no longer usable, before any routing.
        if (BitmapSaver.isActivityInvalid(activity)) {
            return;
        }
        CloudParams cloudParams = new CloudParams();
        cloudParams.setCloudDiskFile(cloudFile);
        ARouter.getInstance().navigation(ICloudDiskService.class).saveFile(activity, cloudParams);
    }

    public void handleBackPress(BackPressEvent event) {
        // Back is taken over only on the preview page, after loading, and while normal back is
        // disallowed. Otherwise the event passes through.
        if (currentPage == AttachmentSource.TYPE_PREVIEW && !isBackAllowed && hasLoaded) {
            event.intercept();
            finishPage();
        }
    }

    private void openReply(TopicReply reply, TopicReply target) {
        openReply(reply, target, -1);
    }

    /**
     * Opens the reply editor in mode 1 when the reply carries images, else mode 0. The
     * two-argument overload passes position -1.
     */
    private void openReply(TopicReply reply, TopicReply replyTarget, int position) {
        setReplyMode(true);
        editingReply = reply;
        this.replyTarget = replyTarget;
        List<TopicImage> imgData = reply.getImg_data();
        if (imgData != null && imgData.size() > 0) {
            openReplyEditor(1, position);
        } else {
            openReplyEditor(0, position);
        }
    }

    @Override
    public void onButtonClick(String button, String editParams) {
        switch (button) {
            case "BUTTON_EDIT": {
                this.editParams = editParams;
                String status;
                // A missing or unparsable editParams gives an empty status. The raw editParams is
                // stored either way.
                if (!StringUtils2.isEmpty(editParams)) {
                    try {
                        status = new JSONObject(editParams).optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = "";
                    }
                } else {
                    status = "";
                }
                openNoteEditor(-1, status);
                break;
            }
            case "BUTTON_DELETE":
                // Read-only notes ignore delete.
                if (noteType == AttachmentSource.TYPE_READ_ONLY) {
                    return;
                }
                // The dialog is built inside a posted runnable, so it is created on the handler's
                // thread, not the caller's.
                handler.post(() -> new CustomerDialog(getActivity()).setMessage(R.string.note_deletenoteinfo)
                        .setNegativeButton(R.string.comment_cancle, null)
                        .setPositiveButton(R.string.common_delete, new DeleteNoteListener(this)).show());
                break;
            case "BUTTON_USER":
                prepareUserAction();
                // A teach plan author is preferred and is opened by puid only, with a null uid.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openUserHome((String) null, teachPlanData.getPlan().getPuid());
                } else {
                    openUserHome(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
                }
                break;
            case "BUTTON_READ_COUNT": {
                if (noteInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                FragmentLauncher.start(activity, ReadPersonListFragment.class, bundle);
                break;
            }
            case "BUTTON_EXPORT":
                if (noteInfo == null) {
                    return;
                }
                exportToWord();
                break;
            case "BUTTON_RECALL":
                if (noteInfo == null) {
                    return;
                }
                showRecallDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserClick(String name, String uid, String puid) {
        // An empty puid is ignored. The uid argument is not passed on.
        if (!StringUtils2.isEmpty(puid)) {
            openUserHome("", puid);
        }
    }

    @Override
    public void onAttachmentClick(Attachment attachment, int padding) {
        // Taps within 500 ms of lastClickTime are dropped. With lastClickTime still 0, no tap is
        // ever dropped here.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            //防止过于频繁点击，
            return;
        }

        // Also ignored while the refresh layout is not idle, or within 1000 ms after the last
        // refresh ended.
        if (refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE ||
                System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Converts the page offset to screen pixels, adds the web view's screen y,
                // subtracts a 40 dp title bar, and clamps at 0. For example, scale 2.625 and
                // padding 100 give 262, and y 300 minus 105 px for 40 dp gives 457.
                int top = (int) (NoteDetailFragment.getWebView(NoteDetailFragment.this).getScale() * padding);

                // 由于是popupWindow，所以要加上页面在屏幕中的偏移量
                int[] location = new int[2];
                NoteDetailFragment.getWebView(NoteDetailFragment.this).getLocationOnScreen(location);
                int titleBar = DisplayUtil.dpToPx(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), 40.0f);
                top = top + location[1] - titleBar;
                top = (top < 0) ? 0 : top;
                // The live status is copied onto the attachment's chat course only when both
                // exist, before the popup reads it.
                LiveStatus liveStatus = NoteDetailFragment.this.getLiveStatus(attachment);

                if (liveStatus != null) {
                    AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        attChatCourse.setLiveStatus(liveStatus);
                    }

                }
                NoteDetailFragment fragment = NoteDetailFragment.this;
                NoteDetailFragment.setPopupWindow(fragment, NotePopupHelper.showPopup(NoteDetailFragment.getWebView(fragment), attachment, top,
                        NoteDetailFragment.getHostActivity(NoteDetailFragment.this), NoteDetailFragment.this.getAnchorOffset()));
            }
        });
    }

    @Override
    public void seekVideo(int i, String duration) {
        videoView.seekTo(i * 1000);
    }

    @Override
    public void showImageMenu(String wid, int height, String text) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            //防止过于频繁点击，
            return;
        }

        if (refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE ||
                System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }

        // Same offset calculation as onAttachmentClick, using height as the page offset.
        int padding = (int) (webView.getScale() * height);
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int titleBar = DisplayUtil.dpToPx(activity, 40.0f);
        int position = padding + location[1] - titleBar;
        position = (position < 0) ? 0 : position;
        popupWindow = NotePopupHelper.showPopup(webView, wid, text, position, activity, new NotePopupHelper.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The share controller is told about the dismiss only if it exists.
                if (NoteDetailFragment.getShareController(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getShareController(NoteDetailFragment.this).onPopupDismissed();
                }
            }
        });
    }

    @Override
    public void openVideo(Attachment attachment, long time) {
        Intent intent = new Intent(activity, AttachmentVideo2Activity.class);
        intent.putExtra("videoAttachment", attachment);
        intent.putExtra("playPosition", time);
        startActivityForResult(intent, 886);
    }

    /**
     * 显示文件信息窗口
     *
     * @param wid 文件ID
     */
    @Override
    public void showFilePopup(String wid, int height, int top) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            //防止过于频繁点击，
            return;
        }

        if (refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE ||
                System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }
        // Same offset calculation, but from top; height is passed to the popup unchanged.
        int padding = (int) (webView.getScale() * top);
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int titleBar = DisplayUtil.dpToPx(activity, 40.0f);
        int position = padding + location[1] - titleBar;
        position = (position < 0) ? 0 : position;
        popupWindow = NotePopupHelper.showPopup(webView, wid, height, position, activity);
    }

    /**
     * A null list is ignored. A null entry inside the list is not allowed.
     */
    public void previewImages(int position, List<String> urls) {
        if (urls == null) {
            return;
        }
        List<TopicImage> topicImages = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            TopicImage image;
            if (url.startsWith("http")) {
                // Only URLs containing this host marker are rewritten and looked up in the image
                // store. Other http URLs always get a new NoteImage.
                if (url.contains("img.example")) {
                    // 将尺寸标记替换为 origin，取原图
                    url = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(url).replaceFirst("origin");
                    image = NoteImageStore.getInstance(getActivity()).findByUrl(url);
                } else {
                    image = null;
                }
                if (image == null) {
                    image = new NoteImage();
                    image.setImgUrl(url);
                }
            } else {
                if (url.startsWith("file://")) {
                    url = url.replaceFirst("file://", "");
                }
                image = NoteImageStore.getInstance(getActivity()).findByLocalPath(url);
                if (image == null) {
                    image = new NoteImage();
                    if (url.startsWith("/")) {
                        image.setLocalPath(url);
                    } else {
                        image.setImgUrl(url);
                    }
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(image.getImgUrl());
            String localPath = image.getLocalPath();
            File file = (!TextUtils.isEmpty(localPath) ? new File(localPath) : null);
            // As in previewNoteImage, a local path is kept only while the file exists.
            if (file != null && file.exists()) {
                topicImage.setLocalPath(localPath);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(image.isUploadOriginal());
            topicImage.setCode(image.getCode());
            topicImage.setPosition(i);
            topicImages.add(topicImage);
        }
        applyPreviewConfig(topicImages);
        // The viewer reports back under request code 65315.
        TopicImageViewerActivity.startForResult(this, topicImages, position, true, 65315);
    }

    private void clearPendingState() {
    }

    public void log(String msg) {
    }

    public void prepareUserAction() {
    }

    @Override
    public void onRefreshEnd() {
    }

    @Override
    public void onAttachmentEvent(Attachment attachment, String value) {
    }

    @Override
    public void onReplyClick(TopicReply reply) {
    }
}
