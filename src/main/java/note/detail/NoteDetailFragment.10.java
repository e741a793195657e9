package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.base.json.GsonHolder;
import com.base.task.NoteCallback;
import com.base.util.BitmapSaver;
import com.base.util.StringUtils2;
import app.url.ApiUrls;
import com.study.app.attachment.AttachmentSource;
import com.study.app.base.BaseFragment;
import com.study.app.editor.AttachmentManager;
import com.study.app.image.ImageCache;
import com.study.app.note.NoteImageListener;
import com.study.app.note.TopicStatusManager;
import com.study.app.note.api.TopicApi;
import com.study.app.note.event.NoteSaveEvent;
import com.study.app.note.event.NoteUpdateEvent;
import com.study.app.note.footer.FooterController;
import com.study.app.note.loader.NoteDataLoader;
import com.study.app.topic.ReplyActionListener;
import com.study.app.topic.TopicCache;
import com.study.app.topic.adapter.ReplyAdapter;
import com.study.app.topic.reply.ReplyPanel;
import com.study.app.upload.UploadListener;
import app.attachment.ImagePathResolver;
import app.attachment.JsonMapper;
import com.study.app.widget.update.UpdateListener;
import com.study.common.app.AppRuntime;
import com.study.common.log.LogUtil;
import com.study.common.net.ApiResource;
import com.study.common.ui.KeyboardWatcher;
import com.study.common.ui.StatusBarHelper;
import com.study.library.StringCallback;
import com.study.library.attachment.AttachmentHelper;
import com.study.library.editor.EditorCallback;
import attachment.handler.EditorJsBridge;

import e.f.a.a.a.c_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Note detail screen. It shows a note's header, body, attachments, update record, recommended
 * notes and replies in one list, or a teach or lesson plan in their place, and hosts the reply
 * editor.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener, EditorCallback, AttachmentHelper.Listener, UploadListener, c_2.m_2, NoteDetailRefreshLayout.OnRefreshListener, ReplyPanel.Callback, NoteDetailWebView.OperationCallback {
    public Activity activity;
    public ActionView actionView2;
    public FrameLayout fragmentContainer;
    public NoteDetailRefreshLayout refreshLayout;
    public PowerfulRecyclerView recyclerView;
    public RecommendData4Note recommendData;
    public String createrId;
    public NoteInfo noteInfo;
    public CommentAdapter detailAdapter;
    public ReplyAdapter mCommentAdapter;

    public NoteHeadInfo headInfo;
    public AttachmentHelper attachmentHelper;
    public View blankView;
    public EditorJsBridge draftHelper;
    public boolean openReplyOnLoad;
    public NoteDataLoader shareHelper;
    public RelativeLayout bottomBar2;

    public LoaderManager loaderManager;
    public InputMethodManager inputMethodManager;
    public boolean isEditable = true;
    /**
     * When true, the body header, content and attachments are left out of the list.
     */
    public boolean isCollapsed = false;
    public NoteReplyOrder replyOrder;
    public int loadOffset;
    public View loadingView;
    public View contentView;
    public ImageView avatarView;
    public TextView subtitleView;
    public AppCompatTextView titleView;
    public TextView titleView2;
    public View loadingView3;
    public View contentView2;
    public View emptyView;
    public View emptyView3;
    public Handler handler;
    public String classId;
    public String noteId;
    public String cacheKey;
    public NoteDetailHeaderView headerView;
    public Button praiseButton;
    public FooterController footerController;

    public List<TopicReply> replies;
    public List<Parcelable> replyItems;

    public Bundle arguments;

    public String summaryUuid;
    public TopicReply replyTarget;
    public String contentHtml = "";
    public int currentPage;

    public int noteType;
    public LessonPlan lessonPlan;
    public TeachPlanData teachPlanData;

    public ActionView commentActionView;
    public TopicReply editingReply;
    public PopupWindow popupWindow;

    //评论
    public ReplyFragment replyFragment;

    public RelativeLayout lessonPlanLayout;
    public AttachmentVideoView videoView;
    public String clazzId;
    public int isMirrorCloud;
    public boolean firstLoad = true;

    public static final int PAGE_SIZE = 20;

    /**
     * Redraws the comment list on update, and does nothing until mCommentAdapter exists.
     */
    public class AdapterUpdateListener implements UpdateListener {

        @Override
        public void onUpdate() {
            if (mCommentAdapter != null) {
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks taskRunning around a note task and reports the state to TopicStatusManager before and
     * after, so listeners see both transitions.
     */
    public class NoteTaskCallback implements NoteCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            taskRunning = true;
            TopicStatusManager.getInstance().notifyState(isRefreshing, NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onPostExecute(Object result) {
            // result must be a non-null TData, or the cast or the call below throws.
            TData tData = (TData) result;
            // Only result 1 counts as success. The topic cache is then cleared and the change is
            // broadcast both through TopicStatusManager and as a NoteUpdateEvent.
            if (tData.getResult() == 1) {
                TopicCache.getInstance().clear();
                TopicStatusManager.getInstance().notifyChanged(note, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(note, false));
            }
            // Reset whatever the result, so a failed task also ends the running state.
            taskRunning = false;
            TopicStatusManager.getInstance().notifyState(isRefreshing, NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onUpdateProgress(Object obj) {

        }

    }

    public KeyboardWatcher.KeyboardListener keyboardListener = new KeyboardWatcher.KeyboardListener() {

        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
            // Hides the screen cast controller while the soft keyboard is visible and shows it
            // again when the keyboard closes.
            if (visible) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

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
                headerData = GsonHolder.getGson().toJson(headInfo);
            } catch (Exception e) {

            }
            LogUtil.debug("HtmlEditor", "json字符串：:" + headerData);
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
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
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

        if (BitmapSaver.isDestroyed(activity)) {
            return;
        }
        if (teachPlanData == null && lessonPlan == null) {
            attachmentHelper.setAttachments(noteInfo.getAttachment());
            if (forSave) {
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                actionView2.setVisibility(View.GONE);
            } else {
                // Replies load only on a first load from live data. A cached preload shows the
                // note without requesting them.
                if (firstLoad && !fromCache) {
                    loadReplies();
                }
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                actionView2.setVisibility(View.VISIBLE);
                actionView2.setClickable(true);
                actionView2.setEnabled(true);
            }

            // For notes without comments this runs after the forSave branch, so actionView2 is
            // shown and enabled even when save mode had hidden it.
            if (noteType == AttachmentSource.TYPE_NO_COMMENT) {
                actionView2.setClickable(true);
                actionView2.setEnabled(true);
                commentActionView.setVisibility(View.GONE);
                actionView2.setVisibility(View.VISIBLE);
            }
            // An isPraise of 0 shows the unpraised icon, and any other value counts as praised.
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null, null, null);
            }
            updateReplyCount(noteInfo.getPraise_count());
            // buildDetailItems clears and refills this list again at the end of this branch.
            replyItems.clear();
            if (!isCollapsed) {
                detailAdapter.setHeaderView(headerView);
            }

            prepareUserAction();
            footerController.setText("");
            detailAdapter.attach(this, recyclerView);
            detailAdapter.setNoteInfo(noteInfo);
            detailAdapter.setUserAuth(noteInfo.getUserAuth());
            detailAdapter.setLocal(forSave);
            detailAdapter.setLoadOffset(loadOffset);
            detailAdapter.setEditable(isEditable);
            detailAdapter.setReplyOrder(replyOrder.getOrders());
            detailAdapter.setBodyCallbacks(new NoteBodyCallbacks());
            detailAdapter.setImageListener(new NoteImageListener() {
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
            detailAdapter.setListener((CommentAdapter.Listener) this);
            detailAdapter.setReplyListener(new ReplyActionListener() {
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
                    editReply(reply);
                }

                @Override
                public void onExpandReply(TopicReply reply) {
                    reply.setExpend(true);
                    updateBottomBar();
                    mCommentAdapter.notifyDataSetChanged();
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
                detailAdapter.setReplyEnabled(false);
            } else {
                detailAdapter.setReplyEnabled(true);
            }
            detailAdapter.setNoteType(noteType);
            if (!forSave) {
                showEndFooter();
                actionView2.setEnabled(true);
            }
            buildDetailItems(forSave);
            blankView.setBackgroundColor(getResources().getColor(R.color.transparent));
            blankView.setVisibility(View.GONE);
            // Runs only when the reply panel was requested on load and the page is not in save
            // mode.
            if (openReplyOnLoad && !forSave) {
                refreshProgress(-1);
            }

        } else {
            // The plan path clears firstLoad, which the note path checks before loading replies.
            firstLoad = false;
            loadTeachPlan();
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            actionView2.setVisibility(View.GONE);
            // The plan layout appears only for a lesson plan, and only once draftHelper reports
            // ready.
            if (lessonPlan != null && draftHelper.isReady()) {
                lessonPlanLayout.setVisibility(View.VISIBLE);
                updateScreenCastState();
            }
            blankView.setBackgroundColor(getResources().getColor(R.color.transparent));
            blankView.setVisibility(View.GONE);
            loadDraftAttachments();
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
        emptyView.setVisibility(View.VISIBLE);
        if (AppRuntime.getInstance().hasStatusBarColor()) {
            StatusBarHelper.applyStatusBarColor(activity.getWindow(), AppRuntime.getInstance().getStatusBarColor(), Color.WHITE, true);
        } else {
            StatusBarHelper.setStatusBarColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyFragment.setCallback(NoteDetailFragment.this);
        fragmentContainer.setVisibility(View.VISIBLE);
        // Adding an instance that is still attached makes the fragment manager throw, so the reply
        // fragment must have been removed before this runs again. commitAllowingStateLoss lets the
        // add go through after state is saved, and the add can then be lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.fl_reply, replyFragment).commitAllowingStateLoss();
        loadingView.setVisibility(View.GONE);
        // A negative position skips scrolling. The scroll runs 300 ms later on handler, and while
        // isDownloading() is true it targets one row further, e.g. 4 becomes 5.
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDownloading()) {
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
                        updateBottomBar();
                        mCommentAdapter.notifyDataSetChanged();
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
                    if (draftHelper != null) {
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
                        draftHelper.replaceImage(uri.toString(), noteImage.getCode(), image.getPosition(), width, height);
                    }
                    LogUtil.debug("HtmlEditor", "已替换的图片：" + image.getPosition() + "，" + localPath);
                }
            }
            draftHelper.getContent(new StringCallback() {
                @Override
                public void onResults(String... results) {
                    if (results != null) {
                        // The callback must deliver at least five results. Index 4 becomes the
                        // note content and the editor's note content, and index 1 becomes the
                        // editor content.
                        note.setContent(results[4]);
                        note.getEditorData().setNoteContent(results[4]);
                        note.getEditorData().setContent(results[1]);
                        note.setEditStatus(1);
                        AttachmentManager.getInstance().saveNote(note);
                        // The event carries a deep copy whose content is reduced to plain text
                        // plus its image list, while note itself keeps the editor content. It is
                        // posted through handler.
                        final NoteInfo copy = (NoteInfo) JsonMapper.deepCopy(note);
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
        blankView.setVisibility(View.VISIBLE);
        String url = reply.getIsPraise() == 1 ? ApiUrls.getUnpraiseReplyUrl(reply.getUuid()) : ApiUrls.getPraiseReplyUrl(reply.getUuid());
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new ReplyPraiseCallbacks(reply));
    }

    /**
     * The editor bridge is updated only when present. The fragment's own progress display is
     * always updated.
     */
    private void notifyUploadProgress(String code, int progress, int total) {
        if (draftHelper != null) {
            draftHelper.setUploadProgress(code, progress, total, 1, total);
        }
        updateUploadProgress(code, progress, total, 1, total);
    }

    @Override
    public void onRefresh(NoteDetailRefreshLayout noteDetailRefreshLayout) {
        // An open reply menu is closed before the note reloads.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshNote();
    }
}
