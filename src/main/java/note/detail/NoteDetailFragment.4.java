package note.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.url.ApiUrls;
import app.base.BaseFragment;
import app.constant.AttachmentSource;
import app.summary.SummaryService;
import app.update.OnUpdateListener;
import app.upload.UploadListener;
import app.view.sheet.ActionSheet;
import common.input.InputMethodUtil;
import common.net.ApiClient;
import common.net.ApiResource;
import common.util.DensityUtil;
import common.util.EmptyChecker;
import core.attachment.AttachmentHandler;
import core.helper.AttachmentHelper;
import e.f.a.a.a.c_2;
import app.web.InfoProviderFactory;
import note.api.NoteDeleteTask;
import note.api.NoteExportTask;
import note.event.NoteEvent;
import note.loader.NoteDataLoader;
import note.store.LocalNoteStore;
import note.view.FooterController;
import note.view.RefreshViewHolder;
import util.ActivityUtils;
import util.StringUtils2;
import util.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener, AttachmentHandler,
        AttachmentHelper.Callback, UploadListener, c_2.m_2,
        NoteDetailRefreshLayout.RefreshDelegate, ActionSheet.Callback, NoteDetailWebView.OperationCallback {
    public static final int PAGE_SIZE = 20;
    public int role;
    public boolean isLoading;
    public NoteReplyOrder replyOrder;
    public CToolbar toolbar;
    public boolean hasPendingLoad;
    public ActionView actionView;
    public boolean isFirstLoad;
    public ActionView commentActionView;
    public ActionView actionView2;
    public int loadOffset;
    public AppCompatTextView titleView;
    public String teachPlanId;
    public LocalNoteStore noteManager;
    public RelativeLayout lessonPlanLayout;
    public View bottomBar2;
    public TextView missionControlView;
    public TextView replyHintView;
    public View emptyView;
    public Button praiseButton;
    public ImageView scrollTopButton;
    public View footerView;
    public Button shareButton;
    public ImageView imageView;
    public View loadingView2;
    public TextView imageCountView;
    public TextView timeView;
    public Button smileyButton;
    public FrameLayout fragmentContainer;
    public float downX;
    public float downY;
    public TextView emptyView2;
    public float lastX;
    public float lastY;
    public AttachmentVideoView videoView;
    public int attachmentIndex;
    public ScreenCastController screenCastController;
    public NoteHeadInfo headInfo;
    public View blankView;
    public View bottomBar;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle args;
    public String bookId;
    public NoteDataLoader shareHelper;
    public NoteInfo noteInfo;
    public String classId;
    public String noteId;
    public int currentPage;
    public String courseId;
    public List<Parcelable> replyItems;
    public String editorTitle;
    public String clazzId;
    public List<TopicReply> replies;
    public String editorName;
    public String summaryUuid;
    public View loadingView3;
    public TeachPlanData teachPlanData;
    public View emptyView3;
    public int[] listPosition;
    public TextView titleView2;
    public PowerfulRecyclerView recyclerView;
    public View contentView2;
    public CommentAdapter detailAdapter;
    public RelativeLayout loadAllLayout;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    public NoteDetailRefreshLayout refreshLayout;
    public FooterController footerController;
    public int noteType;
    public boolean editable = false;
    public ViewClickListener clickListener = new ViewClickListener();
    public boolean silentLoad = false;
    public boolean skipReload = false;
    public boolean openedFromReply = false;
    public String deleteNote = null;
    public long lastClickTime = 0L;
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity hostActivity, boolean isSoftKeyboardShowed, int keyboardHeight) {
            // 软键盘弹出时隐藏投屏控制
            if (isSoftKeyboardShowed) {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public int castScreenType = -1;

    public class AdapterUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter only exists after initView, so updates arriving earlier are dropped.
            if (getAdapter(NoteDetailFragment.this) != null) {
                getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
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
                        if (result.getResult() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("noteCid", getNoteInfo(NoteDetailFragment.this).getCid());
                            getHostActivity(NoteDetailFragment.this).setResult(-1, intent);
                            getHostActivity(NoteDetailFragment.this).finish();
                        } else {
                            String errorMsg = result.getErrorMsg();
                            // An empty server message falls back to the fixed text.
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
        resetReplyList();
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
        Note note = noteManager.findNote(noteId);
        if (note != null) {
            noteManager.deleteNote(note);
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
        // bundle. Destroying id 15 first forces a fresh load with the current URL.
        loaderManager.destroyLoader(15);
        String url = ApiUrls.getNoteDetailUrl(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        emptyView3.setVisibility(View.GONE);
        // silentLoad only suppresses the loading overlay; the reload view is hidden either way.
        if (!silentLoad) {
            loadingView3.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(15, bundle, new NoteInfoLoaderCallbacks());
    }

    public static AppCompatTextView getTitleView(NoteDetailFragment fragment) {
        return fragment.titleView;
    }

    public static void callUpdateCommentState(NoteDetailFragment fragment) {
        fragment.updateCommentState();
    }

    private void submitSummary() {
        ApiClient.create("https://notes-api.example/").getService(SummaryService.class)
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

        videoView = (AttachmentVideoView) v.findViewById(R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);

        // bottomBar must already be set before initView runs. It is also added below as the first
        // adapter header, ahead of headerView.
        blankView = bottomBar.findViewById(R.id.ll_draft_notice);
        blankView.setVisibility(View.GONE);

        refreshLayout = (NoteDetailRefreshLayout) v.findViewById(R.id.refresh_layout);
        fragmentContainer = (FrameLayout) v.findViewById(R.id.fl_reply);

        footerView = v.findViewById(R.id.reply_bg);
        footerView.setVisibility(View.GONE);// 默认隐藏

        loadingView2 = v.findViewById(R.id.reply_viewLoading);
        loadingView2.setVisibility(View.GONE);
        timeView = (TextView) loadingView2.findViewById(R.id.tvLoading);
        timeView.setText(R.string.note_repley_isending);
        footerView.setOnClickListener(clickListener);

        lessonPlanLayout = (RelativeLayout) v.findViewById(R.id.rl_cast);
        lessonPlanLayout.setVisibility(View.GONE);
        missionControlView = (TextView) v.findViewById(R.id.mission_control);
        missionControlView.setOnClickListener(clickListener);

        emptyView = v.findViewById(com.fanzhou.R.id.bottom);
        toolbar = (CToolbar) v.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickListener);
        actionView = toolbar.getLeftAction();
        commentActionView = toolbar.getRightAction();
        commentActionView.setTextSize(13);
        ViewGroup.LayoutParams params = commentActionView.getLayoutParams();
        params.width = DensityUtil.dp2px(getContext(), 44);
        params.height = DensityUtil.dp2px(getContext(), 22);
        commentActionView.setVisibility(View.GONE);
        actionView2 = toolbar.getRightAction2();
        actionView2.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        /*
         * 列表控件
         */
        recyclerView = (PowerfulRecyclerView) v.findViewById(R.id.rv_comment);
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
        detailAdapter = new CommentAdapter(replyItems);
        // Stable ids require each row's item id to stay unique and unchanged across notifies.
        detailAdapter.setHasStableIds(true);
        detailAdapter.addHeader(bottomBar);
        detailAdapter.addHeader(headerView);
        detailAdapter.setCallback(footerController);
        recyclerView.setAdapter(detailAdapter);
        initWebView();
        webView.setOnOperationCallback(this);

        scrollTopButton = (ImageView) v.findViewById(R.id.to_top);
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
            actionView2.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
        } else {
            Drawable shareIcon = getResources().getDrawable(R.drawable.ic_shared);
            actionView2.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
        }

        // Whatever icon was chosen above, the second right action starts hidden and disabled.
        actionView2.setEnabled(false);
        actionView2.setClickable(false);
        actionView2.setVisibility(View.GONE);
        //关注分享点赞按钮
        bottomBar2 = v.findViewById(com.fanzhou.R.id.bottomBar);
        bottomBar2.setVisibility(View.GONE);
        replyHintView = (TextView) v.findViewById(R.id.etReplyText);
        if (!StringUtils2.isEmpty(summaryUuid)) {
            replyHintView.setHint(getString(R.string.pcenter_letter_reply));
        } else {
            replyHintView.setHint(getString(R.string.reply_note_hint));
        }

        replyHintView.setFocusable(false);
        replyHintView.setClickable(true);
        emptyView2 = (TextView) v.findViewById(R.id.tv_praise_count);
        shareButton = (Button) v.findViewById(R.id.btnShare);
        praiseButton = (Button) v.findViewById(R.id.btnPraise);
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
                setLastTimestamp(NoteDetailFragment.this, System.currentTimeMillis());
                // Scroll distance accumulates dy, so it is a running total since it was last
                // reset.
                int dis = getScrollDistance(NoteDetailFragment.this) + dy;
                setDataVersion(NoteDetailFragment.this, dis);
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

        loadingView3 = v.findViewById(R.id.viewLoading);
        loadingView3.setVisibility(View.GONE);
        loadingView3.setBackgroundColor(getResources().getColor(R.color.white));
        emptyView3 = v.findViewById(R.id.viewReload);
        emptyView3.setVisibility(View.GONE);
        emptyView3.setOnClickListener(clickListener);
        titleView2 = (TextView) v.findViewById(R.id.tv_to_edit);

        imageCountView = (TextView) v.findViewById(R.id.tvImageCount);
        if (role == AttachmentSource.FROM_REPLY_MESSAGE) {
            openedFromReply = true;
            // Missing extras default to 0. A zero loadOffset turns off the forced expansion in
            // buildReplyList.
            loadOffset = activity.getIntent().getIntExtra("replyId", 0);
            attachmentIndex = activity.getIntent().getIntExtra("msgId", 0);
            // replyOrder must be non-null here.
            replyOrder.setOrders(2);
        }
        imageView = (ImageView) v.findViewById(R.id.btnSelectImage);
        imageView.setOnClickListener(clickListener);

        loadAllLayout = (RelativeLayout) v.findViewById(R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(clickListener);

        smileyButton = (Button) bottomBar2.findViewById(R.id.btn_smilies);
        smileyButton.setVisibility(View.GONE);
        smileyButton.setOnClickListener(new ViewClickListener());

        screenCastController = (ScreenCastController) v.findViewById(com.fanzhou.R.id.screen_control);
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

    public static LocalNoteStore getNoteManager(NoteDetailFragment fragment) {
        return fragment.noteManager;
    }

    // 将笔记导出为 word 文件
    private void exportWord() {
        NoteExportTask.export(activity, noteInfo.getCid(), "word", "1",
                new Observer<ApiResource<TData<CloudDiskFile1>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<CloudDiskFile1>> resource) {
                // Results that arrive after the host started finishing are dropped, so no view or
                // toast is touched on a closing activity.
                if (ActivityUtils.isFinishing(getHostActivity(NoteDetailFragment.this))) {
                    return;
                }
                if (resource.isLoading()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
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
                                showExportedFile(NoteDetailFragment.this, data);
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
                    getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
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
}
