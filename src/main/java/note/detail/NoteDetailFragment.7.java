package note.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.activity.MessageReceiverHost;
import app.core.base.keyboard.InputMethodUtil;
import app.core.cast.listener.ScreenCastListener;
import app.core.editor.attachment.AttachmentHelper;
import attachment.handler.EditorJsBridge;
import app.core.editor.bridge.EditorListener;
import app.web.attachment.AttachmentViewModel;
import attachment.videocache.VideoDataCache;
import attachment.videoplayer.VideoViewHolder;
import app.core.mobile.attachment.AttachmentSource;
import app.core.mobile.fragment.BaseFragment;
import app.core.mobile.note.TopicStatusManager;
import app.core.mobile.note.data.LocalNoteStore;
import app.core.mobile.note.data.NoteContentAdapter;
import app.core.mobile.note.event.NoteDeletedEvent;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.core.mobile.note.footer.FooterController;
import app.core.mobile.note.loader.NoteDataLoader;
import app.core.mobile.refresh.DataRefresher;
import app.core.mobile.resource.upload.NoteCacheManager;
import app.core.mobile.resource.upload.NoteUploadManager;
import app.attachment.upload.VideoUploadManager;
import app.core.mobile.topic.TopicRefresher;
import app.core.mobile.topic.adapter.ReplyAdapter;
import app.core.mobile.topic.reply.ReplyEventHelper;
import app.core.mobile.transfer.UploadListener;
import app.core.mobile.voice.VoiceListener;
import app.util.common.ActivityChecker;
import app.util.common.StringUtils2;
import app.util.common.UriPathResolver;
import app.util.task.NoteCallback;
import app.widget.recycler.adapter.base.ItemListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记详情
 */
@NBSInstrumented
public class NoteDetailFragment
        extends BaseFragment
        implements CommentAdapter.CommentAdapterListener,
        EditorListener,
        AttachmentHelper.AttachmentHelperListener,
        UploadListener,
        ItemListAdapter.Callback,
        NoteDetailRefreshLayout.RefreshListener,
        ReplyEventHelper.ReplyListener,
        NoteDetailWebView.OperationCallback {

    public static final int REQUEST_CODE_SELECT = 65315;
    /**
     * Static and shared by every instance; onDestroy clears it after reporting stats.
     */
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;

    public int fromType;

    public String sNoteId;
    public String courseId; // 课程
    public String classId;// 班级
    public String noteId; // 笔记ID
    public String createrId;
    public String createrPuId;
    public String notebookCid;
    public List<Parcelable> replyItems;
    public List<TopicReply> replies;

    public String teachPlanId;
    public String notebookName;

    public String receiveParams;
    public NoteInfo noteInfo;
    public Handler handler;
    public int noteType;
    public String analysisExt;// 扩展参数
    public boolean editMode;
    /** 进入笔记详情时是否直接跳转到评论列表 */
    public boolean commentsShown;
    /**
     * 是否为个人动态分享的笔记
     */
    public boolean isPersonGroupDynamic = false;
    public boolean showSign = true;
    public boolean isShowRecommend;// 是否显示推荐，默认不显示

    public String sendTag;
    public int recallState;

    public int role;

    public int isMirror;
    public int isMirrorCloud;

    public String editorName;

    public ReplyFragment replyFragment;

    public EditorJsBridge draftHelper;
    public AttachmentHelper attachmentHelper;

    public String uuid;

    public NoteCacheManager noteCacheManager;
    public int loadType;
    public String noteSyncUrl;
    public LocalNoteStore noteManager;
    public NoteContentAdapter contentAdapter;

    public int enterMarkType = 0;

    public String contentHtml = "";
    public int[] listTools;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailHeaderView headerView;
    public ReplyAdapter replyAdapter;
    public CommentAdapter detailAdapter;
    public NoteDetailWebView webView;
    public boolean noteChanged;
    public FooterController footerController;
    public AttachmentViewModel attachmentViewModel;
    public TopicReply editingReply;
    public String summaryUuid;

    public NoteLayoutHelper noteLayoutHelper;
    public NoteReplyOrder replyOrder;
    public TopicReply replyTarget;
    public int replyCount;
    public int loadState;
    public TextView replyHintView;
    public TextView replyCountView;
    public TextView titleView;
    public View loadingView;
    public View replyBar;
    public View maskView;
    public View draftHeaderView;
    public RelativeLayout bottomLayout;
    public PopupWindow popupWindow;
    public InputMethodManager inputMethodManager;
    public NoteDataLoader shareHelper;
    public ScreenCastController screenCastController;
    public float lastTouchY;
    public boolean statsReported;
    public int scrollPosition;
    public boolean noteEditable = false;

    public DataRefresher dataRefresher;
    public AdapterUpdateListener adapterListener = new AdapterUpdateListener();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is registered for a finishing activity.
        if (ActivityChecker.isFinished(activity)) {
            return;
        }
        if (getActivity() instanceof MessageReceiverHost) {
            ((MessageReceiverHost) getActivity()).addMessageReceiver(classChangeListener);
        }
        EventBus.getDefault().register(this);
        // Opening from detail loads the note info. Every other source loads the note body.
        if (fromType == AttachmentSource.FROM_DETAIL) {
            loadNoteInfo();
        } else {
            loadNoteBody2();
        }

        updateHintText();

        VideoUploadManager.getInstance(getContext()).addListener(this);
        NoteUploadManager.getInstance(getContext()).addListener(this);
        VoiceHelper.getInstance().addListener(voiceListener);
        VoiceHelper.getInstance().addProgressListener(this, audioProgressListener);
        // Called once so replies reflect the current voice state without waiting for a change.
        voiceListener.onVoiceChanged();

    }

    public ScreenCastListener screenCastListener = new ScreenCastListener() {

        @Override
        public void onScreenChanged(int screenState) {
            // The selected index is set before the refresh so the detail redraws with the new
            // screen state.
            setSelectedIndex(NoteDetailFragment.this, screenState);
            refreshNoteDetail(NoteDetailFragment.this);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TopicReply reply;
        if (requestCode == 65281) {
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
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
                noteChanged = true;
            }
        } else if (requestCode == 65285) {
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
                            detailAdapter.setExpandable(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                detailAdapter.setInteractionVisibility(View.GONE);
                            }
                            footerController.setText("");
                            footerController.setLoading(false);
                            detailAdapter.setLoadAll(false);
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
                                        getReplyAdapter(NoteDetailFragment.this).setLoadAll(false);
                                    } else {
                                        getReplyAdapter(NoteDetailFragment.this).setLoadAll(true);
                                    }
                                }
                            }, 200);
                            // A single reply gives nothing to expand, so expanding is switched off
                            // until there are at least two.
                            if (replies.size() == 1) {
                                detailAdapter.setExpandable(false);
                            } else {
                                detailAdapter.setExpandable(true);
                            }
                        }
                    }

                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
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

                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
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
        } else if (requestCode == 65446) {
            if (resultCode == Activity.RESULT_OK && detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 65284) {
            // The page closes whatever the result code.
            activity.finish();
        } else if (requestCode == 65288) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // editImageList is read as a list of image paths. An empty or missing list leaves
                // the local images as they are.
                List<String> imagePathList = (List<String>) data.getSerializableExtra("editImageList");
                if (imagePathList != null && !imagePathList.isEmpty()) {
                    replaceLocalImages(imagePathList);
                }
            }
        } else if (requestCode == 65286) {
            // The result is passed on only when it is OK and carries data. This page closes
            // whatever the result.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    activity.setResult(Activity.RESULT_OK, data);
                }
            }
            activity.finish();
        } else if (requestCode == 886) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0L);
                String cid = data.getStringExtra("cid");

                // The player reports milliseconds and the editor takes whole seconds. For example,
                // 2500 ms becomes 2 s, and anything under 1000 ms becomes 0 and is skipped.
                playTime = playTime / 1000;
                if (playTime > 0 && !StringUtils2.isEmpty(cid) && draftHelper != null) {
                    draftHelper.exitFullscreen(cid, (int) playTime);
                }
            }

        }
    }

    public class AdapterUpdateListener implements DataRefresher.OnUpdateListener {

        @Override
        public void onUpdate() {
            // The adapter may be null, so it is checked before notifying.
            if (getReplyAdapter(NoteDetailFragment.this) != null) {
                getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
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
        noteManager = LocalNoteStore.getInstance(activity);
        contentAdapter = NoteContentAdapter.getInstance(activity);
        this.loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        // The input method service comes from the application context, not the activity.
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        TopicStatusManager.getInstance().registerObserver(topicStatusObserver);

        // The reply adapter is obtained per activity and current user id.
        replyAdapter = ReplyAdapter.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
        dataRefresher = new DataRefresher(this.activity, adapterListener);
        noteLayoutHelper = new NoteLayoutHelper();
    }

    public boolean hasLoaded = false;
    public boolean isBackAllowed = true;

    @Override
    public boolean onBackPressed() {
        // Back returns false while a video is playing or the share helper declines, the same value
        // used when back is not allowed.
        if (VideoViewHolder.isVideoPlaying()) return false;

        if (shareHelper != null && !shareHelper.onBackPressed()) {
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

        if (AccountManager.getInstance().isLoginRequired()) {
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
        role = arguments.getInt("role", 0);
        isMirror = arguments.getInt("isMirror", 0);
        // isMirrorCloud defaults to 1 while isMirror defaults to 0.
        isMirrorCloud = arguments.getInt("isMirrorCloud", 1);
        classId = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        uuid = arguments.getString("uuid");
        listTools = arguments.getIntArray("list_tools");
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
            Note note = noteManager.getNote(noteId);
            // Local notes are editable unless their edit status is 2.
            if (note != null && note.getEditStatus() != 2) {
                noteEditable = true;
            }
            // Missing notebook details are filled from the note's own notebook. A note with no
            // notebook cid ends up labelled as the root folder.
            if (note != null && (StringUtils2.isEmpty(notebookName) || StringUtils2.isEmpty(notebookCid))) {
                NoteBook notebook = contentAdapter.getNotebook(note.getNotebookCid());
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
            Note note = noteManager.getNote(noteId);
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
        stopCast();
        classCastScreenManager.sendUrlAction(noteId, 0);
        classCastScreenManager.removeListener(screenCastListener);

        // Each removal here undoes an add made in onActivityCreated.
        VideoUploadManager.getInstance(getContext()).removeListener(this);
        NoteUploadManager.getInstance(getContext()).removeListener(this);
        VoiceHelper.getInstance().removeListener(voiceListener);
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
        if (headerView != null && headerView.getPreloadWebView().getHostActivity() == getActivity()) {
            headerView.getPreloadWebView().getContainer().removeAllViews();
            if (headerView != null) {
                headerView.getPreloadWebView().releaseFrom(getActivity());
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
        TopicStatusManager.getInstance().unregisterObserver(topicStatusObserver);
        attachmentHelper.setListener((AttachmentHelper.AttachmentHelperListener) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteDeletedEvent event) {
        if (ActivityChecker.isFinished(activity))
            return;
        Note note = event.getNote();
        // Only the deletion of the note on screen closes the page. Events arriving before noteInfo
        // is loaded are ignored.
        if (null != noteInfo && StringUtils2.isEqual(noteInfo.getCid(), note.getCid())) {
            // 当前删除的笔记时当前这篇笔记，则关闭这篇笔记
            activity.finish();
        }
    }

    public class NoteTaskCallback implements NoteCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPostExecute(Object result) {
            // A result of 1 marks success, and only then are topic observers and other screens
            // notified.
            if (((TData) result).getResult() == 1) {
                TopicRefresher.getInstance().refresh();
                TopicStatusManager.getInstance().notifyChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(getNote(NoteDetailFragment.this), false));
            }

            // Refreshing is reset and reported whatever the result, so the loading state is never
            // left on.
            setRefreshing(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyLoading(getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            setRefreshing(NoteDetailFragment.this, true);
            TopicStatusManager.getInstance().notifyLoading(getIsRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }
    }

    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {

        @Override
        public boolean onKeyboardChanged(Activity context, boolean isShow, int keyboardHeight) {
            // The cast controller is hidden while the keyboard is up. Returning false here is the
            // only value this listener gives.
            if (isShow) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public VoiceListener voiceListener = new VoiceListener() {

        @Override
        public void onProgress(int location, int duration) {
        }

        @Override
        public void onVoiceChanged() {
            refreshReplies(NoteDetailFragment.this);
        }
    };
}
