package note.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideo2Activity;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.elnoren.webkit.layer.WebContentObserver;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.DOMRect;
import com.elnoren.webkit.layer.view.VideoDomView;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.platform.app.note.api.NoteDraftApi;
import com.platform.app.note.api.NoteStatsApi;
import com.platform.app.topic.reply.ImageDirs;
import com.study.app.image.ImageCache;
import com.study.app.note.NoteImageListener;
import com.study.app.note.api.TopicApi;
import com.study.app.note.event.NoteSaveEvent;
import com.study.app.topic.ReplyActionListener;
import com.study.common.ui.StatusBarHelper;
import com.umeng.analytics.MobclickAgent;

import app.attachment.ImagePathResolver;
import app.attachment.JsonMapper;
import app.attachment.WebViewerLauncher;
import app.attachment.upload.VideoUploadManager;
import app.base.AppConfig;
import app.base.common.net.ApiResource;
import app.base.runtime.AppRuntime;
import app.base.task.NoteCallback;
import app.base.util.FileUtils;
import app.common.util.ToastUtils;
import app.core.base.activity.MessageReceiverHost;
import app.core.base.keyboard.InputMethodUtil;
import app.core.base.util.ScreenUtils;
import app.core.common.app.ClassChangeListener;
import app.core.library.attachment.AttachmentHelper;
import app.core.library.editor.EditorListener;
import app.core.mobile.audio.AudioProgressCallback;
import app.core.mobile.audio.LayoutCallback;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.editor.VoicePlayManager;
import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.forward.dialog.ForwardDialog;
import app.core.mobile.live.event.LiveEvent;
import app.core.mobile.note.NoteFolderCache;
import app.core.mobile.note.NoteInfoLoader;
import app.core.mobile.note.TopicEventListener;
import app.core.mobile.note.TopicStatusManager;
import app.core.mobile.note.content.NoteContentAdapter;
import app.core.mobile.note.data.NoteListCache;
import app.core.mobile.note.event.NoteDeleteEvent;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.core.mobile.note.footer.FooterController;
import app.core.mobile.note.history.NoteRestorer;
import app.core.mobile.refresh.DataRefresher;
import app.core.mobile.resource.upload.NoteUploadManager;
import app.core.mobile.share.helper.ShareHelper;
import app.core.mobile.topic.DraftCache;
import app.core.mobile.topic.ReplyManager;
import app.core.mobile.topic.adapter.ReplyAdapter;
import app.core.mobile.topic.reply.ReplyUpdater;
import app.core.mobile.upload.UploadListener;
import app.core.ui.page.BackPressHandler;
import app.media.image.picker.core.ImagePicker;
import app.core.screencast.manager.ScreenCastStatusCallback;
import app.core.screencast.manager.ScreenCastStatusListener;
import app.forward.ui.ForwardLauncher;
import app.main.client.common.AttachmentSource;
import app.main.client.note.NoteCacheManager;
import app.main.client.note.sync.NoteManager;
import app.main.common.widget.PopupManager;
import app.main.editor.data.EditorDataManager;
import app.main.mobile.TraceLog;
import app.main.mobile.cache.DataHolder;
import app.main.mobile.note.api.RecommendStatApi;
import app.common.bridge.JsBridge;
import app.media.upload.VoiceUploadManager;
import app.note.event.NoteChangedEvent;
import app.note.menu.PopupMenuHelper;
import app.share.NoteAttachmentBuilder;
import app.study.base.log.LogUtil;
import app.study.mobile.note.loader.LessonPlanLoader;
import app.study.mobile.preload.cache.repository.NoteInfoRepository;
import app.study.mobile.topic.draft.ReplyDraftCache;
import app.summary.SummaryService;
import app.support.http.ResponseHelper;
import app.url.ApiUrls;
import app.url.flower.manager.FlowerManager;
import app.url.note.event.NotePraiseEvent;
import app.url.note.request.NoteRequests;
import app.url.reply.helper.ReplyHelper;
import app.util.common.BitmapSaver;
import app.util.common.UriPathResolver;
import app.util.json.GsonHolder;
import app.video.loader.NoteVideoLoader;
import app.web.InfoProviderFactory;
import app.web.attachment.AttachmentViewModel;
import attachment.handler.EditorJsBridge;
import attachment.videocache.VideoDataCache;
import attachment.videoplayer.VideoViewHolder;
import base.core.editor.StringCallback;
import base.task.DataTask;
import base.text.StringUtils2;
import cast.state.socket.CastMessageSender;
import common.attachment.PptDataApi;
import common.network.ApiClient;
import common.ui.FragmentLauncher;
import common.util.EmptyChecker;
import core.study.cast.screen.control.CastModeManager;
import core.study.common.page.PageHelper;
import core.study.mobile.api.NoteApiService;
import core.study.mobile.group.NoteRequestTask;
import core.study.mobile.resource.ResourceCollector;
import core.util.web.view.client.BaseWebChromeClient;
import core.util.web.view.config.DefaultWebViewConfigurator;
import core.util.web.view.config.WebViewConfigurator;
import framework.back.BackPressEvent;
import image.NoteImageStore;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;
import lib.DebugConfig;
import mobile.UrlBuilder;
import mobile.constant.NoteTypes;
import mobile.topic.format.CountFormatter;
import note.NotePopupHelper;
import note.api.NoteDeleteTask;
import note.api.NoteExportTask;
import note.event.NoteEvent;
import note.event.ReadCountEvent;
import note.loader.NoteDataLoader;
import note.store.LocalNoteStore;
import note.view.RefreshViewHolder;
import web.client.ResourceInterceptor;
import webview.client.BaseWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one note. It shows the note body in a web view, lists the replies and relays
 * praise, loading, screen-cast and media-progress events between the editor bridge and the rest of
 * the app.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener, EditorListener,
        AttachmentHelper.Listener, UploadListener, BaseQuickAdapter.RequestLoadMoreListener,
        NoteDetailRefreshLayout.RefreshListener, ReplyUpdater.Listener, NoteDetailWebView.OperationCallback,
        BackPressHandler, ImagePicker.Callback, NoteMenuPopup.OnMenuClickListener {

    public class AdapterUpdateListener implements DataRefresher.UpdateListener {
        @Override
        public void onUpdate() {
            // The reply adapter may not exist yet when an update arrives, so the update is dropped
            // until it does.
            if (NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements NoteCallback {
        public NoteTaskCallback() {}

        @Override
        public void onPostExecute(Object result) {
            // Only a result of 1 counts as success. On success the draft is discarded and both the
            // topic listeners and the event bus hear about the changed note.
            if (result != null && ((TData) result).getResult() == 1) {
                DraftCache.getInstance().clear();
                TopicStatusManager.getInstance().notifyChanged(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this),
                        NotifyFrom.TOPICBODY);
                EventBus.getDefault()
                        .post(new NoteUpdateEvent(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this), false));
            }
            // The loading flag is cleared on both success and failure, so a failed task never
            // leaves the screen stuck in its loading state.
            NoteDetailFragment.setRefreshing(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyLoading(
                    NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            NoteDetailFragment.setRefreshing(NoteDetailFragment.this, true);
            // The state is broadcast before and after the task, so listeners always see a matching
            // start and end.
            TopicStatusManager.getInstance().notifyLoading(
                    NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {}
    }

    public class NoteInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {
        public NoteInfoLoaderCallbacks() {}

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            NoteDetailFragment.applyResult(NoteDetailFragment.this, data, false);
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // Only loader id 1 builds a loader. Any other id gets null, so a new loader needs its
            // own branch here.
            if (id == 1) {
                return new NoteInfoLoader(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args,
                        NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {}
    }
    public static final String OPEN_NOTE = "openNote";
    public static final String OPEN_NOTE2 = "openNote2";
    public static final int REQUEST_CODE_LOGIN_INFO = 65281;
    public static final int REQUEST_CODE_2 = 65282;
    public static final int REQUEST_CODE_CAMERA = 65283;
    public static final int REQUEST_CODE_EDIT_NOTE = 65284;
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65446;
    public static final int REQUEST_CODE_EDIT_PLAN = 65286;
    public static final int REQUEST_CODE_PLAY_VIDEO = 886;
    public static final int REQUEST_CODE_EDIT_NOTICE = 65288;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_6 = 6;
    public static final int VALUE_13 = 13;
    public static final int REQUEST_CODE_REPLY = 65285;
    public static final int VALUE_14 = 14;
    public static final int VALUE_12 = 12;
    public static final int VALUE_15 = 15;
    public static final int ACTION_DELETE = 1;
    public static final int VALUE_3A = 3;
    public static final int VALUE_3B = 3;
    /**
     * Page size passed to each reply request.
     */
    public static final int PAGE_SIZE = 20;
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 720;
    public static final int REQUEST_CODE_VIEW_IMAGES = 65315;
    public static final String NOTE_SUFFIX = "_Note";
    /**
     * This list is static, so every instance of this fragment shares it and it outlives any single
     * screen.
     * Static and shared by every instance; onDestroy clears it after reporting stats.
     */
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public int replyCount;
    public NoteDetailHelper detailHelper;
    public WebContentObserver webContentObserver;
    public boolean isOwner;
    public int unitId;
    public boolean isRecycled;
    public String noteBookId;
    public ShareHelper shareHelper;
    public NoteReplyOrder replyOrder;
    public CToolbar toolbar;
    public boolean isFromCourse;
    public ActionView actionView;
    public boolean isFavorite;
    public ActionView orderActionView;
    /**
     * 当前编辑的回复对象
     */
    public TopicReply editingReply;
    public ActionView commentActionView;
    public boolean isLoaded;
    public int pageIndex;
    public AppCompatTextView titleView;
    public boolean isDeleted;
    public int pageCount;
    public String teachPlanId;
    public NoteContentAdapter contentAdapter;
    public LessonPlan lessonPlan;
    public LocalNoteStore localNoteStore;
    public RelativeLayout bottomLayout;
    public View emptyView;
    public TextView replyHintView;
    public NBSTraceUnit _nbs_trace;
    public TextView emptyTextView;
    public View headerDivider;
    public Button praiseButton;
    public ImageView avatarView;
    public View headerDivider2;
    public Button shareButton;
    public String summaryUuid;
    public NoteMenuHelper menuHelper;
    public ImageView scrollTopButton;
    public String editorName;
    public View popupView;
    public TextView timeView;
    public DataRefresher dataRefresher;
    public TextView replyEndView;
    public ReplyAdapter replyAdapter;
    public int selectedReplyIndex;
    /**
     * 笔记ID
     */
    public String noteId;
    public Button smileyButton;
    public FrameLayout videoContainer;
    public String hintLabel;
    public float downX;
    public float downY;
    public TextView toEditView;
    public float lastX;
    public float lastY;
    /**
     * 视频播放器
     */
    public AttachmentVideoView videoView;
    public int recallState;
    public boolean isModifyTeacherFace;
    public Attachment attachment;
    public ScreenCastController screenCastController;
    public NoteHeadInfo headInfo;
    public EditorJsBridge editorBridge;
    public View blankView;
    public View bottomBar;
    public AttachmentHelper attachmentHelper;
    public Activity activity;
    public RecommendData4Note recommendData;
    public LoaderManager loaderManager;
    public boolean isShowRecommend;
    public Bundle arguments;
    public String courseId;
    public NoteManager noteManager;
    /**
     * 当前笔记信息
     */
    public NoteInfo noteInfo;
    public String clazzId;
    public String noteCid;
    public int mirrorFlag;
    public int sortType;
    public String bookId;
    public int currentPage;
    public int dataVersion;
    public Handler handler;
    public int listCount;
    public int isMirrorCloud;
    public List<Parcelable> replyItems;
    public String noteSyncUrl;
    public String titleReplace;
    /**
     * 评论列表
     */
    public List<TopicReply> replies;
    public String createrId;
    public String keywordsReplace;
    public View progressView;
    public TeachPlanData teachPlanData;
    public String creatorUid;
    public View noPermissionView;
    public int[] listPosition;
    public String createrPuId;
    public TextView loadingTextView;
    public PowerfulRecyclerView recyclerView;
    public int mirrorState;
    public View footerView;
    public CommentAdapter commentAdapter;
    public RelativeLayout rootLayout;
    public NoteDetailHeaderView headerView;
    public int noteType;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    /**
     * 下拉刷新布局
     */
    public NoteDetailRefreshLayout refreshLayout;
    /**
     * 当前回复的目标
     */
    public TopicReply replyTarget;
    public FooterController footerController;
    public boolean isPlaying;
    public String analysisExt;
    public ForwardDialog forwardDialog;
    public PopupWindow popupWindow;
    public boolean forwarding;
    public boolean isLoading;
    public int floorCount;
    public boolean canReply;
    public int fromType;
    public String recallFlag;
    public AttachmentViewModel attachmentViewModel;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean isHistoryMode = false;
    public RefreshHandler refreshHandler = new RefreshHandler();
    public boolean hasPendingLoad = false;
    public boolean isReplyLoading = false;
    public boolean isNoteLoaded = false;
    public boolean isReplyEnd = false;
    public AdapterUpdateListener adapterUpdateListener = new AdapterUpdateListener();
    public boolean isSaving = false;
    public Intent resultIntent = new Intent();
    public boolean isChanged = false;
    public boolean hasMoreReplies = true;
    public int loadOffset = 0;
    public boolean isPaused = false;
    public boolean hasResumed = false;
    public boolean isEditing = false;
    public String receiveParams = null;
    public long activityEndTime = 0L;
    public int attachmentIndex = 0;
    public boolean isReplyVisible = true;
    public ArrayList<Long> playTimes = new ArrayList<>();
    public int retryCount = 0;
    public String searchKeyword = "";
    // Hides the screen cast controller while the soft keyboard is shown
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isKeyboardShowing, int keyboardHeight) {
            // 8 is View.GONE and 0 is View.VISIBLE. The controller reappears as soon as the
            // keyboard closes.
            if (isKeyboardShowing) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            // Returning false leaves the keyboard change open to other handling.
            return false;
        }
    };
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getLeftAction()) {
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getRightAction2()) {
                // For MY_NOTES the second right action applies the order from the order button.
                // For every other source it switches the reply order.
                if (NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.MY_NOTES) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    fragment.showPopupMenu(NoteDetailFragment.getOrderButton(fragment));
                } else {
                    NoteDetailFragment.switchReplyOrder(NoteDetailFragment.this);
                }
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getTitleView()
                    && NoteDetailFragment.getFromType(NoteDetailFragment.this) != AttachmentSource.MY_NOTES
                    && NoteDetailFragment.getFromType(NoteDetailFragment.this) != AttachmentSource.ALL_NOTES
                    && NoteDetailFragment.getFromType(NoteDetailFragment.this) != AttachmentSource.TEACHING_PLAN
                    && NoteDetailFragment.getFromType(NoteDetailFragment.this) != AttachmentSource.FOLLOWED_NOTES) {
                // The title only opens a link for sources outside MY_NOTES, ALL_NOTES,
                // TEACHING_PLAN and FOLLOWED_NOTES. For those four a title tap does nothing.
                NoteDetailFragment fragment = NoteDetailFragment.this;
                NoteDetailFragment.openUrlWithTitle(fragment, NoteDetailFragment.getNoteTitle(fragment),
                        NoteDetailFragment.getHintLabel(NoteDetailFragment.this));
            }
        }
    };
    // Reports audio playback progress to the editor and marks the current time point
    public AudioProgressCallback audioProgressListener = new AudioProgressCallback() {
        @Override
        public void onProgress(int index, Attachment attachment, boolean isFirstTime, int position, int duration) {
            if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) == null) {
                return;
            }
            // At the end of playback the editor is told the current second is 0 while the full
            // length is kept. For example, position 65000 of duration 65000 reports (0, 65).
            if (position == duration) {
                NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).playProgress(attachment.getCid(), 0L,
                        (long) (duration / 1000));
            } else {
                // Otherwise the editor is only told when the whole second changes. For example,
                // going from 3400 ms to 3900 ms sends nothing, and 4100 ms sends second 4.
                int second = position / 1000;
                if (second != NoteDetailFragment.getAudioPosition(NoteDetailFragment.this) / 1000) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).playProgress(attachment.getCid(),
                            (long) second, (long) (duration / 1000));
                }
            }
            // The position is stored after the comparison above. Storing it earlier would make
            // every tick look like the same second.
            NoteDetailFragment.setAudioPosition(NoteDetailFragment.this, position);
            List<PlayVoiceAttachment> playList = VoicePlayManager.getInstance().getPlayList();
            if (playList != null && !playList.isEmpty()) {
                Iterator<PlayVoiceAttachment> iterator = playList.iterator();
                PlayVoiceAttachment voiceAttachment;
                Attachment playingAttachment;
                // This finds the play-list entry whose cid matches the attachment being played. If
                // no entry matches, the method returns without marking anything.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    voiceAttachment = iterator.next();
                    playingAttachment = voiceAttachment.getAttachment();
                } while (!StringUtils2.isEqual(playingAttachment.getCid(), attachment.getCid()));
                List<Integer> times = voiceAttachment.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (int i = 0; i < times.size(); i++) {
                        // Only the first time mark equal to the current second is highlighted. The
                        // return stops the scan there, so duplicate marks after it are never
                        // reached.
                        if (times.get(i) == position / 1000) {
                            NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                                    .onMarkTimeCurrent(playingAttachment.getCid(), i);
                            return;
                        }
                    }
                }
            }
        }
    };
    public LayoutCallback layoutListener = new LayoutCallback() {
        @Override
        public void onLayoutChanged() {
            NoteDetailFragment.this.resumeVoicePlayback();
        }

        @Override
        public void onSizeChanged(int width, int height) {}
    };
    public VideoDomView.VideoDomListener videoDomListener = new VideoDomView.VideoDomListener() {
        @Override
        public void onAttachmentLoad(Attachment attachment, VideoDataCallback callback) {
            // The fragment is the lifecycle owner, so results stop arriving once the fragment is
            // destroyed. A null result is ignored.
            VideoDataCache.getInstance().getVideoData(attachment).observe(NoteDetailFragment.this, data -> {
                if (data != null) {
                    // Only result 1 reaches the callback. Any other result shows its message
                    // through the application context and gives the callback nothing.
                    if (data.getResult() == 1) {
                        if (callback != null) {
                            callback.onVideoData(data);
                        }
                    } else {
                        ToastUtils.show(AppRuntime.getInstance().getContext(), data.getMsg());
                    }
                }
            });
        }

        @Override
        public void onDomLongClick(AttachmentDom dom) {
            if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null && dom != null) {
                // The element's Y position is cut to a whole number, turned from dp to pixels,
                // then moved up by 2 pixels.
                NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).notifyImageFailed(dom.getAttStr(),
                        ScreenUtils.dp2px(NoteDetailFragment.this.getContext(), (int) dom.getDomBounds().getY()) - 2);
            }
        }

        @Override
        public void onAttachmentClick(Attachment attachment) {
            NoteDetailFragment.this.insertAttachment(attachment);
        }
    };
    public boolean isTeachPlanEnabled = false;
    public boolean isFirstResume = true;
    /**
     * -1 until the first status read in updateScreenCastState.
     * Stays -1 until setCastScreenMode() receives a mode other than 2.
     */
    public int castScreenType = -1;
    // Toggles the praise state of the note when it was praised from the topic list
    public TopicEventListener topicListener = new TopicEventListener() {
        @Override
        public void onNoteStatus(NoteInfo info, NotifyFrom from) {
            // Only events from the topic list are handled. The praise state is flipped based on
            // this note's current flag, not on the info that came with the event.
            if (from == NotifyFrom.TOPICLIST && NoteDetailFragment.getNoteInfo(NoteDetailFragment.this) != null) {
                int isPraise = NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getIsPraise();
                int index = 0;
                if (isPraise == 0) {
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setIsPraise(1);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this)
                            .setPraise_count(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // The account uid goes through Integer.parseInt, so a uid that is not numeric
                    // throws NumberFormatException here.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    if (NoteDetailFragment.getNoteInfo(NoteDetailFragment.this) != null) {
                        List<PraiseUser> praiseUsers = NoteDetailFragment.getNoteInfo(NoteDetailFragment.this)
                                .getPraise_users();
                        if (praiseUsers == null) {
                            praiseUsers = new ArrayList<>();
                            NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setPraise_users(praiseUsers);
                        }
                        // The current user is put at the front of the praise list. A missing list
                        // is created first and stored back on the note.
                        praiseUsers.add(0, user);
                    }
                } else {
                    // Un-praising lowers the count by one and removes only the first entry whose
                    // uid, read as a string, matches the account uid.
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setIsPraise(0);
                    NoteDetailFragment.getNoteInfo(NoteDetailFragment.this)
                            .setPraise_count(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getPraise_count() - 1);
                    if (NoteDetailFragment.getNoteInfo(NoteDetailFragment.this) != null) {
                        List praiseUsers = NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getPraise_users();
                        if (praiseUsers != null) {
                            for (; index < praiseUsers.size(); index++) {
                                if (("" + ((PraiseUser) praiseUsers.get(index)).getUid())
                                        .equals(AccountManager.getInstance().getAccount().getUid())) {
                                    praiseUsers.remove(index);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The note itself is already updated at this point. Only the redraw is skipped
                // when there is no reply adapter.
                if (NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this) == null) {
                    return;
                }
                NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this)
                        .setNoteInfo(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onFlagChanged(boolean flag, NotifyFrom from) {
            if (from == NotifyFrom.TOPICLIST) {
                NoteDetailFragment.setRefreshing(NoteDetailFragment.this, flag);
            }
        }
    };
    public boolean isCasting = false;
    // Handles the class change message sent back from the web page
    public ClassChangeListener classChangeListener = new ClassChangeListener() {
        @Override
        public void onDataReceived(Activity activity, int requestCode, Bundle data) {
            // Only request code 14720 with a non-null bundle is handled. The "value" extra must be
            // a JSON object whose typeflag is CXWEB_DATA_CLASS_CHANGE.
            if (requestCode == 14720 && data != null) {
                try {
                    String value = data.getString("value");
                    if (StringUtils2.isEmpty(value)) {
                        return;
                    }
                    JSONObject json = new JSONObject(value);
                    if (StringUtils2.isEqual("CXWEB_DATA_CLASS_CHANGE", json.optString("typeflag"))) {
                        String info = json.optString("info");
                        // "info" is itself a JSON string and is parsed a second time. If that
                        // parse fails, the catch below stops the handler before any of the setters
                        // that follow run.
                        JSONObject infoJson = new JSONObject(info);
                        NoteDetailFragment.setTeachPlanEnabled(NoteDetailFragment.this, true);
                        String classId = infoJson.optString("classId");
                        // Sharing is switched on here, but the teacher branch below switches it
                        // off again and makes the note visible instead. The order of these calls
                        // matters.
                        NoteDetailFragment.setCanShare(NoteDetailFragment.this, true);
                        // An empty classId keeps the current class id, and the editor bridge is
                        // not updated.
                        if (!StringUtils2.isEmpty(classId)) {
                            NoteDetailFragment.setClassId(NoteDetailFragment.this, classId);
                            NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                                    .setClassId(NoteDetailFragment.getClassId(NoteDetailFragment.this));
                        }
                        if (NoteDetailFragment.isTeacher(NoteDetailFragment.this)) {
                            NoteDetailFragment.setVisibleToUser(NoteDetailFragment.this, true);
                            NoteDetailFragment.setCanShare(NoteDetailFragment.this, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public ScreenCastStatusListener indexChangeListener = new ScreenCastStatusListener() {
        @Override
        public void onStatusChanged(int index) {
            // The index is stored before the refresh, so the refresh reads the newly selected
            // index.
            NoteDetailFragment.setCastScreenType(NoteDetailFragment.this, index);
            NoteDetailFragment.this.updateScreenCastState();
        }
    };
    /**
     * Starts at -1 so the first progress event, even at second 0, is never mistaken for a repeat.
     */
    public long lastPlayedSecond = -1L;
    public AttachmentVideoView.AttachmentVideoListener attachmentVideoListener =
            new AttachmentVideoView.AttachmentVideoListener() {
        @Override
        public void onPlayRequested() {
            // Attachments are scanned from last to first. Every attachment of type 51 is shown,
            // not just the first match.
            List<Attachment> attachments = NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (int size = attachments.size(); size > 0; size--) {
                    Attachment item = attachments.get(size - 1);
                    if (item.getAttachmentType() == 51) {
                        NoteDetailFragment.callOpenAttachment(NoteDetailFragment.this, item);
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(long position, long duration) {
            NoteDetailFragment fragment = NoteDetailFragment.this;
            long lastSecond = fragment.lastPlayedSecond;
            long second = position / 1000L;
            // Progress events within the same second are ignored. For example, 12300 ms and 12800
            // ms both map to second 12, and only the first of them goes on.
            if (lastSecond == second) {
                return;
            }
            fragment.lastPlayedSecond = second;
            if (NoteDetailFragment.getPlayTimes(fragment) != null
                    && !NoteDetailFragment.getPlayTimes(NoteDetailFragment.this).isEmpty()) {
                for (int i = 0; i < NoteDetailFragment.getPlayTimes(NoteDetailFragment.this).size(); i++) {
                    NoteDetailFragment current = NoteDetailFragment.this;
                    // Unlike the audio path, this loop does not stop at a match. Every time mark
                    // equal to the current second is highlighted.
                    if (current.lastPlayedSecond == ((Long) NoteDetailFragment.getPlayTimes(current).get(i)).longValue()
                            && NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null
                            && NoteDetailFragment.getAttachment2(NoteDetailFragment.this) != null) {
                        NoteDetailFragment.getEditorBridge(NoteDetailFragment.this)
                                .onMarkTimeCurrent(NoteDetailFragment.getAttachment2(NoteDetailFragment.this).getCid(), i);
                    }
                }
            }
        }
    };
    public boolean editable;
    public ActionView favorActionView;
    public TopicReply tReply;
    public int replyPosition;
    public boolean openNote;
    public RelativeLayout lessonPlanLayout;
    public View contentView;
    public TextView missionControlView;
    public NoteDetailPopup popupHelper;
    public ImageView ivBall;
    public View loadingView;
    public TextView noteDetailText;
    public int role;
    public String replyTip;
    public FrameLayout fragmentContainer;
    public int fromCode;
    public boolean isVideoNote;
    public PageHelper pageHelper;
    public NoteDataLoader noteDataLoader;
    public String classId;
    public int replyPageOffset;
    public String noteDetailUrl;
    public View contentView2;
    public View contentView3;
    public TextView titleView3;
    public View replyLoadingView;
    public boolean webViewPrepareReported;
    public boolean isRefreshing;
    public boolean ownNoteReported;
    public boolean isPrepareWebView = false;
    public boolean pullRefresh = false;
    public boolean reloadBody = false;
    public boolean disableOperation = false;
    public boolean firstLoad = true;
    public String lastReplyId = "";
    /** Where the camera writes the photo it is asked for. */
    public File cameraPhoto;
    public TextView praiseCountView;
    public View bottomView;
    public View rootView;

    public int lastPosition;
    public int loadState;
    public int locateFloor;
    public int scrollState;
    public String replyContent;
    public String replyUuid;

    public boolean noteLoaded;
    public boolean isCreator;
    public boolean videoFullScreen;
    public boolean contentReady = false;
    public boolean replyLoaded = false;
    public boolean recommendLoaded = false;
    public boolean isLoadingMore = false;
    public boolean hasAddedHeader = false;
    public boolean draftChecked = false;
    public boolean voicePlaying = false;
    public String deleteNote = null;
    public String contentHtml = "";
    public ImageView imageView;
    public TextView imageCountView;
    public View draftHeaderView;
    public String editorTitle;
    public RelativeLayout loadAllLayout;
    public ViewClickListener clickListener = new ViewClickListener();
    public boolean silentLoad = false;
    public boolean skipReload = false;
    public boolean openedFromReply = false;
    public long lastClickTime = 0L;
    public boolean isModified;
    public int replyStart;
    public AppCompatTextView sourceTitleView;
    public TextView readCountView;
    public String sourceId;
    public ReplyFragment replyFragment;
    public String sourceName;
    public TextView emptyTipView;
    public ReplyDraftCache draftCache;
    public String sourceType;
    public String sourceTitle;
    public String topicUuid;
    public int scrollPosition;
    public int loadedReplyCount;
    public int unreadCount;
    public int newReplyCount;
    public TextView countView;
    public int softInputHeight;
    public int replyPage;
    public boolean hasContentLoaded = false;
    public boolean needReload = false;
    public boolean isEditMode = false;
    public boolean isReplying = false;
    public boolean isDownloading = false;
    /**
     * Empty means no reply time is recorded. resetReplies restores this value together with the
     * paging counters.
     */
    public String lastReplyTime = "";
    public boolean isCastScreen = false;

    public static final int LOAD_STATE_LIMIT = 3;
    public FlowerManager flowerManager;
    public boolean isPraised;
    public ImageView ivMore;
    public Button btnReply;
    public NoteReplyHelper replyHelper;
    public ImageView ivPraise;
    public String creatorPuid;
    public TextView authorLabel;
    public String focusPosition;
    public String cacheKey;
    public int lastPage;
    public String topicId;
    public int replyMode;
    public int headerTop;
    public PopupWindow popContinuePlay;
    public boolean hasScrolledToReply = false;
    /**
     * 是否隐藏加载样式,true:不显示
     */
    public boolean isHideLoading = false;
    public boolean isDeleting = false;
    /**
     * 是否为个人动态分享的笔记
     */
    public boolean isPersonGroupDynamic = false;
    public boolean isShowWebFooter = false;
    /**
     * 阅读人数，默认是0
     */
    public int readPersonCount = 0;
    /**
     * 评论列表最后排序值
     */
    public String lastQuery = "";

    public String sNoteId;
    public String notebookCid;
    public String notebookName;// 扩展参数
    public boolean editMode;
    /** 进入笔记详情时是否直接跳转到评论列表 */
    public boolean commentsShown;
    public boolean showSign = true;// 是否显示推荐，默认不显示

    public String sendTag;

    public int isMirror;

    public String uuid;

    public NoteCacheManager noteCacheManager;
    public int loadType;

    public int enterMarkType = 0;
    public boolean noteChanged;

    public NoteLayoutHelper noteLayoutHelper;
    public TextView replyCountView;
    public View maskView;
    public float lastTouchY;
    public boolean statsReported;
    public boolean noteEditable = false;

    public boolean hasLoaded = false;
    public boolean isBackAllowed = true;
    public boolean isReplyMode;
    public int replyTotal;
    public String noteTitle;
    public int scrollOffset;
    public boolean hasTopicHeader;
    public String resultJson;
    public int yearCount;
    public boolean isMarked = false;
    public boolean hasMore = false;
    public boolean isInputMode = false;
    public boolean showAll = false;
    public boolean isNewEditor = false;
    public int displayMode = 0;
    public boolean isFirstLoad = true;
    public int contentType = 0;
    public String extraInfo = "";
    public boolean castPending = false;
    public boolean castAllowed = true;
    public boolean castStarted = false;

    public int favoriteCount;

    public boolean isMonitor;

    public int loadedPage;

    public String statusJson;

    // 预加载命中情况只上报一次
    public boolean preloadReported;
    public boolean openReplyOnLoad;
    public boolean isEditable = true;
    /**
     * When true, the body header, content and attachments are left out of the list.
     */
    public boolean isCollapsed = false;
    public TextView subtitleView;
    public TextView hintView;
    public float touchY;
    public boolean isVisibleToUser;
    public boolean needRefresh;
    public boolean isInitialized;
    public RelativeLayout footerLayout;
    public ImageView iconView;
    public TextView messageView;
    public RelativeLayout containerLayout;
    public boolean isReplyLoaded = false;
    public boolean isLocalData = false;
    public String cachedContent = "";
    public ReplyManager replyManager;
    public String editParams;
    public String sourceUrl;
    public String replyDraft;
    public String replyTargetId;

    public boolean isSearch = false;
    public int audioPosition;
    public boolean canShare;
    public boolean isTeacher;
    public int record;
    public int hasPreviousReply;
    public String courseIds;
    public boolean selectMode;
    public int anchorOffset;
    public int replyHeaderMode;
    public boolean needClearReplies;
    public int loadMode;
    public boolean keepScrollPosition;
    public int previousItemCount;

    public static PopupWindow getPopupWindow(NoteDetailFragment fragment) {
        return fragment.popupWindow;
    }

    public static NoteHeadInfo getHeadInfo(NoteDetailFragment fragment) {
        return fragment.headInfo;
    }

    /**
     * Only teaching-plan notes send a stop message. It carries the same keys as the start message
     * in startScreenCast with opt "0".
     */
    private void stopScreenCast() {
        if (fromType == AttachmentSource.TEACHING_PLAN) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            HashMap<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            // classId is left out of the message entirely when it is empty, rather than sent as an
            // empty value.
            if (EmptyChecker.isNotEmpty(clazzId)) {
                params.put("classId", clazzId);
            }
            params.put("teachingPlanId", teachPlanId);
            params.put("uid", AccountManager.getInstance().getAccount().getPuid());
            params.put("opt", "0");
            manager.sendMapRequest(params);
        }
    }

    public static int getAttachmentIndex(NoteDetailFragment fragment) {
        return fragment.attachmentIndex;
    }

    public static String getHintLabel(NoteDetailFragment fragment) {
        return fragment.hintLabel;
    }

    /**
     * Screen casting only runs for teaching-plan notes. For any other source this method does
     * nothing.
     */
    private void startScreenCast() {
        if (fromType == AttachmentSource.TEACHING_PLAN) {
            prepareScreenCast();
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            Map<String, String> unitParams = new HashMap<>();
            // The unit message with both values "0" is sent first, then the plan message with opt
            // "1". Reordering the two sends changes what the receiver gets first.
            unitParams.put("isoUnit", "0");
            unitParams.put("isoFid", "0");
            manager.setExtraParams(unitParams);
            HashMap<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            if (EmptyChecker.isNotEmpty(clazzId)) {
                params.put("classId", clazzId);
            }
            params.put("teachingPlanId", teachPlanId);
            params.put("uid", AccountManager.getInstance().getAccount().getPuid());
            params.put("opt", "1");
            manager.sendMapRequest(params);
            // The controller is started and the keyboard watcher attached only after both messages
            // have gone out. From then on, the keyboard hides the controller while it is open.
            screenCastController.start();
            InputMethodUtil.addKeyboardListener(getActivity(), keyboardListener);
        }
    }

    public static void accessRestoreNote(NoteDetailFragment fragment) {
        fragment.restoreNote();
    }

    public static View getBlankView(NoteDetailFragment fragment) {
        return fragment.blankView;
    }

    private void restoreNote() {
        Note note = noteInfo;
        // With no note loaded there is nothing to restore, so no request is made.
        if (note == null) {
            return;
        }
        NoteRestorer.restore(activity, note.getCid(), resource -> {
            if (resource.isLoading()) {
                progressView.setVisibility(View.VISIBLE);
            } else if (resource.isSuccess()) {
                progressView.setVisibility(View.GONE);
                TData<String> result = (TData) resource.data;
                // Only result 1 counts as a restored note. Both note caches are cleared so the
                // lists reload and show the restored note.
                if (result.getResult() == 1) {
                    NoteListCache.get(activity).clear();
                    NoteFolderCache.get(activity).clear();
                    Intent intent = new Intent();
                    intent.putExtra("noteCid", noteInfo.getCid());
                    // -1 is Activity.RESULT_OK. The caller gets the restored note's cid under
                    // "noteCid", and then this screen closes.
                    activity.setResult(-1, intent);
                    activity.finish();
                } else {
                    String errorMsg = result.getErrorMsg();
                    // The server's error text is used when it has one. Otherwise a fixed fallback
                    // message is shown.
                    String message = TextUtils.isEmpty(errorMsg) ? "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                            : errorMsg;
                    ToastUtils.show(activity, message);
                }
            } else if (resource.isError()) {
                // A request error hides the progress view and shows the same fallback message as a
                // failed result.
                progressView.setVisibility(View.GONE);
                ToastUtils.show(activity, "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        });
    }

    public static NoteInfo getNoteInfo(NoteDetailFragment fragment) {
        return fragment.noteInfo;
    }

    public static ArrayList getPlayTimes(NoteDetailFragment fragment) {
        return fragment.playTimes;
    }

    private void openClassTask() {
        // The last argument, 2, is passed to ClassTaskActivity as it stands.
        ClassTaskActivity.start(getContext(), clazzId, courseId, 2);
    }

    public static void callObserveWebContent(NoteDetailFragment fragment) {
        fragment.observeWebContent();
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
            praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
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
                        if (("" + praiseUser.getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                            praiseUsers.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        updateCountView(noteInfo.getPraise_count());
        // 没有点赞人也没有回复时隐藏
        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
            if (replies == null || replies.isEmpty()) {
                commentAdapter.setPraiseVisibility(View.GONE);
            }
        }
        // The icon shows the state after the optimistic flip above.
        if (noteInfo.getIsPraise() == 0)
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        else
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_praised), null, null, null);
        if (commentAdapter != null) {
            commentAdapter.setNoteInfo(noteInfo);
            commentAdapter.notifyDataSetChanged();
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
        ApiClient.forBaseUrl("https://notes.example/").create(NoteApiService.class)
                .withdrawNote(AccountManager.getInstance().getAccount().getPuid(), summaryUuid, noteInfo.getCid())
                .observe((LifecycleOwner) activity, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> apiResource) {
                if (apiResource.isSuccess()) {
                    TData<String> data = apiResource.data;
                    // Only a result of 1 closes the screen with RESULT_OK. Any other result in a
                    // successful response is dropped without a message.
                    if (data != null && data.getResult() == 1) {
                        ToastUtils.show(activity, "撤回成功");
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
        log("----------refresh---------");
        pullRefresh = true;
        reloadBody = true;
        lastQuery = "";
        currentPage = 0;
        replyPageOffset = 0;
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
            missionControlView.setText(getResources().getString(R.string.mission_control_close));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            missionControlView.setTextColor(getResources().getColor(R.color.color_screen_close));
            startScreenCast();
        } else {
            screenCastController.hide();
            missionControlView.setText(getResources().getString(R.string.mission_control_open));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            missionControlView.setTextColor(getResources().getColor(R.color.elnoren_blue));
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
                Resource resource = callBuildResource(NoteDetailFragment.this, getNoteInfo(NoteDetailFragment.this));
                ResourceCollector.collect(getContext(), resource, new ResourceCollector.Callback() {
                    @Override
                    public void onComplete(Result result) {
                        // The callback can arrive after the fragment is closing, so it returns
                        // before touching views or showing a toast.
                        if (NoteDetailFragment.this.isFinishing()) {
                            return;
                        }
                        ToastUtils.show(getActivity(), result.getMessage());
                        callSetupFavorAction(NoteDetailFragment.this);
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
        orderActionView.setVisibility(View.VISIBLE);
        orderActionView.setClickable(true);
        orderActionView.setEnabled(true);
    }

    public static void callSetupFavorAction(NoteDetailFragment fragment) {
        fragment.setupFavorAction();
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

        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> map = new HashMap<>();
        map.put("puid", puid);

        if (headerView.getPreloadWebView().isFromCache()) {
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
        String currentUid = AccountManager.getInstance().getAccount().getUid();
        // A creator cannot reward their own note; a toast is shown and nothing is opened.
        if (noteInfo.getCreaterId().equals(currentUid)) {
            ToastUtils.show(activity, R.string.note_reward_toast);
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
            Gson gson = GsonHolder.get();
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
                    if (getFromType(NoteDetailFragment.this) == AttachmentSource.TEACHING_PLAN) {
                        manager.sendTeachingPlanDirection("" + getLessonPlan(NoteDetailFragment.this).getId(), 0, orientation);
                    } else {
                        manager.sendResourceUuidDirection(getNoteId(NoteDetailFragment.this), 0, orientation);
                    }
                }

                @Override
                public void onNext(int orientation) {
                    CastModeManager.getInstance().setMode(0);
                    if (getFromType(NoteDetailFragment.this) == AttachmentSource.TEACHING_PLAN) {
                        manager.sendTeachingPlanDirection("" + getLessonPlan(NoteDetailFragment.this).getId(), 1, orientation);
                    } else {
                        manager.sendResourceUuidDirection(getNoteId(NoteDetailFragment.this), 1, orientation);
                    }
                }

                @Override
                public void onReset() {
                    CastModeManager.getInstance().setMode(0);
                    if (getFromType(NoteDetailFragment.this) == AttachmentSource.TEACHING_PLAN) {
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
                        loadReplyIds(getAttachment2(NoteDetailFragment.this).getCid());
                    }
                }, 200);
                playNoteVideo(tmpAtt);
                isVideoNote = true;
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
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        BaseWebChromeClient webChromeClient = new BaseWebChromeClient(getActivity());
        // The loader is created here and bound to both the chrome client and the recycler/WebView
        // pair. It stays null until initWebView runs.
        noteDataLoader = new NoteDataLoader();
        noteDataLoader.bindChromeClient(webChromeClient);
        noteDataLoader.bind(recyclerView, webView);
        webView.setWebChromeClient(webChromeClient);
    }

    public static void callOnShareClicked(NoteDetailFragment fragment) {
        fragment.onShareClicked();
    }

    private void onShareClicked() {
        if (noteInfo == null) return;
        // A viewer who is not the creator sees a confirm dialog first when the opened state is 0
        // or 2. The creator, or any other state, forwards straight away.
        if (!StringUtils2.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getAccount().getUid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showShareConfirmDialog();
        } else {
            forwardNoteToChat();
        }
    }

    public static CommentAdapter getCommentAdapter(NoteDetailFragment fragment) {
        return fragment.commentAdapter;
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

    private void showShareConfirmDialog() {
        if (noteInfo == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        // Opened state 0 and 2 each get their own warning. Any other state shows a dialog with no
        // message.
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog forwards the note.
                NoteDetailFragment.this.forwardNoteToChat();
            }
        });
        dialog.show();
    }

    private void showCloseScreenCastDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.close_ppt));
        dialog.setPositiveButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming switches away from the reply tab.
                startScreenCast(false);
            }
        }).setNegativeButton(com.fanzhou.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void showRecallDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTipText(activity.getString(R.string.summary_recall_notice_tip));
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        withdrawNote();
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    private void showTeacherPlanDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.course_teacher_plan_tips));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons make the note shareable again before leaving or showing the empty
                // state.
                setCanShare(NoteDetailFragment.this, true);
                getActivity().onBackPressed();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.common_go_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCanShare(NoteDetailFragment.this, true);
                setVisibleToUser(NoteDetailFragment.this, false);
                showEmptyState();
            }
        });
        dialog.show();
    }

    private void sortReplies() {
        if (replies == null) {
            return;
        }
        // Higher top value first; equal ones by creation time, ascending when the order is 2
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply reply, TopicReply reply1) {
                int top = reply.getTop();
                int top1 = reply1.getTop();
                if (top == top1) {
                    if (replyOrder.getOrders() == 2) {
                        // With order 2, equal tops go oldest first; equal times stay in place.
                        return Long.compare(reply.getCreate_time(), reply1.getCreate_time());
                    }
                    // Any order other than 2 puts newer replies first among equal tops.
                    return Long.compare(reply1.getCreate_time(), reply.getCreate_time());
                }
                // A higher top value sorts ahead of a lower one.
                return reply.getTop() <= reply1.getTop() ? 1 : -1;
            }
        };
        Collections.sort(replies, comparator);
    }

    // A collapsed reply shows at most five sub-replies plus one more row
    private int countReplyItems() {
        int count = 0;
        if (replies != null && !replies.isEmpty()) {
            for (TopicReply reply : replies) {
                count++;
                List<TopicReply> subReplies = reply.getSecond_data();
                if (subReplies == null || subReplies.isEmpty()) {
                    continue;
                }
                // Example: eight sub-replies add 1 + 6 = 7 rows while collapsed, and 1 + 8 = 9
                // once expanded.
                if (reply.isExpend() || subReplies.size() <= 5) {
                    count += subReplies.size();
                } else {
                    count += 6;
                }
            }
        }
        return count;
    }

    private void rebuildItems() {
        // Once hasAddedHeader is set, the list is never rebuilt here.
        if (hasAddedHeader) {
            return;
        }
        if (replyItems != null && !replyItems.isEmpty()) {
            // Walks backwards so that removing an item never shifts the indexes still to be
            // visited.
            for (int i = replyItems.size() - 1; i >= 0; i--) {
                Object object = replyItems.get(i);
                if (object instanceof TopicReply) {
                    replyItems.remove(i);
                } else if (object instanceof RecommendNote) {
                    replyItems.remove(i);
                } else if (object instanceof NoteReplyMoreBean) {
                    replyItems.remove(i);
                } else if (object instanceof Banner){
                    replyItems.remove(i);
                } else if (object instanceof NoteDetailHeader && ((NoteDetailHeader) object).getNumber() == 1){
                    replyItems.remove(i);
                }
            }
        }

        // 添加banner
        if (recommendData != null){
            List<RecommendNote> recommendNotes = recommendData.getData();
            if (recommendData != null && recommendNotes != null && !recommendNotes.isEmpty()) {
                Banner banner = recommendData.getBanner();
                if (banner == null) {
                    banner = new Banner();
                }
                // A banner always comes before the recommended notes. An empty Banner is used when
                // the data has none.
                replyItems.add(banner);
                RecommendNote last = recommendNotes.get(recommendNotes.size() - 1);
                // Flags the final recommended note so the adapter can tell where the
                // recommendations end.
                last.setEnd(true);
                replyItems.addAll(recommendNotes);
            }
        }

        // Header 1 is appended after the recommendations, and reply-related items are removed
        // afterwards.
        NoteDetailHeader header = new NoteDetailHeader(1);
        header.setmNote(noteInfo);
        replyItems.add(header);
        removeReplies();

        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void showEndFooter() {
        commentAdapter.setShowFooter(true);
    }

    private void reportRecommendStats() {
        if (noteInfo == null || recommendNotes.isEmpty() || AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        StringBuilder statIds = new StringBuilder();
        for (int i = 0; i < recommendNotes.size(); i++) {
            RecommendNote item = recommendNotes.get(i);
            // An id is skipped when it is already one of the joined ids.
            if (("," + statIds + ",").contains("," + item.getStatId() + ",")) {
                continue;
            }
            // A comma goes before every id except the one at index 0.
            if (i != 0) {
                statIds.append(",");
            }
            statIds.append(item.getStatId());
        }
        // The static list is emptied before the request, so each batch of ids is sent only once.
        recommendNotes.clear();
        NoteStatsApi.reportRecommend(noteInfo.getCid(), statIds.toString(), new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
            }
        });
    }

    private synchronized void switchReplyOrder() {
        // The footer and the sort action stay disabled while the order switches. Both branches
        // below turn them back on.
        commentAdapter.setShowFooter(false);
        orderActionView.setEnabled(false);
        // Toggles between order 2 and order 3. Any other current value becomes 2.
        replyOrder.setOrders(replyOrder.getOrders() == 2 ? 3 : 2);
        commentAdapter.setOrder(replyOrder.getOrders());

        // A full reload runs when the list is empty, or when loaded replies plus the page offset
        // don't add up to replyCount and loadState is not 1. Otherwise every reply is in memory
        // and only needs re-sorting.
        if (replies == null || replies.isEmpty() || (replies.size() + calcLoadOffset() != replyCount && loadState != 1)) {
            if (replies != null) {
                replies.clear();
            }
            replyCount = 0;
            contentHtml = "";
            loadState = 0;
            isLoadingMore = true;
            listCount = 0;
            commentAdapter.setShowFooter(true);
            orderActionView.setEnabled(true);
            reloadReplies();
        } else {
            commentAdapter.setShowFooter(true);
            orderActionView.setEnabled(true);
            rebuildReplyItems();
            commentAdapter.notifyDataSetChanged();
        }
    }

    // Start of the loaded reply range, rounded down to a page of 20
    private int calcLoadOffset() {
        int floor = locateFloor;
        // A floor of 0 or 1 means the list is loaded from the very first reply.
        if (floor - 1 <= 0) {
            return 0;
        }
        floor--;
        // Example: locateFloor 45 gives 44 / 20 * 20 = 40. Floor 21 gives 20, and floor 20 gives
        // 19 / 20 * 20 = 0.
        return floor / 20 * 20;
    }

    private void takePhoto() {
        // A comment with no reply target allows up to 9 images. A reply to a reply allows up to 3.
        if (replyTarget == null) {
            if (selectedImages.size() >= 9) {
                ToastUtils.show(activity, "\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
                return;
            }
        } else if (selectedImages.size() >= 3) {
            ToastUtils.show(activity, "\u56de\u590d\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a03\u5f20\u56fe\u7247");
            return;
        }
        // The file name comes from the current time in milliseconds, and its directory is created
        // if missing.
        String path = ImageDirs.getImageDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        cameraPhoto = file;
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The authority must match the FileProvider registered for the application id, or
        // getUriForFile throws.
        Uri uriForFile = FileProvider.getUriForFile(getContext(), StudyBuildConfig.APPLICATION_ID + ".appFileProvider",
                file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera app writes the full-size photo to this URI.
        intent.putExtra("output", uriForFile);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void clearDraftState() {
        NoteDraftApi.clearDraft(activity, noteInfo.getCid(), null, AccountManager.getInstance().getAccount().getPuid(),
                new Observer<ApiResource<TData<HashMap<String, Integer>>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<HashMap<String, Integer>>> resource) {
                // The draft state changes only when both the request and the result code (1)
                // succeed.
                if (resource.isSuccess()) {
                    TData<HashMap<String, Integer>> data = resource.data;
                    if (data != null && data.getResult() == 1) {
                        if (headInfo != null) {
                            headInfo.setHasEdit(0);
                            // The deep copy lets the editor get the head info with empty content
                            // while headInfo itself keeps its content.
                            NoteHeadInfo info = (NoteHeadInfo) JsonMapper.deepCopy(headInfo);
                            info.setContent("");
                            Gson gson = GsonHolder.get();
                            String json;
                            if (!(gson instanceof Gson)) {
                                json = gson.toJson(info);
                            } else {
                                json = NBSGsonInstrumentation.toJson(gson, info);
                            }
                            if (!StringUtils2.isEmpty(json)) {
                                editorBridge.updateHeadInfo(json);
                            }
                        }
                        // The draft tip shows only for category 1 notes that have a draft cid.
                        if (noteInfo != null && noteInfo.getCategory() == 1
                                && !StringUtils2.isEmpty(noteInfo.getDraftCid())) {
                            blankView.setVisibility(View.VISIBLE);
                        } else {
                            blankView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void loadAttachments() {
        if (editorBridge != null) {
            editorBridge.getAllAnnex(new StringCallback() {
                @Override
                public void onResult(String json) {
                    if (!StringUtils2.isEmpty(json)) {
                        try {
                            // The callback JSON is wrapped in brackets so it parses as an array.
                            // Any parse failure is swallowed.
                            List attachments = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachments != null && !attachments.isEmpty()) {
                                // The attachments are added through the handler instead of on the
                                // callback's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        attachmentHelper.addAttachments(attachments);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // malformed attachment data is ignored
                        }
                    }
                }
            });
        }
    }

    private void removeReplies() {
        if (replyItems != null && !replyItems.isEmpty()) {
            // Walks backwards so removal keeps the remaining indexes valid. Only replies and
            // more-items are removed.
            for (int i = replyItems.size() - 1; i >= 0; i--) {
                Parcelable item = replyItems.get(i);
                if (item instanceof TopicReply) {
                    replyItems.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    replyItems.remove(i);
                }
            }
        }
    }

    private void resumeVoicePlayback() {
        // Playback only syncs while the fragment is resumed.
        if (!isResumed()) {
            return;
        }
        Attachment attachment = VoiceHelper.getInstance().getCurrentAttachment();
        if (attachment == null || attachment.getAtt_voice() == null) {
            return;
        }
        String cid = attachment.getCid();
        int state = VoiceHelper.getInstance().getState();
        // deleteNote tracks the cid whose voice is playing. A different cid is paused and reset
        // before the new one plays.
        if (state == 1) {
            if (!StringUtils2.isEmpty(deleteNote) && !StringUtils2.isEqual(deleteNote, cid)) {
                if (editorBridge != null) {
                    editorBridge.pauseVoice(deleteNote);
                    editorBridge.resetVoice(deleteNote);
                }
            }
            if (editorBridge != null) {
                editorBridge.playVoice(cid);
            }
            deleteNote = cid;
        } else {
            // In any state other than 1, the current voice is stopped and nothing is tracked.
            if (editorBridge != null) {
                editorBridge.pauseVoice(cid);
                editorBridge.resetVoice(cid);
            }
            deleteNote = null;
        }
    }

    private void scrollToTop() {
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int lastVisibleItem = 0;
        int firstVisibleItem = 0;
        if (manager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            firstVisibleItem = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // In a staggered grid, only the first span's positions are used.
            int[] lastPositions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            firstVisibleItem = lastPositions[0];
            lastPositions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            lastVisibleItem = lastPositions[0];
        }
        // Already at the top, so the scroll-to-top button is left as it is.
        if (firstVisibleItem == 0){
            return;
        }

        // When the list is far down, it first jumps to item 10 so the smooth scroll covers at most
        // ten items.
        if (lastVisibleItem > 10) {
            recyclerView.scrollToPosition(10);
        }
        // The 20 ms delay lets the jump lay out before the smooth scroll starts.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        },20);
        scrollTopButton.setVisibility(View.GONE);
    }

    private void observeWebContent() {
        AttachmentViewModel viewModel = this.attachmentViewModel;
        if (viewModel != null && viewModel.isAuthorized()) {
            // The observer is created once. Attachments are observed only after it reports the
            // content is ready.
            if (webContentObserver == null) {
                webContentObserver = new WebContentObserver(this, webView);
                webContentObserver.setListener(() ->
                        attachmentViewModel.fetchAttachments().observe(this, list -> attachVideoDoms(list)));
            }
            // start() runs on every call, including when the observer already exists.
            webContentObserver.attach();
        }
    }

    private void deleteNoteFromServer() {
        Note note = noteInfo;
        // Without loaded note info no delete request is sent.
        if (note == null) {
            return;
        }
        NoteDeleteTask.delete(activity, note.getCid(), false, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                // Loading emissions are ignored; only a final success or error acts.
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        TData<String> result = resource.data;
                        // Only result 1 counts as deleted. The host then gets RESULT_OK (-1) with
                        // the note cid under "noteCid" and finishes.
                        if (result != null && result.getResult() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("noteCid", getNoteInfo(NoteDetailFragment.this).getCid());
                            getHostActivity(NoteDetailFragment.this).setResult(-1, intent);
                            getHostActivity(NoteDetailFragment.this).finish();
                        } else {
                            String errorMsg = result == null ? null : result.getErrorMsg();
                            // An empty or missing server message falls back to the fixed text.
                            String message = TextUtils.isEmpty(errorMsg)
                                    ? "\u5220\u9664\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5" : errorMsg;
                            ToastUtils.show(getHostActivity(NoteDetailFragment.this), message);
                        }
                    } else if (resource.isError()) {
                        ToastUtils.show(getHostActivity(NoteDetailFragment.this),
                                "\u5220\u9664\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                }
            }
        });
    }

    // 移除列表中的回复项后重新组装
    private void rebuildReplyItems() {
        sortReplies();
        List<Parcelable> items = replyItems;
        if (items != null && !items.isEmpty()) {
            // Walk backwards so that removing index i never shifts an element that has not been
            // visited yet. A forward loop would skip the item right after each removal. Only
            // TopicReply and NoteReplyMoreBean rows are dropped; any other row keeps its place,
            // and the rebuilt replies are appended after it.
            for (int i = replyItems.size() - 1; i >= 0; i--) {
                Parcelable parcelable = replyItems.get(i);
                if (parcelable instanceof TopicReply) {
                    replyItems.remove(i);
                } else if (parcelable instanceof NoteReplyMoreBean) {
                    replyItems.remove(i);
                }
            }
        }
        buildReplyList();
    }

    public static TextView getReplyHintView(NoteDetailFragment fragment) {
        return fragment.replyHintView;
    }

    public static FooterController getFooterController(NoteDetailFragment fragment) {
        return fragment.footerController;
    }

    // 删除本地笔记后，重新从服务器加载笔记；无网络时直接关闭
    private void reloadNote() {
        // With teach-plan data present nothing happens: no local delete and no reload.
        if (teachPlanData != null) {
            return;
        }
        // The local copy is deleted before any branch below, so it is gone even when the screen
        // just closes.
        Note note = localNoteStore.getNote(noteId);
        if (note != null) {
            localNoteStore.deleteNote(note);
        }
        // Both skipReload and having no network post a NoteEvent and close the screen instead of
        // reloading.
        if (skipReload) {
            EventBus.getDefault().post(new NoteEvent(noteInfo));
            activity.finish();
            return;
        }
        if (!EmptyChecker.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteEvent(noteInfo));
            activity.finish();
            return;
        }
        // initLoader on an id that is still alive reuses the old loader and ignores the new
        // bundle. Destroying id 1 first forces a fresh load with the current URL.
        loaderManager.destroyLoader(1);
        String url = ApiUrls.getNoteDetailUrl(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        emptyView.setVisibility(View.GONE);
        // silentLoad only suppresses the loading overlay; the reload view is hidden either way.
        if (!silentLoad) {
            progressView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, bundle, new NoteInfoLoaderCallbacks());
    }

    public static AppCompatTextView getTitleView(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static void callDeleteNoteFromServer(NoteDetailFragment fragment) {
        fragment.deleteNoteFromServer();
    }

    public static void callSetNoteData(NoteDetailFragment fragment, boolean forSave, boolean fromCache) {
        fragment.setNoteData(forSave, fromCache);
    }

    public static void callRefreshReplyList(NoteDetailFragment fragment) {
        fragment.refreshReplyList();
    }

    private void submitSummary() {
        ApiClient.forBaseUrl("https://notes-api.example/").create(SummaryService.class)
                .submit(AccountManager.getInstance().getAccount().getPuid(), summaryUuid, noteInfo.getCid())
                .observe((LifecycleOwner) activity, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                if (resource.isSuccess()) {
                    TData<String> result = resource.data;
                    // The screen closes only on result 1. Any other outcome leaves it open with no
                    // message.
                    if (result != null && result.getResult() == 1) {
                        getHostActivity(NoteDetailFragment.this).finish();
                    }
                } else {
                    resource.isError();
                }
            }
        });
    }

    private void initView(View v) {

        videoView = v.findViewById(R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);

        // bottomBar must already be set before initView runs. It is also added below as the first
        // adapter header, ahead of headerView.
        blankView = draftHeaderView.findViewById(R.id.ll_draft_notice);
        blankView.setVisibility(View.GONE);

        refreshLayout = v.findViewById(R.id.refresh_layout);
        contentView = refreshLayout;
        fragmentContainer = v.findViewById(R.id.fl_reply);
        replyHelper = new NoteReplyHelper(fragmentContainer);

        footerView = v.findViewById(R.id.reply_bg);
        footerView.setVisibility(View.GONE);// 默认隐藏
        maskView = footerView;

        replyLoadingView = v.findViewById(R.id.reply_viewLoading);
        replyLoadingView.setVisibility(View.GONE);
        timeView = replyLoadingView.findViewById(R.id.tvLoading);
        timeView.setText(R.string.note_repley_isending);
        footerView.setOnClickListener(clickListener);

        lessonPlanLayout = v.findViewById(R.id.rl_cast);
        lessonPlanLayout.setVisibility(View.GONE);
        missionControlView = v.findViewById(R.id.mission_control);
        missionControlView.setOnClickListener(clickListener);

        bottomView = v.findViewById(com.fanzhou.R.id.bottom);
        toolbar = v.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickListener);
        actionView = toolbar.getLeftAction();
        commentActionView = toolbar.getRightAction();
        commentActionView.setTextSize(13);
        ViewGroup.LayoutParams params = commentActionView.getLayoutParams();
        params.width = ScreenUtils.dp2px(getContext(), 44);
        params.height = ScreenUtils.dp2px(getContext(), 22);
        commentActionView.setVisibility(View.GONE);
        favorActionView = commentActionView;
        orderActionView = toolbar.getRightAction2();
        orderActionView.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        /*
         * 列表控件
         */
        recyclerView = v.findViewById(R.id.rv_comment);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The list never takes focus, so it cannot pull focus away from the reply box or the web
        // content.
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);

        // Zero durations and no change animations make list updates appear at once, without fades
        // or slides between states.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//禁止刷新change动画
        footerController = new FooterController();
        // 刷新事件，滑动事件
        refreshLayout.setDelegate(this);
        RefreshViewHolder viewHolder = new RefreshViewHolder(activity, false);
        viewHolder.setBackColorRes(android.R.color.white);
        viewHolder.setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label));
        viewHolder.setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label2));
        viewHolder.setRefreshingLabel(activity.getString(R.string.pull_to_refresh_refreshing_label2));

        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.bindRecyclerView(recyclerView);
        // Drafts get no pull-down refresh.
        if (noteType == AttachmentSource.DRAFT) { // 草稿下拉刷新直接禁止
            refreshLayout.setPullDownRefreshEnable(false);
        }

        headerView = new NoteDetailHeaderView(activity);
        headerView.setInfoProvider(InfoProviderFactory.channelNameProvider(getContext()));
        webView = (NoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        // The two headers count as adapter positions, so reply rows start at position 2.
        commentAdapter = new CommentAdapter(replyItems);
        // Stable ids require each row's item id to stay unique and unchanged across notifies.
        commentAdapter.setHasStableIds(true);
        commentAdapter.addHeader(draftHeaderView);
        commentAdapter.addHeader(headerView);
        commentAdapter.setCallback(footerController);
        recyclerView.setAdapter(commentAdapter);
        initWebView();
        webView.setOnOperationCallback(this);

        scrollTopButton = v.findViewById(R.id.to_top);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        v.findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        contentView2 = v.findViewById(R.id.myLayout);

        /*
        * 教学案例标题显示
        */
        if (StringUtils2.isEmpty(teachPlanId) && StringUtils2.isEmpty(editorName)
                && StringUtils2.isEmpty(summaryUuid)) {
            Drawable drawable = getResources().getDrawable(R.drawable.note_detail_title_icon);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        if(StringUtils2.isEmpty(editorName)&&
                StringUtils2.isEmpty(teachPlanId)&&
                StringUtils2.isEmpty(summaryUuid)){
            titleView.setText(activity.getString(R.string.tab_note));
        }else if(!StringUtils2.isEmpty(editorName)){
            titleView.setText(editorTitle);
            titleView.setOnClickListener(null);
        }else if(!StringUtils2.isEmpty(teachPlanId)){
            titleView.setText("教案");
            titleView.setOnClickListener(null);
        } else if (!StringUtils2.isEmpty(summaryUuid)) {
            titleView.setText("\u603b\u7ed3");
            titleView.setOnClickListener(null);
        }

        if (noteType == AttachmentSource.DRAFT) {
            Drawable shareIcon = getResources().getDrawable(com.fanzhou.R.drawable.home_menu_left);
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
        } else {
            Drawable shareIcon = getResources().getDrawable(R.drawable.ic_shared);
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
        }

        // Whatever icon was chosen above, the second right action starts hidden and disabled.
        orderActionView.setEnabled(false);
        orderActionView.setClickable(false);
        orderActionView.setVisibility(View.GONE);
        //关注分享点赞按钮
        bottomLayout = v.findViewById(com.fanzhou.R.id.bottomBar);
        bottomLayout.setVisibility(View.GONE);
        replyHintView = v.findViewById(R.id.etReplyText);
        if (!StringUtils2.isEmpty(summaryUuid)) {
            replyHintView.setHint(getString(R.string.pcenter_letter_reply));
        } else {
            replyHintView.setHint(getString(R.string.reply_note_hint));
        }

        replyHintView.setFocusable(false);
        replyHintView.setClickable(true);
        praiseCountView = v.findViewById(R.id.tv_praise_count);
        countView = praiseCountView;
        shareButton = v.findViewById(R.id.btnShare);
        praiseButton = v.findViewById(R.id.btnPraise);
        shareButton.setVisibility(View.GONE);
        replyHintView.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 只要发现RecyclerView滚动，就关闭音乐切换布局
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().hideWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager =
                            getRecyclerView(NoteDetailFragment.this).getLayoutManager();
                    int firstVisibleItemPosition = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        firstVisibleItemPosition = linearManager.findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
                        int[] firstPositions = staggeredManager.findFirstVisibleItemPositions(null);
                        // For a staggered grid only the first span's position is used.
                        firstVisibleItemPosition = firstPositions[0];
                    }
                    // The top arrow appears once the first visible position is 50 or more, headers
                    // included. Position 49 keeps it hidden.
                    if (firstVisibleItemPosition >= 50) {
                        getArrowView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getArrowView(NoteDetailFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any state other than idle, including dragging and settling, dismisses an
                    // open popup.
                    if (getPopupWindow(NoteDetailFragment.this) != null
                            && getPopupWindow(NoteDetailFragment.this).isShowing()) {
                        getPopupWindow(NoteDetailFragment.this).dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setLastClickTime(NoteDetailFragment.this, System.currentTimeMillis());
                // Scroll distance accumulates dy, so it is a running total since it was last
                // reset.
                int dis = getScrollDistance(NoteDetailFragment.this) + dy;
                setScrollOffset(NoteDetailFragment.this, dis);
            }
        });
        //滑动监听
        recyclerView.setOnTouchListener((v1, event) -> {
            // Raw screen coordinates are read on every event. During a move they are compared with
            // the values saved on ACTION_DOWN.
            downX = event.getRawX();
            downY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = downX;
                    lastY = downY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving more than 5 px on either axis stamps lastClickTime.
                    if (Math.abs(downX - lastX) > 5 || Math.abs(downY - lastY) > 5) {
                        lastClickTime = System.currentTimeMillis();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false lets the RecyclerView still handle scrolling and clicks.
            return false;
        });

        progressView = v.findViewById(R.id.viewLoading);
        progressView.setVisibility(View.GONE);
        progressView.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView = v.findViewById(R.id.viewReload);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(clickListener);
        toEditView = v.findViewById(R.id.tv_to_edit);

        imageCountView = v.findViewById(R.id.tvImageCount);
        if (role == AttachmentSource.FROM_REPLY_MESSAGE) {
            openedFromReply = true;
            // Missing extras default to 0. A zero loadOffset turns off the forced expansion in
            // buildReplyList.
            loadOffset = activity.getIntent().getIntExtra("replyId", 0);
            attachmentIndex = activity.getIntent().getIntExtra("msgId", 0);
            // replyOrder must be non-null here.
            replyOrder.setOrders(2);
        }
        imageView = v.findViewById(R.id.btnSelectImage);
        imageView.setOnClickListener(clickListener);
        v.findViewById(R.id.rlTakePhoto).setOnClickListener(clickListener);

        loadAllLayout = v.findViewById(R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(clickListener);

        smileyButton = bottomLayout.findViewById(R.id.btn_smilies);
        smileyButton.setVisibility(View.GONE);
        smileyButton.setOnClickListener(new ViewClickListener());

        screenCastController = v.findViewById(com.fanzhou.R.id.screen_control);
    }

    public static void callScrollToTop(NoteDetailFragment fragment) {
        fragment.scrollToTop();
    }

    public static LoaderManager getNoteLoaderManager(NoteDetailFragment fragment) {
        return fragment.loaderManager;
    }

    /**
     * Flattens each top-level reply, followed by its child replies, into replyItems. A collapsed
     * reply with more than 5 children shows only the first 5, then a NoteReplyMoreBean footer that
     * points back to the parent. For example, 8 children give reply + 5 children + footer = 7
     * rows. Exactly 5 children show all of them with no footer.
     */
    private void buildReplyList() {
        // A null or empty replies list leaves replyItems exactly as it is.
        if (replies == null || replies.isEmpty())
            return;

        List<Parcelable> files = new ArrayList<Parcelable>();
        for (TopicReply reply : replies) {
            // files is a scratch buffer reused for each reply. addAll copies its elements into
            // replyItems, so clearing it on the next pass leaves earlier rows intact.
            files.clear();
            files.add(reply);

            List<TopicReply> childReplies = reply.getSecond_data();
            if (childReplies != null && !childReplies.isEmpty()) {
                if (!reply.isExpend() && childReplies.size() > 5) {
                    // When the screen was opened from a reply message with a nonzero loadOffset,
                    // the note is not editable, and the index found is 5 or more, the 5-row cut
                    // would hide that child. So the reply is marked expanded and every child is
                    // added. The expanded flag stays on the reply, so later rebuilds also show all
                    // children.
                    if (role == AttachmentSource.FROM_REPLY_MESSAGE && loadOffset != 0
                            && !editable && findReplyIndex(childReplies) >= 5) {
                        reply.setExpend(true);
                        files.addAll(childReplies);
                        replyItems.addAll(files);
                    } else {

                        files.addAll(childReplies.subList(0, 5));// 取5条
                        replyItems.addAll(files);
                        NoteReplyMoreBean footer = new NoteReplyMoreBean();
                        footer.setTopicReply(reply);
                        replyItems.add(footer);
                    }
                } else {
                    files.addAll(childReplies);
                    replyItems.addAll(files);
                }
            } else {
                replyItems.addAll(files);
            }
        }
    }

    public static Button getSmileyButton(NoteDetailFragment fragment) {
        return fragment.smileyButton;
    }

    public static LocalNoteStore getLocalNoteStore(NoteDetailFragment fragment) {
        return fragment.localNoteStore;
    }

    // 将笔记导出为 word 文件
    private void exportWord() {
        NoteExportTask.export(activity, noteInfo.getCid(), "word", "1",
                new Observer<ApiResource<TData<CloudDiskFile1>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<CloudDiskFile1>> resource) {
                // Results that arrive after the host started finishing are dropped, so no view or
                // toast is touched on a closing activity.
                if (BitmapSaver.isFinishing(getHostActivity(NoteDetailFragment.this))) {
                    return;
                }
                if (resource.isLoading()) {
                    getProgressView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                    TData<CloudDiskFile1> result = resource.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            CloudDiskFile1 data = result.getData();
                            if (data != null) {
                                // When the exported file belongs to the current account, its puid
                                // is cleared before showExportedFile sees it.
                                if (StringUtils2.isEqual(data.getPuid(),
                                        AccountManager.getInstance().getAccount().getPuid())) {
                                    data.setPuid("");
                                }
                                callSaveToCloudDisk(NoteDetailFragment.this, data);
                            } else {
                                ToastUtils.show(getHostActivity(NoteDetailFragment.this), "\u5bfc\u51fa\u5931\u8d25");
                            }
                        } else {
                            // The server's message is shown as-is when the result is not 1.
                            ToastUtils.show(getHostActivity(NoteDetailFragment.this), result.getErrorMsg());
                        }
                    } else {
                        ToastUtils.show(getHostActivity(NoteDetailFragment.this), "\u5bfc\u51fa\u5931\u8d25");
                    }
                } else if (resource.isError()) {
                    getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), "\u5bfc\u51fa\u5931\u8d25");
                }
            }
        });
    }

    public static int getCastScreenType(NoteDetailFragment fragment) {
        return fragment.castScreenType;
    }

    public static void callReloadNote(NoteDetailFragment fragment) {
        fragment.reloadNote();
    }

    private void observeNoteInfo() {
        NoteInfoRepository.getInstance().getNoteInfo(noteId).observe(this, new Observer<TData<NoteInfo>>() {
            @Override
            public void onChanged(@Nullable TData<NoteInfo> data) {
                // Cached data is used only when result is 1 and data is non-null. Any other value
                // is reported as a preload miss and loads the detail from offset 0.
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    applyPreviewFlag(fragment, getNoteId(fragment), true);
                    applyResult(NoteDetailFragment.this, data, true);
                } else {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    applyPreviewFlag(fragment, getNoteId(fragment), false);
                    callLoadNote(NoteDetailFragment.this, 0);
                }
            }
        });
    }

    /**
     * Public static forwarders give callers outside this class access to the fragment's private
     * methods and fields.
     */
    public static void callRebuildReplyItems(NoteDetailFragment fragment) {
        fragment.rebuildReplyItems();
    }

    public static void showReplyPanel(NoteDetailFragment fragment) {
        fragment.openRootReplyEditor(-1);
    }

    // Reads the course attachments from the editor and passes their ids on
    private void collectChatCourseIds() {
        // Only course group and course class sources collect ids. Every other source returns
        // without asking the editor.
        int fromType = this.fromType;
        if (fromType != AttachmentSource.FROM_COURSE_GROUP && fromType != AttachmentSource.FROM_COURSE_CLASS) {
            return;
        }
        EditorJsBridge bridge = editorBridge;
        if (bridge != null) {
            bridge.getAllAnnex(new StringCallback() {
                @Override
                public void onResult(String json) {
                    if (!StringUtils2.isEmpty(json)) {
                        try {
                            // The bridge result is wrapped in brackets so it parses as a JSON
                            // array. If it is malformed, the empty catch leaves the course ids
                            // unchanged.
                            List attachmentsFromJson = Attachment.getAttachmentsFromJson("[" + json + "]");
                            if (attachmentsFromJson != null && !attachmentsFromJson.isEmpty()) {
                                final StringBuilder ids = new StringBuilder();
                                for (Attachment attachment : (List<Attachment>) attachmentsFromJson) {
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse chatCourse = attachment.getAtt_chat_course();
                                        if (chatCourse != null && chatCourse.getAtype() == 41) {
                                            // Each id is followed by a comma, so the ids 12 and 34
                                            // give "12,34," with a trailing comma.
                                            ids.append("" + chatCourse.getAid());
                                            ids.append(",");
                                        }
                                    }
                                }
                                // Posted through the handler, so the ids are set from the
                                // handler's queue and not inside the bridge callback.
                                getHandler(NoteDetailFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCourseIds(NoteDetailFragment.this, ids.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {}
                    }
                }
            });
        }
    }

    public static ReplyFragment getReplyFragment(NoteDetailFragment fragment) {
        return fragment.replyFragment;
    }

    public static void callBindLessonPlanTitle(NoteDetailFragment fragment) {
        fragment.bindLessonPlanTitle();
    }

    private List<String> getReplierPuids() {
        List<String> list = new ArrayList<>();
        List<TopicReply> replies = this.replies;
        // A null reply list gives an empty list. Otherwise there is one entry per reply in list
        // order, and duplicates are kept.
        if (replies == null) {
            return list;
        }
        Iterator<TopicReply> iterator = replies.iterator();
        while (iterator.hasNext()) {
            list.add("" + iterator.next().getCreaterPuid());
        }
        return list;
    }

    public static void loadReplies(NoteDetailFragment fragment) {
        fragment.loadReplies();
    }

    public static void resetReplies(NoteDetailFragment fragment) {
        fragment.resetReplies();
    }

    private void reloadDetail() {
        NoteInfoLoader.load(activity, 1080, noteId, new Observer<ApiResource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<NoteInfo>> resource) {
                if (resource.isLoading()) {
                    // During a pull-to-refresh the refresh layout already shows progress, so the
                    // loading view is only shown otherwise.
                    if (!getIsRefreshing(NoteDetailFragment.this)) {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    }
                } else if (resource.isSuccess()) {
                    // The refresh is finished only while it is still REFRESHING, both on success
                    // and on error.
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                    }
                    TData<NoteInfo> result = resource.data;
                    // Only result 1 counts as success. Any other value shows the error view and
                    // the server message, or the built-in text when that message is empty.
                    if (result != null && result.getResult() == 1) {
                        getErrorView(NoteDetailFragment.this).setVisibility(View.GONE);
                        setNoteInfo(NoteDetailFragment.this, result.getData());
                        NoteDetailFragment fragment = NoteDetailFragment.this;
                        dispatchNoteInfoLoaded(fragment, getNoteInfo(fragment), true, false);
                    } else {
                        getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                        getErrorView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                        String errorMsg = result == null ? null : result.getErrorMsg();
                        String message = TextUtils.isEmpty(errorMsg)
                                ? "\u52a0\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5" : errorMsg;
                        ToastUtils.show(getHostActivity(NoteDetailFragment.this), message);
                    }
                } else if (resource.isError()) {
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                    }
                    getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                    getErrorView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                    ToastUtils.show(getHostActivity(NoteDetailFragment.this), "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    public static PowerfulRecyclerView getRecyclerView(NoteDetailFragment fragment) {
        return fragment.recyclerView;
    }

    public static void callShowCloseScreenCastDialog(NoteDetailFragment fragment) {
        fragment.showCloseScreenCastDialog();
    }

    // Builds the header data for the web view and returns it as JSON
    private String buildHeadInfoJson() {
        // A new header object is built on every call. When a message id is set, isSummary is 0 and
        // the receivers are parsed into the header.
        this.headInfo = new NoteHeadInfo();
        if (!StringUtils2.isEmpty(summaryUuid)) {
            this.headInfo.setIsSummary(0);
            this.headInfo.setReceiveParams(parsePersonnelList(receiveParams));
        } else {
            this.headInfo.setIsSummary(1);
        }
        this.headInfo.setWebtype(1);
        TeachPlanData planData = teachPlanData;
        String json = "";
        // Header data comes from the first source present: teach plan data, then the lesson plan,
        // then noteInfo. noteInfo is dereferenced when neither plan is set.
        if (planData != null) {
            OperationAuth operation = planData.getOperation();
            TeachPlan plan = teachPlanData.getPlan();
            if (plan != null) {
                this.headInfo.setPuid(plan.getPuid());
                this.headInfo.setCid(bookId);
                this.headInfo.setContent("");
                this.headInfo.setCreateName(plan.getCreateName());
                this.headInfo.setCreateTime(formatTime(plan.getInsertTime()));
                this.headInfo.setTitle(plan.getTitle());
                this.headInfo.setReadCount("0");
                this.headInfo.setUpdateText("");
                this.headInfo.setOpenedState(3);
                this.headInfo.setUpdateTime(formatTime(plan.getUpdateTime()));
                if (operation.getDelete() == 1) {
                    this.headInfo.setHasDelete(0);
                } else {
                    this.headInfo.setHasDelete(1);
                }
                if (operation.getUpdate() == 0) {
                    this.headInfo.setHasEdit(1);
                } else {
                    this.headInfo.setHasEdit(0);
                }
                this.headInfo.setHasReader(1);
            }
        } else {
            LessonPlan plan = lessonPlan;
            if (plan != null) {
                if (plan != null) {
                    this.headInfo.setPuid("" + lessonPlan.getCreateUid());
                    this.headInfo.setCid("" + lessonPlan.getId());
                    this.headInfo.setContent("");
                    this.headInfo.setCreateName(lessonPlan.getCreateName());
                    this.headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                    this.headInfo.setReadCount("0");
                    this.headInfo.setUpdateText("");
                    this.headInfo.setOpenedState(3);
                    this.headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));
                    this.headInfo.setHasDelete(1);
                    int currentRole;
                    // Edit is set to 1 only when the current account did not create the plan and
                    // role is neither 1 nor 2. The creator, role 1 and role 2 get 0.
                    if (!StringUtils2.isEqual("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getAccount().getPuid())
                            && (currentRole = role) != 1 && currentRole != 2) {
                        this.headInfo.setHasEdit(1);
                    } else {
                        this.headInfo.setHasEdit(0);
                    }
                    this.headInfo.setHasReader(1);
                }
            } else {
                this.headInfo.setPuid(noteInfo.getCreaterPuid());
                this.headInfo.setCid(noteInfo.getCid());
                this.headInfo.setContent("");
                this.headInfo.setTitle(noteInfo.getTitle());
                this.headInfo.setCreateName(noteInfo.getCreaterName());
                this.headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
                this.headInfo.setReadCount("" + noteInfo.getReadPersonCount());
                this.headInfo.setUpdateText("");
                // Later steps override earlier ones, so order matters. The owner and store check
                // comes first, then a delete right from the user's auth, then the read-only
                // source, and a message id last. For example, a read-only source still forces
                // hasDelete to 1 after operationAuth set it to 0.
                if (!StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                        && !StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                } else {
                    // The store is initialised before it is read, because the note's edit status
                    // decides both flags. No local note, or edit status 2, sets both to 1.
                    initNoteStore();
                    Note note = localNoteStore.getNote(noteInfo.getCid());
                    if (note != null && note.getEditStatus() != 2) {
                        this.headInfo.setHasDelete(0);
                        this.headInfo.setHasEdit(0);
                    } else {
                        this.headInfo.setHasDelete(1);
                        this.headInfo.setHasEdit(1);
                    }
                    this.headInfo.setHasReader(0);
                    if (note != null) {
                        NoteBook book = null;
                        if (!StringUtils2.isEmpty(note.getNotebookCid())) {
                            book = contentAdapter.getNoteBook(note.getNotebookCid());
                        }
                        // A notebook whose operable value is 0 sets both flags back to 1, even for
                        // the owner.
                        if (book != null && book.getOperable() == 0) {
                            this.headInfo.setHasDelete(1);
                            this.headInfo.setHasEdit(1);
                        }
                    }
                }
                // Recall is 0 only when recallFlag is exactly "1" and recallState is not -1. Every
                // other case sets it to 1.
                if (!StringUtils2.isEmpty(recallFlag) && StringUtils2.isEqual(recallFlag, "1") && recallState != -1) {
                    this.headInfo.setHasRecall(0);
                } else {
                    this.headInfo.setHasRecall(1);
                }
                UserAuth userAuth = noteInfo.getUserAuth();
                if (userAuth != null) {
                    OperationAuth operationAuth = userAuth.getOperationAuth();
                    if (operationAuth != null && operationAuth.getDelete() == 1) {
                        this.headInfo.setHasDelete(0);
                    }
                }
                if (fromType == AttachmentSource.FROM_READ_ONLY) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                    this.headInfo.setHasReader(1);
                }
                this.headInfo.setOpenedState(noteInfo.getOpenedState());
                // A message id always sets hasDelete to 1 and the opened state to 3, whatever
                // noteInfo holds.
                if (!StringUtils2.isEmpty(summaryUuid)) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setOpenedState(3);
                }
                this.headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));
                this.headInfo.setReadStatisticUrl(noteInfo.getReadStatisticUrl());
            }
        }
        // If serialization throws, the method returns an empty string, not null.
        try {
            Gson gson = GsonHolder.get();
            NoteHeadInfo info = this.headInfo;
            json = !(gson instanceof Gson) ? gson.toJson(info) : NBSGsonInstrumentation.toJson(gson, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static boolean isDownloading(NoteDetailFragment fragment) {
        return fragment.isDownloading;
    }

    public static NoteDetailWebView getWebView(NoteDetailFragment fragment) {
        return fragment.webView;
    }

    private void updateSourceTitle() {
        int fromType = this.fromType;
        if (fromType != AttachmentSource.FROM_NOTE && fromType != AttachmentSource.FROM_NOTEBOOK && fromType != AttachmentSource.FROM_SHARE) {
            return;
        }
        // The source title is shown only for plain notes with no lesson plan, teach plan or
        // message id, and only when the title is non-empty.
        if (StringUtils2.isEmpty(teachPlanId) && StringUtils2.isEmpty(bookId) && StringUtils2.isEmpty(summaryUuid)) {
            if (StringUtils2.isEmpty(sourceTitle)) {
                return;
            }
            sourceTitleView.setTextColor(-16737793);
            sourceTitleView.setText(sourceTitle);
            bindSourceInfo(sourceType, sourceId, sourceName);
            // The read-only source overrides the title color after the source info has been bound.
            if (this.fromType == AttachmentSource.FROM_READ_ONLY) {
                sourceTitleView.setTextColor(-13421773);
            }
        }
    }

    public static int countReplyItems(NoteDetailFragment fragment) {
        return fragment.countReplyItems();
    }

    public static void hideKeyboard(NoteDetailFragment fragment) {
        fragment.hideKeyboard();
    }

    // Clears the loaded replies so they can be loaded again from the start
    private void resetReplies() {
        // Every paging counter goes back to zero and lastReplyTime to empty, so the next load
        // starts from the first page. The replies list must be non-null here.
        replyPage = 0;
        replyStart = 0;
        needReload = true;
        lastReplyTime = "";
        replyPageOffset = 0;
        loadedReplyCount = 0;
        replies.clear();
        newReplyCount = 0;
        removeReplies();
        // Load-more is enabled again and the footer and bottom bar are hidden until new replies
        // arrive.
        commentAdapter.setLoadMoreEnabled(true);
        bottomBar.setVisibility(View.GONE);
        commentAdapter.setFooterVisibility(8);
        RecyclerView.Adapter adapter = commentAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static ActionView getCommentActionView(NoteDetailFragment fragment) {
        return fragment.commentActionView;
    }

    public static boolean isEditMode(NoteDetailFragment fragment) {
        return fragment.isEditMode;
    }

    // Shows the saved reply draft as hint and the number of its images
    private void updateReplyHint() {
        // Drafts are keyed per note as "note_" plus the note id. Another screen using the same key
        // reads the same draft.
        String key = "note_" + noteId;
        Map<String, String> draft = draftCache.getDraft(key);
        if (draft != null) {
            String replyContent = draft.get("replyContent");
            if (StringUtils2.isEmpty(replyContent)) {
                if (!StringUtils2.isEmpty(summaryUuid)) {
                    replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
            } else {
                // The saved draft text is shown as the hint, with emoji rendered at size 20. An
                // empty draft falls back to the letter or note hint, chosen by whether a message
                // id is present.
                Spannable smiledTextByIconSize = SmileUtils.getSmiledTextByIconSize(getContext(), replyContent, 20);
                replyHintView.setHint(smiledTextByIconSize);
            }
            String images = draft.get("images");
            int imageCount = 0;
            if (!StringUtils2.isBlank(images)) {
                try {
                    Gson gson = GsonHolder.get();
                    Type type = new TypeToken<ArrayList<AlbumItem>>() {}.getType();
                    // The draft is first read as a list of AlbumItem, and null entries are not
                    // counted. If parsing throws, the catch below tries a list of path strings.
                    ArrayList<AlbumItem> items = (ArrayList<AlbumItem>) (!(gson instanceof Gson) ? gson.fromJson(images, type)
                            : NBSGsonInstrumentation.fromJson(gson, images, type));
                    if (items != null && !items.isEmpty()) {
                        for (AlbumItem item : items) {
                            if (item == null) {
                                continue;
                            }
                            imageCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Older drafts store the images as a list of paths
                    try {
                        Gson gson = GsonHolder.get();
                        Type type = new TypeToken<List<String>>() {}.getType();
                        // Blank paths are not counted. For example, ["a.jpg","","b.jpg"] fails as
                        // AlbumItem and then counts 2 here. If both parses fail, the count stays 0
                        // and the badge is hidden.
                        List<String> paths = (List<String>) (!(gson instanceof Gson) ? gson.fromJson(images, type)
                                : NBSGsonInstrumentation.fromJson(gson, images, type));
                        if (paths != null && !paths.isEmpty()) {
                            for (String path : paths) {
                                if (StringUtils2.isBlank(path)) {
                                    continue;
                                }
                                imageCount++;
                            }
                        }
                    } catch (Exception parseError) {
                        parseError.printStackTrace();
                    }
                }
            }
            // A count of 0 hides the badge and clears its text, so an old count cannot show
            // through.
            if (imageCount > 0) {
                imageCountView.setText("" + imageCount);
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            if (!StringUtils2.isEmpty(summaryUuid)) {
                replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    public static void reloadDetail(NoteDetailFragment fragment) {
        fragment.reloadDetail();
    }

    public static NoteDetailHeaderView getHeaderView(NoteDetailFragment fragment) {
        return fragment.headerView;
    }

    private void loadLessonPlan() {
        // Guests never load the lesson plan. The empty view and loading view are left as they are.
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        // The full-screen loading view appears only until content has loaded once. Later reloads
        // keep the current content visible.
        if (!hasContentLoaded) {
            progressView.setVisibility(View.VISIBLE);
        }
        LessonPlanLoader.load(activity, teachPlanId, new Observer<ApiResource<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<LessonPlan>> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        // Results that arrive while the host activity is finishing are dropped
                        // before any view is touched.
                        if (BitmapSaver.isFinishing(getHostActivity(NoteDetailFragment.this))) {
                            return;
                        }
                        if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                        }
                        getCommentAdapter(NoteDetailFragment.this).loadMoreComplete();
                        TData<LessonPlan> result = resource.data;
                        if (result != null && result.getResult() == 1) {
                            setLessonPlan(NoteDetailFragment.this, result.getData());
                            dispatchNoteInfoLoaded(NoteDetailFragment.this, null, false, false);
                        } else {
                            getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                            getErrorView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                            String errorMsg = result == null ? null : result.getErrorMsg();
                            String message = StringUtils2.isBlank(errorMsg) ? "\u6559\u6848\u52a0\u8f7d\u5931\u8d25\u4e86" : errorMsg;
                            ToastUtils.show(getHostActivity(NoteDetailFragment.this), message);
                            if (getIsRefreshing(NoteDetailFragment.this)) {
                                setRefreshing(NoteDetailFragment.this, false);
                            }
                        }
                    } else if (resource.isError()) {
                        if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                        }
                        getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
                        getCommentAdapter(NoteDetailFragment.this).loadMoreComplete();
                    }
                }
            }
        });
    }

    public static boolean isCastScreen(NoteDetailFragment fragment) {
        return fragment.isCastScreen;
    }

    public static void callPraiseNote(NoteDetailFragment fragment) {
        fragment.praiseNote();
    }

    /**
     * 获取笔记正文
     */
    private void loadNoteBody() {
        TraceLog.end("openNote", "页面初始化结束");
        TraceLog.start("openNote", "开始获取笔记正文");
        log("----------loadNoteBody()---------mNoteId===" + noteId);
        // The source checks take priority in this order: note-detail source, then teachPlanId,
        // then bookId. Only after these is the local store consulted.
        if (fromType == AttachmentSource.TYPE_NOTE_DETAIL) {
            reloadDetail();
            return;
        }
        if (!StringUtils2.isEmpty(teachPlanId)) {
            loadLessonPlan();
            return;
        }
        if (!StringUtils2.isEmpty(bookId)) {
            loadTeachPlan();
            return;
        }
        Note note = null;
        if (!StringUtils2.isEmpty(noteId)) {
            note = localNoteStore.getNote(noteId);
            // Notes in edit status 5 or 2 are not loaded by this method at all. The refresh
            // indicator is not finished on this path.
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 2)) {
                return;
            }
            // Notes in edit status 3, 1 or 4 are shown from the local store. A sync is started
            // with no callback, so the network load below is skipped.
            if (note != null && (note.getEditStatus() == 3
                    || note.getEditStatus() == 1
                    || note.getEditStatus() == 4)) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                NoteManager.getInstance(activity).syncNote(note.getCid(), (NoteCallback) null);
                showNote(note, true);
                return;
            }
        }

        // Logged-out users get nothing loaded. The spinner is stopped so the refresh does not
        // hang.
        if (AccountManager.getInstance().isLoggedOut()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        // The first branch runs only when the loading style is shown, EmptyChecker accepts noteId,
        // and the current account matches neither the creator puid nor the creator uid. Otherwise
        // a local note is wrapped as a result-1 response and delivered as a local result. Failing
        // that, the note is loaded from the network starting at 0.
        if (!isHideLoading
                && EmptyChecker.check(noteId)
                && !StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), creatorPuid)
                && !StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), creatorUid)) {
            observeNoteInfo();
        } else if (!isHideLoading && note != null) {
            TData<NoteInfo> data = new TData<>();
            data.setResult(1);
            data.setData(createNoteInfo(note));
            onNoteLoaded(data, true);
        } else {
            loadNote(0);
        }
    }

    private void initFlowerManager() {
        // Created once on first use. Loaded flowers refresh the whole list.
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity, loaderManager);
            flowerManager.setCallback(new FlowerManager.Callback() {
                @Override
                public void onFlowersLoaded() {
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void loadRecommendData() {
        // The recommendation key is topicId, or noteId when topicId is blank.
        NoteRequests.loadRecommend(getActivity(), StringUtils2.isBlank(topicId) ? noteId : topicId, "NOTE", "XXT",
                new Observer<ApiResource<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable ApiResource<RecommendResponse4Note> resource) {
                if (resource.isSuccess()) {
                    RecommendResponse4Note response = resource.data;
                    if (response != null && response.isStatus() && response.getData() != null) {
                        RecommendData4Note data = response.getData();
                        if (data != null) {
                            recommendData = data;
                            rebuildItems();
                        }
                    }
                }
            }
        });
    }

    private void loadReplyPosition() {
        // initLoader reuses an existing loader with the same id and ignores the new bundle.
        // Destroying loader 12 first makes it start again with the current URL.
        loaderManager.destroyLoader(12);
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // The loaded note's cid is preferred over the id passed in, once the note info exists.
        String currentNoteId = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.buildCurNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(), loadOffset, "", currentNoteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(12, bundle, new ReplyPositionLoaderCallbacks());
    }

    private void loadTeachPlan() {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        String url = ApiUrls.teachPlanUrl(courseId, bookId);
        contentView.setVisibility(View.GONE);
        if (!isHideLoading) {
            progressView.setVisibility(View.VISIBLE);
        }
        new DataTask<>(activity, url, TeachPlanData.class, new NoteCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPostExecute(Object result) {
                // Skips all view updates once the activity is finishing.
                if (BitmapSaver.isFinishing(activity)) {
                    return;
                }
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                commentAdapter.loadMoreComplete();
                // A null result hides the loading view but shows no empty view or message.
                if (result == null) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                TData<TeachPlanData> data = (TData<TeachPlanData>) result;
                if (data.getResult() == 1) {
                    teachPlanData = data.getData();
                    setNoteBody(null, false, false);
                } else {
                    progressView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    String text = data.getErrorMsg();
                    // Falls back to a fixed message when the server sends a blank error.
                    if (StringUtils2.isBlank(text)) {
                        text = "教案加载失败了";
                    }
                    ToastUtils.show(activity, text);
                    if (isRefreshing) {
                        isRefreshing = false;
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void loadReplies() {
        // Sources of type TYPE_NO_REPLY never request replies.
        if (fromType == AttachmentSource.TYPE_NO_REPLY) {
            return;
        }
        // lastQuery is the paging cursor: empty for the first page, then the last value from the
        // previous response.
        NoteRequests.loadReplies(getActivity(), noteId, lastQuery, PAGE_SIZE, replyOrder.getOrders(), 720, replyMode,
                new Observer<ApiResource<TDataList<TopicReply>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TDataList<TopicReply>> resource) {
                if (resource.isSuccess()) {
                    TDataList<TopicReply> result = resource.data;
                    commentAdapter.loadMoreComplete();
                    isReplyLoaded = true;
                    isReplyLoading = false;
                    if (result != null && result.getResult() == 1) {
                        // The cursor and lastPage advance only from successful responses.
                        lastQuery = result.getData().getLastValue();
                        lastPage = result.getData().getLastPage();
                        isFirstLoad = false;
                        // The list asks for more only while the server has further pages.
                        enableLoadMore(lastPage != 1);
                        // The sort bar is handled only on the reply page. Header mode 0 hides it;
                        // any other mode shows it together with the total count.
                        if (currentPage == AttachmentSource.PAGE_REPLY && commentAdapter != null) {
                            if (replyHeaderMode == 0) {
                                commentAdapter.setSortBarVisibility(View.GONE);
                            } else {
                                commentAdapter.setReplyCount(result.getData().getAllCount());
                                commentAdapter.setSortBarVisibility(View.VISIBLE);
                            }
                        }
                        List<TopicReply> list = result.getData().getList();
                        if (list != null) {
                            // A pending clear is applied only once a successful page with a
                            // non-null list arrives. The old replies stay on screen until their
                            // replacement is ready.
                            if (needClearReplies) {
                                needClearReplies = false;
                                replies.clear();
                            }
                            // The total is taken from the server only while the list is empty,
                            // i.e. for the first page or right after a clear. Later pages keep the
                            // first value unless loadMode 1 overrides it below.
                            if (replies.isEmpty()) {
                                replyTotal = result.getData().getAllCount();
                            }
                            // 去掉已加载过的评论
                            for (int i = 0; i < replies.size(); i++) {
                                TopicReply reply = replies.get(i);
                                for (int j = 0; j < list.size(); j++) {
                                    TopicReply newReply = list.get(j);
                                    // Removes only the first new reply whose id matches an already
                                    // loaded one, then moves on to the next loaded reply. A page
                                    // that repeats the same id twice keeps the second copy. Each
                                    // pass compares every loaded reply with every new one.
                                    if (reply.getId() == newReply.getId()) {
                                        list.remove(j);
                                        break;
                                    }
                                }
                            }
                            addReplyAttachments(list);
                            replies.addAll(list);
                            if (loadMode == 1) {
                                replyTotal = replies.size();
                            }
                        }
                        updateReplyCountView();
                        refreshReplyList();
                    } else {
                        // On a failed reload the pending clear is dropped and load-more is
                        // switched off. The old replies are kept but no further pages can be
                        // requested.
                        if (needClearReplies) {
                            needClearReplies = false;
                            enableLoadMore(false);
                        }
                        String msg = result != null ? result.getMsg() : null;
                        String text = StringUtils2.isBlank(msg) ? "评论加载失败" : msg;
                        ToastUtils.show(activity, text);
                        commentAdapter.loadMoreComplete();
                        commentAdapter.loadMoreFail();
                    }
                    // A pull-to-refresh ends only when both the note and the replies have
                    // finished. Both flags are reset so the next refresh waits for both again.
                    if (isRefreshing) {
                        isReplyLoaded = true;
                        if (isNoteLoaded && isReplyLoaded) {
                            isRefreshing = false;
                            isNoteLoaded = false;
                            isReplyLoaded = false;
                            if (refreshLayout.getCurrentRefreshStatus()
                                    == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    }
                    // Keeps the user's place after items are added above. For example, 25 items
                    // now and 5 before scrolls to position 20. Nothing happens when the count did
                    // not grow.
                    if (keepScrollPosition) {
                        int position = commentAdapter.getItemCount() - previousItemCount;
                        if (position > 0) {
                            recyclerView.scrollToPosition(position);
                        }
                        keepScrollPosition = false;
                    }
                } else if (resource.isError()) {
                    commentAdapter.loadMoreComplete();
                    isReplyLoaded = true;
                    isReplyLoading = false;
                    String msg = ResponseHelper.getErrorMessage(resource.error);
                    String text = StringUtils2.isBlank(msg) ? "评论加载失败" : msg;
                    ToastUtils.show(activity, text);
                    commentAdapter.loadMoreComplete();
                    commentAdapter.loadMoreFail();
                    if (isRefreshing) {
                        isReplyLoaded = true;
                        if (isNoteLoaded && isReplyLoaded) {
                            isRefreshing = false;
                            isNoteLoaded = false;
                            isReplyLoaded = false;
                            if (refreshLayout.getCurrentRefreshStatus()
                                    == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    }
                    if (keepScrollPosition) {
                        int position = commentAdapter.getItemCount() - previousItemCount;
                        if (position > 0) {
                            recyclerView.scrollToPosition(position);
                        }
                        keepScrollPosition = false;
                    }
                }
            }
        });
    }

    @Override
    public void onInputHidden() {
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        // The input state is re-read 150 ms later. The reply box is closed only if it is still
        // showing and the page is still visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (replyHelper != null && replyHelper.isInputShowing() && !isPageHidden()) {
                    replyHelper.onBackPressed();
                }
            }
        }, 150L);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // The field is read once so the null check and the call use the same helper.
        ReplyHelper helper = replyHelper;
        if (helper != null) {
            helper.onParentHidden();
        }
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public boolean hasMoreReplies() {
        return hasMoreReplies;
    }

    public boolean hasPendingLoad() {
        return hasPendingLoad;
    }

    public boolean hasSummaryUuid() {
        return !StringUtils2.isEmpty(summaryUuid);
    }

    public boolean isPraise() {
        return isPraised;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void showDeleteDialog() {
        String message = getString(com.elnoren.mobile.R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).setMessage(message)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The note is deleted only from the positive button.
                deleteNoteFromServer();
            }
        }).show();
    }

    /**
     * 刷新评论列表及底部状态
     */
    public void refreshReplyList() {
        if (commentAdapter == null) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        rebuildReplyItems();
        // lastPage 1 means no more pages. With no replies the footer is removed entirely.
        if (lastPage == 1) {
            if (replies.size() == 0) {
                footerController.setText("");
                footerController.setLoading(false);
                commentAdapter.setShowFooter(false);
            } else {
                footerController.setText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));
                boolean should = footerController.shouldShowFooter();
                commentAdapter.setShowFooter(should);
                // After 200 ms the footer choice is recomputed. It is shown only when the list
                // cannot scroll either way, which overrides the value set just above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!recyclerView.canScrollVertically(1) &&
                                !recyclerView.canScrollVertically(-1)) {
                            commentAdapter.setShowFooter(true);
                        } else {
                            commentAdapter.setShowFooter(false);
                        }
                    }
                }, 200);
            }
        } else {
            commentAdapter.loadMoreComplete();
        }
        initFlowerManager();
        if (isShowRecommend && recommendData == null) {
            loadRecommendData();
        }

        // 定位到指定评论
        if (currentPage == AttachmentSource.PAGE_REPLY && loadOffset != 0
                && replies.size() > 0 && !hasScrolledToReply) {
            hasScrolledToReply = true;
            int findPosition = findReplyPosition(replyItems);

            if (findPosition >= 0) {
                if (recyclerView.getAdapter() != null && findPosition < commentAdapter.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The scroll target is findPosition plus one, while the bounds check
                            // uses findPosition itself. The 500 ms delay gives the list time to
                            // lay out the new items first.
                            recyclerView.scrollToPosition(findPosition + 1);
                        }
                    }, 500);
                }
            } else {
                ToastUtils.show(activity, "没有找到该评论");
            }
        }

        // Sorting is offered only with two or more replies. With none, the praise row is hidden as
        // well unless someone has praised the note.
        if (!replies.isEmpty()) {
            if (replies.size() == 1) {
                commentAdapter.setExpandable(false);
            } else {
                commentAdapter.setExpandable(true);
            }
            commentAdapter.setOrder(replyOrder.getOrders());
        } else {
            commentAdapter.setExpandable(false);
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                commentAdapter.setPraiseVisibility(View.GONE);
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(NotePraiseEvent event) {
        // Events can arrive after the fragment is detached, so these are ignored.
        if (!isAdded()) {
            return;
        }
        List<PraiseUser> list = event.getPraiseUsers();
        String cid = event.getCid();
        int type = event.getType();
        int praiseCount = event.getPraiseCount();
        // Only type 2 events for the note currently shown update the praise list and count.
        if (type == 2 && StringUtils2.isEqual(cid, noteInfo.getCid())) {
            noteInfo.setPraise_users(list);
            noteInfo.setPraise_count(praiseCount);
            CommentAdapter adapter = commentAdapter;
            if (adapter != null) {
                adapter.setNoteInfo(noteInfo);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is registered for a finishing activity.
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (getActivity() instanceof MessageReceiverHost) {
            ((MessageReceiverHost) getActivity()).addMessageReceiver(classChangeListener);
        }
        EventBus.getDefault().register(this);
        // Opening from detail loads the note info. Every other source loads the note body.
        if (fromType == AttachmentSource.FROM_DETAIL) {
            loadReplyPosition();
        } else {
            loadNoteBody();
        }

        updateReplyHint();

        VideoUploadManager.getInstance(getContext()).addListener(this);
        NoteUploadManager.getInstance(getContext()).addListener(this);
        VoiceHelper.getInstance().addListener(layoutListener);
        VoiceHelper.getInstance().addProgressListener(this, audioProgressListener);
        // Called once so the page reflects the current voice state without waiting for a change.
        layoutListener.onLayoutChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TopicReply reply;
        if (requestCode == REQUEST_CODE_LOGIN_INFO) {
            // 此结果无需处理
        } else if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The returned note info replaces the current one, and noteChanged records that it
                // differs from what was loaded.
                NoteInfo noteInfo = data.getParcelableExtra("noteInfo");
                this.noteInfo = noteInfo;
                commentAdapter.setNoteInfo(noteInfo);
                commentAdapter.notifyDataSetChanged();
                noteChanged = true;
            }
        } else if (requestCode == REQUEST_CODE_REPLY) {
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null) {
                    return;
                }
                reply = data.getParcelableExtra("reply");
                // A result without a reply drops the reply target and returns. The hint,
                // editingReply and the update event are left as they are.
                if (reply == null) {
                    replyTarget = null;
                    return;
                }
                if (editingReply == null) {
                    if (replyTarget != null) {
                        // 回复二级评论：找到被回复的评论所在的一级评论
                        for (TopicReply item : replies) {
                            TopicReply itemReplyTarget = null;
                            List<TopicReply> second_data = item.getSecond_data();
                            if (item.getId() != replyTarget.getId() && second_data != null) {
                                // 查询二级评论
                                for (TopicReply item2 : second_data) {
                                    if (item2.getId() == replyTarget.getId()) {
                                        itemReplyTarget = item2;
                                        break;
                                    }
                                }
                            } else {
                                itemReplyTarget = item;
                            }
                            if (itemReplyTarget != null && itemReplyTarget.getId() == replyTarget.getId()) {
                                // The target is a second-level comment, so the new reply records
                                // whom it answers. A reply to a first-level comment carries no
                                // replyTo.
                                if (!itemReplyTarget.equals(item)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(replyTarget.getCreater_id());
                                    replyTo.setReplyToPuid(replyTarget.getCreaterPuid());
                                    replyTo.setReplyToName(replyTarget.getCreater_name());
                                    reply.setReplyTo(replyTo);
                                }
                                // The second-level list is created on first use, so the first
                                // reply under a comment is not lost.
                                if (item.getSecond_data() == null) {
                                    item.setSecond_data(new ArrayList<>());
                                }
                                item.getSecond_data().add(reply);
                                break;
                            }
                        }
                    } else {
                        // 回复一级评论
                        reply.setParent_id(-1);
                        // Orders 2, set in onCreateView, appends new first-level replies at the
                        // end. Any other order puts them at the top.
                        if (replyOrder.getOrders() == 2) {
                            replies.add(reply);
                        } else {
                            replies.add(0, reply);
                        }
                    }

                    // Only first-level replies change the counts. Replies to comments leave
                    // replyCount and the note's reply count unchanged.
                    if (replyTarget == null) {
                        replyCount = replyCount + 1;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    // Runs before replyTarget is cleared on the next line, while the target of
                    // this reply is still known.
                    buildDetailItems(false);
                    replyTarget = null;

                    if (!StringUtils2.isEmpty(summaryUuid)) {
                        replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                    }
                    // The footer and expand state are only adjusted when loadState is 1.
                    if (loadState == 1) {
                        if (replies.size() == 0) {
                            commentAdapter.setExpandable(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                commentAdapter.setPraiseVisibility(View.GONE);
                            }
                            footerController.setText("");
                            footerController.setLoading(false);
                            commentAdapter.setShowFooter(false);
                        } else {
                            footerController.setText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));
                            // After 200 ms the list has been laid out. If it scrolls in neither
                            // direction, every reply is already on screen, so the adapter is
                            // marked as fully loaded.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRecyclerView(NoteDetailFragment.this).canScrollVertically(1) || getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                        getFooterController(NoteDetailFragment.this).setLoading(false);
                                        getCommentAdapter(NoteDetailFragment.this).setShowFooter(false);
                                    } else {
                                        getCommentAdapter(NoteDetailFragment.this).setShowFooter(true);
                                    }
                                }
                            }, 200);
                            // A single reply gives nothing to expand, so expanding is switched off
                            // until there are at least two.
                            if (replies.size() == 1) {
                                commentAdapter.setExpandable(false);
                            } else {
                                commentAdapter.setExpandable(true);
                            }
                        }
                    }

                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Editing replaces the reply's fields in place. The attachment list is kept
                    // unless the edited reply brings a non-empty one.
                    editingReply.setContent(reply.getContent());
                    editingReply.setImg_data(reply.getImg_data());
                    editingReply.setUpdateText(reply.getUpdateText());
                    editingReply.setAtTo(reply.getAtTo());
                    if (reply.getAttachment() != null
                            && reply.getAttachment().size() > 0) {
                        editingReply.setAttachment(reply.getAttachment());
                    }

                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }

                    if (!StringUtils2.isEmpty(summaryUuid)) {
                        replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                    }
                    editingReply = null;
                    replyTarget = null;
                }
                // Both the new-reply and edit paths end here. The reply helper is rebuilt and
                // other screens are told the note changed.
                initReplyHelper();

                EventBus.getDefault().post(new NoteUpdateEvent(noteInfo, true));
            } else {
                if (!StringUtils2.isEmpty(summaryUuid)) {
                    replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
                editingReply = null;
                replyTarget = null;
            }
        } else if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK && commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // The photo taken goes with a reply to the note, in the reply panel.
            if (resultCode == Activity.RESULT_OK && cameraPhoto != null) {
                openReplyEditor(1, -1);
                replyFragment.addPicture(Uri.fromFile(cameraPhoto));
            }
        } else if (requestCode == REQUEST_CODE_EDIT_NOTE) {
            // The page closes whatever the result code.
            activity.finish();
        } else if (requestCode == REQUEST_CODE_EDIT_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_VIEW_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // editImageList is read as the viewer's edited images (local path and position).
                // An empty or missing list leaves the local images as they are.
                List<TopicImage> imagePathList = (List<TopicImage>) data.getSerializableExtra("editImageList");
                if (imagePathList != null && !imagePathList.isEmpty()) {
                    replaceLocalImages(imagePathList);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_PLAN) {
            // The result is passed on only when it is OK and carries data. This page closes
            // whatever the result.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    activity.setResult(Activity.RESULT_OK, data);
                }
            }
            activity.finish();
        } else if (requestCode == REQUEST_CODE_PLAY_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0L);
                String cid = data.getStringExtra("cid");

                // The player reports milliseconds and the editor takes whole seconds. For example,
                // 2500 ms becomes 2 s, and anything under 1000 ms becomes 0 and is skipped.
                playTime = playTime / 1000;
                if (playTime > 0 && !StringUtils2.isEmpty(cid) && editorBridge != null) {
                    editorBridge.exitFullscreen(cid, (int) playTime);
                }
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        attachmentHelper = new AttachmentHelper(activity);
        attachmentHelper.setListener(this);

        noteCacheManager = NoteCacheManager.getInstance(activity);
        localNoteStore = LocalNoteStore.getInstance(activity);
        draftCache = ReplyDraftCache.getInstance(activity);
        contentAdapter = NoteContentAdapter.getInstance(activity);
        this.loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        // The input method service comes from the application context, not the activity.
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        TopicStatusManager.getInstance().registerObserver(topicListener);

        // The reply adapter is obtained per activity and current user id.
        replyAdapter = ReplyAdapter.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        dataRefresher = new DataRefresher(this.activity, adapterUpdateListener);
        noteLayoutHelper = new NoteLayoutHelper();
        shareHelper = new ShareHelper();
    }

    @Override
    public boolean onBackPressed() {
        // Back returns false while a video is playing or the share helper declines, the same value
        // used when back is not allowed.
        if (VideoViewHolder.pauseIfPlaying()) return false;

        if (noteDataLoader != null && !noteDataLoader.onBackPressed()) {
            return false;
        }
        // In read mode the teacher plan dialog is shown only once the note has loaded and back is
        // not allowed. Back returns isBackAllowed and never reaches replyFragment.
        if (noteType == AttachmentSource.MODE_READ) {
            if (!isBackAllowed && hasLoaded) {
                showTeacherPlanDialog();
            }
            return isBackAllowed;
        }
        // An attached reply fragment decides back handling itself.
        Fragment fragment = replyFragment;
        if (fragment != null && fragment.isAdded()) {
            return replyFragment.onBackPressed();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every return path below must call fragmentOnCreateViewEnd with the same names to pair
        // with this begin.
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2", container);

        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }

        if (AccountManager.getInstance().isLoggedOut()) {
            AccountManager.getInstance().requestLogin();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }
        // arguments was captured in onAttach. Without them there is no note to show, so the page
        // backs out.
        if (arguments == null) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }
        noteId = arguments.getString("noteId");
        teachPlanId = arguments.getString("teachPlanId");
        sNoteId = arguments.getString("s_noteId");
        notebookCid = arguments.getString("notebookCid");
        notebookName = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuId = arguments.getString("createrPuId");
        noteType = arguments.getInt(AttachmentSource.KEY_SOURCE, 0);
        fromType = arguments.getInt("from", 0);
        editMode = arguments.getBoolean("edit", false);
        commentsShown = arguments.getBoolean("isScrollToReply", false);
        isPersonGroupDynamic = arguments.getBoolean("isPersonGroupDynamic", false);
        showSign = arguments.getBoolean("isShowSign", true);
        courseId = arguments.getString("courseId");
        bookId = arguments.getString("bookId");
        role = arguments.getInt("role", 0);
        isMirror = arguments.getInt("isMirror", 0);
        // isMirrorCloud defaults to 1 while isMirror defaults to 0.
        isMirrorCloud = arguments.getInt("isMirrorCloud", 1);
        classId = arguments.getString("classId");
        clazzId = classId;
        editorName = arguments.getString("editorName");
        uuid = arguments.getString("uuid");
        listPosition = arguments.getIntArray("list_tools");
        loadType = arguments.getInt("loadType", 0);
        noteSyncUrl = arguments.getString("noteSyncUrl");
        enterMarkType = arguments.getInt("enterMarkType", 0);
        isShowRecommend = arguments.getBoolean("isShowRecommend", false);
        analysisExt = arguments.getString("analysisExt");
        sendTag = arguments.getString("sendTag");
        summaryUuid = arguments.getString("summary_uuid");
        receiveParams = arguments.getString("receiveParams");
        // summaryStatus 1 maps to -1, and any other value, including a missing key, maps to 0.
        recallState = arguments.getInt("summaryStatus") == 1 ? -1 : 0;
        // A note needs at least one of noteId, uuid or teachPlanId. noteId is checked with
        // isBlank, so whitespace counts as missing, while the other two only need to be non-empty.
        if (StringUtils2.isBlank(noteId) && StringUtils2.isEmpty(uuid)
                && StringUtils2.isEmpty(teachPlanId)) {
            Toast.makeText(activity, "获取笔记正文失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }

        // The local note store is consulted only for plain notes: no uuid, teachPlanId or
        // summaryUuid.
        if (StringUtils2.isEmpty(uuid)
                && StringUtils2.isEmpty(teachPlanId)
                && StringUtils2.isEmpty(summaryUuid)) {
            Note note = localNoteStore.getNote(noteId);
            // Local notes are editable unless their edit status is 2.
            if (note != null && note.getEditStatus() != 2) {
                noteEditable = true;
            }
            // Missing notebook details are filled from the note's own notebook. A note with no
            // notebook cid ends up labelled as the root folder.
            if (note != null && (StringUtils2.isEmpty(notebookName) || StringUtils2.isEmpty(notebookCid))) {
                NoteBook notebook = contentAdapter.getNoteBook(note.getNotebookCid());
                if (notebook != null) {
                    notebookName = notebook.getName();
                    notebookCid = notebook.getCid();
                }
                if (StringUtils2.isEmpty(notebookCid)) {
                    notebookName = "根目录";
                }
            }
        }

        // Replies start in orders 2, which appends new first-level replies at the end, as used in
        // onActivityResult.
        replyOrder = new NoteReplyOrder();
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(2);

        replyItems = new ArrayList<>();
        replies = new ArrayList<>();

        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_body_new2, container,
                false);

        draftHeaderView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_body_draft_header, null);
        initView(view);

        // Screen casting only applies to notes without uuid or teachPlanId. A local note with edit
        // status 3 hides the cast controller instead.
        if (StringUtils2.isEmpty(uuid) && StringUtils2.isEmpty(teachPlanId)) {
            Note note = localNoteStore.getNote(noteId);
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                setScreenCastListener();
                ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
                String fid = AccountManager.getInstance().getAccount().getFid();
                Map<String, String> params = new HashMap<>();
                params.put("isoUnit", "1" + "");
                params.put("isoFid", fid);
                classCastScreenManager.setExtraParams(params);
                // Action 1 here is paired with action 0 for the same noteId in onDestroy.
                classCastScreenManager.sendUrlAction(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
                // The keyboard listener hides the cast controller while the keyboard is up.
                InputMethodUtil.addKeyboardListener(getActivity(), keyboardListener);
            }
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
        return view;
    }

    @Override
    public void onDestroy() {
        // Stats are reported before the shared static list is cleared. Reversing the order would
        // report an empty list.
        reportRecommendStats();
        // recommendNotes is static, so clearing it affects every instance of this fragment.
        recommendNotes.clear();

        ClassCastScreenManager classCastScreenManager = ClassCastScreenManager.getInstance();
        // Casting is stopped before the URL action 0 is sent and the cast listener is removed.
        stopScreenCast();
        classCastScreenManager.sendUrlAction(noteId, 0);
        classCastScreenManager.removeListener(indexChangeListener);

        // Each removal here undoes an add made in onActivityCreated.
        VideoUploadManager.getInstance(getContext()).removeListener(this);
        NoteUploadManager.getInstance(getContext()).removeListener(this);
        VoiceHelper.getInstance().removeListener(layoutListener);
        VoiceHelper.getInstance().removeProgressListener(audioProgressListener);

        EventBus.getDefault().unregister(this);
        noteCacheManager.release();
        dataRefresher.release();
        if (null != webView) {
            webView = null;
        }

        // quit=1 is appended with '&', so the statistic URL is expected to already carry a query
        // string.
        if (noteInfo != null && !StringUtils2.isEmpty(noteInfo.getReadStatisticUrl())) {
            UriPathResolver.request(noteInfo.getReadStatisticUrl() + "&quit=1");
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        VideoViewHolder.destroyVideoView(getContext());
        if (attachmentViewModel != null) {
            attachmentViewModel.markDestroyed();
        }

        if (getActivity() instanceof MessageReceiverHost) {
            if (classChangeListener != null) {
                ((MessageReceiverHost) getActivity()).removeMessageReceiver(classChangeListener);
            }
        }

        // The preload web view is released only when it is hosted by this activity. Another
        // activity may be hosting it.
        if (headerView != null && headerView.getPreloadWebView().getActivity() == getActivity()) {
            headerView.getPreloadWebView().getContainer().removeAllViews();
            if (headerView != null) {
                headerView.getPreloadWebView().release(getActivity());
            }
        }
        super.onDestroyView();
        // The video cache is cleared after the view hierarchy is torn down.
        VideoDataCache.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The helper is released before its listener is cleared.
        attachmentHelper.release();
        TopicStatusManager.getInstance().unregisterObserver(topicListener);
        attachmentHelper.setListener((AttachmentHelper.Listener) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteDeleteEvent event) {
        if (BitmapSaver.isFinishing(activity))
            return;
        Note note = event.getNote();
        // Only the deletion of the note on screen closes the page. Events arriving before noteInfo
        // is loaded are ignored.
        if (null != noteInfo && StringUtils2.isEqual(noteInfo.getCid(), note.getCid())) {
            // 当前删除的笔记时当前这篇笔记，则关闭这篇笔记
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        // The instrumentation pause is recorded before super.onPause().
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteDetailFragment.class.getName(),isVisible());

        super.onPause();
        // Video, cache manager and refresher are paused here and resumed in onResume, so the two
        // must stay paired.
        VideoViewHolder.stopVideo();
        noteCacheManager.pause();
        dataRefresher.pause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteDetailFragment.class.getName(),"com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");

        super.onResume();
        noteCacheManager.resume();
        refreshState();

        // Draft auto-save on resume runs only in debug builds.
        if (DebugConfig.isDebug) {
            autoSaveDraft();
        }

        dataRefresher.resume();
        ClassCastScreenManager.getInstance().registerListener(this,indexChangeListener);
        // The first resume leaves loading to the initial load. Every later resume reloads the
        // note. The session-end call is made on both paths so each resume-begin is matched.
        if (isFirstLoad) {
            NBSFragmentSession.fragmentSessionResumeEnd(NoteDetailFragment.class.getName(),"com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return;
        }

        reloadNote();

        NBSFragmentSession.fragmentSessionResumeEnd(NoteDetailFragment.class.getName(),"com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteDetailFragment.class.getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
    }

    /**
     * Sticky, so a read count posted before this fragment registered is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(ReadCountEvent event) {
        String cid = event.getCid();
        int readCount = event.getReadCount();
        int downType = event.getType();

        // Events with an empty cid, a count of 0 or less, or a type other than 2 are ignored.
        if (StringUtils2.isEmpty(cid) ||
                readCount <= 0 ||
                downType != 2) return;

        // Applies only to the note on screen. The count is stored in noteInfo whether or not the
        // header can be updated.
        if (noteInfo != null && StringUtils2.isEqual(noteInfo.getCid(), cid)) {
            noteInfo.setReadPersonCount(readCount);
            if (isNewEditor) {
               if (noteInfo.getEditorData() != null) {
                   // The head info is built on demand if the count arrives before it exists.
                   if (headInfo == null) {
                       buildHeadInfoJson();
                   }
                   headInfo.setReadCount(readCount + "");
                   // A copy with empty content is serialized, so the bridge gets only the header
                   // fields. headInfo itself keeps its content.
                   NoteHeadInfo headInfoClone = (NoteHeadInfo) JsonMapper.deepCopy(headInfo);
                   headInfoClone.setContent("");
                   Gson gson = GsonHolder.get();
                   String jsonStr;
                   if (!(gson instanceof Gson)) {
                       jsonStr = gson.toJson(headInfoClone);
                   } else {
                       jsonStr = NBSGsonInstrumentation.toJson(gson, headInfoClone);
                   }
                   // Nothing is pushed without a bridge or when serialization gives an empty
                   // string.
                   if (!(editorBridge == null || StringUtils2.isEmpty(jsonStr))) {
                       editorBridge.updateHeadInfo(jsonStr);
                   }
               }

            } else {
                // Old-style notes redraw the native header instead, keeping the current show-all
                // state.
                showNoteHeader(showAll);
            }
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteChangedEvent event) {
        // Not sticky. Change events that arrive while the fragment is not resumed are lost.
        if (!isResumed()) return;

        String noteId = event.getCid();
        if (noteInfo == null || !StringUtils2.isEqual(noteId, noteInfo.getCid())){
            return;
        }
        // Replies are reloaded for every matching change, before the cast decision.
        reloadReplies();
        Note note = localNoteStore.getNote(this.noteId);
        // A local note with edit status 3 hides the cast controller and starts no cast. Any other
        // state, including no local note, restarts the cast for this note.
        if(note != null && note.getEditStatus() == 3){
            screenCastController.setVisibility(View.GONE);
        } else {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            String fid = AccountManager.getInstance().getAccount().getFid();
            Map<String, String> docInfo = new HashMap<String, String>();
            docInfo.put("isoUnit", 1 + "");
            docInfo.put("isoFid", fid);
            manager.setExtraParams(docInfo);

            manager.sendUrlAction(this.noteId, 1);
            screenCastController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends every non-empty key of analysisExt as a query parameter.
     */
    private String buildUrlWithParams(String url) {
        // Example: url "a?b=1" with analysisExt {"k":"v"} gives "a?b=1&k=v". Values are appended
        // as optString returns them. If analysisExt is not valid JSON, the url is returned
        // unchanged.
        StringBuilder sb = new StringBuilder(url);
        try {
            if(EmptyChecker.isNotEmpty(analysisExt)){
                if(url.contains("?")){
                    JSONObject paramsJson = new JSONObject(analysisExt);
                    Iterator<String> iterator = paramsJson.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        if(EmptyChecker.isNotEmpty(key)){
                            sb.append("&" + key + "=" + paramsJson.optString(key));
                        }
                    }
                }else{
                    sb.append("?");
                    JSONObject paramsJson = new JSONObject(analysisExt);
                    Iterator<String> iterator = paramsJson.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        if(EmptyChecker.isNotEmpty(key)){
                            sb.append((sb.charAt(sb.length() - 1) == '?' ? "" : "&") + key + "=" + paramsJson.optString(key));
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Fetches PPT active data for the content and hands it to the editor bridge. Empty content
     * makes no request.
     */
    private void loadPptActiveData(String content) {
        if (StringUtils2.isEmpty(content)) {
            return;
        }

        PptDataApi.load(activity, content, new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
                // Results are ignored unless the request succeeded, the activity is not finishing,
                // and the server result is 1.
                if (resource.isSuccess() && !BitmapSaver.isFinishing(NoteDetailFragment.getHostActivity(NoteDetailFragment.this))) {
                    TData<String> tData = resource.data;
                    if (tData != null && tData.getResult() == 1) {
                        String data = tData.getData();
                        if (StringUtils2.isEmpty(data)) return;
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONArray array = json.optJSONArray("pptActiveData");
                            if (array != null) {
                                // Delivered 500 ms later on the handler. The bridge is checked
                                // again inside the delayed task because it can be gone by then.
                                NoteDetailFragment.getHandler(NoteDetailFragment.this).postDelayed(() -> {
                                    if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null) {
                                        EditorJsBridge bridge = NoteDetailFragment.getEditorBridge(NoteDetailFragment.this);
                                        bridge.updatePptActiveData(!(array instanceof JSONArray) ? array.toString()
                                                : NBSJSONArrayInstrumentation.toString(array));
                                    }
                                }, 500L);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Never returns null. Empty input gives an empty list. On malformed JSON, the entries parsed
     * before the error are kept. Missing puid or name fields become empty strings through
     * optString.
     */
    private ArrayList<NoticePersonnelInfo> parsePersonnelList(String jsonStr) {
        ArrayList<NoticePersonnelInfo> list = new ArrayList<>();
        if (StringUtils2.isEmpty(jsonStr)) return list;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    NoticePersonnelInfo info = new NoticePersonnelInfo();
                    info.setPuid(jsonObject.optString("puid"));
                    info.setName(jsonObject.optString("name"));
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void callHandleContent(NoteDetailFragment fragment, String first, String second) {
        fragment.onShareContent(first, second);
    }

    public static int setCastScreenType(NoteDetailFragment fragment, int value) {
        fragment.castScreenType = value;
        return value;
    }

    public static boolean setCastAllowed(NoteDetailFragment fragment, boolean value) {
        fragment.castAllowed = value;
        return value;
    }

    public static boolean setCastPending(NoteDetailFragment fragment, boolean value) {
        fragment.castPending = value;
        return value;
    }

    public static boolean setCastStarted(NoteDetailFragment fragment, boolean value) {
        fragment.castStarted = value;
        return value;
    }

    public static boolean setHasLoaded(NoteDetailFragment fragment, boolean value) {
        fragment.hasLoaded = value;
        return value;
    }

    public static boolean setMarked(NoteDetailFragment fragment, boolean value) {
        fragment.isMarked = value;
        return value;
    }

    public static boolean setFirstLoad(NoteDetailFragment fragment, boolean value) {
        fragment.isFirstLoad = value;
        return value;
    }

    public static boolean setHasMore(NoteDetailFragment fragment, boolean value) {
        fragment.hasMore = value;
        return value;
    }

    public static void callShowNoteHeader(NoteDetailFragment fragment, boolean value) {
        fragment.showNoteHeader(value);
    }

    public static boolean setLoadingMore(NoteDetailFragment fragment, boolean value) {
        fragment.isLoadingMore = value;
        return value;
    }

    public static boolean setRefreshing(NoteDetailFragment fragment, boolean value) {
        fragment.isRefreshing = value;
        return value;
    }

    public static boolean setShowAll(NoteDetailFragment fragment, boolean value) {
        fragment.showAll = value;
        return value;
    }

    /**
     * Loads the note, or the source when sourceId is not blank. version is used only in the note
     * url and the preload extras.
     */
    private void loadNote(int version) {
        int contentType = this.contentType;
        // Content types 1 and 2 drop a topic header before reloading.
        if ((contentType == 1 || contentType == 2) && hasTopicHeader) {
            clearTopicHeader();
        }
        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying id 1 first makes each call start a loader with this url.
        loaderManager.destroyLoader(1);
        String url = StringUtils2.isBlank(sourceId) ? UrlBuilder.buildNoteUrl(getActivity(), noteId, this.contentType, 0, version, 1080)
                : UrlBuilder.buildSourceUrl(getActivity(), sourceId, this.contentType, 1080);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (EmptyChecker.isNotEmpty(noteId)) {
            bundle.putString("noteId", noteId);
            bundle.putInt("preloadNoteVersion", version);
        }
        emptyView.setVisibility(View.GONE);
        // The loading view is shown only until the first load, so later reloads keep the old
        // content on screen.
        if (!hasLoaded) {
            progressView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, bundle, new NoteInfoLoaderCallbacks());
    }

    private void setSaving(boolean value) {
        isSaving = value;
    }

    /**
     * Requires lessonPlan to be set. tab is 0, 1 or 2, as mapped in onTabChanged.
     */
    private NoticeBody buildTabNotice(int tab) {
        TeachPlanBody.TeachPlanData data = new TeachPlanBody.TeachPlanData(
                tab, "" + lessonPlan.getId(), TeachPlanBody.TeachPlanType.CHANGE_TAB.name());
        TeachPlanBody body = new TeachPlanBody(TeachPlanBody.TeachPlanType.CHANGE_TAB, data);
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), body);
    }

    /**
     * Returns null when no flower manager is set. The id is looked up as a string key.
     */
    private UserFlower getUserFlower(int userId) {
        FlowerManager manager = flowerManager;
        if (manager == null) {
            return null;
        }
        return manager.getUserFlower("" + userId);
    }

    /**
     * Does nothing until noteInfo has been loaded.
     */
    private void openRewardList(int rewardCount) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", rewardCount);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. No call is placed.
     */
    public void callPhone(String s) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public void onForwardClick() {
        // Requires noteInfo to be loaded. The same holds for isOthersNote.
        forward("note", 0L, noteInfo.getCid());
    }

    @Override
    public void onShowNoteInfo() {
        setNoteBody(noteInfo, false, false);
    }

    // 投屏时同步教案的课前/课中/课后标签
    @Override
    public void onTabChanged(String tab) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // Tab changes are sent only for teaching-plan notes while the cast state is 1. The mapping
        // is classBefore to 0, classCenter to 1 and classAfter to 2. Unknown tab names send
        // nothing.
        if (noteType == NoteTypes.TYPE_TEACH_PLAN && manager.getStatus() == 1) {
            if (StringUtils2.isEqual(tab, "classBefore")) {
                CastMessageSender.getInstance().send(buildTabNotice(0));
            } else if (StringUtils2.isEqual(tab, "classCenter")) {
                CastMessageSender.getInstance().send(buildTabNotice(1));
            } else if (StringUtils2.isEqual(tab, "classAfter")) {
                CastMessageSender.getInstance().send(buildTabNotice(2));
            }
        }
    }

    @Override
    public void onOpenUrl(String s) {
        WebViewerLauncher.startWebViewer(activity, s);
    }

    public void replyAt(int position) {
        // In input mode the reply is started inline with empty text. Otherwise the separate reply
        // page opens.
        if (isInputMode) {
            openRootReplyEditor(position);
        } else {
            openRootReplyEditor(-1);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Paging is ignored until the first load has finished, and while offline.
        if (isFirstLoad || !EmptyChecker.isNetworkAvailable(activity)) {
            return;
        }
        loadMoreReplies();
    }

    @Override
    public boolean isOthersNote() {
        // Compares the current user's puid with the note creator's puid. Requires noteInfo.
        return !StringUtils2.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid());
    }

    public void openLink(String resUrl) {
        openLink(resUrl, false);
    }

    public static boolean setBackAllowed(NoteDetailFragment fragment, boolean value) {
        fragment.isBackAllowed = value;
        return value;
    }

    public static void callUpdateReplyState(NoteDetailFragment fragment, boolean value) {
        fragment.updateReplyState(value);
    }

    public static int setDisplayMode(NoteDetailFragment fragment, int value) {
        fragment.displayMode = value;
        return value;
    }

    public static int setScrollOffset(NoteDetailFragment fragment, int value) {
        fragment.scrollOffset = value;
        return value;
    }

    public static void callLoadNote(NoteDetailFragment fragment, int version) {
        fragment.loadNote(version);
    }

    public static int setPageCount(NoteDetailFragment fragment, int value) {
        fragment.pageCount = value;
        return value;
    }

    public static int setListCount(NoteDetailFragment fragment, int value) {
        fragment.listCount = value;
        return value;
    }

    public static int setLastPosition(NoteDetailFragment fragment, int value) {
        fragment.lastPosition = value;
        return value;
    }

    public static void callOpenRewardList(NoteDetailFragment fragment, int rewardCount) {
        fragment.openRewardList(rewardCount);
    }

    public static int setReplyCount(NoteDetailFragment fragment, int value) {
        fragment.replyCount = value;
        return value;
    }

    public static int setReplyTotal(NoteDetailFragment fragment, int value) {
        fragment.replyTotal = value;
        return value;
    }

    public static int setYearCount(NoteDetailFragment fragment, int value) {
        fragment.yearCount = value;
        return value;
    }

    /**
     * Requires noteInfo. The draft opens on a copy of the shown note, so noteInfo itself is never
     * changed here.
     */
    private void loadDraft(int version) {
        NoteDraftApi.loadDraft(activity, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<ApiResource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<NoteInfo>> resource) {
                boolean success = resource.isSuccess();
                String defaultMessage = "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25";
                if (success) {
                    TData<NoteInfo> result = resource.data;
                    if (result != null && result.getResult() == 1 && result.getData() != null) {
                        Note data = result.getData();
                        Note note = (Note) JsonMapper.deepCopy(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                        // Draft content replaces the copy's content only when the draft's editor
                        // content is non-empty. Otherwise the copy opens unchanged.
                        if (data.getEditorData() != null && !StringUtils2.isEmpty(data.getEditorData().getContent())) {
                            note.getEditorData().setContent(data.getEditorData().getContent());
                            note.setContent(data.getContent());
                        }
                        NoteDetailFragment.callOpenDraft(NoteDetailFragment.this, version, note);
                    } else {
                        // The server's error message is shown when present, otherwise the default
                        // message.
                        String message = result != null && !StringUtils2.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : defaultMessage;
                        ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), message);
                    }
                } else if (resource.isError()) {
                    ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
                }
            }
        });
    }

    private void updateCountView(int count) {
        // Counts of 0 or less hide the view instead of showing a number.
        if (count > 0) {
            countView.setText(CountFormatter.format(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWebContentHeightChanged(int newHeight) {
        LogUtil.log("ShowNoteFragmentNew", "onWebContentHeightChanged:" + newHeight);
    }

    public static void callUpdateCountView(NoteDetailFragment fragment, int value) {
        fragment.updateCountView(value);
    }

    public static String setResultJson(NoteDetailFragment fragment, String value) {
        fragment.resultJson = value;
        return value;
    }

    public static String setExtraInfo(NoteDetailFragment fragment, String value) {
        fragment.extraInfo = value;
        return value;
    }

    public static void callLoadPptActiveData(NoteDetailFragment fragment, String content) {
        fragment.loadPptActiveData(content);
    }

    /**
     * Refreshes only counters, praise data, category and timestamps on the existing noteInfo. All
     * other fields are kept. Requires noteInfo to be non-null. readPersonCount is mirrored into
     * the field as well.
     */
    private void updateNoteCounts(NoteInfo info) {
        readPersonCount = info.getReadPersonCount();
        noteInfo.setReadPersonCount(info.getReadPersonCount());
        noteInfo.setReadCount(info.getReadCount());
        noteInfo.setPraise_count(info.getPraise_count());
        noteInfo.setIsPraise(info.getIsPraise());
        noteInfo.setUpdateText(info.getUpdateText());
        noteInfo.setUpdateTimeStr(info.getUpdateTimeStr());
        noteInfo.setPraise_users(info.getPraise_users());
        noteInfo.setCategory(info.getCategory());
        noteInfo.setUpdateTime(info.getUpdateTime());
        noteInfo.setCreateTime(info.getCreateTime());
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
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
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
        info.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());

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
            VideoUploadManager.getInstance(activity).queueAttachment(att, noteInfo.getEditorData().getId(), AttachmentSource.NOTE);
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
        replyLoadingView.setVisibility(visibility);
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

    public static void callToggleTopReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.toggleTopReply(reply);
    }

    private void startScreenCast(boolean isUrlEncode) {
        // castScreenType is passed as it stands. It is -1 unless assigned elsewhere.
        ClassCastScreenManager.getInstance().queryCastStatus(getContext(), "", isUrlEncode, castScreenType,
                new ScreenCastStatusCallback() {
                    @Override
                    public void onStatus(int flag) {
                        // Cast mode changes only through onStatus. Cancel and error leave it as it
                        // was.
                        NoteDetailFragment.applyFlag(NoteDetailFragment.this, flag, isUrlEncode);
                    }

                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    @Override
    public void onStart(UploadAttachment uploadAttachment) {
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

            onProgress(uploadAttachment, 0, (int) max);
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

    public static void callSaveToCloudDisk(NoteDetailFragment fragment, CloudDiskFile1 file) {
        fragment.saveToCloudDisk(file);
    }

    public static void applyLoadFlags(NoteDetailFragment fragment, boolean isAnnotationMode, boolean webPageLoaded,
                                      boolean showEvaluationFragment) {
        fragment.insertNoteContent(isAnnotationMode, webPageLoaded, showEvaluationFragment);
    }

    private void reportPreload(String noteId, boolean isHit) {
        // The flag is set before sending, so a second call is dropped whether it is a hit or a
        // miss. Only the first outcome per fragment is counted.
        if (preloadReported) return;
        preloadReported = true;

        String puid = AccountManager.getInstance().getAccount().getPuid();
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

    public static void callAddReply(NoteDetailFragment fragment, TopicReply reply) {
        fragment.addReply(reply);
    }

    public static Resource callBuildResource(NoteDetailFragment fragment, NoteInfo noteInfo) {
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

    public static String callConvertText(NoteDetailFragment fragment, String text) {
        return fragment.convertText(text);
    }

    public void loadReplyIds(String cid) {
        if (editorBridge != null) {
            editorBridge.getAllMarkTimeString(cid, new StringCallback() {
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

    public static void callOpenAttachment(NoteDetailFragment fragment, Attachment att) {
        fragment.openAttachment(att);
    }

    private void showPopupMenu(View view) {
        PopupMenuHelper helper = new PopupMenuHelper();
        helper.setOnMenuClickListener(new PopupMenuHelper.OnMenuClickListener() {
            @Override
            public void onDeleteClick() {
                NoteDetailFragment.this.showDeleteDialog();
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
                ScreenUtils.dp2px(getActivity(), 8.0f), ScreenUtils.dp2px(getActivity(), 64.0f));
        PopupManager.getInstance().add(window);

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
                    NoteDetailFragment.getHeaderView(NoteDetailFragment.this).getPreloadWebView().setLoadedFlag(true);
                }

                LogUtil.log("openNote", "html模板加载完成");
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
                    NoteDetailFragment.this.callPhone(link.substring("tel:".length()));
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
                NoteDetailFragment.getVideoView(NoteDetailFragment.this).play(NoteDetailFragment.this.getActivity(), cloudObject, attNoteVideo.getFileTitle());
            }
        });

        noteVideoManager.load(getActivity(), attNoteVideo.getResid(), attNoteVideo.getObjectId2());
    }

    public static long setLastClickTime(NoteDetailFragment fragment, long timestamp) {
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
                (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId()) ||
                        TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {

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
        fragment.setNoteBody(info, first, second);
    }

    public static RecommendData4Note setRecommendData(NoteDetailFragment fragment, RecommendData4Note recommendData) {
        fragment.recommendData = recommendData;
        return recommendData;
    }

    private void replyToReply(TopicReply reply) {
        setReplyTarget(reply, -1);
    }

    private void copyHtmlToClipboard(String des, String text) {
        // Without a view model, the clipboard is left unchanged.
        if (attachmentViewModel == null) return;
        String attStr = attachmentViewModel.convertText(des);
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
    public void onSuccess(UploadAttachment uploadAttachment) {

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
            onProgress(uploadAttachment, (int) max, (int) max);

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
                    if (editorBridge != null) {
                        editorBridge.updateAttachment(att_string, uploadAttachment.getAttachment().getCid());

                        // Type 29 also updates the video entry, in addition to the attachment
                        // entry written above.
                        if (uploadAttachment.getAttachment().getAttachmentType() == 29) {
                            editorBridge.updateVideo(att_string, uploadAttachment.getAttachment().getCid());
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
    public void onFail(UploadAttachment uploadAttachment) {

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

            if (editorBridge != null) {
                // The page marks a failure with status 2; the overlay below runs even when
                // draftHelper is null and marks it with 0, which shows its retry.
                editorBridge.openProgress(cid, 0, 1, 2, max);
            }
            notifyAttachmentBounds(cid, 0, 1, 0, max);
        }

    }

    public static void applyResult(NoteDetailFragment fragment, TData response, boolean isAnnotationMode) {
        fragment.onNoteLoaded(response, isAnnotationMode);
    }

    /**
     * Rebuilds replyItems in display order. Unless collapsed, that is the body header, content
     * items and attachments. Then come the update record, the recommendation banner and notes, the
     * comment header and the replies. forSave leaves out recommendations, the comment header and
     * replies. A null noteInfo leaves the list untouched.
     */
    private void buildDetailItems(boolean forSave) {
        if (noteInfo == null)
            return;
        replyItems.clear();
        if (!isCollapsed) {
            // 笔记正文
            //设置头部数据
            NoteHeadInfo headInfo = new NoteHeadInfo();
            // This local shadows the headInfo field, which stays unchanged. Its JSON only goes to
            // the debug log below.
            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(noteInfo.getUpdateTimeStr());
            headInfo.setReadCount(noteInfo.getReadCount() + "");
            headInfo.setHasDelete(0);
            headInfo.setHasEdit(0);
            headInfo.setOpenedState(noteInfo.getOpenedState());
            headInfo.setUpdateTime(noteInfo.getUpdateTimeStr());
            String headerData = "";
            // A serialization failure leaves headerData empty, which only affects the log line.
            try {
                headerData = GsonHolder.get().toJson(headInfo);
            } catch (Exception e) {

            }
            LogUtil.log("HtmlEditor", "json字符串：:" + headerData);
            // In this method header type 0 is the note body header, 2 the update record and 1 the
            // comment list header.
            NoteDetailHeader header1 = new NoteDetailHeader(0);
            header1.setmNote(noteInfo);
            replyItems.add(header1);

            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(noteInfo);
            // Only the last content item is checked. It is dropped only if it is a NoteText that
            // is empty after trimming, so at most one trailing blank is removed.
            if (!contentItems.isEmpty()) {
                Parcelable lastObj = contentItems.get(contentItems.size() - 1);
                if (lastObj instanceof NoteText) {
                    String lastContent = ((NoteText) lastObj).getText().trim();
                    if (StringUtils2.isEmpty(lastContent)) {
                        contentItems.remove(lastObj);
                    }
                }
            }
            replyItems.addAll(contentItems);
            ArrayList<Attachment> attachList = noteInfo.getAttachment();
            // A null attachment list adds no row, but an empty non-null list still adds one
            // AttachmentList row.
            if (attachList != null) {
                AttachmentList list = new AttachmentList();
                list.setAttachmentList(attachList);
                replyItems.add(list);
            }
        }
        // 更新记录
        if (!StringUtils2.isEmpty(noteInfo.getUpdateText())) {
            NoteDetailHeader updateHeader = new NoteDetailHeader(2);
            updateHeader.setmNote(noteInfo);
            replyItems.add(updateHeader);
        }
        //推荐笔记
        if (recommendData != null && !forSave) {
            List<RecommendNote> data = recommendData.getData();
            if (recommendData != null && data != null && !data.isEmpty()) {
                Banner banner = recommendData.getBanner();
                // A default Banner is used when none is given, so the recommendation block always
                // starts with a banner row. The last recommended note is flagged as the end.
                if (banner == null) {
                    banner = new Banner();
                }
                replyItems.add(banner);
                data.get(data.size() - 1).setEnd(true);
                replyItems.addAll(data);
            }
        }
        if (!forSave) {
            // 评论列表
            NoteDetailHeader header2 = new NoteDetailHeader(1);
            header2.setmNote(noteInfo);
            replyItems.add(header2);
        }
        // Replies are appended only outside save mode, and only when at least one is loaded.
        if (!forSave) {
            if (replies != null && !replies.isEmpty()) {
                buildReplyList();
            }
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the page from noteInfo and returns at once if the activity is destroyed. Without a
     * teach plan or lesson plan the note and reply list are set up, otherwise the plan path runs.
     * forSave hides the content, loading and action views and disables replies. noteInfo must be
     * set on the note path, since it is read there before any null check.
     */
    private void setNoteData(boolean forSave, boolean fromCache) {
        log("----------setNoteData---------isLocal===" + forSave + "----isPreload===" + fromCache);

        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (teachPlanData == null && lessonPlan == null) {
            attachmentHelper.setAttachments(noteInfo.getAttachment());
            if (forSave) {
                contentView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                orderActionView.setVisibility(View.GONE);
            } else {
                // Replies load only on a first load from live data. A cached preload shows the
                // note without requesting them.
                if (firstLoad && !fromCache) {
                    loadReplies();
                    openVideoAttachment();
                }
                contentView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                orderActionView.setVisibility(View.VISIBLE);
                orderActionView.setClickable(true);
                orderActionView.setEnabled(true);
            }

            // For notes without comments this runs after the forSave branch, so orderActionView is
            // shown and enabled even when save mode had hidden it.
            if (noteType == AttachmentSource.TYPE_NO_COMMENT) {
                orderActionView.setClickable(true);
                orderActionView.setEnabled(true);
                commentActionView.setVisibility(View.GONE);
                orderActionView.setVisibility(View.VISIBLE);
            }
            // An isPraise of 0 shows the unpraised icon, and any other value counts as praised.
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null, null, null);
            }
            updateCountView(noteInfo.getPraise_count());
            // buildDetailItems clears and refills this list again at the end of this branch.
            replyItems.clear();
            if (!isCollapsed) {
                commentAdapter.addHeader(headerView);
            }

            prepareUserAction();
            footerController.setText("");
            commentAdapter.attach(this, recyclerView);
            commentAdapter.setNoteInfo(noteInfo);
            commentAdapter.setUserAuth(noteInfo.getUserAuth());
            commentAdapter.setLocal(forSave);
            commentAdapter.setLoadOffset(loadOffset);
            commentAdapter.setEditable(isEditable);
            commentAdapter.setOrder(replyOrder.getOrders());
            commentAdapter.setBodyCallbacks(new NoteBodyCallbacks());
            commentAdapter.setImageListener(new NoteImageListener() {
                @Override
                public boolean isClickable() {
                    return true;
                }

                @Override
                public boolean onImageLongClick(NoteImage item, int position) {
                    return true;
                }

                @Override
                public void onImageClick(NoteImage item, int pos) {
                    onReplyTabSelected(pos);
                }

                @Override
                public boolean onImageDoubleTap(NoteImage item, int position) {
                    return true;
                }

                @Override
                public void onImagePreview(NoteImage item, int pos) {
                    // Integer division maps the adapter position to an image index, e.g. positions
                    // 5 and 6 both give 2. Text clicks pass pos - 1, while image clicks pass pos
                    // unchanged.
                    previewNoteImage((pos - 1) / 2, item);
                }

                @Override
                public boolean onTextLongClick(NoteText item, int position) {
                    return true;
                }

                @Override
                public void onTextClick(NoteText item, int pos) {
                    onReplyTabSelected(pos - 1);
                }

                @Override
                public void onRecommendClick(RecommendNote item) {
                    openRecommendNote(item);
                }
            });
            // The title icon is set only when summaryUuid is empty. An openedState above 0 picks
            // the public icon.
            if (StringUtils2.isEmpty(summaryUuid)) {
                if (noteInfo != null && noteInfo.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.note_detail_title_public_icon), null, null, null);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.note_detail_title_icon), null, null, null);
                }
            }
            commentAdapter.setListener((CommentAdapter.Listener) this);
            commentAdapter.setFlowerSource(this::getUserFlower);
            commentAdapter.setReplyListener(new ReplyActionListener() {
                @Override
                public void onOpenLink(String key, String value) {
                    dismissReplyPanel();
                    openLink(key, value);
                }

                @Override
                public void onReplyClick(TopicReply reply) {
                    showReplyDetail(reply);
                }

                @Override
                public void onReplyMenu(TopicReply reply, int position) {
                    showReplyMenu(reply, position);
                }

                @Override
                public void onDeleteReply(TopicReply reply) {
                    deleteReply(reply);
                }

                @Override
                public void onEditReply(TopicReply reply) {
                    openReply(reply, null);
                }

                @Override
                public void onExpandReply(TopicReply reply) {
                    reply.setExpend(true);
                    rebuildReplyItems();
                    commentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTopReply(TopicReply reply) {
                    replyToReply(reply);
                }

                @Override
                public void onSubReplyClick(TopicReply reply, TopicReply subReply) {
                    openSubReply(reply, subReply);
                }

                @Override
                public void onSubReplyMenu(TopicReply reply, TopicReply subReply, int position) {
                    showSubReplyMenu(reply, subReply, position);
                }

                @Override
                public void onReportReply(TopicReply reply) {
                    if (reply == null) {
                        return;
                    }
                    openReportPage("commonReply", reply.getId(), "");
                }

                @Override
                public void onPopupShown(PopupWindow window) {
                    // Kept so onRefresh can dismiss a menu that is still showing.
                    popupWindow = window;
                }

                @Override
                public void onLoadMore() {
                }

                @Override
                public void onReplyChecked(int position, TopicReply reply, boolean checked) {
                }

                @Override
                public void onReplyItemClick(TopicReply reply, int position) {
                }

                @Override
                public void onReplyImageClick(TopicReply reply, int position, int index) {
                }

                @Override
                public View getAnchorView() {
                    return null;
                }

                @Override
                public void onReplyLongPress(TopicReply reply, int position) {
                }
            });
            if (forSave) {
                commentAdapter.setReplyEnabled(false);
            } else {
                commentAdapter.setReplyEnabled(true);
            }
            commentAdapter.setNoteType(noteType);
            commentAdapter.setSummary(!StringUtils2.isEmpty(summaryUuid));
            if (!forSave) {
                showEndFooter();
                orderActionView.setEnabled(true);
            }
            buildDetailItems(forSave);
            progressView.setBackgroundColor(getResources().getColor(R.color.transparent));
            progressView.setVisibility(View.GONE);
            // Runs only when the reply panel was requested on load and the page is not in save
            // mode.
            if (openReplyOnLoad && !forSave) {
                openRootReplyEditor(-1);
            }

        } else {
            // The plan path clears firstLoad, which the note path checks before loading replies.
            firstLoad = false;
            loadTeachPlan();
            contentView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            orderActionView.setVisibility(View.GONE);
            // The plan layout appears only for a lesson plan, and only once draftHelper reports
            // ready.
            if (lessonPlan != null && editorBridge.isReady()) {
                lessonPlanLayout.setVisibility(View.VISIBLE);
                updateScreenCastState();
            }
            progressView.setBackgroundColor(getResources().getColor(R.color.transparent));
            progressView.setVisibility(View.GONE);
            loadAttachments();
        }
    }

    /**
     * 打开回复编辑界面
     *
     * @param inputType
     */
    private void openReplyEditor(final int inputType, final int position) {
        // Does nothing until a note is loaded.
        if (noteInfo == null) return;
        Bundle args = new Bundle();
        args.putParcelable("parentReply", replyTarget);
        args.putParcelable("editReply", editingReply);
        args.putString("noteCid", noteInfo.getCid());
        args.putString("noteTitle", noteInfo.getNoteTitle(activity));
        args.putInt("resultImageWidth", 720);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        // The reply fragment is built only once. Later calls still build args, but the first
        // instance keeps its original parent reply, edit reply and input type.
        if (replyFragment == null) {
            replyFragment = ReplyFragment.newInstance(args);
        }
        maskView.setVisibility(View.VISIBLE);
        if (AppRuntime.getInstance().hasStatusBarColor()) {
            StatusBarHelper.applyColors(activity.getWindow(), AppRuntime.getInstance().getStatusBarColor(), Color.WHITE, true);
        } else {
            StatusBarHelper.applyColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyFragment.setCallback(NoteDetailFragment.this);
        fragmentContainer.setVisibility(View.VISIBLE);
        // Adding an instance that is still attached makes the fragment manager throw, so the reply
        // fragment must have been removed before this runs again. commitAllowingStateLoss lets the
        // add go through after state is saved, and the add can then be lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyFragment).commitAllowingStateLoss();
        bottomLayout.setVisibility(View.GONE);
        // A negative position skips scrolling. The scroll runs 300 ms later on handler, and while
        // isDownloading() is true it targets one row further, e.g. 4 becomes 5.
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDownloading(NoteDetailFragment.this)) {
                        recyclerView.smoothScrollToPosition(position + 1);
                    } else {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            }, 300);
        }
    }

    private void toggleTopReply(final TopicReply reply) {
        // Requests the opposite of the current flag: top 1 asks for 0, and any other value asks
        // for 1.
        int isTop = reply.getTop() == 1 ? 0 : 1;
        TopicApi.setReplyTop(getActivity(), isTop, reply.getUuid(), new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> liveData) {
                if (liveData.isSuccess()) {
                    TData<String> response = liveData.data;
                    // The local flag flips only when the server answers result 1. Any other answer
                    // leaves the reply as it was.
                    if (response != null && response.getResult() == 1
                    ) {
                        reply.setTop(1 - reply.getTop());
                        rebuildReplyItems();
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Drops the year when time falls in the current year ("MM-dd HH:mm"), otherwise gives
     * "yyyy-MM-dd HH:mm". Both formats use the device's default time zone.
     */
    private String formatTime(long time) {
        Date date = new Date();
        if (new SimpleDateFormat("yyyy").format(date).toString().equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    private void replaceLocalImages(List<TopicImage> list) {
        if (list != null && !list.isEmpty()) {
            // Walks the list from last to first. Only images with a non-blank local path are
            // replaced, each under a fresh random code saved in ImageCache.
            for (int i = list.size() - 1; i >= 0; i--) {
                TopicImage image = list.get(i);
                String localPath = image.getLocalPath();
                if (!StringUtils2.isBlank(localPath)) {
                    if (editorBridge != null) {
                        String code = UUID.randomUUID().toString();
                        NoteImage noteImage = new NoteImage();
                        noteImage.setCode(code);
                        noteImage.setLocalPath(localPath);
                        ImageCache.getInstance(getContext()).save(noteImage);
                        Uri uri = Uri.fromFile(new File(localPath));
                        // size[0] is width and size[1] height as stored. A 4000x3000 file with
                        // rotation 90 is recorded as 3000 wide and 4000 high.
                        int[] size = ImagePathResolver.getImageSize(localPath);
                        int rotation = ImagePathResolver.getRotation(localPath);
                        int height;
                        int width;
                        // a rotated image swaps its width and height
                        if (rotation != 90 && rotation != 270) {
                            width = size[0];
                            height = size[1];
                        } else {
                            width = size[1];
                            height = size[0];
                        }
                        noteImage.setWidth(width);
                        noteImage.setHeight(height);
                        noteImage.setPosition(image.getPosition());
                        editorBridge.updateImage(uri.toString(), noteImage.getCode(), image.getPosition(), width, height);
                    }
                    LogUtil.log("HtmlEditor", "已替换的图片：" + image.getPosition() + "，" + localPath);
                }
            }
            if (editorBridge != null) editorBridge.getContent(new StringCallback() {
                @Override
                public void onResults(String... results) {
                    if (results != null) {
                        // The callback must deliver at least five results. Index 4 becomes the
                        // note content and the editor's note content, and index 1 becomes the
                        // editor content.
                        noteInfo.setContent(results[4]);
                        noteInfo.getEditorData().setNoteContent(results[4]);
                        noteInfo.getEditorData().setContent(results[1]);
                        noteInfo.setEditStatus(1);
                        localNoteStore.saveNote(noteInfo);
                        // The event carries a deep copy whose content is reduced to plain text
                        // plus its image list, while note itself keeps the editor content. It is
                        // posted through handler.
                        final NoteInfo copy = JsonMapper.deepCopy(noteInfo);
                        ContentItems items = new ContentItems(activity);
                        items.setContentText(copy.getContent());
                        copy.setContent(items.getTxtContentText());
                        copy.setImgs(items.getNoteImages());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NoteSaveEvent(copy, false));
                            }
                        });
                    }
                }

                @Override
                public void onResult(String result) {
                }

                @Override
                public boolean isMainThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Fast repeated taps are ignored. A reply with isPraise 1 gets the unpraise URL and any other
     * value the praise URL. blankView is shown while the request runs.
     */
    private void praiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // initLoader with an id that already has a loader reuses that loader and ignores the new
        // arguments, so loader 13 is destroyed first to make each tap send the URL built here.
        loaderManager.destroyLoader(13);
        progressView.setVisibility(View.VISIBLE);
        String url = reply.getIsPraise() == 1 ? ApiUrls.getUnpraiseReplyUrl(reply.getUuid()) : ApiUrls.getPraiseReplyUrl(reply.getUuid());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new ReplyPraiseLoaderCallbacks(reply));
    }

    /**
     * The editor bridge is updated only when present. The fragment's own progress display is
     * always updated.
     */
    private void notifyUploadProgress(String code, int progress, int total) {
        if (editorBridge != null) {
            editorBridge.openProgress(code, progress, total, 1, total);
        }
        notifyAttachmentBounds(code, progress, total, 1, total);
    }

    @Override
    public void onRefresh(NoteDetailRefreshLayout noteDetailRefreshLayout) {
        // An open reply menu is closed before the note reloads.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshNote();
    }

    /**
     * 开始编辑笔记
     */
    private void openNoteEditor(int position, String classTime) {
        // Guards run in this order: a repeat tap within 1000 ms, a page opened as FROM_NO_EDIT,
        // and a header whose hasEdit is 1 each stop editing. Then the first available source wins:
        // teach plan, lesson plan, summary, plain note. focusPosition is cleared only after an
        // editor is opened, so a guarded return keeps it.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        if (currentPage == AttachmentSource.FROM_NO_EDIT) {
            return;
        }
        if (headInfo != null && headInfo.getHasEdit() == 1) {
            return;
        }
        LogUtil.log("editNote",
                "location===============Y="
                        +
                        webView.getDownY() + "----X" + webView.getDownX() + "--ScrollX=" + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() +
                        "---RecyclerView ScrollY=" + recyclerView.getScrollY() + "---" + recyclerView.getY());
        if (teachPlanData != null) {
            if (webView != null && webView.canDragTouch()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("isPersonGroupDynamic", false);            // isPersonGroupDynamic
            intent.putExtra("canChangeFolder", false);            // canChangeFolder
            intent.putExtra("isSaveDraft", false);                // isSaveDraft
            intent.putExtra("isShowSaveDraftPmt", false);        // isShowSaveDraftPmt
            intent.putExtra("isReadNoteDraft", false);        // isReadNoteDraft
            intent.putExtra("needReturnData", false);            // needReturnData
            intent.putExtra("useNewEditor", true);            // useNewEditor
            intent.putExtra("courseId", courseId);
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("role", role);
            intent.putExtra("classId", classId);

            intent.putExtra("editorName", editorName);
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(AttachmentSource.KEY_FROM, AttachmentSource.FROM_TEACH_PLAN);
            // The tool positions are passed only when set.
            if (listPosition != null) {
                intent.putExtra("list_tools", listPosition);
            }

            TeachPlan teachPlan = teachPlanData.getPlan();
            // The prefilled note is handed over only when bookId is non-empty and the plan exists.
            // Both the note cid and the editor data id are set to bookId.
            if (!StringUtils2.isEmpty(bookId) && teachPlan != null) {
                Note teachNote = new Note();
                teachNote.setTitle(teachPlan.getTitle());
                teachNote.setCid(bookId);

                EditorData teachNoteData = new EditorData();
                teachNoteData.setId(bookId);
                teachNoteData.setContent(teachPlan.getContent());
                teachNoteData.setTitle(teachPlan.getTitle());
                teachNote.setEditorData(teachNoteData);
                teachNote.setIsRtf(1);

                DataHolder.getInstance().put("note", teachNote);
            }

            startActivityForResult(intent, REQUEST_CODE_EDIT_PLAN);
            focusPosition = null;
        } else if (lessonPlan != null) {
            if (webView != null && webView.canDragTouch()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("isPersonGroupDynamic", false);            // isPersonGroupDynamic
            intent.putExtra("canChangeFolder", false);            // canChangeFolder
            intent.putExtra("isSaveDraft", false);                // isSaveDraft
            intent.putExtra("isShowSaveDraftPmt", false);        // isShowSaveDraftPmt
            intent.putExtra("isReadNoteDraft", false);        // isReadNoteDraft
            intent.putExtra("needReturnData", false);            // needReturnData
            intent.putExtra("useNewEditor", true);            // useNewEditor
            intent.putExtra("courseId", courseId);
            intent.putExtra("role", role);
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("isMirrorCloud", isMirrorCloud);
            intent.putExtra("classId", classId);
            intent.putExtra("classtime", classTime);

            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(AttachmentSource.KEY_FROM, AttachmentSource.FROM_LESSON_PLAN);
            if (listPosition != null) {
                intent.putExtra("list_tools", listPosition);
            }

            // Here the cid is a fresh random UUID, and the editor data id reuses it so both stay
            // equal.
            if (!StringUtils2.isEmpty(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                intent.putExtra("teachPlanVersion", lessonPlan.getVersion());

                Note teachNote = new Note();
                teachNote.setTitle(lessonPlan.getName());
                teachNote.setCid(UUID.randomUUID().toString());

                EditorData teachNoteData = new EditorData();
                teachNoteData.setId(teachNote.getCid());
                teachNoteData.setContent(lessonPlan.getTeachPlanContent());
                teachNoteData.setTitle(lessonPlan.getName());
                teachNote.setEditorData(teachNoteData);
                teachNote.setIsRtf(1);

                DataHolder.getInstance().put("note", teachNote);
            }

            startActivityForResult(intent, REQUEST_CODE_EDIT_PLAN);
            focusPosition = null;
        } else if (!StringUtils2.isEmpty(summaryUuid)) {
            if (webView != null && webView.canDragTouch()) {
                return;
            }
            openNoticeEditor(position, noteInfo);
            focusPosition = null;
        } else {
            if (isCollapsed) {
                // In collapsed mode a second tap within 500 ms of lastClickTime is dropped.
                // noteInfo must be non-null on this path.
                if (System.currentTimeMillis() - lastClickTime < 500L) {
                    return;
                }
                if (webView != null && webView.canDragTouch()) {
                    return;
                }
                // Category 1 opens the draft instead of the live note.
                if (noteInfo.getCategory() == 1) {
                    loadDraft(position);
                    return;
                }
                startNoteEdit(position, noteInfo);
            } else {
                // This path requires noteInfo to be a Note instance, or the cast throws
                // ClassCastException.
                openNoteEditor(position, (Note) noteInfo);        // 打开新页面编辑笔记
            }
            focusPosition = null;
        }
    }

    private void setCastScreenMode(int mode, boolean isSource) {
        // Mode 2 never changes castScreenType. It only opens the web page when the call is not
        // from the source side. The state is refreshed in every case.
        if (mode == 2) {
            if (!isSource) {
                openWebPage();
            }
        } else {
            castScreenType = mode;
            ClassCastScreenManager.getInstance().setStatus(castScreenType);
        }

        updateScreenCastState();
    }

    /**
     * 预览添加相关配置[图片]
     *
     * @param topicImages 主题图片
     */
    private void applyPreviewConfig(List<TopicImage> topicImages) {
        if (topicImages == null || topicImages.isEmpty()) {
            return;
        }

        // 是否是我的笔记
        boolean isMyNote = noteInfo != null && Objects.equals(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());

        // Null entries are skipped, and a missing config is created. Edit and show-options are
        // always 1; replace is 1 only for the viewer's own note.
        for (TopicImage topicImage : topicImages) {
            if (topicImage == null) {
                continue;
            }

            PreviewConfig config = topicImage.getConfig();
            if (config == null) {
                config = new PreviewConfig();
            }
            // 编辑权限
            config.setEdit(1);
            // 替换权限
            if (isMyNote) {
                config.setReplace(1);
            } else {
                config.setReplace(0);
            }
            // 是否展示操作按钮
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }
    }

    /**
     * Returns the index of the reply whose id equals loadOffset, or -1 when none matches,
     * including on an empty list.
     */
    private int findReplyIndex(List<TopicReply> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == loadOffset) {
                return i;
            }
        }
        return -1;
    }

    private void showNote(Note note, boolean isNet) {
        emptyView.setVisibility(View.GONE);
        // Runs before bindNote so the bound info already includes any merged temporary attachment.
        attachAttachment(note.getAttachment(), note);
        setNoteBody(createNoteInfo(note), isNet, false);
    }

    /**
     * Returns null for a null note. A blank title falls back to a default name.
     */
    private Resource buildResource(NoteInfo noteInfo) {
        if (noteInfo != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(noteInfo.getCreaterId());
            resNote.setCreaterName(noteInfo.getCreaterName());
            resNote.setCid(noteInfo.getCid());
            List<NoteImage> noteImages = noteInfo.getImgs();
            List<String> imgs = new ArrayList<>();
            if (noteImages != null) {
                for (NoteImage image : noteImages) {
                    imgs.add(image.getLitimg());
                }
            }
            // At most five thumbnails are kept. For example, 8 images become the first 5 through a
            // subList view of imgs.
            if (imgs.size() > 5) {
                resNote.setImgs(imgs.subList(0, 5));
            } else {
                resNote.setImgs(imgs);
            }
            String noteTitle = noteInfo.getNoteTitle(activity);
            resNote.setTitle(StringUtils2.isBlank(noteTitle) ? "未命名笔记" : noteTitle);
            resNote.setShareUrl(noteInfo.getShareUrl());

            Resource r = new Resource();
            r.setKey(noteInfo.getCid());
            r.setCataid("100000021");
            String resJson = "";
            try {
                Gson serializer = GsonHolder.get();
                // A non-null serializer always goes through NBSGsonInstrumentation.toJson. Any
                // exception leaves the content as "".
                resJson = !(serializer instanceof Gson) ? serializer.toJson(resNote) : NBSGsonInstrumentation.toJson(serializer, resNote);
            } catch (Exception e) {
            }
            r.setContent(resJson);
            return r;
        }
        return null;
    }

    /**
     * Returns whole seconds, truncated: 90500 ms gives 90. Returns 0 when the file cannot be
     * opened or prepared.
     */
    private long getAudioDuration(File file) {
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return duration;
    }

    /**
     * Only acts when the note has a temporary attachment. That attachment is moved into the
     * attachment list, creating the list if null. The temp fields are cleared so a later call does
     * not add it twice. The note is saved locally only when its user id matches the current
     * account uid.
     */
    private void attachAttachment(ArrayList<Attachment> attachments, Note note) {
        Attachment tempAt = prepareTempAttachment(note);
        if (tempAt != null) {
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            attachments.add(tempAt);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments);
            if (StringUtils2.isEqual(note.getUserId(), AccountManager.getInstance().getAccount().getUid())) {
                localNoteStore.saveNote(note);
            }
        }
    }

    /**
     * While saving, select mode is left and the edited reply is dropped. The next send then
     * replies to the new target instead of updating the edit.
     */
    private void setReplyTarget(TopicReply item, int targetPosition) {
        replyTarget = item;
        replyHintView.setHint("回复 " + item.getCreater_name());
        if (isSaving) {
            setSelectMode(false);
            cacheKey = null;
            editingReply = null;
        }
        cacheKey = null;
        openRootReplyEditor(targetPosition);
    }

    /**
     * Posted to the handler so the check runs after the current layout pass. y is in web content
     * units, and getScale() turns it into pixels. The visible band runs from
     * -headerWrapper.getTop() to that value plus the list height. When the target falls outside
     * it, the list scrolls to put the target mid-screen. Example: y=400, scale 2 gives 800; with
     * top -100 and height 600 the band is 100..700, so it scrolls by 800-100-300=400.
     */
    @Override
    public void scrollWebViewTo(final int y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NoteDetailFragment.getRecyclerView(NoteDetailFragment.this) != null
                        && NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(2)
                        && NoteDetailFragment.getWebView(NoteDetailFragment.this) != null) {
                    int headerHeight = (int) (y * NoteDetailFragment.getWebView(NoteDetailFragment.this).getScale());
                    // scroll only when the target lies outside the visible area
                    View headerWrapper = (View) NoteDetailFragment.getHeaderView(NoteDetailFragment.this).getParent();
                    if (headerHeight < -headerWrapper.getTop()
                            || headerHeight > -headerWrapper.getTop() + NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).getHeight()) {
                        NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).scrollBy(0, headerHeight + headerWrapper.getTop() - NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).getHeight() / 2);
                    }
                }
            }
        });
    }

    @Override
    public void sendLiveStatus(String cid, LiveStatus liveStatus) {
        if (editorBridge != null) {
            String content = "";
            try {
                Gson serializer = GsonHolder.get();
                content = !(serializer instanceof Gson) ? serializer.toJson(liveStatus) : NBSGsonInstrumentation.toJson(serializer, liveStatus);
            } catch (Exception e) {
            }
            // Nothing is sent when serialization failed and left the content empty.
            if (!StringUtils2.isEmpty(content)) {
                editorBridge.updateLiveStatus(cid, content);
            }
        }
    }

    /**
     * Only uploads whose id matches this note's editor data id are handled. File length comes from
     * video first, then voice, else 0. Progress starts at 0 of 1.
     */
    @Override
    public void onAttachmentUpdated(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils2.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = attachment.getAttachment().getCid();
            long fileLength = 0;
            if (attachment.getAttachment().getAtt_video() != null) {
                fileLength = attachment.getAttachment().getAtt_video().getFileLength();
            } else if (attachment.getAttachment().getAtt_voice() != null) {
                fileLength = attachment.getAttachment().getAtt_voice().getFileLength();
            }
            if (editorBridge != null) {
                editorBridge.openProgress(cid, 0, 1, 0, fileLength);
            }
            notifyAttachmentBounds(cid, 0, 1, 0, fileLength);
        }
    }

    public void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, REQUEST_CODE_LOGIN_INFO);
    }

    /**
     * Same match as findReplyIndex, but over mixed items where only TopicReply entries are
     * compared.
     */
    private int findReplyPosition(List<Parcelable> items) {
        for (int i = 0; i < items.size(); i++) {
            Parcelable parcelable = items.get(i);
            if (parcelable instanceof TopicReply) {
                TopicReply reply = (TopicReply) parcelable;
                if (reply.getId() == loadOffset) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same editor data id filter as onAttachmentUpdated.
     */
    @Override
    public void onProgress(UploadAttachment attachment, int current, int total) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils2.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            notifyUploadProgress(attachment.getAttachment().getCid(), current, total);
        }
    }

    /**
     * 发布回帖完成后调用
     *
     * @param bundle 发表的评论数据
     */
    @Override
    public void onReplyReturned(Bundle bundle) {
        // commitAllowingStateLoss lets the removal go through even if it runs after the host state
        // was saved.
        if (replyFragment != null) {
            getChildFragmentManager().beginTransaction().remove(replyFragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        replyFragment = null;

        maskView.setVisibility(View.GONE);
        if (AppRuntime.getInstance().hasStatusBarColor()) {
            StatusBarHelper.applyColors(activity.getWindow(), AppRuntime.getInstance().getStatusBarColor(), Color.WHITE, true);
        } else {
            StatusBarHelper.applyColor(activity.getWindow(), Color.WHITE, true);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        // A null bundle means no reply came back. Only the hint and the reply targets are reset.
        if (bundle != null) {
            TopicReply reply = null;
            if (noteInfo == null) {
                // These early returns skip updateReplyHint() and leave loadingView visible.
                return;
            }

            TopicReply p_reply = bundle.getParcelable("reply");
            if (p_reply == null) {
                replyTarget = null;
                return;
            } else {
                reply = p_reply;
            }
            if (editingReply == null) {
                if (replyTarget != null) {
                    // A negative parent_id marks a top-level reply. Each top-level item is checked
                    // first by its own id and then through its second_data. A new reply always
                    // goes into the top-level item's second_data, so nesting never goes deeper
                    // than two levels. The loop stops at the first match.
                    if (replyTarget.getParent_id() < 0) {
                        replyTarget.setExpend(true);
                    }
                    for (TopicReply item : replies) {
                        List<TopicReply> sData = item.getSecond_data();
                        TopicReply _target = item;
                        if (item.getId() != replyTarget.getId() && sData != null) {
                            for (TopicReply _reply : sData) {
                                if (_reply.getId() == replyTarget.getId()) {
                                    item.setExpend(true);
                                    _target = _reply;
                                    break;
                                }
                            }
                        }
                        if (_target.getId() == replyTarget.getId()) {
                            // Reply-to details are set only when the target is a nested reply, not
                            // the top-level item itself.
                            if (!_target.equals(item)) {
                                TopicReply rReplyTo = new TopicReply();
                                rReplyTo.setReplyToUid(replyTarget.getCreater_id());
                                rReplyTo.setReplyToPuid(replyTarget.getCreaterPuid());
                                rReplyTo.setReplyToName(replyTarget.getCreater_name());
                                reply.setReplyTo(rReplyTo);
                            }
                            if (item.getSecond_data() == null) {
                                item.setSecond_data(new ArrayList<TopicReply>());
                            }
                            item.getSecond_data().add(reply);
                            break;
                        }
                    }
                } else {
                    // A new top-level reply is appended when the order is 2 and otherwise inserted
                    // at the front.
                    reply.setExpend(true);
                    reply.setParent_id(-1);
                    if (replyOrder.getOrders() == 2) {
                        replies.add(reply);
                    } else {
                        replies.add(0, reply);
                    }
                }
                // Only top-level replies raise replyCount and the note's reply_count. Replies to
                // another reply leave both unchanged.
                if (replyTarget == null) {
                    replyCount += 1;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                sortReplies();
                buildDetailItems(false);
                replyTarget = null;

                if (!StringUtils2.isEmpty(summaryUuid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }

                if (loadState == 1) {
                    if (replies.size() == 0) {
                        commentAdapter.setExpandable(false);
                        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                            commentAdapter.setPraiseVisibility(View.GONE);
                        }
                        footerController.setText("");
                        footerController.setLoading(false);
                        commentAdapter.setShowFooter(false);
                    } else {
                        footerController.setText(getString(R.string.topiclist_code_thatall));
                        // Delayed 200 ms so the list has laid out the new items. The footer shows
                        // only when the list can scroll neither down (1) nor up (-1), meaning all
                        // content fits on screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(1)
                                        && !NoteDetailFragment.getRecyclerView(NoteDetailFragment.this).canScrollVertically(-1)) {
                                    NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).setShowFooter(true);
                                } else {
                                    NoteDetailFragment.getFooterController(NoteDetailFragment.this).setLoading(false);
                                    NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).setShowFooter(false);
                                }
                            }
                        }, 200);
                        // Multi-reply mode needs at least two replies.
                        if (replies.size() == 1) {
                            commentAdapter.setExpandable(false);
                        } else {
                            commentAdapter.setExpandable(true);
                        }
                    }
                }
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }

            } else {
                // Content, images, update text and at-list always replace the old values. The
                // attachment is replaced only when the returned one is non-empty, so an empty list
                // keeps the previous attachments.
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }

                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }

                if (!StringUtils2.isEmpty(summaryUuid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }

                editingReply = null;
                replyTarget = null;
            }
            initReplyHelper();
            // Other screens observing note updates are told that the reply list changed.
            EventBus.getDefault().post(new NoteUpdateEvent(noteInfo, true));
        } else {
            if (!StringUtils2.isEmpty(summaryUuid)) {
                replyHintView.setHint(getString(R.string.pcenter_letter_reply));
            } else {
                replyHintView.setHint(getString(R.string.reply_note_hint));
            }

            editingReply = null;
            replyTarget = null;
        }
        updateReplyHint();
    }

    /**
     * Opens the note editor, or the video note editor when isVideoNote is set. Does nothing
     * when the head info reports hasEdit == 1. The Note object travels through DataHolder under
     * "note", not as an extra. REQUEST_CODE_EDIT_NOTE is shared with openNoteEditor.
     */
    private void startNoteEdit(int editPos, Note note) {
        if (headInfo != null && headInfo.getHasEdit() == 1) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (isVideoNote) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        DataHolder.getInstance().put("note", note);
        intent.putExtra("isCooperateNote", note.getCategory() == 1);
        // For category 1 the folder cannot be changed, and the notebook name is passed as the
        // editor name.
        if (noteInfo.getCategory() == 1) {
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }
        intent.putExtra("videoAttachment", attachment);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        // EXTRA_FROM is set only for the editable and note-sync sources. Only note sync also
        // carries its URL.
        if (noteType == AttachmentSource.FROM_EDITABLE) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
        }
        if (noteType == AttachmentSource.FROM_NOTE_SYNC) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE);

    }

    /**
     * 插入笔记正文内容
     */
    private void insertNoteContent(boolean isFavorAction, boolean isCache, boolean isPreload) {
        log("----------insertNoteContent---------isLocal---" + isFavorAction + "-----updateContent-----" + isCache + "------isPreload=====" + isPreload);
        if (isPreload) {
            log("----------insertNoteContent---------开始插入笔记正文");
            TraceLog.start("openNote", "开始插入笔记正文");
        }
        loadEditBody(isFavorAction, isCache, isPreload, new InsertContentCallback(this, isCache, isPreload, isFavorAction));
    }

    /**
     * Places a native VideoDomView over each video DOM element, using the element's rect (x and y
     * truncated to int). Old child views and handler views are cleared first, so repeated calls
     * never stack overlays. DOMs with no video attachment are skipped. attachmentDomHandler must
     * already exist; convertAttachmentDoms creates it.
     */
    private void attachVideoDoms(List<AttachmentDom> doms) {
        if (headerView != null) {
            WebView webView = headerView.getPreloadWebView().getWebView();
            if (webView == null) {
                return;
            }
            webView.removeAllViews();
            attachmentViewModel.clearViews();
            for (int i = 0; i < doms.size(); i++) {
                AttachmentDom info = doms.get(i);
                DOMRect bounds = info.getDomBounds();
                Attachment attachment = info.getAttachment();
                if (attachment == null || attachment.getAtt_video() == null) {
                    continue;
                }
                VideoDomView vdv = new VideoDomView(getContext());
                vdv.setVideoListener(videoDomListener);
                vdv.setAttachmentDom(info);
                AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(bounds.getWidth(), bounds.getHeight(), (int) bounds.getX(), (int) bounds.getY());
                webView.addView(vdv, param);
                attachmentViewModel.addView(vdv);
            }

        }

    }

    /**
     * Opens the recommended note in a new ShowNoteActivity with recommendations off. The host is
     * finished 300 ms later, so the new screen starts before this one closes.
     */
    private void openRecommendNote(RecommendNote info) {
        recordRecommendStat(info);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", info.getResourceId());
        intent.putExtra("createrPuId", info.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHostActivity(NoteDetailFragment.this).finish();
            }
        }, 300);
    }

    /**
     * The result comes back with REQUEST_CODE_VALIDATE_FRIEND.
     */
    private void openFriendValidation(String puid, boolean isSystemPerson) {
        ValidateFriendActivity.start(activity, REQUEST_CODE_VALIDATE_FRIEND, puid, isSystemPerson);
    }

    /**
     * Updates the title only when the current account published the note (uid or puid match) and
     * creatorUid is set. If the notebook is not in the local store, the title stays as it is.
     */
    private void refreshNotebookName(String bookCid, String publisherUid, String publisherPuid) {
        if (TextUtils.equals(publisherUid, AccountManager.getInstance().getAccount().getUid())||
                TextUtils.equals(publisherPuid, AccountManager.getInstance().getAccount().getPuid())) {
            if(StringUtils2.isEmpty(creatorUid)){
                return;
            }
            NoteBook notebook = NoteContentAdapter.getInstance(activity).getNoteBook(bookCid);
            if (notebook != null) {
                titleView.setText(notebook.getName());
            }
        }
    }

    /**
     * 笔记正文加载回调
     */
    private void onNoteLoaded(TData<NoteInfo> tData, boolean isPreload) {
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.finishRefresh();
        }
        if (!isPreload) {
            loaderManager.destroyLoader(1);
        }

        isNoteLoaded = true;
        // Result 1 is success. Any other value takes the error path below.
        if (tData.getResult() == 1) {
            NoteInfo clxxNoteInfo = tData.getData();
            if (clxxNoteInfo == null) {
                return;
            }
            if (isPreload) {
                TraceLog.end("openNote", "笔记正文获取完成");
            }
            setNoteBody(clxxNoteInfo, false, isPreload);


            readPersonCount = clxxNoteInfo.getReadPersonCount();
            // The title is taken from the note only for these sources, and only when no bookId,
            // teachPlanId or summaryUuid is set. With no name and no notebook cid the title is
            // "根目录". With no name but a cid, the title is left unchanged.
            if ((noteType == 0 || currentPage == 0 || noteType == AttachmentSource.FROM_NOTEBOOK
                    || noteType == AttachmentSource.FROM_EDITABLE || noteType == AttachmentSource.FROM_NOTEBOOK_FOLDER || currentPage == AttachmentSource.PAGE_NOTEBOOK) && (StringUtils2.isEmpty(bookId) && StringUtils2.isEmpty(teachPlanId) && StringUtils2.isEmpty(summaryUuid))) {
                if (!StringUtils2.isEmpty(clxxNoteInfo.getNotebookName())) {
                    titleView.setText(clxxNoteInfo.getNotebookName());
                } else if (StringUtils2.isEmpty(clxxNoteInfo.getNotebookCid())) {
                    titleView.setText("根目录");
                }
            }
            // Only non-preload loads post NoteUpdateEvent, so a preload does not broadcast a
            // half-shown note.
            if (!isPreload) {
                if (AppConfig.DEBUG) {
                    clearPendingState();
                }
                EventBus.getDefault().post(new NoteUpdateEvent(clxxNoteInfo, false));
            }
        } else {
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Hides both the loading and empty views, then falls back to a fixed message when the
            // error text is blank.
            String responseM = tData.getErrorMsg();

            responseM = StringUtils2.isBlank(responseM) ? "笔记正文加载失败了" : responseM;

            // msg may hold JSON. When "deleted" is 1, a delete event with noteId as cid is posted
            // and the screen closes. Unparsable JSON falls through to the plain toast.
            String msg = tData.getMsg();
            if (!StringUtils2.isEmpty(msg)) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int deleted = obj.optInt("deleted", 0);
                    if (deleted == 1) {
                        ToastUtils.show(activity, responseM);
                        if (noteInfo == null) {
                            noteInfo = new NoteInfo();
                        }
                        noteInfo.setCid(noteId);
                        EventBus.getDefault().post(new NoteDeleteEvent(noteInfo));
                        activity.finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.show(activity, responseM);
            // The three flags are reset, and refresh is stopped, only while a delete is in
            // progress.
            if (isRefreshing) {
                isNoteLoaded = true;
                if (isNoteLoaded && isReplyLoaded) {
                    isRefreshing = false;
                    isNoteLoaded = false;
                    isReplyLoaded = false;

                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        }
    }

    /**
     * Destroys loader 6 first because initLoader reuses an existing loader with the same id, which
     * would ignore the new URL. The URL built is the delete URL for this reply's uuid.
     */
    public void deleteReply(TopicReply reply) {
        try {
            loaderManager.destroyLoader(6);
            progressView.setVisibility(View.VISIBLE);
            String url = ApiUrls.buildDeleteReplyUrl(reply.getUuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new ReplyDeleteLoaderCallbacks(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onImagesPicked(List<String> list, int editorType) {
        previewImages(editorType, list);
    }

    /**
     * Skipped unless the activity is still running, the fragment is resumed and EmptyChecker
     * passes. The text is processed off the main thread. The share URL is updated on the main
     * thread afterwards, only if the share controller and web view still exist.
     */
    @Override
    public void onShareContent(final String text, final String freshUrl) {
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!EmptyChecker.check(activity)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                FileUtils.process(convertText(text));
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getShareController()!=null&&getWebView(NoteDetailFragment.this)!=null){
                    getShareController().updateUrl(freshUrl);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports which recommended note was opened. Needs login and both notes, and the response is
     * ignored.
     */
    private void recordRecommendStat(RecommendNote selectedInfo) {
        if (noteInfo == null || selectedInfo==null || AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        RecommendStatApi.report(noteInfo.getCid(),selectedInfo.getStatId(),new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
            }
        });
    }

    /**
     * Opens the notice editor with the note passed through DataHolder under "noteData".
     * receiveParams is a JSON array of objects with "puid" and "name". An empty array adds no
     * recipients. Malformed JSON drops the recipients, but the editor still opens. Results arrive
     * with REQUEST_CODE_EDIT_NOTICE.
     */
    private void openNoticeEditor(int editPos, NoteInfo note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        DataHolder.getInstance().put("noteData", note);
        try {
            if (!StringUtils2.isEmpty(receiveParams)) {
                JSONArray arrReceiver = new JSONArray(receiveParams);
                if (arrReceiver.length() > 0) {
                    SelPersonInfo info = new SelPersonInfo();
                    JSONObject objReceiver;
                    ContactPersonInfo contactPersonInfo;//用此对象存储接收通知人员信息
                    for (int m = 0; m < arrReceiver.length(); m++) {
                        objReceiver = arrReceiver.optJSONObject(m);
                        contactPersonInfo = new ContactPersonInfo();
                        contactPersonInfo.setPuid(objReceiver.optString("puid"));
                        contactPersonInfo.setName(objReceiver.optString("name"));
                        info.addItem(contactPersonInfo);
                    }
                    intent.putExtra("selPersonInfo", info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(AttachmentSource.EXTRA_FROM, AttachmentSource.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_CODE_EDIT_NOTICE);

    }

    /**
     * Does nothing for a null note or edit status 2. Only the cid is passed, not the note object.
     */
    private void openNoteEditor(int editPos, Note note) {
        if (note == null || (note != null && note.getEditStatus() == 2)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);


        if (noteType == AttachmentSource.FROM_EDITABLE) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
        }
        if (noteType == AttachmentSource.FROM_NOTE_SYNC) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE);
    }

    /**
     * 设置笔记正文
     **/
    private void setNoteBody(NoteInfo note, boolean isFavorAction, boolean isPreload) {
        log("----------setNoteBody()---------isLocal===" + isFavorAction + "-----isPreload====" + isPreload);
        if (isPreload) {
            TraceLog.start("openNote", "开始处理笔记正文");
        }
        if (noteType == AttachmentSource.FROM_RAW_BODY) {
            noteInfo = note;
        } else {
            if (note != null) {
                if (isRefreshing || noteInfo == null || note.getVersion() != noteInfo.getVersion()) {
                    noteInfo = note;
                } else {
                    updateNoteCounts(note);
                    if (!isFavorAction) {
                        setupFavorAction();
                    }
                    // isLocalData mirrors isFavorAction for the same-version path.
                    isLocalData = isFavorAction;
                    handleConvertData(isFavorAction, false, isPreload);
                    if (isPreload) {
                        loadNote(note.getVersion());
                    }
                    return;
                }
            }
        }

        if (!isFavorAction) {
            setupFavorAction();
        }
        // Content conversion runs off the main thread. Teach and lesson plans are not converted. A
        // viewer who is not the creator gets the two-argument conversion of the current content;
        // the creator gets the one-argument form. An empty result keeps the old content.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (getNoteInfo(NoteDetailFragment.this) == null) {
                    return null;
                }
                if (getTeachPlanData(NoteDetailFragment.this) != null || getLessonPlan(NoteDetailFragment.this) != null) {
                } else if (!(StringUtils2.isEqual(getNoteInfo(NoteDetailFragment.this).getCreaterId(), AccountManager.getInstance().getAccount().getUid()) || StringUtils2.isEqual(getNoteInfo(NoteDetailFragment.this).getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))) {
                    if (getNoteInfo(NoteDetailFragment.this).getEditorData() == null)
                        return null;
                    String content = EditorDataManager.getInstance(getContext()).convertContent(getNoteInfo(NoteDetailFragment.this).getEditorData(), getNoteInfo(NoteDetailFragment.this).getEditorData().getContent());
                    if (!StringUtils2.isEmpty(content)) {
                        getNoteInfo(NoteDetailFragment.this).getEditorData().setContent(content);
                    }
                } else {

                    if (getNoteInfo(NoteDetailFragment.this).getEditorData() == null)
                        return null;
                    String content = EditorDataManager.getInstance(getContext()).convertContent(getNoteInfo(NoteDetailFragment.this).getEditorData());
                    if (!StringUtils2.isEmpty(content)) {
                        getNoteInfo(NoteDetailFragment.this).getEditorData().setContent(content);
                    }


                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // The fragment may have gone while converting, so rendering stops if the context
                // is finishing or the web view is gone.
                if (BitmapSaver.isFinishing(getContext()) || getWebView(NoteDetailFragment.this) == null) {
                    return;
                }
                super.onPostExecute(aVoid);
                setCacheFirst(isFavorAction);
                handleConvertData(isReplying(), true, isPreload);

                if (isPreload) {
                    loadNote(note.getVersion());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 处理笔记正文并加载到网页
     */
    private void handleConvertData(final boolean isFavorAction, boolean isCache, final boolean isPreload) {
        log("----------handleConvertData---------isLocal===" + isFavorAction + "-----isPreload====" + isPreload + "-----isUpdateContent====" + isCache);
        if (headerView == null || headerView.getPreloadWebView() == null || headerView.getPreloadWebView().getWebView() == null) {

            return;
        }
        if (teachPlanData != null || (noteInfo != null && noteInfo.getEditorData() != null) || lessonPlan != null) {
            isCollapsed = true;
            // The bridge and its layout bindings are created once; later calls reuse them.
            // setupWebView runs first because the bridge is built on the webView field.
            if (editorBridge == null) {
                setupWebView(isFavorAction, isPreload);
                editorBridge = new EditorJsBridge(webView, getWeakHandler());
                JsBridge button = (JsBridge) headerView.getPreloadWebView().getJsBridge();
                button.setBridge(editorBridge);
                noteLayoutHelper.attach(recyclerView);
                noteLayoutHelper.attach(webView);
                noteLayoutHelper.attach(editorBridge);
                editorBridge.setListener(this);
                editorBridge.setClassId(classId);
                editorBridge.setCourseId(courseId);
                editorBridge.setRoleType(role);
            }
            if (isPreload) {
                TraceLog.end("openNote", "笔记正文处理完成");
                log("----------handleConvertData---------笔记正文处理完成---");
            }
            reportWebViewPrepare();
            // If the html template is not loaded yet, only loadTemplate runs and nothing is
            // inserted on this call. Otherwise the body is inserted directly.
            if (!headerView.getPreloadWebView().isLoaded()) {
                TraceLog.start("openNote", "开始加载html模板");
                log("----------handleConvertData---------开始加载html模板---");
                headerView.getPreloadWebView().loadIfNeeded();

            } else {
                log("----------handleConvertData---------直接加载正文---");
                insertNoteContent(isFavorAction, isCache, isPreload);
            }
        } else {
            progressView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            progressView.setVisibility(View.GONE);
            setNoteData(isFavorAction, isPreload);
        }
    }

    /**
     * Creates the handler on first use, bound to the preload web view, and observes the result
     * with this fragment's lifecycle. With a custom tag, the converted content is passed on and
     * selection copies html. Otherwise the original html is passed on and selection handling is
     * cleared. If webView is null, the callback is never called.
     */
    private void convertAttachmentDoms(String html, ValueCallback<String> callback) {
        log("----------convertAttachmentDoms---------视频附件处理-------");
        if (attachmentViewModel == null) {
            attachmentViewModel = new AttachmentViewModel(headerView.getPreloadWebView().getWebView());
        }
        attachmentViewModel.checkAuthority(html).observe(this, info -> {
            if (webView == null){
                return;
            }
            if (info != null && info.userCustomTag) {
                webView.bindSelectionCallback(this, (position, text) -> this.copyHtmlToClipboard(position, text));
                callback.onReceiveValue(info.content);
                observeWebContent();
            } else {
                webView.clearSelectionCallback();
                callback.onReceiveValue(html);
            }

        });
    }

    /**
     * Dropped until convertAttachmentDoms has created the handler.
     */
    private void notifyAttachmentDom(String domId, String uuid, Attachment att) {
        if (attachmentViewModel != null) {
            attachmentViewModel.bindAttachment(domId, uuid, att);
        }
    }

    /**
     * Like notifyAttachmentDom, upload progress is dropped while no handler exists.
     */
    private void notifyAttachmentBounds(String domId, int progress, int max, int status, long size) {
        if (attachmentViewModel != null) {
            attachmentViewModel.updateUploadInfo(domId, progress, max, status, size);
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

            buildHeadInfoJson();

            // With no draftHelper the header is built but never inserted, and valueCallback is not
            // invoked, so callers waiting on it get no answer.
            if (editorBridge == null) {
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

            buildHeadInfoJson();

            if (editorBridge == null) {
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

            buildHeadInfoJson();

            String textContent = noteInfo.getEditorData().getContent();
            headInfo.setTitle(formTitle);
            headInfo.setContent(textContent);

            // A missing draftHelper only skips the insert. The category handling below still runs.
            if (editorBridge != null) {
                if (updateContent) {
                    insertContent(headInfo, isLocal, isPreload, valueCallback);
                } else {
                    // 只传头部信息，正文置空
                    NoteHeadInfo clone = (NoteHeadInfo) JsonMapper.deepCopy(headInfo);
                    clone.setContent("");

                    Gson gson = GsonHolder.get();
                    // Serializes through the monitoring wrapper whenever gson is a Gson instance.
                    // Both branches produce the same JSON text.
                    String json = !(gson instanceof Gson) ? gson.toJson(clone) : NBSGsonInstrumentation.toJson(gson, clone);
                    if (!StringUtils2.isEmpty(json)) {
                        editorBridge.setHeadJson(json);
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
                    clearDraftState();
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
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String att = !(gson instanceof Gson) ? gson.toJson(headInfo) : NBSGsonInstrumentation.toJson(gson, headInfo);

            if (!StringUtils2.isEmpty(att)) {
                //有换行就会出现问题，这里替换成空格
                String replaceAtt = att.replaceAll("\\\\n", " ").replaceAll("\n", " ")
                        .replaceAll("\\\\r", " ").replaceAll("\r", " ")
                        .replaceAll("\\&quot;", "\\\\&quot;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");
                convertAttachmentDoms(replaceAtt, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        NoteDetailFragment.this.log("----------insertContent---------视频附件处理完成====");
                        // The original valueCallback is handed on to the share controller, so it
                        // fires only after this second insert.
                        NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).insertJson(value, valueCallback);
                        // Voice playback is resumed on the handler 500 ms after the JSON has been
                        // passed on.
                        NoteDetailFragment.getHandler(NoteDetailFragment.this).postDelayed(() -> NoteDetailFragment.this.resumeVoicePlayback(), 500L);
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
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String att = !(gson instanceof Gson) ? gson.toJson(note) : NBSGsonInstrumentation.toJson(gson, note);

            if (!StringUtils2.isEmpty(att)) {
                //有换行就会出现问题，这里替换成空格
                String replaceAtt = att.replaceAll("\\\\n", " ").replaceAll("\n", " ")
                        .replaceAll("\\\\r", " ").replaceAll("\r", " ")
                        .replaceAll("\\&quot;", "\\\\&quot;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");

                editorBridge.insertJson(replaceAtt, valueCallback);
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
        if (BitmapSaver.isFinishing(activity)) {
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
                    openUserHome(null, teachPlanData.getPlan().getPuid());
                } else if (noteInfo != null) {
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
                exportWord();
                break;
            case "BUTTON_RECALL":
                if (noteInfo == null) {
                    return;
                }
                showRecallDialog();
                break;
            case "BUTTON_REWARD":
                rewardNote();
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
                int titleBar = ScreenUtils.dp2px(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), 40.0f);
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

    /**
     * A long press on a video's overlay: its popup, as a tap shows it, at the overlay's position,
     * which comes in the screen's pixels and goes back to the page's offset here.
     */
    @Override
    public void onAttachmentFailed(Attachment attachment, int position) {
        onAttachmentClick(attachment, Math.round(position / webView.getScale()));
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
        int titleBar = ScreenUtils.dp2px(activity, 40.0f);
        int position = padding + location[1] - titleBar;
        position = (position < 0) ? 0 : position;
        popupWindow = NotePopupHelper.showPopup(webView, wid, text, position, activity, new NotePopupHelper.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The share controller is told about the dismiss only if it exists.
                if (NoteDetailFragment.getEditorBridge(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getEditorBridge(NoteDetailFragment.this).onPopupDismissed();
                }
            }
        });
    }

    @Override
    public void openVideo(Attachment attachment, long time) {
        Intent intent = new Intent(activity, AttachmentVideo2Activity.class);
        intent.putExtra("videoAttachment", attachment);
        intent.putExtra("playPosition", time);
        startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);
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
        int titleBar = ScreenUtils.dp2px(activity, 40.0f);
        int position = padding + location[1] - titleBar;
        position = (position < 0) ? 0 : position;
        popupWindow = NotePopupHelper.showPopup(webView, wid, height, position, activity);
    }

    @Override
    public void onImageClick(List<String> images, int position) {
        previewImages(position, images);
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
            NoteImage image;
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
        // The viewer reports back under REQUEST_CODE_VIEW_IMAGES.
        TopicImageViewerActivity.startForResult(this, topicImages, position, true, REQUEST_CODE_VIEW_IMAGES);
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

    @Override
    public void onRefreshStateChanged(boolean refresh) {

    }

    @Override
    public boolean canRefresh(NoteDetailRefreshLayout layout) {
        return false;
    }

    @Override
    public boolean canAddDaiban() {
        return true;
    }

    @Override
    public void onTextChanged(String text) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the traced span covers the
        // base class setup.
        NBSTraceEngine.startTracingInFragment(NoteDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteDetailFragment.class.getName());
    }

    @Override
    public void onAlbumItemPicked(AlbumItem item) {

    }

    @Override
    public void onImageTapped(String url) {

    }

    @Override
    public void onLinkTapped(String url) {

    }

    @Override
    public void onHighLightChange(String script) {

    }

    @Override
    public void onProgressChanged(int completed, int total) {

    }

    @Override
    public void setEnableSliding(boolean enable) {

    }

    @Override
    public void recreate() {

    }

    @Override
    public void onProgressFinished() {

    }

    @Override
    public void onRangeChanged(int min, int max) {

    }

    @Override
    public void onPageScrolled(int position) {

    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The tracing session sees the visibility change before the base class does.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteDetailFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void cleanupCache() {

    }

    public void onPreloadChanged(String cacheDir, boolean needCache) {

    }

    public void setReplyEnabled(boolean enable) {

    }

    public final class NoteBodyCallbacks implements ViewNoteBody.BodyCallback {

        public NoteBodyCallbacks() {
        }

        @Override
        public void onTextResult(int type) {
            NoteDetailFragment.handleTextResult(NoteDetailFragment.this, type, "");
        }

        @Override
        public void onOpenEditor() {
            NoteDetailFragment.callOpenNoteEditor(NoteDetailFragment.this);
        }

        @Override
        public void onRefreshActions() {
            NoteDetailFragment.callPraiseNote(NoteDetailFragment.this);
        }

        @Override
        public void onReloadRequested() {
            NoteDetailFragment.callReloadReplies(NoteDetailFragment.this);
        }

        @Override
        public void onPrepareUser() {
            NoteDetailFragment.this.prepareUserAction();
        }

        @Override
        public void onTeacherClick() {
            // The teaching plan's puid wins when plan data exists, passed with a null user id.
            // Otherwise the note creator's id and puid are used.
            NoteDetailFragment.this.prepareUserAction();
            if (NoteDetailFragment.getTeachPlanData(NoteDetailFragment.this) != null) {
                NoteDetailFragment.this.openUserHome(null, NoteDetailFragment.getTeachPlanData(NoteDetailFragment.this).getPlan().getPuid());
            } else {
                NoteDetailFragment.this.openUserHome(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getCreaterId(), NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getCreaterPuid());
            }
        }

        @Override
        public void onDeleteNote() {
            // Read-only notes return before the confirmation dialog, so they can never be deleted
            // from here.
            if (NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.READ_ONLY) {
                return;
            }
            // Deletion runs only from the positive button; cancel has a null listener and just
            // dismisses.
            new CustomerDialog(getActivity()).setMessage(R.string.note_deletenoteinfo).setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NoteDetailFragment.this.deleteNoteFromServer();
                }
            }).show();
        }

        @Override
        public void onRefreshSummary() {
            NoteDetailFragment.callSubmitSummary(NoteDetailFragment.this);
        }

        @Override
        public void onOpenRewardList(int shareType) {
            NoteDetailFragment.callOpenRewardList(NoteDetailFragment.this, shareType);
        }

        @Override
        public void onNoteSelected(NoteInfo note) {
            // A null selection is ignored; otherwise the note's cid is passed with type "note" and
            // a zero numeric id.
            if (note == null) {
                return;
            }
            NoteDetailFragment.handleReplyAction(NoteDetailFragment.this, "note", 0L, note.getCid());
        }
    }

    public class NoteDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public NoteDeleteLoaderCallbacks() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new NoteInfoLoader(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // Loader 15 is destroyed first, so a later delete request with the same id builds a
            // new loader rather than reusing this finished one.
            NoteDetailFragment.getNoteLoaderManager(NoteDetailFragment.this).destroyLoader(15);
            NoteDetailFragment.getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            // When the host is finishing, the result is dropped after the spinner is hidden; no
            // toast, event or local delete happens.
            if (BitmapSaver.isFinishing(NoteDetailFragment.getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            // Result 1 means success; any other value is reported as an error.
            if (data.getResult() == 1) {
                if (StringUtils2.isEqual(AccountManager.getInstance().getAccount().getUid(), NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getCreaterId())) { //判断是否是用户自己创建的笔记
                    // The local copy is removed only for the creator. For anyone else the local
                    // store is left alone, but the event and finish still happen.
                    NoteDetailFragment.getLocalNoteStore(NoteDetailFragment.this).deleteNote(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this));
                }
                // The event is posted before finish(), so other screens learn of the deletion as
                // this one closes.
                EventBus.getDefault().post(new NoteDeleteEvent(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this)));
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).finish();
            } else {
                String error = data.getErrorMsg();
                // This uses isBlank, so a whitespace-only server message also falls back to the
                // built-in text.
                error = StringUtils2.isBlank(error) ? "\u5220\u9664\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01" : error;
                ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    public class ReplyDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicReply reply;

        public ReplyDeleteLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                return new DepDataLoader<String>(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Loader 6 is destroyed first so deleting another reply starts a fresh request.
            NoteDetailFragment.getNoteLoaderManager(NoteDetailFragment.this).destroyLoader(6);
            NoteDetailFragment.getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            // On success the ReplyManager singleton is cleared before the local list is edited.
            if (data.getResult() == 1) {
                ReplyManager.getInstance().clear();
                ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), data.getMsg());
                for (int i = 0; i < NoteDetailFragment.getReplies(NoteDetailFragment.this).size(); i++) {
                    TopicReply topicReply = NoteDetailFragment.getReplies(NoteDetailFragment.this).get(i);
                    // A top-level match removes the whole comment with its nested replies. It
                    // lowers the note's reply_count, never below zero, and also decrements the
                    // fragment's own counter.
                    if (topicReply.getId() == reply.getId()) {  //评论
                        NoteDetailFragment.getReplies(NoteDetailFragment.this).remove(i);
                        if (NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getReply_count() > 0) {
                            NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).setReply_count(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        NoteDetailFragment.decrementReplyCount(NoteDetailFragment.this);
                        NoteDetailFragment.this.bindNoteDetail();
                        EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this), true));
                        // Removing shifts later items left, so the loop stops straight away
                        // instead of reading on over the changed list.
                        break;
                    }
                    // second_data may be null, which just skips the nested search for this
                    // comment.
                    for (int j = 0; topicReply.getSecond_data() != null && j < topicReply.getSecond_data().size(); j++) {  //回复
                        TopicReply secondReply = topicReply.getSecond_data().get(j);
                        if (secondReply.getId() == reply.getId()) {
                            // Removing a nested reply leaves both reply counters unchanged; only
                            // the view is rebound and the update event posted.
                            topicReply.getSecond_data().remove(j);
                            NoteDetailFragment.this.bindNoteDetail();
                            EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNoteInfo(NoteDetailFragment.this), true));
                            // This returns rather than breaks, so the outer loop never resumes
                            // over a list that was just changed.
                            return;
                        }
                    }
                }
            } else {
                String error = data.getErrorMsg();
                // This uses isEmpty, unlike the note-delete path, so a whitespace-only server
                // message is shown as it is.
                error = StringUtils2.isEmpty(error) ? "\u62b1\u6b49\uff0c\u56de\u590d\u5220\u9664\u5931\u8d25~~(>_<)~~\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : error;
                ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public final class ReplyPraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;

        public ReplyPraiseLoaderCallbacks(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<PraiseReplyResult>(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            // Loader 13 is destroyed first so the next praise tap, on any reply, starts a fresh
            // request.
            NoteDetailFragment.getNoteLoaderManager(NoteDetailFragment.this).destroyLoader(13);
            if (data.getResult() == 1) {
                // The toggle follows the reply's local flag, not the server payload. A flag of 0
                // becomes 1 with the count plus one; any other flag becomes 0 with the count minus
                // one. Example: flag 0, count 4 gives flag 1, count 5.
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    // The adapter may be null; the model change still stands and appears on the
                    // next bind.
                    if (NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this) != null) {
                        NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    if (NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this) != null) {
                        NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).notifyDataSetChanged();
                    }
                }
            }
            // The spinner is hidden for every outcome, including failures, which leave the reply
            // unchanged.
            NoteDetailFragment.getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        public ReplyPositionLoaderCallbacks() {
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<ReplyPosition>(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            // Loader 12 is destroyed first so a later position lookup starts a fresh request.
            NoteDetailFragment.getNoteLoaderManager(NoteDetailFragment.this).destroyLoader(12);
            NoteDetailFragment.getProgressView(NoteDetailFragment.this).setVisibility(View.GONE);
            // Success needs both result 1 and a non-null payload; result 1 with no data falls
            // through to the last branch.
            if (data.getResult() == 1 && data.getData() != null) {
                ReplyPosition replyPosition = data.getData();
                NoteDetailFragment.setRecord(NoteDetailFragment.this, replyPosition.getRecord());
                NoteDetailFragment.setReplyTotal(NoteDetailFragment.this, replyPosition.getAllCount());
                NoteDetailFragment.setLastQuery(NoteDetailFragment.this, replyPosition.getLastValue());
                NoteDetailFragment.setHasPreviousReply(NoteDetailFragment.this, replyPosition.getHasPreviousReply());
                // Paging state is taken from the server's position for the target reply, then the
                // reply list is loaded again from that record.
                NoteDetailFragment.setScrollPosition(NoteDetailFragment.this, 1);
                NoteDetailFragment.callLoadNoteBody(NoteDetailFragment.this);
            } else if (data.getResult() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", NoteDetailFragment.getLoadOffset(NoteDetailFragment.this));
                bundle.putInt("msgId", NoteDetailFragment.getAttachmentIndex(NoteDetailFragment.this));
                NoteDetailFragment.getResultIntent(NoteDetailFragment.this).putExtras(bundle);
                String error = data.getErrorMsg();
                error = StringUtils2.isEmpty(error) ? "\u52a0\u8f7d\u5931\u8d25" : error;
                ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else {
                // Other failures keep the screen open: the empty view becomes a reload button and
                // the list is reloaded from record 0.
                NoteDetailFragment.getErrorView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                NoteDetailFragment.getErrorView(NoteDetailFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        NoteDetailFragment.reloadCurrentPage(NoteDetailFragment.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String error = data.getErrorMsg();
                error = StringUtils2.isEmpty(error) ? "\u52a0\u8f7d\u5931\u8d25" : error;
                NoteDetailFragment.setRecord(NoteDetailFragment.this, 0);
                NoteDetailFragment.callLoadNoteBody(NoteDetailFragment.this);
                ToastUtils.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    @Subscribe
    public void openLive(LiveEvent event) {

    }

    @NBSInstrumented
    public final class ViewClickListener implements View.OnClickListener {

        public ViewClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Every path must reach onClickEventExit; the title branch returns early and so calls
            // it itself.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int vId = v.getId();
            if (vId == R.id.btnLeft) {  //返回
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else if (vId == R.id.viewReload) {
                NoteDetailFragment.getErrorView(NoteDetailFragment.this).setVisibility(View.GONE);
                NoteDetailFragment.callLoadNoteBody(NoteDetailFragment.this);
            } else if (vId == R.id.btnPraise || v == NoteDetailFragment.getLeftButton(NoteDetailFragment.this)) {
                NoteDetailFragment.callPraiseNote(NoteDetailFragment.this);
            } else if (vId == R.id.btnShare) {
                NoteDetailFragment.callOnShareClicked(NoteDetailFragment.this);
            } else if (vId == R.id.rlTakePhoto) {  //拍照
                NoteDetailFragment.launchCamera(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getRightButton(NoteDetailFragment.this)) {
                NoteDetailFragment.refreshCountView(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getReplyHintView(NoteDetailFragment.this)) {
                NoteDetailFragment.callOpenRootReplyEditor(NoteDetailFragment.this, -1);
            } else if (vId == R.id.btnSelectImage) {
                NoteDetailFragment.setProgress(NoteDetailFragment.this, 1, -1);
            } else if (vId == R.id.rlLoadAll) {
                NoteDetailFragment.callReloadReplies(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getTitleView(NoteDetailFragment.this)) {  //标题
                // Title taps do nothing for read-only, shared, embedded and preview sources.
                if (NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.READ_ONLY || NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.SHARED_VIEW || NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.EMBEDDED_VIEW || NoteDetailFragment.getFromType(NoteDetailFragment.this) == AttachmentSource.PREVIEW) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                NoteDetailFragment.openUrlWithTitle(NoteDetailFragment.this, NoteDetailFragment.getNoteTitle(NoteDetailFragment.this), NoteDetailFragment.getHintLabel(NoteDetailFragment.this));
            } else if (v == NoteDetailFragment.getSmileyButton(NoteDetailFragment.this)) {
                NoteDetailFragment.setProgress(NoteDetailFragment.this, 3, -1);
            } else if (vId == R.id.mission_control) {
                // While casting (state 1) the close-cast dialog shows; otherwise the cast status
                // is queried to start one.
                if (NoteDetailFragment.this.castScreenType == 1) {
                    NoteDetailFragment.callShowCloseScreenCastDialog(NoteDetailFragment.this);
                } else {
                    NoteDetailFragment.this.startScreenCast(false);
                }
            } else if (vId == R.id.reply_bg) {
                // The reply panel is optional; with no panel a tap on its background is ignored.
                if (NoteDetailFragment.getReplyFragment(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getReplyFragment(NoteDetailFragment.this).onBackPressed();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
    /**
     * Handler of the fragment's main thread; nothing posts to it by message yet.
     */
    public class RefreshHandler extends Handler {

        public RefreshHandler() {
            super(Looper.getMainLooper());
        }
    }

    @Override
    public void onSkip(UploadAttachment attachment) {
        // A skipped upload (its file is gone) ends like a failed one.
        onFail(attachment);
    }

    @Override
    public boolean canReport() {
        // Only a loaded note of another user can be reported.
        return noteInfo != null && isOthersNote();
    }

    @Override
    public void onAddDaiban() {
        // No to-do service is known to this screen, so the menu item has nothing to hand on.
    }

    @Override
    public void onReport() {
        if (noteInfo == null) {
            return;
        }
        // A note is reported by its cid; the numeric source id is only used for replies.
        openReportPage("note", 0L, noteInfo.getCid());
    }

    private void prepareScreenCast() {
        // The remote control is shown before the cast messages go out.
        if (screenCastController != null) {
            screenCastController.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyState() {
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void initNoteStore() {
        if (localNoteStore == null) {
            localNoteStore = LocalNoteStore.getInstance(activity);
        }
    }

    private void bindSourceInfo(String sourceType, String sourceId, String sourceName) {
        // The title opens the source when the source id is a link; any other id leaves it as text.
        if (StringUtils2.isEmpty(sourceId) || !sourceId.startsWith("http")) {
            return;
        }
        sourceTitleView.setOnClickListener(v -> WebViewerLauncher.startWebViewer(activity, sourceName, sourceId));
    }

    private void updateReplyCountView() {
        if (commentAdapter != null) {
            commentAdapter.setReplyCount(replyTotal);
        }
    }

    private void enableLoadMore(boolean enable) {
        if (commentAdapter != null) {
            commentAdapter.setLoadMoreEnabled(enable);
        }
    }

    private void initReplyHelper() {
        // A new reply changes the note's count, which the reply header shows.
        if (noteInfo != null) {
            replyTotal = noteInfo.getReply_count();
        }
        updateReplyCountView();
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && activity != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void refreshState() {
        isPaused = false;
        hasResumed = true;
    }

    private void autoSaveDraft() {
        // Only the creator's own note is kept in the local store.
        if (noteInfo != null && !isOthersNote()) {
            localNoteStore.saveNote(noteInfo);
        }
    }

    private void showNoteHeader(boolean showAll) {
        this.showAll = showAll;
        buildDetailItems(false);
    }

    /**
     * Asks for the first page again. The loaded replies stay on screen until the new page arrives.
     */
    private void reloadReplies() {
        lastQuery = "";
        needClearReplies = true;
        isReplyLoading = true;
        loadReplies();
    }

    private void loadMoreReplies() {
        // lastPage 1 means the server has no further page: the list stops asking.
        if (lastPage == 1) {
            enableLoadMore(false);
            return;
        }
        if (isReplyLoading) {
            return;
        }
        isReplyLoading = true;
        loadReplies();
    }

    private void clearTopicHeader() {
        hasTopicHeader = false;
    }

    private void updateReplyState(boolean canReply) {
        this.canReply = canReply;
        if (commentAdapter != null) {
            commentAdapter.setReplyEnabled(canReply);
        }
    }

    private void forward(String type, long sourceId, String sourceIdStr) {
        // Only the note on screen carries the info the chat attachment is built from.
        if (noteInfo != null && StringUtils2.isEqual(type, "note") && StringUtils2.isEqual(sourceIdStr, noteInfo.getCid())) {
            onShareClicked();
        }
    }

    public static void handleReplyAction(NoteDetailFragment fragment, String type, long sourceId, String sourceIdStr) {
        fragment.forward(type, sourceId, sourceIdStr);
    }

    private void addReply(TopicReply reply) {
        // The same place onReplyReturned gives a new top-level reply: last for order 2, else first.
        if (replyOrder.getOrders() == 2) {
            replies.add(reply);
        } else {
            replies.add(0, reply);
        }
        refreshReplyList();
    }

    private String convertText(String text) {
        if (attachmentViewModel == null) {
            return text;
        }
        return attachmentViewModel.convertText(text);
    }

    public static void onPopupSelected(NoteDetailFragment fragment) {
        fragment.setSelectMode(true);
    }

    private void onReplyTabSelected(int position) {
        // A tap on the old-style body opens the editor at that row.
        openNoteEditor(position, "");
    }

    private void dismissReplyPanel() {
        if (replyFragment != null) {
            onReplyReturned(null);
        }
    }

    private void showReplyDetail(TopicReply reply) {
        replyToReply(reply);
    }

    private void showReplyMenu(TopicReply reply, int position) {
        showReplyActions(reply, position, true);
    }

    /**
     * A reply's menu: reply to it and praise it; the note's author pins a top-level reply or
     * unpins it; the reply's author edits it; either of them deletes it; others report it.
     */
    private void showReplyActions(final TopicReply reply, final int position, boolean topLevel) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        boolean own = StringUtils2.isEqual(puid, reply.getCreaterPuid());
        boolean noteOwner = noteInfo != null && StringUtils2.isEqual(puid, noteInfo.getCreaterPuid());
        final List<Integer> items = new ArrayList<>();
        items.add(R.string.reply_menu_reply);
        items.add(reply.getIsPraise() == 1 ? R.string.reply_menu_unpraise : R.string.reply_menu_praise);
        if (topLevel && noteOwner) {
            items.add(reply.getTop() == 1 ? R.string.reply_menu_untop : R.string.reply_menu_top);
        }
        if (own) {
            items.add(R.string.reply_menu_edit);
        }
        if (own || noteOwner) {
            items.add(R.string.reply_menu_delete);
        }
        if (!own) {
            items.add(R.string.reply_menu_report);
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(items.get(i));
        }
        new android.app.AlertDialog.Builder(activity).setItems(labels, (dialog, which) -> {
            int item = items.get(which);
            if (item == R.string.reply_menu_reply) {
                setReplyTarget(reply, position);
            } else if (item == R.string.reply_menu_praise || item == R.string.reply_menu_unpraise) {
                praiseReply(reply);
            } else if (item == R.string.reply_menu_top || item == R.string.reply_menu_untop) {
                callToggleTopReply(this, reply);
            } else if (item == R.string.reply_menu_edit) {
                openReply(reply, null);
            } else if (item == R.string.reply_menu_delete) {
                deleteReply(reply);
            } else {
                openReportPage("commonReply", reply.getId(), "");
            }
        }).show();
    }

    private void openSubReply(TopicReply reply, TopicReply subReply) {
        replyToReply(subReply);
    }

    private void showSubReplyMenu(TopicReply reply, TopicReply subReply, int position) {
        showReplyActions(subReply, position, false);
    }

    private void finishPage() {
        activity.finish();
    }

    private void openUserHome(String uid, String puid) {
        openLoginInfo(uid, puid);
    }

    public static void handleTextResult(NoteDetailFragment fragment, int type, String text) {
        fragment.log("----------onTextResult---------type===" + type + "----text===" + text);
    }

    public static void callOpenNoteEditor(NoteDetailFragment fragment) {
        fragment.openNoteEditor(-1, "");
    }

    public static void callReloadReplies(NoteDetailFragment fragment) {
        fragment.reloadReplies();
    }

    public static void callSubmitSummary(NoteDetailFragment fragment) {
        fragment.submitSummary();
    }

    public static void decrementReplyCount(NoteDetailFragment fragment) {
        fragment.replyCount--;
    }

    private void bindNoteDetail() {
        refreshReplyList();
        initReplyHelper();
    }

    public static void callLoadNoteBody(NoteDetailFragment fragment) {
        fragment.loadNoteBody();
    }

    public static void reloadCurrentPage(NoteDetailFragment fragment) {
        fragment.emptyView.setVisibility(View.GONE);
        fragment.loadReplyPosition();
    }

    public static void launchCamera(NoteDetailFragment fragment) {
        fragment.takePhoto();
    }

    /**
     * The comment action scrolls to the comment list header. The adapter's header view comes
     * first, so item i sits at position i + 1.
     */
    public static void refreshCountView(NoteDetailFragment fragment) {
        for (int i = 0; i < fragment.replyItems.size(); i++) {
            Parcelable item = fragment.replyItems.get(i);
            if (item instanceof NoteDetailHeader && ((NoteDetailHeader) item).getNumber() == 1) {
                fragment.recyclerView.scrollToPosition(i + 1);
                return;
            }
        }
    }

    public static void callOpenRootReplyEditor(NoteDetailFragment fragment, int position) {
        fragment.openRootReplyEditor(position);
    }

    public static void openUrlWithTitle(NoteDetailFragment fragment, String title, String url) {
        WebViewerLauncher.startWebViewer(fragment.activity, title, url);
    }

    public void openLink(String url, boolean landscape) {
        WebViewerLauncher.startWebViewer(activity, url, landscape);
    }

    public void openLink(String title, String url) {
        WebViewerLauncher.startWebViewer(activity, title, url);
    }

    private ShareHelper getShareController() {
        return shareHelper;
    }

    public static ScreenCastController getScreenCastController(NoteDetailFragment fragment) {
        return fragment.screenCastController;
    }

    public static EditorJsBridge getEditorBridge(NoteDetailFragment fragment) {
        return fragment.editorBridge;
    }

    public static Handler getHandler(NoteDetailFragment fragment) {
        return fragment.handler;
    }

    public static boolean getIsRefreshing(NoteDetailFragment fragment) {
        return fragment.isRefreshing;
    }

    public static View getProgressView(NoteDetailFragment fragment) {
        return fragment.progressView;
    }

    public static View getErrorView(NoteDetailFragment fragment) {
        return fragment.emptyView;
    }

    public static int getFromType(NoteDetailFragment fragment) {
        return fragment.fromType;
    }

    public static String getNoteTitle(NoteDetailFragment fragment) {
        return fragment.noteTitle;
    }

    public static AttachmentVideoView getVideoView(NoteDetailFragment fragment) {
        return fragment.videoView;
    }

    public static AttachmentVideoView.AttachmentVideoListener getVideoListener(NoteDetailFragment fragment) {
        return fragment.attachmentVideoListener;
    }

    public static int getAudioPosition(NoteDetailFragment fragment) {
        return fragment.audioPosition;
    }

    public static int setAudioPosition(NoteDetailFragment fragment, int value) {
        fragment.audioPosition = value;
        return value;
    }

    public static Attachment getAttachment2(NoteDetailFragment fragment) {
        return fragment.attachment;
    }

    public static List<TopicReply> getReplies(NoteDetailFragment fragment) {
        return fragment.replies;
    }

    public static int getReplyCount(NoteDetailFragment fragment) {
        return fragment.replyCount;
    }

    public static int getLoadOffset(NoteDetailFragment fragment) {
        return fragment.loadOffset;
    }

    public static ActionView getLeftButton(NoteDetailFragment fragment) {
        return fragment.actionView;
    }

    public static ActionView getRightButton(NoteDetailFragment fragment) {
        return fragment.commentActionView;
    }

    public static ActionView getOrderButton(NoteDetailFragment fragment) {
        return fragment.orderActionView;
    }

    public static ImageView getArrowView(NoteDetailFragment fragment) {
        return fragment.scrollTopButton;
    }

    public static ActionView getFavorActionView(NoteDetailFragment fragment) {
        return fragment.favorActionView;
    }

    public static String getClassId(NoteDetailFragment fragment) {
        return fragment.classId;
    }

    public static String setClassId(NoteDetailFragment fragment, String value) {
        fragment.classId = value;
        return value;
    }

    public static boolean setTeachPlanEnabled(NoteDetailFragment fragment, boolean value) {
        fragment.isTeachPlanEnabled = value;
        return value;
    }

    public static boolean setCanShare(NoteDetailFragment fragment, boolean value) {
        fragment.canShare = value;
        return value;
    }

    public static boolean setVisibleToUser(NoteDetailFragment fragment, boolean value) {
        fragment.isVisibleToUser = value;
        return value;
    }

    public static boolean isTeacher(NoteDetailFragment fragment) {
        return fragment.isTeacher;
    }

    public static int setRecord(NoteDetailFragment fragment, int value) {
        fragment.record = value;
        return value;
    }

    public static String setLastQuery(NoteDetailFragment fragment, String value) {
        fragment.lastQuery = value;
        return value;
    }

    public static int setHasPreviousReply(NoteDetailFragment fragment, int value) {
        fragment.hasPreviousReply = value;
        return value;
    }

    public static int setScrollPosition(NoteDetailFragment fragment, int value) {
        fragment.scrollPosition = value;
        return value;
    }

    public static String setCourseIds(NoteDetailFragment fragment, String value) {
        fragment.courseIds = value;
        return value;
    }

    public static int getScrollDistance(NoteDetailFragment fragment) {
        return fragment.scrollOffset;
    }

    public static void callOpenDraft(NoteDetailFragment fragment, int version, Note note) {
        fragment.openNoteEditor(version, note);
    }

    public static void switchReplyOrder(NoteDetailFragment fragment) {
        fragment.switchReplyOrder();
    }

    private void setReplyMode(boolean value) {
        isReplyMode = value;
    }

    private void setSelectMode(boolean value) {
        selectMode = value;
    }

    private void setCacheFirst(boolean value) {
        isLocalData = value;
    }

    private boolean isReplying() {
        return isLocalData;
    }

    private int getAnchorOffset() {
        return anchorOffset;
    }
}
