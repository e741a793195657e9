package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.study.base.keyboard.InputMethodUtil;
import app.study.base.resource.ApiResource;
import app.study.common.StringCallback;
import app.study.common.attachment.AttachmentHelper;
import attachment.handler.EditorJsBridge;
import app.study.common.editor.EditorListener;
import app.study.mobile.note.loader.LessonPlanLoader;
import app.study.mobile.note.loader.NoteInfoLoader;
import app.study.mobile.note.share.NoteDataLoader;
import app.study.mobile.note.store.LocalNoteStore;
import app.study.mobile.note.store.NotebookStore;
import app.study.mobile.preload.cache.repository.NoteInfoRepository;
import app.study.mobile.source.AttachmentSource;
import app.study.mobile.sync.listener.OnUpdateListener;
import app.study.mobile.topic.draft.ReplyDraftCache;
import app.study.mobile.topic.state.ViewStateHelper;
import app.study.mobile.ui.BaseFragment;
import app.study.mobile.upload.UploadListener;
import app.util.helper.ActivityUtil;
import app.util.helper.StringUtil;
import app.util.helper.ToastUtil;
import app.util.json.GsonHolder;
import app.widget.adapter.base.core.ClickCallbacks;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Callback,
        EditorListener,
        AttachmentHelper.Callback,
        UploadListener,
        ClickCallbacks.Callback,
        NoteDetailRefreshLayout.RefreshListener,
        ViewStateHelper.Listener,
        NoteDetailWebView.OperationCallback {
    public int loadOffset;
    public NoteReplyOrder replyOrder;
    public boolean isModified;
    public ActionView actionView;
    public ActionView commentActionView;
    public TopicReply editingReply;
    public int replyStart;
    public AppCompatTextView sourceTitleView;
    public String lessonPlanId;
    public LocalNoteStore noteStore;
    public LessonPlan lessonPlan;
    public NotebookStore notebookStore;
    public View replyBar;
    public TextView readCountView;
    public TextView replyHintView;
    public Button praiseButton;
    public Button shareButton;
    public String sourceId;
    public ReplyFragment replyFragment;
    public ImageView avatarView;
    public String sourceName;
    public TextView imageCountView;
    public TextView emptyTipView;
    public ReplyDraftCache draftCache;
    public String sourceType;
    public String sourceTitle;
    public float downX;
    public Attachment attachment;
    public NoteHeadInfo headInfo;
    public EditorJsBridge editorBridge;
    public AttachmentHelper attachmentHelper;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteDataLoader shareHelper;
    public NoteInfo noteInfo;
    public String topicUuid;
    public String noteId;
    public int role;
    public int scrollPosition;
    public int loadedReplyCount;
    public Handler handler;
    public int unreadCount;
    public int newReplyCount;
    public List<Parcelable> replyItems;
    public String bookId;
    public List<TopicReply> replies;
    public String teachPlanId;
    public String messageId;
    public View loadingView;
    public TeachPlanData teachPlanData;
    public String receiveParams;
    public View emptyView;
    public int[] listPosition;
    public String recallFlag;
    public TextView countView;
    public PowerfulRecyclerView recyclerView;
    public int recallState;
    public View contentView;
    public CommentAdapter commentAdapter;
    public RelativeLayout bottomBar;
    public NoteDetailHeaderView headerView;
    public int softInputHeight;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    public int replyPage;
    public int fromType;
    public String editorName;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean hasContentLoaded = false;
    public boolean needReload = false;
    public boolean isEditMode = false;
    public boolean isReplying = false;
    public boolean isDownloading = false;
    public boolean firstLoad = true;
    /**
     * Empty means no reply time is recorded. resetReplies restores this value together with the
     * paging counters.
     */
    public String lastReplyTime = "";
    // Hides the screen-cast control while the soft keyboard is shown
    public InputMethodUtil.OnKeyboardChangeListener keyboardListener = new InputMethodUtil.OnKeyboardChangeListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean shown, int height) {
            // 8 is View.GONE and 0 is View.VISIBLE, so the cast control is hidden while the
            // keyboard is up and shown again when it closes.
            if (shown) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(8);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(0);
            }
            return false;
        }
    };
    public boolean isCastScreen = false;

    public class AdapterUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter may not exist yet when an update arrives, so the refresh is skipped in
            // that case.
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    private void observeNoteInfo() {
        NoteInfoRepository.getInstance().getNoteInfo(noteId).observe(this, new Observer<TData<NoteInfo>>() {
            @Override
            public void onChanged(@Nullable TData<NoteInfo> data) {
                // Cached data is used only when result is 1 and data is non-null. Any other value
                // is reported as a preload miss and loads the detail from offset 0.
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    reportPreload(fragment, getPreloadType(fragment), true);
                    applyResult(NoteDetailFragment.this, data, true);
                } else {
                    NoteDetailFragment fragment = NoteDetailFragment.this;
                    reportPreload(fragment, getPreloadType(fragment), false);
                    loadNoteDetail(NoteDetailFragment.this, 0);
                }
            }
        });
    }

    /**
     * Public static forwarders give callers outside this class access to the fragment's private
     * methods and fields.
     */
    public static void updateBottomBar(NoteDetailFragment fragment) {
        fragment.updateBottomBar();
    }

    public static void showReplyPanel(NoteDetailFragment fragment) {
        fragment.showReplyPanel();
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
            bridge.getAttachments(new StringCallback() {
                @Override
                public void onResult(String json) {
                    if (!StringUtil.isEmpty(json)) {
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

    public static void refreshActionBar(NoteDetailFragment fragment) {
        fragment.refreshActionBar();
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

    private void restoreNote() {
        NoteInfoLoader.load(activity, 1080, noteId, new Observer<ApiResource<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<NoteInfo>> resource) {
                if (resource.isLoading()) {
                    // During a pull-to-refresh the refresh layout already shows progress, so the
                    // loading view is only shown otherwise.
                    if (!isRefreshing(NoteDetailFragment.this)) {
                        getLoadingView(NoteDetailFragment.this).setVisibility(0);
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
                    if (result.getResult() == 1) {
                        getErrorView(NoteDetailFragment.this).setVisibility(8);
                        setNoteInfo(NoteDetailFragment.this, result.getData());
                        NoteDetailFragment fragment = NoteDetailFragment.this;
                        showNoteInfo(fragment, getNoteInfo(fragment), true, false);
                    } else {
                        getLoadingView(NoteDetailFragment.this).setVisibility(8);
                        getErrorView(NoteDetailFragment.this).setVisibility(0);
                        String errorMsg = result.getErrorMsg();
                        String message = TextUtils.isEmpty(errorMsg)
                                ? "\u52a0\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5" : errorMsg;
                        ToastUtil.showText(getHostActivity(NoteDetailFragment.this), message);
                    }
                } else if (resource.isError()) {
                    if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                    }
                    getLoadingView(NoteDetailFragment.this).setVisibility(8);
                    getErrorView(NoteDetailFragment.this).setVisibility(0);
                    ToastUtil.showText(getHostActivity(NoteDetailFragment.this), "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    public static PowerfulRecyclerView getRecyclerView(NoteDetailFragment fragment) {
        return fragment.recyclerView;
    }

    public static void refreshHeader(NoteDetailFragment fragment) {
        fragment.refreshHeader();
    }

    // Builds the header data for the web view and returns it as JSON
    private String buildHeadInfoJson() {
        // A new header object is built on every call. When a message id is set, isSummary is 0 and
        // the receivers are parsed into the header.
        this.headInfo = new NoteHeadInfo();
        if (!StringUtil.isEmpty(messageId)) {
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
                this.headInfo.setCid(teachPlanId);
                this.headInfo.setContent("");
                this.headInfo.setCreateName(plan.getCreateName());
                this.headInfo.setCreateTime(formatTime(plan.getInsertTime()));
                this.headInfo.setTitle(plan.getTitle());
                this.headInfo.setReadCount("0");
                this.headInfo.setUpdateText("");
                this.headInfo.setOpenedState(3);
                this.headInfo.setUpdateTime(formatTime(plan.getUpdateTime()));
                if (operation.getDelete() == 1) {
                    this.headInfo.setHasDelete(1);
                } else {
                    this.headInfo.setHasDelete(0);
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
                    if (!StringUtil.isEqual("" + lessonPlan.getCreateUid(), AccountManager.getInstance().getAccount().getPuid())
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
                if (!StringUtil.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                        && !StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                    this.headInfo.setHasDelete(1);
                    this.headInfo.setHasEdit(1);
                } else {
                    // The store is initialised before it is read, because the note's edit status
                    // decides both flags. No local note, or edit status 2, sets both to 1.
                    initNoteStore();
                    Note note = noteStore.getNote(noteInfo.getCid());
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
                        if (!StringUtil.isEmpty(note.getNotebookCid())) {
                            book = notebookStore.getNotebook(note.getNotebookCid());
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
                if (!StringUtil.isEmpty(recallFlag) && StringUtil.isEqual(recallFlag, "1") && recallState != -1) {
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
                if (!StringUtil.isEmpty(messageId)) {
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
        if (fromType == AttachmentSource.FROM_NOTE && fromType != AttachmentSource.FROM_NOTEBOOK && fromType != AttachmentSource.FROM_SHARE) {
            return;
        }
        // The source title is shown only for plain notes with no lesson plan, teach plan or
        // message id, and only when the title is non-empty.
        if (StringUtil.isEmpty(lessonPlanId) && StringUtil.isEmpty(teachPlanId) && StringUtil.isEmpty(messageId)) {
            if (StringUtil.isEmpty(sourceTitle)) {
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
        loadOffset = 0;
        loadedReplyCount = 0;
        replies.clear();
        newReplyCount = 0;
        clearReplyItems();
        // Load-more is enabled again and the footer and bottom bar are hidden until new replies
        // arrive.
        commentAdapter.setLoadMoreEnabled(true);
        bottomBar.setVisibility(8);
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
            if (StringUtil.isEmpty(replyContent)) {
                if (!StringUtil.isEmpty(messageId)) {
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
            if (!StringUtil.isBlank(images)) {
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
                                if (StringUtil.isBlank(path)) {
                                    continue;
                                }
                                imageCount++;
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // A count of 0 hides the badge and clears its text, so an old count cannot show
            // through.
            if (imageCount > 0) {
                imageCountView.setText("" + imageCount);
                imageCountView.setVisibility(0);
            } else {
                imageCountView.setVisibility(8);
                imageCountView.setText("");
            }
        } else {
            if (!StringUtil.isEmpty(messageId)) {
                replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            imageCountView.setVisibility(8);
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
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        emptyView.setVisibility(8);
        // The full-screen loading view appears only until content has loaded once. Later reloads
        // keep the current content visible.
        if (!hasContentLoaded) {
            loadingView.setVisibility(0);
        }
        LessonPlanLoader.load(activity, lessonPlanId, new Observer<ApiResource<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<LessonPlan>> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        // Results that arrive while the host activity is finishing are dropped
                        // before any view is touched.
                        if (ActivityUtil.isFinishing(getHostActivity(NoteDetailFragment.this))) {
                            return;
                        }
                        if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                        }
                        getReplyAdapter(NoteDetailFragment.this).finishLoading();
                        TData<LessonPlan> result = resource.data;
                        if (result.getResult() == 1) {
                            setLessonPlan(NoteDetailFragment.this, result.getData());
                            showNoteInfo(NoteDetailFragment.this, null, false, false);
                        } else {
                            getLoadingView(NoteDetailFragment.this).setVisibility(8);
                            getErrorView(NoteDetailFragment.this).setVisibility(0);
                            String errorMsg = result.getErrorMsg();
                            String message = StringUtil.isBlank(errorMsg) ? "\u6559\u6848\u52a0\u8f7d\u5931\u8d25\u4e86" : errorMsg;
                            ToastUtil.showText(getHostActivity(NoteDetailFragment.this), message);
                            if (isRefreshing(NoteDetailFragment.this)) {
                                setRefreshing(NoteDetailFragment.this, false);
                            }
                        }
                    } else if (resource.isError()) {
                        if (getRefreshLayout(NoteDetailFragment.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                            getRefreshLayout(NoteDetailFragment.this).finishRefresh();
                        }
                        getLoadingView(NoteDetailFragment.this).setVisibility(8);
                        getReplyAdapter(NoteDetailFragment.this).finishLoading();
                    }
                }
            }
        });
    }

    public static boolean isCastScreen(NoteDetailFragment fragment) {
        return fragment.isCastScreen;
    }

    public static void refreshActions(NoteDetailFragment fragment) {
        fragment.refreshActions();
    }
}
