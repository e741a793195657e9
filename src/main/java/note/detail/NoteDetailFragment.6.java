package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.url.ApiUrls;
import app.url.LogUtil;
import app.url.base.BaseFragment;
import app.url.config.AttachmentSource;
import app.url.flower.manager.FlowerManager;
import app.url.note.NoteLoader;
import app.url.note.TopicStatusManager;
import app.url.note.event.NotePraiseEvent;
import app.url.note.event.NoteUpdateEvent;
import app.url.note.footer.FooterController;
import app.url.note.manager.NoteDataLoader;
import app.url.note.manager.NoteManager;
import app.url.note.request.NoteRequests;
import app.url.note.store.LocalNoteStore;
import app.url.refresh.DataRefresher;
import app.url.reply.ReplyCache;
import app.url.reply.adapter.ReplyAdapter;
import app.url.reply.helper.ReplyHelper;
import app.url.upload.UploadListener;
import app.support.http.ResponseHelper;
import app.support.keyboard.InputMethodUtil;
import app.support.resource.ApiResource;
import app.support.text.EmptyChecker;
import attachment.handler.AttachmentListener;
import attachment.helper.AttachmentHelper;
import base.task.DataTask;
import base.task.NoteCallback;
import base.util.BitmapSaver;
import base.util.StringUtils2;
import base.util.ToastUtils;
import recycler.adapter.ListHost;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment
        implements
        CommentAdapter.Listener,
        AttachmentListener,
        AttachmentHelper.Listener,
        UploadListener,
        ListHost.Listener,
        NoteDetailRefreshLayout.OnRefreshListener,
        ReplyHelper.Listener,
        NoteDetailWebView.EditTextEventListener {

    public static final int LOAD_STATE_LIMIT = 3;
    /**
     * Page size passed to each reply request.
     */
    public static final int PAGE_SIZE = 20;

    public int currentPage;
    public boolean hasMoreReplies;
    public FlowerManager flowerManager;
    public NoteReplyOrder replyOrder;
    public boolean isFavorite;
    public boolean isPraised;
    public int loadOffset;
    public AppCompatTextView titleTextView;
    public String teachPlanId;
    public LocalNoteStore noteStore;
    public View bottomBar;
    public TextView replyHintView;
    public Button btnPraise;
    public ImageView ivMore;
    public Button btnReply;
    public String creatorUid;
    public NoteReplyHelper replyHelper;
    public ImageView ivPraise;
    public String creatorPuid;
    public TextView authorLabel;
    public DataRefresher dataRefresher;
    public ReplyAdapter replyAdapter;
    public String focusPosition;
    public Button btnShare;
    public String cacheKey;
    public TextView titleView;
    /**
     * 视频播放器
     */
    public AttachmentVideoView videoView;
    public int attachmentIndex;
    public Attachment attachment;
    public NoteHeadInfo noteHeadInfo;
    public AttachmentHelper attachmentHelper;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public String courseId;
    public NoteDataLoader noteDataLoader;
    public NoteInfo noteInfo;
    public String classId;
    /**
     * 笔记ID
     */
    public String noteId;
    public int lastPage;
    public String topicId;
    public int listCount;
    public Handler handler;
    public int replyMode;
    public List<Parcelable> replyItems;
    /**
     * 评论列表
     */
    public List<TopicReply> replies;
    public String bookId;
    public String summaryUuid;
    public View loadingView;
    public View contentView;
    public TextView emptyTipView;
    public PowerfulRecyclerView recyclerView;
    public View emptyView;
    public CommentAdapter detailAdapter;
    public RelativeLayout rootLayout;
    public NoteDetailHeaderView headerView;
    public int headerTop;
    public NoteDetailWebView webView;
    public InputMethodManager imm;
    public NoteDetailRefreshLayout refreshLayout;
    public FooterController footerController;
    public String clazzId;
    public PopupWindow popContinuePlay;
    public int replyCount;
    public int fromType;
    public String extraInfo;
    public ArrayList<AlbumItem> mNoteAlbumItems = new ArrayList<>();
    public boolean hasScrolledToReply = false;
    /**
     * 是否隐藏加载样式,true:不显示
     */
    public boolean isHideLoading = false;
    public boolean isLoadingMore = false;
    public boolean isDeleting = false;
    public boolean isLoading = false;
    public AdapterUpdateListener updateListener = new AdapterUpdateListener();
    public boolean isPersonGroupDynamic = false;
    public Intent resultIntent = new Intent();
    public boolean isShowWebFooter = false;
    public int lastPosition = 0;
    public boolean hasPendingLoad = false;
    public int readPersonCount = 0;
    /**
     * 评论列表最后排序值
     */
    public String lastQuery = "";

    //输入法打开的监听
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isPop, int distanceXBelowCurAndPre) {
            // The screen-cast control is hidden while the keyboard is up and restored when it
            // closes.
            if (isPop) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * 刷新列表回调
     */
    public class AdapterUpdateListener implements DataRefresher.Listener {

        @Override
        public void onUpdate() {
            // The adapter may not exist yet when a refresh arrives.
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements NoteCallback {

        @Override
        public void onPreExecute() {
            // Marks publishing before the task runs so other views see the note as busy.
            isPublishing = true;
            TopicStatusManager.getInstance().notifyNoteState(isPublishing, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        @Override
        public void onPostExecute(Object result) {
            // Assumes the result is a non-null TData.
            TData res = (TData) result;
            // Only result 1 invalidates the reply cache and announces the change. The publishing
            // flag is cleared on every outcome.
            if (res.getResult() == 1) {
                ReplyCache.getInstance().invalidate();
                TopicStatusManager.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(noteInfo, false));
            }

            isPublishing = false;
            TopicStatusManager.getInstance().notifyNoteState(isPublishing, NotifyFrom.TOPICBODY, noteInfo);
        }

    }

    public class NoteInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // Only loader id 1 is served here; any other id gets null.
            if (id == 1) {
                return new NoteLoader(activity, args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            onNoteLoaded(data, false);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {

        }
    }

    /**
     * 获取笔记正文
     */
    private void loadNoteBody2() {
        LogUtil.traceEnd("openNote", "页面初始化结束");
        LogUtil.traceBegin("openNote", "开始获取笔记正文");
        log("----------loadNoteBody()---------mNoteId===" + noteId);
        // The source checks take priority in this order: note-detail source, then teachPlanId,
        // then bookId. Only after these is the local store consulted.
        if (fromType == AttachmentSource.TYPE_NOTE_DETAIL) {
            loadNoteDetail2();
            return;
        }
        if (!StringUtils2.isEmpty(teachPlanId)) {
            loadLessonPlanData();
            return;
        }
        if (!StringUtils2.isEmpty(bookId)) {
            loadTeachPlan();
            return;
        }
        Note note = null;
        if (!StringUtils2.isEmpty(noteId)) {
            note = noteStore.getNote(noteId);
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
            loadOthersNote();
        } else if (!isHideLoading && note != null) {
            TData<NoteInfo> data = new TData<>();
            data.setResult(1);
            data.setData(createNoteInfo(note));
            onNoteLoaded(data, true);
        } else {
            loadNoteData(0);
        }
    }

    private void initFlowerManager() {
        // Created once on first use. Loaded flowers refresh the whole list.
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity, loaderManager);
            flowerManager.setCallback(new FlowerManager.Callback() {
                @Override
                public void onFlowersLoaded() {
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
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
                            showRecommend();
                        }
                    }
                }
            }
        });
    }

    private void loadNoteInfo() {
        // initLoader reuses an existing loader with the same id and ignores the new bundle.
        // Destroying loader 12 first makes it start again with the current URL.
        loaderManager.destroyLoader(12);
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // The loaded note's cid is preferred over the id passed in, once the note info exists.
        String crtNoteId = noteInfo == null ? noteId : noteInfo.getCid();
        String url = ApiUrls.buildCurNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(), loadOffset, "", crtNoteId);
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
            loadingView.setVisibility(View.VISIBLE);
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
                detailAdapter.loadMoreComplete();
                // A null result hides the loading view but shows no empty view or message.
                if (result == null) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                TData<TeachPlanData> data = (TData<TeachPlanData>) result;
                if (data.getResult() == 1) {
                    mTeachPlanData = data.getData();
                    showNoteContent(null, false, false);
                } else {
                    loadingView.setVisibility(View.GONE);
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
                    detailAdapter.loadMoreComplete();
                    isReplyLoaded = true;
                    isReplyLoading = false;
                    if (result != null && result.getResult() == 1) {
                        // The cursor and lastPage advance only from successful responses.
                        lastQuery = result.getData().getLastValue();
                        lastPage = result.getData().getLastPage();
                        // The sort bar is handled only on the reply page. Header mode 0 hides it;
                        // any other mode shows it together with the total count.
                        if (currentPage == AttachmentSource.PAGE_REPLY && detailAdapter != null) {
                            if (replyHeaderMode == 0) {
                                detailAdapter.setSortBarVisibility(View.GONE);
                            } else {
                                detailAdapter.setReplyCount(result.getData().getAllCount());
                                detailAdapter.setSortBarVisibility(View.VISIBLE);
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
                                replyTotalCount = result.getData().getAllCount();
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
                            prepareReplies(list);
                            replies.addAll(list);
                            if (loadMode == 1) {
                                replyTotalCount = replies.size();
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
                        detailAdapter.loadMoreComplete();
                        detailAdapter.loadMoreFail();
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
                        int position = detailAdapter.getItemCount() - previousItemCount;
                        if (position > 0) {
                            recyclerView.scrollToPosition(position);
                        }
                        keepScrollPosition = false;
                    }
                } else if (resource.isError()) {
                    detailAdapter.loadMoreComplete();
                    isReplyLoaded = true;
                    isReplyLoading = false;
                    String msg = ResponseHelper.getErrorMessage(resource.error);
                    String text = StringUtils2.isBlank(msg) ? "评论加载失败" : msg;
                    ToastUtils.show(activity, text);
                    detailAdapter.loadMoreComplete();
                    detailAdapter.loadMoreFail();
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
                        int position = detailAdapter.getItemCount() - previousItemCount;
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
                deleteNote();
            }
        }).show();
    }

    /**
     * 刷新评论列表及底部状态
     */
    public void refreshReplyList() {
        if (detailAdapter == null) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        updateReplyHeader();
        // lastPage 1 means no more pages. With no replies the footer is removed entirely.
        if (lastPage == 1) {
            if (replies.size() == 0) {
                footerController.setText("");
                footerController.setFooterVisible(false);
                detailAdapter.setShowFooter(false);
            } else {
                footerController.setText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));
                boolean should = footerController.shouldShowFooter();
                detailAdapter.setShowFooter(should);
                // After 200 ms the footer choice is recomputed. It is shown only when the list
                // cannot scroll either way, which overrides the value set just above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!recyclerView.canScrollVertically(1) &&
                                !recyclerView.canScrollVertically(-1)) {
                            detailAdapter.setShowFooter(true);
                        } else {
                            detailAdapter.setShowFooter(false);
                        }
                    }
                }, 200);
            }
        } else {
            detailAdapter.loadMoreComplete();
        }
        initFlowerManager();

        // 定位到指定评论
        if (currentPage == AttachmentSource.PAGE_REPLY && loadOffset != 0
                && replies.size() > 0 && !hasScrolledToReply) {
            hasScrolledToReply = true;
            int findPosition = findReplyPosition(replyItems);

            if (findPosition >= 0) {
                if (recyclerView.getAdapter() != null && findPosition < detailAdapter.getItemCount()) {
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
                detailAdapter.setSortEnabled(false);
            } else {
                detailAdapter.setSortEnabled(true);
            }
            detailAdapter.setSortOrder(replyOrder.getOrders());
        } else {
            detailAdapter.setSortEnabled(false);
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                detailAdapter.setPraiseVisibility(View.GONE);
            }
        }
        detailAdapter.notifyDataSetChanged();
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
            CommentAdapter adapter = detailAdapter;
            if (adapter != null) {
                adapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }
}
