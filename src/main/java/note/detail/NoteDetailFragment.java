package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.misavio.ui.ClassTaskActivity;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.WebContentObserver;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.view.VideoDomView;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.common.app.AppRuntime;
import app.core.common.app.ClassChangeListener;
import app.core.common.keyboard.KeyboardWatcher;
import app.core.common.message.MessageHelper;
import app.core.common.util.EmptyChecker;
import app.core.common.util.ScreenUtils;
import app.core.course.select.IndexChangeListener;
import app.core.library.attachment.AttachmentHelper;
import attachment.handler.EditorJsBridge;
import app.core.library.editor.EditorListener;
import app.web.attachment.AttachmentViewModel;
import attachment.videocache.VideoDataCache;
import app.core.mobile.audio.AudioProgressCallback;
import app.core.mobile.audio.LayoutCallback;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.editor.UploadListener;
import app.core.mobile.editor.VoicePlayManager;
import app.core.mobile.forward.dialog.ForwardDialog;
import app.core.mobile.note.NoteFolderCache;
import app.core.mobile.note.NoteInfoLoader;
import app.core.mobile.note.TopicEventListener;
import app.core.mobile.note.TopicStatusManager;
import app.core.mobile.note.content.LocalNoteStore;
import app.core.mobile.note.content.NoteContentAdapter;
import app.core.mobile.note.data.NoteListCache;
import app.core.mobile.note.data.NoteManager;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.core.mobile.note.footer.FooterController;
import app.core.mobile.note.history.NoteRestorer;
import app.core.mobile.refresh.DataRefresher;
import app.core.mobile.share.helper.ShareHelper;
import app.core.mobile.source.AttachmentSource;
import app.core.mobile.topic.DraftCache;
import app.core.mobile.topic.adapter.ReplyAdapter;
import app.core.mobile.topic.reply.ReplyUpdater;
import app.ui.recycler.adapter.base.HostCallback;
import app.util.task.NoteCallback;
import app.util.text.StringUtils2;
import app.util.text.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Detail screen for one note. It shows the note body in a web view, lists the replies and relays
 * praise, loading, screen-cast and media-progress events between the editor bridge and the rest of
 * the app.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.AdapterListener, EditorListener,
        AttachmentHelper.Callback, UploadListener, HostCallback.Listener,
        NoteDetailRefreshLayout.OnRefreshListener, ReplyUpdater.Listener, NoteDetailWebView.OperationCallback {

    public class AdapterUpdateListener implements DataRefresher.UpdateListener {
        @Override
        public void onUpdate() {
            // The reply adapter may not exist yet when an update arrives, so the update is dropped
            // until it does.
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements NoteCallback {
        public NoteTaskCallback() {}

        @Override
        public void onPostExecute(Object result) {
            // Only a result of 1 counts as success. On success the draft is discarded and both the
            // topic listeners and the event bus hear about the changed note.
            if (((TData) result).getResult() == 1) {
                DraftCache.getInstance().clear();
                TopicStatusManager.getInstance().notifyNoteChanged(NoteDetailFragment.getNote(NoteDetailFragment.this),
                        NotifyFrom.TOPICBODY);
                EventBus.getDefault()
                        .post(new NoteUpdateEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), false));
            }
            // The loading flag is cleared on both success and failure, so a failed task never
            // leaves the screen stuck in its loading state.
            NoteDetailFragment.setLoading(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyStateChanged(
                    NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            NoteDetailFragment.setLoading(NoteDetailFragment.this, true);
            // The state is broadcast before and after the task, so listeners always see a matching
            // start and end.
            TopicStatusManager.getInstance().notifyStateChanged(
                    NoteDetailFragment.getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY,
                    NoteDetailFragment.getNote(NoteDetailFragment.this));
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
    public static final int REQUEST_CODE_1 = 65281;
    public static final int REQUEST_CODE_2 = 65282;
    public static final int REQUEST_CODE_3 = 65283;
    public static final int REQUEST_CODE_4 = 65284;
    public static final int REQUEST_CODE_5 = 65446;
    public static final int REQUEST_CODE_6 = 65286;
    public static final int REQUEST_CODE_7 = 886;
    public static final int REQUEST_CODE_8 = 65288;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_6 = 6;
    public static final int VALUE_13 = 13;
    public static final int REQUEST_CODE_9 = 65285;
    public static final int VALUE_14 = 14;
    public static final int VALUE_12 = 12;
    public static final int VALUE_15 = 15;
    public static final int ACTION_DELETE = 1;
    public static final int VALUE_3A = 3;
    public static final int VALUE_3B = 3;
    public static final int PAGE_SIZE = 20;
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 720;
    public static final int REQUEST_CODE_SELECT = 65315;
    public static final String NOTE_SUFFIX = "_Note";
    /**
     * This list is static, so every instance of this fragment shares it and it outlives any single
     * screen.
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
    public ActionView actionView2;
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
    public String noteId;
    public Button smileyButton;
    public FrameLayout videoContainer;
    public String hintLabel;
    public float downX;
    public float downY;
    public TextView titleView2;
    public float lastX;
    public float lastY;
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
    public NoteDetailRefreshLayout refreshLayout;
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
    public KeyboardWatcher.KeyboardListener keyboardListener = new KeyboardWatcher.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isKeyboardShowing, int keyboardHeight) {
            // 8 is View.GONE and 0 is View.VISIBLE. The controller reappears as soon as the
            // keyboard closes.
            if (isKeyboardShowing) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(8);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(0);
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
                if (NoteDetailFragment.getSortOrder(NoteDetailFragment.this) == AttachmentSource.MY_NOTES) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    NoteDetailFragment.applyOrder(fragment, NoteDetailFragment.getOrderButton(fragment));
                } else {
                    NoteDetailFragment.switchReplyOrder(NoteDetailFragment.this);
                }
            } else if (view == NoteDetailFragment.getToolbar(NoteDetailFragment.this).getTitleView()
                    && NoteDetailFragment.getSortOrder(NoteDetailFragment.this) != AttachmentSource.MY_NOTES
                    && NoteDetailFragment.getSortOrder(NoteDetailFragment.this) != AttachmentSource.ALL_NOTES
                    && NoteDetailFragment.getSortOrder(NoteDetailFragment.this) != AttachmentSource.TEACHING_PLAN
                    && NoteDetailFragment.getSortOrder(NoteDetailFragment.this) != AttachmentSource.FOLLOWED_NOTES) {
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
                } while (!StringUtils2.equals(playingAttachment.getCid(), attachment.getCid()));
                List times = voiceAttachment.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (int i = 0; i < times.size(); i++) {
                        // Only the first time mark equal to the current second is highlighted. The
                        // return stops the scan there, so duplicate marks after it are never
                        // reached.
                        if (((Integer) times.get(i)).intValue() == position / 1000) {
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
            NoteDetailFragment.refreshReplies(NoteDetailFragment.this);
        }

        @Override
        public void onSizeChanged(int width, int height) {}
    };
    public VideoDomView.VideoDomListener videoDomListener = new VideoDomView.VideoDomListener() {
        @Override
        public void onAttachmentLoad(Attachment attachment, VideoDataCallback callback) {
            // The fragment is the lifecycle owner, so results stop arriving once the fragment is
            // destroyed. A null result is ignored.
            VideoDataCache.getInstance().load(attachment).observe(NoteDetailFragment.this, data -> {
                if (data != null) {
                    // Only result 1 reaches the callback. Any other result shows its message
                    // through the application context and gives the callback nothing.
                    if (data.getResult() == 1) {
                        if (callback != null) {
                            callback.onVideoData(data);
                        }
                    } else {
                        MessageHelper.show(AppRuntime.getInstance().getContext(), data.getMsg());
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
    public int castScreenType = -1;
    // Toggles the praise state of the note when it was praised from the topic list
    public TopicEventListener topicListener = new TopicEventListener() {
        @Override
        public void onNoteStatus(NoteInfo info, NotifyFrom from) {
            // Only events from the topic list are handled. The praise state is flipped based on
            // this note's current flag, not on the info that came with the event.
            if (from == NotifyFrom.TOPICLIST && NoteDetailFragment.getNote(NoteDetailFragment.this) != null) {
                int isPraise = NoteDetailFragment.getNote(NoteDetailFragment.this).getIsPraise();
                int index = 0;
                if (isPraise == 0) {
                    NoteDetailFragment.getNote(NoteDetailFragment.this).setIsPraise(1);
                    NoteDetailFragment.getNote(NoteDetailFragment.this)
                            .setPraise_count(NoteDetailFragment.getNote(NoteDetailFragment.this).getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // The account uid goes through Integer.parseInt, so a uid that is not numeric
                    // throws NumberFormatException here.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    if (NoteDetailFragment.getNote(NoteDetailFragment.this) != null) {
                        List<PraiseUser> praiseUsers = NoteDetailFragment.getNote(NoteDetailFragment.this)
                                .getPraise_users();
                        if (praiseUsers == null) {
                            praiseUsers = new ArrayList<>();
                            NoteDetailFragment.getNote(NoteDetailFragment.this).setPraise_users(praiseUsers);
                        }
                        // The current user is put at the front of the praise list. A missing list
                        // is created first and stored back on the note.
                        praiseUsers.add(0, user);
                    }
                } else {
                    // Un-praising lowers the count by one and removes only the first entry whose
                    // uid, read as a string, matches the account uid.
                    NoteDetailFragment.getNote(NoteDetailFragment.this).setIsPraise(0);
                    NoteDetailFragment.getNote(NoteDetailFragment.this)
                            .setPraise_count(NoteDetailFragment.getNote(NoteDetailFragment.this).getPraise_count() - 1);
                    if (NoteDetailFragment.getNote(NoteDetailFragment.this) != null) {
                        List praiseUsers = NoteDetailFragment.getNote(NoteDetailFragment.this).getPraise_users();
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
                if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) == null) {
                    return;
                }
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this)
                        .setNoteInfo(NoteDetailFragment.getNote(NoteDetailFragment.this));
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onFlagChanged(boolean flag, NotifyFrom from) {
            if (from == NotifyFrom.TOPICLIST) {
                NoteDetailFragment.setLoading(NoteDetailFragment.this, flag);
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
                    if (StringUtils2.equals("CXWEB_DATA_CLASS_CHANGE", json.optString("typeflag"))) {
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
    public IndexChangeListener indexChangeListener = new IndexChangeListener() {
        @Override
        public void onIndexChanged(int index) {
            // The index is stored before the refresh, so the refresh reads the newly selected
            // index.
            NoteDetailFragment.setSelectedIndex(NoteDetailFragment.this, index);
            NoteDetailFragment.refreshNoteDetail(NoteDetailFragment.this);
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
            List attachments = NoteDetailFragment.getNote(NoteDetailFragment.this).getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (int size = attachments.size(); size > 0; size--) {
                    Attachment item = (Attachment) attachments.get(size - 1);
                    if (item.getAttachmentType() == 51) {
                        NoteDetailFragment.showAttachment(NoteDetailFragment.this, item);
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
            manager.send(params);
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
            manager.send(unitParams);
            HashMap<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            if (EmptyChecker.isNotEmpty(clazzId)) {
                params.put("classId", clazzId);
            }
            params.put("teachingPlanId", teachPlanId);
            params.put("uid", AccountManager.getInstance().getAccount().getPuid());
            params.put("opt", "1");
            manager.send(params);
            // The controller is started and the keyboard watcher attached only after both messages
            // have gone out. From then on, the keyboard hides the controller while it is open.
            screenCastController.start();
            KeyboardWatcher.observe(getActivity(), keyboardListener);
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
                progressView.setVisibility(0);
            } else if (resource.isSuccess()) {
                progressView.setVisibility(8);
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
                progressView.setVisibility(8);
                ToastUtils.show(activity, "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        });
    }

    public static NoteInfo getNote(NoteDetailFragment fragment) {
        return fragment.noteInfo;
    }

    public static ArrayList getPlayTimes(NoteDetailFragment fragment) {
        return fragment.playTimes;
    }

    private void openClassTask() {
        // The last argument, 2, is passed to ClassTaskActivity as it stands.
        ClassTaskActivity.start(getContext(), clazzId, courseId, 2);
    }

    public static void accessReloadNote(NoteDetailFragment fragment) {
        fragment.reloadNote();
    }

    public static void accessRefreshWebView(NoteDetailFragment fragment) {
        fragment.refreshWebView();
    }
}
