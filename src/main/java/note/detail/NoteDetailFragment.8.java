package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import cast.state.CastStateListener;
import cast.state.socket.CastMessageSender;
import common.attachment.AttachmentHelper;
import common.attachment.PptDataApi;
import common.editor.EditorBridgeCallback;
import attachment.handler.EditorJsBridge;
import lib.DebugConfig;
import lib.json.GsonHolder;
import lib.util.BitmapSaver;
import lib.util.StringUtils2;
import lib.util.ToastUtils;
import attachment.videoplayer.VideoViewHolder;
import mobile.UrlBuilder;
import mobile.base.BaseFragment;
import mobile.cache.note.NoteCacheManager;
import mobile.constant.NoteTypes;
import mobile.refresh.DataRefresher;
import mobile.resource.flower.FlowerManager;
import mobile.topic.format.CountFormatter;
import mobile.topic.reply.ReplyPanel;
import mobile.upload.UploadListener;
import app.attachment.JsonMapper;
import app.attachment.WebViewerLauncher;
import note.NoteInfoLoader;
import note.api.NoteDraftApi;
import note.event.NoteChangedEvent;
import note.event.ReadCountEvent;
import note.footer.FooterController;
import note.loader.NoteDataLoader;
import note.store.LocalNoteStore;
import recycler.list.adapter.base.QuickAdapter;
import util.check.EmptyChecker;
import util.input.InputMethodUtil;
import util.log.LogUtil;
import util.net.ApiResource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener, EditorBridgeCallback, AttachmentHelper.Listener, UploadListener, QuickAdapter.Listener, NoteDetailRefreshLayout.Callback, ReplyPanel.Callback, NoteDetailWebView.OperationCallback {
    public boolean isReplying;
    public boolean isSaving;
    public FlowerManager flowerManager;
    public NoteReplyOrder replyOrder;
    public ActionView actionView;
    public boolean isReplyMode;
    public boolean isRefreshing;
    public int replyTotal;
    public LocalNoteStore noteManager;
    public LessonPlan lessonPlan;
    public String noteTitle;
    public ImageView avatarView;
    public DataRefresher dataRefresher;
    public int scrollOffset;
    public TextView countView;
    public ScreenCastController screenCastController;
    public NoteHeadInfo headInfo;
    public EditorJsBridge draftHelper;
    public View footerView;
    public Activity activity;
    public LoaderManager loaderManager;
    public boolean hasTopicHeader;
    public Bundle arguments;
    public NoteDataLoader noteDataLoader;
    public NoteInfo noteInfo;
    public String resultJson;
    public String noteId;
    public int pageCount;
    public String sourceId;
    public int listCount;
    public Handler handler;
    public int enterMarkType;
    public int yearCount;
    public List<Parcelable> replyItems;
    public String analysisExt;
    public List<TopicReply> replies;
    public View loadingView;
    public TeachPlanData teachPlanData;
    public View emptyView;
    public TextView titleView;
    public View contentView;
    public CommentAdapter detailAdapter;
    public RelativeLayout bottomBar;
    public NoteDetailHeaderView headerView;
    public int lastPosition;
    public InputMethodManager inputMethodManager;
    public FooterController footerController;
    public String classId;
    public NoteCacheManager noteCacheManager;
    public boolean isBackAllowed;
    public int replyCount;
    public int noteType;
    public String cacheKey;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean hasLoaded = false;
    public boolean isLoadingMore = false;
    public boolean isMarked = false;
    public boolean hasMore = false;
    public boolean isInputMode = false;
    public int readPersonCount = 0;
    public boolean showAll = false;
    public boolean isNewEditor = false;
    public int displayMode = 0;
    public boolean isFirstLoad = true;
    public int contentType = 0;
    public String extraInfo = "";

    // 软键盘弹出时隐藏投屏控制栏
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        // Hides the controller while the keyboard is up and shows it again once the keyboard
        // closes.
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean keyboardShow, int heightDifference) {
            if (keyboardShow) {
                NoteDetailFragment.screenCastControllerOf(NoteDetailFragment.this).setVisibility(View.GONE);
            } else {
                NoteDetailFragment.screenCastControllerOf(NoteDetailFragment.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public boolean castPending = false;
    public boolean castAllowed = true;
    public int castState = -1;
    public boolean castStarted = false;

    public CastStateListener castListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int state) {
            // The new state is stored before the refresh so the cast view is redrawn from it.
            NoteDetailFragment.setCastState(NoteDetailFragment.this, state);
            NoteDetailFragment.callRefreshCastView(NoteDetailFragment.this);
        }
    };

    public class AdapterUpdateListener implements DataRefresher.OnUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter may not exist yet when the refresher fires, so updates before then are
            // dropped.
            if (NoteDetailFragment.adapterOf(NoteDetailFragment.this) != null) {
                NoteDetailFragment.adapterOf(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }

    public class NoteInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public NoteInfoLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader,
                                   TData<NoteInfo> result) {
            NoteDetailFragment.callHandleNoteResult(NoteDetailFragment.this, result, false);
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // Only loader id 1 is handled. Any other id gets no loader.
            switch (id) {
                case 1:
                    return new NoteInfoLoader(NoteDetailFragment.activityOf(NoteDetailFragment.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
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
        ClassCastScreenManager.getInstance().register(this,castListener);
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
                       buildHeadInfo();
                   }
                   headInfo.setReadCount(readCount + "");
                   // A copy with empty content is serialized, so the bridge gets only the header
                   // fields. headInfo itself keeps its content.
                   NoteHeadInfo headInfoClone = (NoteHeadInfo) JsonMapper.copy(headInfo);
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
                   if (!(draftHelper == null || StringUtils2.isEmpty(jsonStr))) {
                       draftHelper.updateHeadInfo(jsonStr);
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
        Note note = noteManager.getNote(this.noteId);
        // A local note with edit status 3 hides the cast controller and starts no cast. Any other
        // state, including no local note, restarts the cast for this note.
        if(note != null && note.getEditStatus() == 3){
            screenCastController.setVisibility(View.GONE);
        } else {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            String fid = AccountManager.getInstance().getCurrentUser().getFid();
            Map<String, String> docInfo = new HashMap<String, String>();
            docInfo.put("isoUnit", 1 + "");
            docInfo.put("isoFid", fid);
            manager.setDocInfo(docInfo);

            manager.startCast(this.noteId, 1);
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
                            sb.append("&" + key + "=" + paramsJson.optString(key));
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
                if (resource.isSuccess() && !BitmapSaver.isFinishing(NoteDetailFragment.activityOf(NoteDetailFragment.this))) {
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
                                NoteDetailFragment.handlerOf(NoteDetailFragment.this).postDelayed(() -> {
                                    if (NoteDetailFragment.draftHelperOf(NoteDetailFragment.this) != null) {
                                        EditorJsBridge bridge = NoteDetailFragment.draftHelperOf(NoteDetailFragment.this);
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
        fragment.handleContent(first, second);
    }

    public static int setCastState(NoteDetailFragment fragment, int value) {
        fragment.castState = value;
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
            loadingView.setVisibility(View.VISIBLE);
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
        showNoteInfo(noteInfo);
    }

    // 投屏时同步教案的课前/课中/课后标签
    @Override
    public void onTabChanged(String tab) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // Tab changes are sent only for teaching-plan notes while the cast state is 1. The mapping
        // is classBefore to 0, classCenter to 1 and classAfter to 2. Unknown tab names send
        // nothing.
        if (noteType == NoteTypes.TYPE_TEACH_PLAN && manager.getCastState() == 1) {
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
        WebViewerLauncher.open(activity, s);
    }

    public void replyAt(int position) {
        // In input mode the reply is started inline with empty text. Otherwise the separate reply
        // page opens.
        if (isInputMode) {
            replyTo(position, "");
        } else {
            openReplyPage();
        }
    }

    @Override
    public void onLoadMore() {
        // Paging is ignored until the first load has finished, and while offline.
        if (isFirstLoad || !EmptyChecker.isNetworkAvailable(activity)) {
            return;
        }
        loadMoreReplies();
    }

    @Override
    public boolean isOthersNote() {
        // Compares the current user's puid with the note creator's puid. Requires noteInfo.
        return !StringUtils2.isEqual(AccountManager.getInstance().getCurrentUser().getPuid(), noteInfo.getCreaterPuid());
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
                        Note note = (Note) JsonMapper.copy(NoteDetailFragment.noteInfoOf(NoteDetailFragment.this));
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
                        ToastUtils.show(NoteDetailFragment.activityOf(NoteDetailFragment.this), message);
                    }
                } else if (resource.isError()) {
                    ToastUtils.show(NoteDetailFragment.activityOf(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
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
        LogUtil.debug("ShowNoteFragmentNew", "onWebContentHeightChanged:" + newHeight);
    }

    public static void callUpdateReplyCount(NoteDetailFragment fragment, int value) {
        fragment.updateReplyCount(value);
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

}
