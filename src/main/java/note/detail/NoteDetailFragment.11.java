package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.common.PreviewConfig;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.lib.recycler.adapter.base.RecyclerAdapter;
import app.core.common.config.AppRuntime;
import app.core.common.ui.InputMethodUtil;
import app.core.common.ui.StatusBarUtil;
import app.core.common.log.LogUtil;
import app.core.richtext.bridge.EditorCallback;
import app.core.richtext.bridge.NoteDraftHelper;
import app.core.richtext.attach.AttachmentHelper;
import app.core.mobile.source.AttachmentSource;
import app.core.mobile.data.observe.UpdateListener;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.core.mobile.note.loader.NoteDataLoader;
import app.core.mobile.note.store.LocalNoteStore;
import app.core.mobile.note.footer.FooterController;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.upload.UploadListener;
import app.core.mobile.cache.TempDataHolder;
import app.core.mobile.topic.adapter.ReplyAdapter;
import app.core.mobile.topic.reply.ReplyEditor;
import app.util.json.GsonHolder;
import app.util.text.StringUtils2;
import app.serial.core.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail screen for a note, teach plan, lesson plan or summary. It handles its replies, attachment
 * uploads, screen casting and the embedded web view.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Callback, EditorCallback, AttachmentHelper.Listener,
        UploadListener,
        RecyclerAdapter.ItemListener,
        NoteDetailRefreshLayout.RefreshListener,
        ReplyEditor.Listener,
        NoteDetailWebView.Callback {
    public static final int REQUEST_CODE_SELECT = 65315;
    public static final int PAGE_SIZE = 20;

    public CToolbar toolbar;
    public TextView titleView;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailWebView webView;
    public FrameLayout fragmentContainer;
    public TextView hintView;
    public View loadingView;
    public View loadingView3;
    public View emptyView;
    public View emptyView3;
    public PowerfulRecyclerView recyclerView;
    public NoteDetailHeaderView headerView;

    public Activity activity;

    /**
     * Member variable for note data
     */
    public String noteId;
    public NoteInfo noteInfo;
    // Teacher plan data
    public LessonPlan lessonPlan;
    // Check is a teach plan
    public TeachPlanData teachPlanData;
    public String teachPlanId;
    public String summaryUuid;
    // class params
    public String classId;
    public int isMirror;
    public int isMirrorCloud;
    public String clazzId;
    public int role;
    public String courseId;
    public String bookId;
    /**
     * Stays -1 until setCastScreenMode() receives a mode other than 2.
     */
    public int castScreenType = -1;

    public Bundle arguments;
    public int favoriteCount;
    public boolean isCollapsed = false;
    public long lastClickTime = 0L;
    public int loadOffset;
    public int currentPage;

    /**
     * Settings for input host
     */
    public String editorName;
    public int[] listPosition;
    // Location in note
    public String focusPosition;

    public String cacheKey;
    public NoteHeadInfo headInfo;
    public AppCompatTextView titleView2;
    public RelativeLayout bottomBar2;
    public View contentView2;
    public InputMethodManager inputMethodManager;
    public float touchY;

    /**
     * Service and data
     */
    public LoaderManager loaderManager;
    public LocalNoteStore noteManager;
    public Handler handler;
    public NoteDraftHelper draftHelper;

    public ReplyAdapter replyAdapter;
    public CommentAdapter detailAdapter;
    public FooterController footerController;

    public NoteDataLoader shareHelper;

    // Reply list and paging list
    public NoteReplyOrder replyOrder;
    public List<TopicReply> replies;
    public List<Parcelable> replyItems;
    public int replyCount;
    public boolean isSaving;
    public TextView replyHintView;
    public TopicReply replyTarget;
    public TopicReply editingReply;
    public ReplyInputFragment replyFragment;

    public int loadState;

    public String contentHtml = "";

    // Hides the screen cast controller while the soft keyboard is shown
    public InputMethodUtil.OnVisibilityChangeListener keyboardListener = new InputMethodUtil.OnVisibilityChangeListener() {
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int height) {
            if (visible) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * The adapter may not exist yet when an update arrives, hence the null check.
     */
    public class AdapterUpdateListener implements UpdateListener {

        @Override
        public void onUpdate() {
            if (NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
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
                        webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX=" + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() +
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

                TempDataHolder.getInstance().put("note", teachNote);
            }

            startActivityForResult(intent, 65286);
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

                TempDataHolder.getInstance().put("note", teachNote);
            }

            startActivityForResult(intent, 65286);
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
                    loadDraftNote(position);
                    return;
                }
                startNoteEdit(position, noteInfo);
            } else {
                // This path requires noteInfo to be a Note instance, or the cast throws
                // ClassCastException.
                editNoteInNewPage(position, (Note) noteInfo);        // 打开新页面编辑笔记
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
        emptyView3.setVisibility(View.GONE);
        // Runs before bindNote so the bound info already includes any merged temporary attachment.
        attachAttachment(note.getAttachment(), note);
        bindNote(toNoteInfo(note), isNet, false);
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
                JsonSerializer serializer = GsonHolder.get();
                // A non-null serializer always goes through NBSGsonInstrumentation.toJson. Any
                // exception leaves the content as "".
                resJson = !(serializer instanceof JsonSerializer) ? serializer.toJson(resNote) : NBSGsonInstrumentation.toJson(serializer, resNote);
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
                noteManager.saveNote(note);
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
        refreshProgress(targetPosition);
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
        if (draftHelper != null) {
            String content = "";
            try {
                JsonSerializer serializer = GsonHolder.get();
                content = !(serializer instanceof JsonSerializer) ? serializer.toJson(liveStatus) : NBSGsonInstrumentation.toJson(serializer, liveStatus);
            } catch (Exception e) {
            }
            // Nothing is sent when serialization failed and left the content empty.
            if (!StringUtils2.isEmpty(content)) {
                draftHelper.updateLiveStatus(cid, content);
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
            if (draftHelper != null) {
                draftHelper.openProgress(cid, 0, 1, 0, fileLength);
            }
            notifyAttachmentBounds(cid, 0, 1, 0, fileLength);
        }
    }

    public void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, 65281);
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
    public void onUploadProgress(UploadAttachment attachment, int current, int total) {
        if (noteInfo != null && noteInfo.getEditorData() != null
                && StringUtils2.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            insertEditorImage(attachment.getAttachment().getCid(), current, total);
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

        emptyView.setVisibility(View.GONE);
        if (AppRuntime.getInstance().hasThemeColor()) {
            StatusBarUtil.applyColors(activity.getWindow(), AppRuntime.getInstance().getThemeColor(), Color.WHITE, true);
        } else {
            StatusBarUtil.applyColor(activity.getWindow(), Color.WHITE, true);
        }
        loadingView.setVisibility(View.VISIBLE);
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
                        detailAdapter.setMultiReply(false);
                        if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                            detailAdapter.setPraiseVisibility(View.GONE);
                        }
                        footerController.setText("");
                        footerController.setEnabled(false);
                        detailAdapter.setShowFooter(false);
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
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setShowFooter(true);
                                } else {
                                    NoteDetailFragment.getReplyHelper(NoteDetailFragment.this).setEnabled(false);
                                    NoteDetailFragment.getReplyAdapter(NoteDetailFragment.this).setShowFooter(false);
                                }
                            }
                        }, 200);
                        // Multi-reply mode needs at least two replies.
                        if (replies.size() == 1) {
                            detailAdapter.setMultiReply(false);
                        } else {
                            detailAdapter.setMultiReply(true);
                        }
                    }
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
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

                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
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
}
