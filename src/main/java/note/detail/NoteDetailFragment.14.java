package note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.core.mobile.attachment.AttachmentSource;
import app.core.mobile.base.BaseFragment;
import app.core.mobile.data.listener.DataChangeListener;
import app.core.mobile.live.event.LiveEvent;
import app.core.mobile.note.NoteLoader;
import app.core.mobile.note.TopicStatusManager;
import app.core.mobile.note.data.NoteDataLoader;
import app.core.mobile.note.event.NoteDeleteEvent;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.core.mobile.note.footer.FooterController;
import app.core.mobile.topic.ReplyManager;
import app.core.mobile.topic.adapter.ReplyAdapter;
import app.core.mobile.topic.editor.ContentEditor;
import app.core.mobile.upload.UploadListener;
import app.core.ui.attachment.AttachmentHelper;
import app.core.ui.page.BackPressHandler;
import app.core.util.keyboard.InputMethodUtil;
import app.media.image.picker.core.ImagePicker;
import app.support.task.AsyncTaskListener;
import app.support.util.ActivityUtil;
import app.support.util.StringUtil;
import app.support.util.ToastUtil;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This fragment shows one note with its replies. It is the callback target for the body view, web
 * view, editor, refresh layout, uploads and image picker, and many of those callbacks are empty
 * here.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.ReplyListener, BackPressHandler, AttachmentHelper.Listener, UploadListener, ImagePicker.Callback, NoteDetailRefreshLayout.RefreshListener, ContentEditor.EditCallback, NoteDetailWebView.OperationCallback {

    /**
     * This is the number of replies requested per page.
     */
    public static final int PAGE_SIZE = 20;
    public boolean isLoading;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public FooterController footerController;
    public NoteDetailRefreshLayout refreshLayout;
    public PowerfulRecyclerView recyclerView;
    public PopupWindow popupWindow;

    public CommentAdapter detailAdapter;
    public List<TopicReply> replies;
    public ReplyAdapter replyAdapter;
    public NoteDataLoader noteDataLoader;
    public String noteId;
    public String summaryUuid;
    public String classId;
    public String sourceUrl;
    public String replyDraft;
    public String replyTargetId;
    public int dataVersion = 0;
    public int replyTotal;
    public List<Parcelable> replyItems;
    public Handler handler;
    public NoteReplyOrder replyOrder;
    public Attachment attachment;
    public Activity activity;

    public boolean isSearch = false;
    public boolean isEditing = false;

    public LoaderManager loaderManager;
    public View loadingView;
    public View emptyView;
    public int[] listPosition;

    public Bundle arguments;
    public NoteInfo noteInfo;
    public TextView titleView;
    public ImageView avatarView;
    public TextView replyHintView;
    public TextView countView;
    public Button shareButton;
    public InputMethodManager inputMethodManager;

    // Hides the screen-cast controller while the keyboard is up
    public InputMethodUtil.OnKeyboardChangeListener keyboardListener = new InputMethodUtil.OnKeyboardChangeListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean shown, int height) {
            if (shown) {
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                // Visibility is restored on every keyboard hide, whatever it was before the
                // keyboard appeared.
                NoteDetailFragment.getScreenCastController(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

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
    public void onImagesPicked(List<String> files, int from) {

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
            NoteDetailFragment.openEditorPage(NoteDetailFragment.this);
        }

        @Override
        public void onRefreshActions() {
            NoteDetailFragment.refreshActions(NoteDetailFragment.this);
        }

        @Override
        public void onReloadRequested() {
            NoteDetailFragment.resetFromRefresh(NoteDetailFragment.this);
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
                NoteDetailFragment.this.openUserHome((String) null, NoteDetailFragment.getTeachPlanData(NoteDetailFragment.this).getPlan().getPuid());
            } else {
                NoteDetailFragment.this.openUserHome(NoteDetailFragment.getNote(NoteDetailFragment.this).getCreaterId(), NoteDetailFragment.getNote(NoteDetailFragment.this).getCreaterPuid());
            }
        }

        @Override
        public void onDeleteNote() {
            // Read-only notes return before the confirmation dialog, so they can never be deleted
            // from here.
            if (NoteDetailFragment.getSourceType(NoteDetailFragment.this) == AttachmentSource.READ_ONLY) {
                return;
            }
            // Deletion runs only from the positive button; cancel has a null listener and just
            // dismisses.
            new CustomerDialog(getActivity()).setMessage(R.string.note_deletenoteinfo).setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NoteDetailFragment.deleteNote(NoteDetailFragment.this);
                }
            }).show();
        }

        @Override
        public void onRefreshSummary() {
            NoteDetailFragment.refreshSummary(NoteDetailFragment.this);
        }

        @Override
        public void onOpenRewardList(int shareType) {
            NoteDetailFragment.openRewardListFor(NoteDetailFragment.this, shareType);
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

    public class NoteInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public NoteInfoLoaderCallbacks() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // Only loader id 1 is served; any other id yields null, so these callbacks must be
            // registered under id 1. The other callback classes follow the same rule with their
            // own ids.
            if (id == 1) {
                return new NoteLoader(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            NoteDetailFragment.applyResult(NoteDetailFragment.this, data, false);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    public class NoteDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public NoteDeleteLoaderCallbacks() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new NoteLoader(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // Loader 15 is destroyed first, so a later delete request with the same id builds a
            // new loader rather than reusing this finished one.
            NoteDetailFragment.getFragmentLoaderManager(NoteDetailFragment.this).destroyLoader(15);
            NoteDetailFragment.getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            // When the host is finishing, the result is dropped after the spinner is hidden; no
            // toast, event or local delete happens.
            if (ActivityUtil.isFinishing(NoteDetailFragment.getHostActivity(NoteDetailFragment.this))) {
                return;
            }
            // Result 1 means success; any other value is reported as an error.
            if (data.getResult() == 1) {
                if (StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), NoteDetailFragment.getNote(NoteDetailFragment.this).getCreaterId())) { //判断是否是用户自己创建的笔记
                    // The local copy is removed only for the creator. For anyone else the local
                    // store is left alone, but the event and finish still happen.
                    NoteDetailFragment.getNoteDao(NoteDetailFragment.this).delete(NoteDetailFragment.getNote(NoteDetailFragment.this));
                }
                // The event is posted before finish(), so other screens learn of the deletion as
                // this one closes.
                EventBus.getDefault().post(new NoteDeleteEvent(NoteDetailFragment.getNote(NoteDetailFragment.this)));
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).finish();
            } else {
                String error = data.getErrorMsg();
                // This uses isBlank, so a whitespace-only server message also falls back to the
                // built-in text.
                error = StringUtil.isBlank(error) ? "\u5220\u9664\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01" : error;
                ToastUtil.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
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
            NoteDetailFragment.getFragmentLoaderManager(NoteDetailFragment.this).destroyLoader(6);
            NoteDetailFragment.getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            // On success the ReplyManager singleton is cleared before the local list is edited.
            if (data.getResult() == 1) {
                ReplyManager.getInstance().clear();
                ToastUtil.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), data.getMsg());
                for (int i = 0; i < NoteDetailFragment.getReplies(NoteDetailFragment.this).size() + NoteDetailFragment.getReplyCount(NoteDetailFragment.this); i++) {
                    TopicReply topicReply = (TopicReply) NoteDetailFragment.getReplies(NoteDetailFragment.this).get(i);
                    // A top-level match removes the whole comment with its nested replies. It
                    // lowers the note's reply_count, never below zero, and also decrements the
                    // fragment's own counter.
                    if (topicReply.getId() == reply.getId()) {  //评论
                        NoteDetailFragment.getReplies(NoteDetailFragment.this).remove(i);
                        if (NoteDetailFragment.getNote(NoteDetailFragment.this).getReply_count() > 0) {
                            NoteDetailFragment.getNote(NoteDetailFragment.this).setReply_count(NoteDetailFragment.getNote(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        NoteDetailFragment.decrementReplyCount(NoteDetailFragment.this);
                        NoteDetailFragment.this.bindNoteDetail();
                        EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), true));
                        // Removing shifts later items left, so the loop stops straight away
                        // instead of reading on over the changed list.
                        break;
                    }
                    // second_data may be null, which just skips the nested search for this
                    // comment.
                    for (int j = 0; topicReply.getSecond_data() != null && j < topicReply.getSecond_data().size(); j++) {  //回复
                        TopicReply secondReply = (TopicReply) topicReply.getSecond_data().get(j);
                        if (secondReply.getId() == reply.getId()) {
                            // Removing a nested reply leaves both reply counters unchanged; only
                            // the view is rebound and the update event posted.
                            topicReply.getSecond_data().remove(j);
                            NoteDetailFragment.this.bindNoteDetail();
                            EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), true));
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
                error = StringUtil.isEmpty(error) ? "\u62b1\u6b49\uff0c\u56de\u590d\u5220\u9664\u5931\u8d25~~(>_<)~~\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : error;
                ToastUtil.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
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
            NoteDetailFragment.getFragmentLoaderManager(NoteDetailFragment.this).destroyLoader(13);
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
            NoteDetailFragment.getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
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
            NoteDetailFragment.getFragmentLoaderManager(NoteDetailFragment.this).destroyLoader(12);
            NoteDetailFragment.getLoadingView(NoteDetailFragment.this).setVisibility(View.GONE);
            // Success needs both result 1 and a non-null payload; result 1 with no data falls
            // through to the last branch.
            if (data.getResult() == 1 && data.getData() != null) {
                ReplyPosition replyPosition = data.getData();
                NoteDetailFragment.setRecord(NoteDetailFragment.this, replyPosition.getRecord());
                NoteDetailFragment.setAllCount(NoteDetailFragment.this, replyPosition.getAllCount());
                NoteDetailFragment.setLastValue(NoteDetailFragment.this, replyPosition.getLastValue());
                NoteDetailFragment.setHasPreviousReply(NoteDetailFragment.this, replyPosition.getHasPreviousReply());
                // Paging state is taken from the server's position for the target reply, then the
                // reply list is loaded again from that record.
                NoteDetailFragment.setScrollPosition(NoteDetailFragment.this, 1);
                NoteDetailFragment.retryLoad(NoteDetailFragment.this);
            } else if (data.getResult() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", NoteDetailFragment.getReplyId(NoteDetailFragment.this));
                bundle.putInt("msgId", NoteDetailFragment.getMsgId(NoteDetailFragment.this));
                NoteDetailFragment.getResultIntent(NoteDetailFragment.this).putExtras(bundle);
                String error = data.getErrorMsg();
                error = StringUtil.isEmpty(error) ? "\u52a0\u8f7d\u5931\u8d25" : error;
                ToastUtil.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
                NoteDetailFragment.getHostActivity(NoteDetailFragment.this).onBackPressed();
            } else {
                // Other failures keep the screen open: the empty view becomes a reload button and
                // the list is reloaded from record 0.
                NoteDetailFragment.getEmptyView(NoteDetailFragment.this).setVisibility(View.VISIBLE);
                NoteDetailFragment.getEmptyView(NoteDetailFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        NoteDetailFragment.reloadCurrentPage(NoteDetailFragment.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String error = data.getErrorMsg();
                error = StringUtil.isEmpty(error) ? "\u52a0\u8f7d\u5931\u8d25" : error;
                NoteDetailFragment.setRecord(NoteDetailFragment.this, 0);
                NoteDetailFragment.retryLoad(NoteDetailFragment.this);
                ToastUtil.show(NoteDetailFragment.getHostActivity(NoteDetailFragment.this), error);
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
                NoteDetailFragment.getEmptyView(NoteDetailFragment.this).setVisibility(View.GONE);
                NoteDetailFragment.retryLoad(NoteDetailFragment.this);
            } else if (vId == R.id.btnPraise || v == NoteDetailFragment.getLeftButton(NoteDetailFragment.this)) {
                NoteDetailFragment.refreshActions(NoteDetailFragment.this);
            } else if (vId == R.id.rlTakePhoto) {  //拍照
                NoteDetailFragment.launchCamera(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getRightButton(NoteDetailFragment.this)) {
                NoteDetailFragment.refreshCountView(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getReplyInput(NoteDetailFragment.this)) {
                NoteDetailFragment.updateNoteCounterFor(NoteDetailFragment.this, -1);
            } else if (vId == R.id.btnSelectImage) {
                NoteDetailFragment.setProgress(NoteDetailFragment.this, 1, -1);
            } else if (vId == R.id.rlLoadAll) {
                NoteDetailFragment.resetFromRefresh(NoteDetailFragment.this);
            } else if (v == NoteDetailFragment.getToolbarTitle(NoteDetailFragment.this)) {  //标题
                // Title taps do nothing for read-only, shared, embedded and preview sources.
                if (NoteDetailFragment.getOpenFrom(NoteDetailFragment.this) == AttachmentSource.READ_ONLY || NoteDetailFragment.getOpenFrom(NoteDetailFragment.this) == AttachmentSource.SHARED_VIEW || NoteDetailFragment.getOpenFrom(NoteDetailFragment.this) == AttachmentSource.EMBEDDED_VIEW || NoteDetailFragment.getOpenFrom(NoteDetailFragment.this) == AttachmentSource.PREVIEW) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                NoteDetailFragment.openUrlWithTitle(NoteDetailFragment.this, NoteDetailFragment.getNoteTitle(NoteDetailFragment.this), NoteDetailFragment.getNoteUrl(NoteDetailFragment.this));
            } else if (v == NoteDetailFragment.getEmojiButton(NoteDetailFragment.this)) {
                NoteDetailFragment.setProgress(NoteDetailFragment.this, 3, -1);
            } else if (vId == R.id.mission_control) {
                // A last position of 1 refreshes the header; any other value collapses the reply
                // tab.
                if (NoteDetailFragment.getLastPosition(NoteDetailFragment.this) == 1) {
                    NoteDetailFragment.refreshHeader(NoteDetailFragment.this);
                } else {
                    NoteDetailFragment.toggleReplyTab(NoteDetailFragment.this, false);
                }
            } else if (vId == R.id.reply_bg) {
                // The reply panel is optional; with no panel a tap on its background is ignored.
                if (NoteDetailFragment.getReplyPanel(NoteDetailFragment.this) != null) {
                    NoteDetailFragment.getReplyPanel(NoteDetailFragment.this).onBackPressed();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class NoteTaskCallback implements AsyncTaskListener {

        public NoteTaskCallback() {
        }

        @Override
        public void onUpdateProgress(Object prog) {
        }

        @Override
        public void onPostExecute(Object ret) {
            // ret is cast without a check, so the task must deliver a TData; result 1 is success.
            if (((TData) ret).getResult() == 1) { //成功
                ReplyManager.getInstance().clear();
                TopicStatusManager.getInstance().notifyNoteChanged(NoteDetailFragment.getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
                // The flag here is false, whereas reply deletion posts true.
                EventBus.getDefault().post(new NoteUpdateEvent(NoteDetailFragment.getNote(NoteDetailFragment.this), false));
            }
            // Loading is cleared and broadcast whatever the result, mirroring onPreExecute.
            NoteDetailFragment.setLoading(NoteDetailFragment.this, false);
            TopicStatusManager.getInstance().notifyLoadingState(NoteDetailFragment.isRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

        @Override
        public void onPreExecute() {
            NoteDetailFragment.setLoading(NoteDetailFragment.this, true);
            TopicStatusManager.getInstance().notifyLoadingState(NoteDetailFragment.isRefreshing(NoteDetailFragment.this), NotifyFrom.TOPICBODY, NoteDetailFragment.getNote(NoteDetailFragment.this));
        }

    }

    public class AdapterUpdateListener implements DataChangeListener {
        @Override
        public void onUpdate() {
            // With no adapter the change notice is dropped.
            if (NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this) != null) {
                NoteDetailFragment.getCommentAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }
}
