package note.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import core.study.base.input.InputMethodUtil;
import core.study.base.net.ApiClient;
import core.study.base.net.ApiResource;
import core.study.cast.screen.control.CastModeManager;
import core.study.common.attachment.AttachmentHelper;
import core.study.common.page.PageHelper;
import core.study.common.page.PageListener;
import app.url.ApiUrls;
import core.study.mobile.api.NoteApiService;
import core.study.mobile.attachment.AttachmentSource;
import core.study.mobile.forward.ForwardHelper;
import core.study.mobile.group.NoteRequestTask;
import core.study.mobile.group.TopicCacheManager;
import core.study.mobile.group.adapter.ReplyAdapter;
import core.study.mobile.group.reply.ReplyEditor;
import core.study.mobile.note.TopicStatusManager;
import core.study.mobile.note.data.LocalNoteStore;
import core.study.mobile.note.data.NoteContentAdapter;
import core.study.mobile.note.event.NoteUpdateEvent;
import core.study.mobile.note.loader.NoteDataLoader;
import core.study.mobile.resource.ResourceCollector;
import core.study.mobile.ui.BaseFragment;
import core.study.mobile.update.listener.UpdateListener;
import core.study.mobile.upload.UploadListener;
import core.util.json.GsonHolder;
import core.util.task.NoteCallback;
import core.util.tool.StringUtils2;
import core.util.tool.ToastUtils;
import core.util.web.view.client.BaseWebChromeClient;
import core.util.web.view.config.DefaultWebViewConfigurator;
import core.util.web.view.config.WebViewConfigurator;
import e.f.a.a.a.c_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看笔记详情
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.OnCommentListener,
        PageListener, AttachmentHelper.Listener, UploadListener,
        c_2.m_2, NoteDetailRefreshLayout.OnRefreshListener, ReplyEditor.Callback, NoteDetailWebView.OperationCallback {

    public static final int DEFAULT_WIDTH = 1080;
    public int sourceType;
    public int listCount;
    public NoteReplyOrder replyOrder;
    public CToolbar toolbar;
    public boolean isLoading;
    public ActionView actionView;
    public boolean editable;
    public ActionView favorActionView;
    public TopicReply tReply;
    public boolean hasMoreReplies;
    public int replyPosition;
    public AppCompatTextView titleView;
    public boolean openNote;
    public String creatorUid;
    public LocalNoteStore noteManager;
    public LessonPlan lessonPlan;
    public NoteContentAdapter contentAdapter;
    public RelativeLayout lessonPlanLayout;
    public View contentView;
    public TextView footerView;
    public TextView replyHintView;
    public View bottomBar;
    public Button praiseButton;
    public View emptyView;
    public Button shareButton;
    public NoteDetailPopup popupHelper;
    public ImageView ivBall;
    public View loadingView;
    public TextView noteDetailText;
    public TextView titleView2;
    public ReplyAdapter replyAdapter;
    public int role;
    public String replyTip;
    public FrameLayout fragmentContainer;
    public int fromCode;
    public boolean isLoadingMore2;
    public Attachment attachment;
    public ScreenCastController screenCastController;
    public NoteHeadInfo headInfo;
    public PageHelper pageHelper;
    public View emptyView2;
    public Activity activity;
    public Bundle arguments;
    public String courseId;
    public NoteDataLoader shareHelper;
    public NoteInfo noteInfo;
    public String classId;
    public String noteId;
    public int attachmentIndex;
    public int currentPage;
    public Handler handler;
    public int loadOffset;
    public String noteDetailUrl;
    public String summaryUuid;
    public List<TopicReply> replies;
    public View contentView2;
    public TeachPlanData teachPlanData;
    public View contentView3;
    public TextView titleView3;
    public PowerfulRecyclerView recyclerView;
    public View loadingView2;
    public CommentAdapter detailAdapter;
    public RelativeLayout bottomBar2;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    public NoteDetailRefreshLayout refreshLayout;
    public boolean webViewPrepareReported;
    public PopupWindow popupWindow;
    public boolean isRefreshing;
    public boolean ownNoteReported;
    public boolean isPrepareWebView = false;
    public boolean pullRefresh = false;
    public boolean reloadBody = false;
    public Intent resultIntent = new Intent();
    public boolean disableOperation = false;
    public boolean firstLoad = true;
    public String lastReplyId = "";

    /**
     * 监听输入法打开状。
     */
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean opened, int keyboardHeight) {
            // The share controller is hidden while the soft keyboard is open and shown again when
            // it closes. Returning false leaves the event to other listeners.
            if (opened) {
                getShareController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getShareController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    /**
     * -1 until the first status read in updateScreenCastState.
     */
    public int castScreenType = -1;

    public class AdapterUpdateListener implements UpdateListener {

        @Override
        public void onUpdate() {
            // The adapter may not exist yet when an update arrives, so the refresh is skipped in
            // that case.
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements NoteCallback {
        @Override
        public void onPreExecute() {
            setTeacherView(NoteDetailFragment.this, true);
            TopicStatusManager.getInstance().notifyPraiseState(getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        @Override
        public void onPostExecute(Object result) {
            TData<Object> res = (TData<Object>) result;
            // Only a result of 1 clears the topic cache and tells other screens about the change.
            // The teacher view is reset and the praise state is sent again whatever the result.
            if (res.getResult() == 1) {
                TopicCacheManager.getInstance().clear();
                TopicStatusManager.getInstance().notifyChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(getNote(NoteDetailFragment.this), false));
            }
            setTeacherView(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyPraiseState(getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }
    }

    private void openWebPage() {
        WebViewerParams params = new WebViewerParams();
        // The class home page is used when a class id is present; otherwise it falls back to the
        // course home.
        if (StringUtils2.isEmpty(classId)) {
            params.setUrl(ApiUrls.getCourseHomeUrl(courseId));
        } else {
            params.setUrl(ApiUrls.getClassHomeUrl(classId));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public static CToolbar getToolbar(NoteDetailFragment fragment) {
        return fragment.toolbar;
    }

    public static int getReplyPosition(NoteDetailFragment fragment) {
        return fragment.replyPosition;
    }

    /**
     * 点赞/取消点赞
     */
    private void praiseNote() {
        // A praise tap while a refresh is running, or before the note has loaded, is ignored.
        if (isRefreshing || noteInfo == null) {
            return;
        }

        String url;
        // The request URL is picked from the praise state before it is flipped below, so it always
        // sends the action the user asked for. Checking after the flip would send the opposite
        // request.
        if (noteInfo.getIsPraise() == 0) {
            url = ApiUrls.getPraiseUrl(getActivity(), noteId);
        } else {
            url = ApiUrls.getUnpraiseUrl(getActivity(), noteId);
        }

        // Optimistic update: the count, the praiser list and the icon change at once, before the
        // server answers. A failed request does not roll any of them back here.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
            PraiseUser praiseUser = new PraiseUser();
            // The uid is parsed as an int, so a non-numeric account uid throws
            // NumberFormatException at this point.
            praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
            praiseUser.setUname(AccountManager.getInstance().getCurrentAccount().getName());
            List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
            if (praiseUsers == null) {
                praiseUsers = new ArrayList<>();
                noteInfo.setPraise_users(praiseUsers);
            }
            // The current user goes in at index 0, so the newest praiser shows first.
            praiseUsers.add(0, praiseUser);
        } else {
            noteInfo.setIsPraise(0);
            int praiseCount = noteInfo.getPraise_count();
            // The count never drops below zero. When it is already 0, the praiser list is left as
            // it is.
            if (praiseCount > 0) {
                noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                List<PraiseUser> praiseUsers = noteInfo.getPraise_users();
                if (praiseUsers != null) {
                    for (int i = 0; i < praiseUsers.size(); i++) {
                        PraiseUser praiseUser = praiseUsers.get(i);
                        // PraiseUser keeps the uid as an int and the account keeps it as a String,
                        // so the int is turned into text to compare them. Only the first match is
                        // removed.
                        if (("" + praiseUser.getUid()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
                            praiseUsers.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        updateReplyCount(noteInfo.getPraise_count());
        // 没有点赞人也没有回复时隐藏
        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
            if (replies == null || replies.isEmpty()) {
                detailAdapter.setPraiseVisibility(View.GONE);
            }
        }
        // The icon shows the state after the optimistic flip above.
        if (noteInfo.getIsPraise() == 0)
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        else
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_praised), null, null, null);
        if (detailAdapter != null) {
            detailAdapter.setNoteInfo(noteInfo);
            detailAdapter.notifyDataSetChanged();
        }
        final NoteRequestTask task = new NoteRequestTask(getActivity());
        task.setCallback(new NoteTaskCallback());
        task.start(new String[]{url});
    }

    public static LessonPlan getLessonPlan(NoteDetailFragment fragment) {
        return fragment.lessonPlan;
    }

    public static int getFromCode(NoteDetailFragment fragment) {
        return fragment.fromCode;
    }

    private void withdrawNote() {
        ApiClient.with("https://notes.example/").create(NoteApiService.class)
                .withdrawNote(AccountManager.getInstance().getCurrentAccount().getPuid(), summaryUuid, noteInfo.getCid())
                .observe((LifecycleOwner) activity, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> apiResource) {
                if (apiResource.isSuccess()) {
                    TData<String> data = apiResource.data;
                    // Only a result of 1 closes the screen with RESULT_OK. Any other result in a
                    // successful response is dropped without a message.
                    if (data != null && data.getResult() == 1) {
                        ToastUtils.showText(activity, "撤回成功");
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    apiResource.handleError();
                }
            }
        });
    }

    public static String getNoteId(NoteDetailFragment fragment) {
        return fragment.noteId;
    }

    public static Intent getResultIntent(NoteDetailFragment fragment) {
        return fragment.resultIntent;
    }

    /**
     * Every paging cursor goes back to its first-load state before loading starts, so the next
     * page request begins from the top. replies must be non-null here.
     */
    private void refreshNote() {
        printLog("----------refresh---------");
        pullRefresh = true;
        reloadBody = true;
        lastReplyId = "";
        currentPage = 0;
        loadOffset = 0;
        firstLoad = true;
        replies.clear();
        loadReplies();
    }

    public static PageHelper getPageHelper(NoteDetailFragment fragment) {
        return fragment.pageHelper;
    }

    private void updateScreenCastState() {
        // The status is stored even when the fragment is finishing. Only the view updates are
        // skipped.
        castScreenType = ClassCastScreenManager.getInstance().getStatus();
        if (isFinishing()) {
            return;
        }
        // Status 1 shows the close control and starts casting. Any other value hides the cast
        // controller and shows the open control.
        if (castScreenType == 1) {
            footerView.setText(getResources().getString(R.string.mission_control_close));
            footerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            footerView.setTextColor(getResources().getColor(R.color.color_screen_close));
            startCast();
        } else {
            screenCastController.hide();
            footerView.setText(getResources().getString(R.string.mission_control_open));
            footerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            footerView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    public static int getRole(NoteDetailFragment fragment) {
        return fragment.role;
    }

    private void setupFavorAction() {
        if (noteInfo == null) {
            return;
        }
        favorActionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        favorActionView.setText(R.string.bookCollections_add_favor);
        favorActionView.setTextColor(0xff0099ff);
        favorActionView.setBackgroundResource(com.fanzhou.R.drawable.cl_toolbar_action_background_border_blue);
        favorActionView.setPadding(1, 1, 1, 1);
        favorActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A fast repeat click returns early. It still calls onClickEventExit so every
                // enter is matched by an exit.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Resource resource = createResource(NoteDetailFragment.this, getNote(NoteDetailFragment.this));
                ResourceCollector.collect(getContext(), resource, new ResourceCollector.Callback() {
                    @Override
                    public void onComplete(Result result) {
                        // The callback can arrive after the fragment is closing, so it returns
                        // before touching views or showing a toast.
                        if (NoteDetailFragment.this.isFinishing()) {
                            return;
                        }
                        ToastUtils.showMessage(getActivity(), result.getMessage());
                        refreshFavorState(NoteDetailFragment.this);
                    }

                    @Override
                    public void onStart() {
                        // The button stays disabled until refreshFavorState runs in onComplete. If
                        // the fragment is finishing by then, that call is skipped.
                        getFavorActionView(NoteDetailFragment.this).setEnabled(false);
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        favorActionView.setVisibility(View.VISIBLE);
        favorActionView.setEnabled(true);
        actionView2.setVisibility(View.VISIBLE);
        actionView2.setClickable(true);
        actionView2.setEnabled(true);
    }

    public static void updateView(NoteDetailFragment fragment) {
        fragment.updateView();
    }

    private void reportOwnNoteOpened() {
        // The flag is set before the event is sent, so each fragment instance reports this at most
        // once.
        if (ownNoteReported) return;
        ownNoteReported = true;
        MobclickAgent.onEvent(getContext(), "openOwnNote");
    }

    public static void forwardNoteToChat(NoteDetailFragment fragment) {
        fragment.forwardNoteToChat();
    }

    private void reportWebViewPrepare() {
        // This is reported once per fragment instance. It records whether the header's preloaded
        // WebView was ready (hit) or not (miss).
        if (webViewPrepareReported) return;
        webViewPrepareReported = true;

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, Object> map = new HashMap<>();
        map.put("puid", puid);

        if (headerView.getPreloadWebView().isPreloaded()) {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewHit", map);
        } else {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewMiss", map);
        }
    }

    public static boolean isPullRefresh(NoteDetailFragment fragment) {
        return fragment.pullRefresh;
    }

    private void rewardNote() {
        if (noteInfo == null) return;
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        // A creator cannot reward their own note; a toast is shown and nothing is opened.
        if (noteInfo.getCreaterId().equals(currentUid)) {
            ToastUtils.showToast(activity, R.string.note_reward_toast);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRewardUrl());
        params.setTitle(getString(R.string.common_reward));

        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        redPaperParam.setSid(noteInfo.getCid());
        redPaperParam.setName(noteInfo.getNoteTitle(activity));
        redPaperParam.setAttachment(ForwardHelper.createAttachment(activity, noteInfo));
        String res = "";
        // A serialization failure is swallowed, and "res" is then posted with its initial value.
        try {
            Gson gson = GsonHolder.getGson();
            res = !(gson instanceof Gson) ? gson.toJson(redPaperParam) : NBSGsonInstrumentation.toJson(gson, redPaperParam);
        } catch (Exception e) {

        }
        // A LinkedHashMap keeps the post fields in the order they are put in.
        HashMap<String, String> postFields = new LinkedHashMap<>();
        postFields.put("category", "9");
        postFields.put("sid", noteInfo.getCid());
        postFields.put("inUid", noteInfo.getCreaterId());
        postFields.put("res", res);
        params.setPostFields(postFields);
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public static View getContentView2(NoteDetailFragment fragment) {
        return fragment.contentView2;
    }

    private void bindLessonPlanTitle() {
        String title = "[教案] " + lessonPlan.getCourseName();

        // The title always starts with the literal prefix, so start is 0. The span covers start to
        // start + 4, which is exactly the four characters of "[教案]".
        int start = title.indexOf("[教案]");
        titleView.setTextColor(0xff0099ff);

        if (start >= 0) {
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the prefix is drawn dark grey. The rest of the title keeps the blue
                    // colour set on the view above.
                    ds.setColor(0xff333333); //覆盖父类的字体颜色
                }
            }, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleView.setText(spannableString);
        }
    }

    public static NoteDetailRefreshLayout getRefreshLayout(NoteDetailFragment fragment) {
        return fragment.refreshLayout;
    }

    private void setScreenCastListener() {
        try {
            final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                @Override
                public void onZoomIn(int orientation) {
                    // Orientation 2 maps to mode 1 on zoom-in and mode 2 on zoom-out. Every other
                    // orientation resets to mode 0.
                    if (orientation == 2) {
                        CastModeManager.getInstance().setMode(1);
                    } else {
                        CastModeManager.getInstance().setMode(0);
                    }
                }

                @Override
                public void onZoomOut(int orientation) {
                    if (orientation == 2) {
                        CastModeManager.getInstance().setMode(2);
                    } else {
                        CastModeManager.getInstance().setMode(0);
                    }
                }

                @Override
                public void onPrevious(int orientation) {
                    CastModeManager.getInstance().setMode(0);
                    // Teaching plans are addressed by the lesson plan id, so lessonPlan must be
                    // set whenever the source type is TEACH_PLAN. Any other source is addressed by
                    // the note id.
                    if (getSourceType(NoteDetailFragment.this) == AttachmentSource.TEACH_PLAN) {
                        manager.sendTeachingPlanDirection("" + getLessonPlan(NoteDetailFragment.this).getId(), 0, orientation);
                    } else {
                        manager.sendResourceUuidDirection(getNoteId(NoteDetailFragment.this), 0, orientation);
                    }
                }

                @Override
                public void onNext(int orientation) {
                    CastModeManager.getInstance().setMode(0);
                    if (getSourceType(NoteDetailFragment.this) == AttachmentSource.TEACH_PLAN) {
                        manager.sendTeachingPlanDirection("" + getLessonPlan(NoteDetailFragment.this).getId(), 1, orientation);
                    } else {
                        manager.sendResourceUuidDirection(getNoteId(NoteDetailFragment.this), 1, orientation);
                    }
                }

                @Override
                public void onReset() {
                    CastModeManager.getInstance().setMode(0);
                    if (getSourceType(NoteDetailFragment.this) == AttachmentSource.TEACH_PLAN) {
                        // Reset sends direction -1 with orientation fixed at 2. Previous sends 0
                        // and next sends 1, each with the caller's orientation.
                        manager.sendTeachingPlanDirection("" + getLessonPlan(NoteDetailFragment.this).getId(), -1, 2);
                    } else {
                        manager.sendResourceUuidDirection(getNoteId(NoteDetailFragment.this), -1, 2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static View getContentView3(NoteDetailFragment fragment) {
        return fragment.contentView3;
    }

    private void openVideoAttachment() {
        List<Attachment> atts = noteInfo.getAttachment();
        if (atts == null || atts.isEmpty()) {
            return;
        }
        // The list is walked from the end, so when there are several video attachments the last
        // one is played.
        for (int i = atts.size(); i > 0; i--) {
            Attachment tmpAtt = atts.get(i - 1);
            int type = tmpAtt.getAttachmentType();
            // 51：视频附件
            if (type == 51) {
                // This must be set before the delayed task runs, because the task reads the cid
                // back through getVideoAttachment.
                attachment = tmpAtt;
                // Reply ids load 200 ms after playback starts, not at the same moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadReplyIds(getVideoAttachment(NoteDetailFragment.this).getCid());
                    }
                }, 200);
                playNoteVideo(tmpAtt);
                isLoadingMore2 = true;
                break;
            }
        }
    }

    public static Activity getHostActivity(NoteDetailFragment fragment) {
        return fragment.activity;
    }

    private void initWebView() {
        WebViewConfigurator webViewConfigurator = new DefaultWebViewConfigurator();
        webViewConfigurator.init(webView, -1);
        WebSettings webSettings = webViewConfigurator.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        webSettings.setSavePassword(false);//设置不保存密码
        // Pages loaded from file URLs cannot read other files, but general file access stays on.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);//设置允许访问文件数据
        webSettings.setAppCacheEnabled(true);//启用应用缓存
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        BaseWebChromeClient webChromeClient = new BaseWebChromeClient(getActivity());
        // The loader is created here and bound to both the chrome client and the recycler/WebView
        // pair. It stays null until initWebView runs.
        shareHelper = new NoteDataLoader();
        shareHelper.bindChromeClient(webChromeClient);
        shareHelper.bind(recyclerView, webView);
        webView.setWebChromeClient(webChromeClient);
    }

    public static void showOperationMenu(NoteDetailFragment fragment) {
        fragment.showOperationMenu();
    }

    private void onShareClicked() {
        if (noteInfo == null) return;
        // A viewer who is not the creator sees a confirm dialog first when the opened state is 0
        // or 2. The creator, or any other state, forwards straight away.
        if (!StringUtils2.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showShareConfirmDialog();
        } else {
            forwardNoteToChat();
        }
    }

    public static CommentAdapter getReplyAdapter(NoteDetailFragment fragment) {
        return fragment.detailAdapter;
    }

    private void forwardNoteToChat() {
        if (noteInfo == null) return;
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardHelper.createAttachment(activity, noteInfo));
        ForwardHelper.forward(activity, sourceData);
    }

    public static TeachPlanData getTeachPlanData(NoteDetailFragment fragment) {
        return fragment.teachPlanData;
    }
}
