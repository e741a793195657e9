package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.WebContentObserver;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import e.f.a.a.a.c_2;
import app.web.attachment.AttachmentViewModel;
import com.platform.web.StringCallback;
import com.platform.web.attachment.AttachmentHelper;
import attachment.handler.EditorJsBridge;
import com.platform.web.editor.EditorListener;
import com.platform.common.input.InputMethodUtil;
import com.platform.common.net.ApiResource;
import com.platform.app.note.TopicStatusManager;
import com.platform.app.note.adapter.NoteContentAdapter;
import com.platform.app.note.api.NoteDraftApi;
import com.platform.app.note.api.NoteStatsApi;
import com.platform.app.note.event.NoteUpdateEvent;
import com.platform.app.note.loader.NoteDataLoader;
import com.platform.app.resource.listener.UpdateListener;
import app.attachment.JsonMapper;
import com.platform.app.base.BaseFragment;
import com.platform.app.upload.UploadListener;
import com.platform.app.topic.TopicRefreshManager;
import com.platform.app.topic.reply.ImageDirs;
import com.platform.app.topic.reply.ReplyPanel;
import com.framework.json.GsonHolder;
import com.framework.task.NoteCallback;
import com.framework.util.StringUtils2;
import com.framework.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements
        CommentAdapter.Listener,
        EditorListener,
        AttachmentHelper.Callback,
        UploadListener,
        c_2.m_2,
        NoteDetailRefreshLayout.RefreshListener,
        ReplyPanel.Listener,
        NoteDetailWebView.OperationCallback {
    /**
     * Support fragments accept only request codes in the lower 16 bits, and 65283 fits.
     */
    private static final int REQUEST_CAMERA = 65283;
    public TextView titleView;
    public TextView titleView2;
    public NoteDetailWebView webView;
    public ImageView scrollTopButton;
    public NoteDetailHeaderView headerView;
    public EditorJsBridge draftHelper;
    public TextView emptyView2;
    public View blankView;
    public View bottomView;
    public View rootView;
    public ArrayList<Long> selectedReplyIds = new ArrayList<>();
    public Activity activity;
    public PowerfulRecyclerView recyclerView;
    public ActionView actionView2;
    public Button praiseButton;
    public Button shareButton;
    public LoaderManager loaderManager;
    public Bundle bundle;
    public CommentAdapter detailAdapter;
    public NoteContentAdapter contentAdapter;
    public InputMethodManager inputMethodManager;
    public PopupWindow popupWindow;
    public NoteInfo noteInfo;
    public NoteHeadInfo headInfo;
    public FrameLayout fragmentContainer;
    public AttachmentVideoView videoView;
    public Attachment currentAttachment;
    public WebContentObserver webContentObserver;
    public NoteReplyOrder replyOrder;

    public int lastPosition;
    public int listCount;
    public int loadState;
    public int pageIndex;
    public int replyCount;
    public int locateFloor;
    public int scrollState;

    public List<Parcelable> replyItems;
    public List<TopicReply> replies;

    public AttachmentHelper attachmentHelper;
    public NoteDataLoader shareHelper;
    public float lastX;
    public float lastY;
    public float downX;
    public float downY;
    public ScreenCastController screenCastController;

    public TopicReply replyTarget;
    public String classId;
    public String noteCid;
    public String replyContent;
    public String replyUuid;

    public AttachmentViewModel attachmentDomHandler;
    public RecommendData4Note recommendData;
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public String summaryUuid;
    public String analysisExt;

    public boolean noteLoaded;
    public boolean isEditing;
    public boolean isCreator;
    public boolean videoFullScreen;
    public boolean isRefreshing;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean contentReady = false;
    public boolean replyLoaded = false;
    public boolean recommendLoaded = false;
    public boolean isLoadingMore = false;
    public boolean hasAddedHeader = false;
    public boolean draftChecked = false;
    public boolean voicePlaying = false;
    public String deleteNote = null;
    public String contentHtml = "";

    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
            // Screen cast controls are hidden while the keyboard is up and shown again when it
            // closes.
            if (visible) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public class AdapterUpdateListener implements UpdateListener {

        @Override
        public void onUpdate() {
            // The update is ignored until the list adapter exists.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public class NoteTaskCallback implements NoteCallback {

        public NoteTaskCallback() {
        }

        @Override
        public void onPreExecute() {
            // The loading flag is raised here and cleared in onPostExecute whatever the result,
            // and listeners are told both times.
            isRefreshing = true;
            TopicStatusManager.getInstance().notifyLoading(isRefreshing, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onPostExecute(Object obj) {
            TData dt = (TData) obj;
            // Result 1 counts as success. Only then are topic lists refreshed and the update event
            // posted.
            if (1 == dt.getResult()) {
                TopicRefreshManager.getInstance().refresh();
                TopicStatusManager.getInstance().notifyChanged(noteInfo, NotifyFrom.TOPICBODY);
                EventBus.getDefault().post(new NoteUpdateEvent(noteInfo, false));
            }
            isRefreshing = false;
            TopicStatusManager.getInstance().notifyLoading(isRefreshing, NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object obj) {
        }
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
                NoteDetailFragment.this.forwardNote();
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
                toggleReplyTab(false);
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
                        refreshRightAction();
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
                setCanShare(true);
                getActivity().onBackPressed();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.common_go_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCanShare(true);
                setVisibleToUser(false);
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
                        // With order 2, equal tops go oldest first. Ties in creation time return
                        // 1, never 0.
                        return reply.getCreate_time() >= reply1.getCreate_time() ? 1 : -1;
                    }
                    // Any order other than 2 puts newer replies first among equal tops.
                    return reply.getCreate_time() < reply1.getCreate_time() ? 1 : -1;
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
        removeReplyItems();

        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    private void showEndFooter() {
        detailAdapter.setFooterEnabled(true);
    }

    private void reportRecommendStats() {
        if (noteInfo == null || recommendNotes.isEmpty() || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        StringBuilder statIds = new StringBuilder();
        for (int i = 0; i < recommendNotes.size(); i++) {
            RecommendNote item = recommendNotes.get(i);
            // An id is skipped when its text already appears anywhere in the joined string.
            if (statIds.toString().contains(item.getStatId())) {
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
        detailAdapter.setFooterEnabled(false);
        actionView2.setEnabled(false);
        // Toggles between order 2 and order 3. Any other current value becomes 2.
        replyOrder.setOrders(replyOrder.getOrders() == 2 ? 3 : 2);
        detailAdapter.setOrder(replyOrder.getOrders());

        // A full reload runs when the list is empty, or when loaded replies plus the page offset
        // don't add up to replyCount and loadState is not 1. Otherwise every reply is in memory
        // and only needs re-sorting.
        if (replies == null || replies.isEmpty() || (replies.size() + calcLoadOffset() != replyCount && loadState != 1)) {
            replies.clear();
            replyCount = 0;
            contentHtml = "";
            loadState = 0;
            isLoadingMore = true;
            listCount = 0;
            detailAdapter.setFooterEnabled(true);
            actionView2.setEnabled(true);
            loadNoteDraft();
        } else {
            detailAdapter.setFooterEnabled(true);
            actionView2.setEnabled(true);
            showSortedReplies();
            detailAdapter.notifyDataSetChanged();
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
            if (albumItems.size() >= 9) {
                ToastUtils.showText(activity, "\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a09\u5f20\u56fe\u7247");
                return;
            }
        } else if (albumItems.size() >= 3) {
            ToastUtils.showText(activity, "\u56de\u590d\u8bc4\u8bba\u6700\u591a\u53ea\u80fd\u6dfb\u52a03\u5f20\u56fe\u7247");
            return;
        }
        // The file name comes from the current time in milliseconds, and its directory is created
        // if missing.
        String path = ImageDirs.getImageDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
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
        startActivityForResult(intent, REQUEST_CAMERA);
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
                                draftHelper.updateHeadInfo(json);
                            }
                        }
                        // The draft tip shows only for category 1 notes that have a draft cid.
                        if (noteInfo != null && noteInfo.getCategory() == 1
                                && !StringUtils2.isEmpty(noteInfo.getDraftCid())) {
                            draftTipView.setVisibility(View.VISIBLE);
                        } else {
                            draftTipView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void loadAttachments() {
        if (draftHelper != null) {
            draftHelper.requestAttachments(new StringCallback() {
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
                if (draftHelper != null) {
                    draftHelper.pauseVoice(deleteNote);
                    draftHelper.resetVoice(deleteNote);
                }
            }
            if (draftHelper != null) {
                draftHelper.playVoice(cid);
            }
            deleteNote = cid;
        } else {
            // In any state other than 1, the current voice is stopped and nothing is tracked.
            if (draftHelper != null) {
                draftHelper.pauseVoice(cid);
                draftHelper.resetVoice(cid);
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
        AttachmentViewModel viewModel = this.attachmentDomHandler;
        if (viewModel != null && viewModel.isEnabled()) {
            // The observer is created once. Attachments are observed only after it reports the
            // content is ready.
            if (webContentObserver == null) {
                webContentObserver = new WebContentObserver(this, webView);
                webContentObserver.setOnReadyListener(() ->
                        attachmentDomHandler.getAttachments().observe(this, list -> onWebAttachmentsChanged(list)));
            }
            // start() runs on every call, including when the observer already exists.
            webContentObserver.start();
        }
    }
}
