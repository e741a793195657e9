package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.DOMRect;
import com.elnoren.webkit.layer.view.VideoDomView;
import com.fanzhou.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import e.f.a.a.a.c_2;
import app.web.attachment.AttachmentViewModel;
import app.main.web.editor.AttachmentHelper;
import app.main.web.editor.EditorDataManager;
import app.main.web.bridge.EditorCallback;
import attachment.handler.EditorJsBridge;
import app.main.web.bridge.JsBridgeContainer;
import app.main.common.input.InputMethodUtil;
import app.main.common.net.ApiResource;
import app.main.common.util.EmptyChecker;
import app.url.ApiUrls;
import app.main.mobile.TraceLog;
import app.main.mobile.base.BaseFragment;
import app.main.mobile.cache.DataHolder;
import app.main.mobile.group.comment.ReplyInputPanel;
import app.main.mobile.note.api.RecommendStatApi;
import app.main.mobile.note.data.NoteDataLoader;
import app.main.mobile.note.db.NoteContentAdapter;
import app.main.mobile.note.event.NoteDeleteEvent;
import app.main.mobile.note.event.NoteUpdateEvent;
import app.main.mobile.player.PlaybackListener;
import app.main.mobile.source.AttachmentSource;
import app.main.mobile.sync.update.OnUpdateListener;
import app.main.mobile.upload.UploadListener;
import app.base.AppConfig;
import app.base.util.BitmapSaver;
import app.base.util.FileUtils;
import app.base.util.StringUtils2;
import app.base.util.ToastUtils;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one note: the body is rendered in the header's preload web view and replies are listed in
 * the recycler view. It also acts as editor bridge callback, upload listener, refresh listener and
 * reply input listener.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment implements CommentAdapter.Listener, EditorCallback, AttachmentHelper.Listener, UploadListener, c_2.m_2,
        NoteDetailRefreshLayout.RefreshListener, ReplyInputPanel.Listener, NoteDetailWebView.OperationCallback {
    public static final int PAGE_SIZE = 20;
    public int currentPage;
    public NoteLayoutHelper noteLayoutHelper;
    public int loadType;
    public String noteSyncUrl;
    public NoteReplyOrder replyOrder;
    public boolean isVisibleToUser;
    public boolean needRefresh;
    public boolean isInitialized;
    public AppCompatTextView titleView;
    public String teachPlanId;
    public LessonPlan lessonPlan;
    public RelativeLayout footerLayout;
    public ImageView iconView;
    public String creatorUid;
    public boolean isLoadingMore2;
    public Attachment attachment;
    public NoteHeadInfo headInfo;
    public EditorJsBridge draftHelper;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle argsBundle;
    public String courseId;
    public NoteDataLoader noteDataLoader;
    public NoteInfo noteInfo;
    public String classId;
    public String noteId;
    public int role;
    public Handler handler;
    public List<TopicReply> replyList;
    public String bookId;
    public String summaryUuid;
    public View loadingView3;
    public TeachPlanData teachPlanData;
    public String receiveParams;
    public View emptyView3;
    public TextView messageView;
    public PowerfulRecyclerView recyclerView;
    public View contentView;
    public CommentAdapter commentAdapter;
    public RelativeLayout containerLayout;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public InputMethodManager inputMethodManager;
    public NoteDetailRefreshLayout refreshLayout;
    public int noteType;  //笔记类型
    public String focusPosition;
    public AttachmentViewModel attachmentDomHandler;
    public boolean isFirstLoad = false;
    public boolean isFavorite = false;
    public boolean isDeleting = false;
    public boolean isPersonGroupDynamic = false;
    public int readPersonCount = 0;
    public boolean isLocalData = false;
    public boolean isCollapsed = false;
    public int enterMarkType = 0;
    public String cachedContent = "";
    /**
     * Hides the screen-cast controller while the soft keyboard is up and shows it again when the
     * keyboard closes. Returning false leaves the event to other listeners.
     */
    public InputMethodUtil.KeyboardListener keyboardListener = new InputMethodUtil.KeyboardListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isShown, int height) {
            if (isShown) {
                getScreenCastController().setVisibility(View.GONE);
            } else {
                getScreenCastController().setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onComplete() {
            onPlaybackComplete();
        }

        @Override
        public void onProgress(int position, int duration) {}
    };

    /**
     * Redraws the whole reply list after an update. The adapter may not exist yet, so a missing
     * adapter is skipped.
     */
    public class AdapterUpdateListener implements OnUpdateListener {
        @Override
        public void onUpdate() {
            if (getReplyAdapter() != null) {
                getReplyAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the note editor, or the video note editor when isLoadingMore2 is set. Does nothing
     * when the head info reports hasEdit == 1. The Note object travels through DataHolder under
     * "note", not as an extra. Request code 65284 is shared with openNoteEditor.
     */
    private void startNoteEdit(int editPos, Note note) {
        if (headInfo != null && headInfo.getHasEdit() == 1) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (isLoadingMore2) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        DataHolder.getInstance().put("note", note);
        intent.putExtra("isCooperateNote", note.getCategory() == 1);
        // For category 1 the folder cannot be changed, and the notebook name is passed as the
        // editor name.
        if (noteInfo.getCategory() == 1) {
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }
        intent.putExtra("videoAttachment", attachment);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        // EXTRA_FROM is set only for the editable and note-sync sources. Only note sync also
        // carries its URL.
        if (noteType == AttachmentSource.FROM_EDITABLE) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
        }
        if (noteType == AttachmentSource.FROM_NOTE_SYNC) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, 65284);

    }

    /**
     * 插入笔记正文内容
     */
    private void insertNoteContent(boolean isFavorAction, boolean isCache, boolean isPreload) {
        log("----------insertNoteContent---------isLocal---" + isFavorAction + "-----updateContent-----" + isCache + "------isPreload=====" + isPreload);
        if (isPreload) {
            log("----------insertNoteContent---------开始插入笔记正文");
            TraceLog.start("openNote", "开始插入笔记正文");
        }
        loadEditBody(isFavorAction, isCache, isPreload, new InsertContentCallback(this, isCache, isPreload, isFavorAction));
    }

    /**
     * Places a native VideoDomView over each video DOM element, using the element's rect (x and y
     * truncated to int). Old child views and handler views are cleared first, so repeated calls
     * never stack overlays. DOMs with no video attachment are skipped. attachmentDomHandler must
     * already exist; convertAttachmentDoms creates it.
     */
    private void attachVideoDoms(List<AttachmentDom> doms) {
        if (headerView != null) {
            WebView webView = headerView.getPreloadWebView().getWebView();
            if (webView == null) {
                return;
            }
            webView.removeAllViews();
            attachmentDomHandler.clearViews();
            for (int i = 0; i < doms.size(); i++) {
                AttachmentDom info = doms.get(i);
                DOMRect bounds = info.getDomBounds();
                Attachment attachment = info.getAttachment();
                if (attachment == null || attachment.getAtt_video() == null) {
                    continue;
                }
                VideoDomView vdv = new VideoDomView(getContext());
                vdv.setVideoListener(videoDomListener);
                vdv.setAttachmentDom(info);
                AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(bounds.getWidth(), bounds.getHeight(), (int) bounds.getX(), (int) bounds.getY());
                webView.addView(vdv, param);
                attachmentDomHandler.addView(vdv);
            }

        }

    }

    /**
     * Opens the recommended note in a new ShowNoteActivity with recommendations off. The host is
     * finished 300 ms later, so the new screen starts before this one closes.
     */
    private void openRecommendNote(RecommendNote info) {
        recordRecommendStat(info);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", info.getResourceId());
        intent.putExtra("createrPuId", info.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHostActivity().finish();
            }
        }, 300);
    }

    /**
     * The result comes back with request code 65446.
     */
    private void openFriendValidation(String puid, boolean isSystemPerson) {
        ValidateFriendActivity.start(activity, 65446, puid, isSystemPerson);
    }

    /**
     * Updates the title only when the current account published the note (uid or puid match) and
     * creatorUid is set. If the notebook is not in the local store, the title stays as it is.
     */
    private void refreshNotebookName(String bookCid, String publisherUid, String publisherPuid) {
        if (TextUtils.equals(publisherUid, AccountManager.getInstance().getAccount().getUid())||
                TextUtils.equals(publisherPuid, AccountManager.getInstance().getAccount().getPuid())) {
            if(StringUtils2.isEmpty(creatorUid)){
                return;
            }
            NoteBook notebook = NoteContentAdapter.getInstance(activity).getNoteBook(bookCid);
            if (notebook != null) {
                titleView.setText(notebook.getName());
            }
        }
    }

    /**
     * 笔记正文加载回调
     */
    private void onNoteLoaded(TData<NoteInfo> tData, boolean isPreload) {
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.finishRefresh();
        }
        if (!isPreload) {
            loaderManager.destroyLoader(1);
        }

        isFavorite = true;
        // Result 1 is success. Any other value takes the error path below.
        if (tData.getResult() == 1) {
            NoteInfo clxxNoteInfo = tData.getData();
            readPersonCount = clxxNoteInfo.getReadPersonCount();
            if (isPreload) {
                TraceLog.end("openNote", "笔记正文获取完成");
            }
            setNoteBody2(clxxNoteInfo, false, isPreload);


            if (clxxNoteInfo == null) {
                return;
            }
            // The title is taken from the note only for these sources, and only when no bookId,
            // teachPlanId or summaryUuid is set. With no name and no notebook cid the title is
            // "根目录". With no name but a cid, the title is left unchanged.
            if ((noteType == 0 || currentPage == 0 || noteType == AttachmentSource.FROM_NOTEBOOK
                    || noteType == AttachmentSource.FROM_EDITABLE || noteType == AttachmentSource.FROM_NOTEBOOK_FOLDER || currentPage == AttachmentSource.PAGE_NOTEBOOK) && (StringUtils2.isEmpty(bookId) && StringUtils2.isEmpty(teachPlanId) && StringUtils2.isEmpty(summaryUuid))) {
                if (!StringUtils2.isEmpty(clxxNoteInfo.getNotebookName())) {
                    titleView.setText(clxxNoteInfo.getNotebookName());
                } else if (StringUtils2.isEmpty(clxxNoteInfo.getNotebookCid())) {
                    titleView.setText("根目录");
                }
            }
            // Only non-preload loads post NoteUpdateEvent, so a preload does not broadcast a
            // half-shown note.
            if (!isPreload) {
                if (AppConfig.DEBUG) {
                    clearPendingState();
                }
                EventBus.getDefault().post(new NoteUpdateEvent(clxxNoteInfo, false));
            }
        } else {
            loadingView3.setVisibility(View.GONE);
            emptyView3.setVisibility(View.GONE);
            // Hides both the loading and empty views, then falls back to a fixed message when the
            // error text is blank.
            String responseM = tData.getErrorMsg();

            responseM = StringUtils2.isBlank(responseM) ? "笔记正文加载失败了" : responseM;

            // msg may hold JSON. When "deleted" is 1, a delete event with noteId as cid is posted
            // and the screen closes. Unparsable JSON falls through to the plain toast.
            String msg = tData.getMsg();
            if (!StringUtils2.isEmpty(msg)) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int deleted = obj.optInt("deleted", 0);
                    if (deleted == 1) {
                        ToastUtils.show(activity, responseM);
                        if (noteInfo == null) {
                            noteInfo = new NoteInfo();
                        }
                        noteInfo.setCid(noteId);
                        EventBus.getDefault().post(new NoteDeleteEvent(noteInfo));
                        activity.finish();
                        return;
                    }
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
            }
            ToastUtils.show(activity, responseM);
            // The three flags are reset, and refresh is stopped, only while a delete is in
            // progress.
            if (isFirstLoad) {
                isFavorite = true;
                if (isFavorite && isDeleting) {
                    isFirstLoad = false;
                    isFavorite = false;
                    isDeleting = false;

                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        }
    }

    /**
     * Destroys loader 6 first because initLoader reuses an existing loader with the same id, which
     * would ignore the new URL. The URL built is the delete URL for this reply's uuid.
     */
    public void loadReplyDetail(TopicReply reply) {
        try {
            loaderManager.destroyLoader(6);
            loadingView3.setVisibility(View.VISIBLE);
            String url = ApiUrls.buildDeleteReplyUrl(reply.getUuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new ReplyDeleteLoaderCallbacks(reply));
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }


    @Override
    public void onImagesPicked(List<String> list, int editorType) {
        previewImages(editorType, list);
    }

    /**
     * Skipped unless the activity is still running, the fragment is resumed and EmptyChecker
     * passes. The text is processed off the main thread. The share URL is updated on the main
     * thread afterwards, only if the share controller and web view still exist.
     */
    @Override
    public void onShareContent(final String text, final String freshUrl) {
        if (BitmapSaver.isFinishing(activity)) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!EmptyChecker.check(activity)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                FileUtils.process(convertText(text));
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getShareController()!=null&&getWebView()!=null){
                    getShareController().updateUrl(freshUrl);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports which recommended note was opened. Needs login and both notes, and the response is
     * ignored.
     */
    private void recordRecommendStat(RecommendNote selectedInfo) {
        if (noteInfo == null || selectedInfo==null || !AccountManager.getInstance().hasLogin()) {
            return;
        }
        RecommendStatApi.report(noteInfo.getCid(),selectedInfo.getStatId(),new Observer<ApiResource<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<TData<String>> resource) {
            }
        });
    }

    /**
     * Opens the notice editor with the note passed through DataHolder under "noteData".
     * receiveParams is a JSON array of objects with "puid" and "name". An empty array adds no
     * recipients. Malformed JSON drops the recipients, but the editor still opens. Results arrive
     * with request code 65288.
     */
    private void openNoticeEditor(int editPos, NoteInfo note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        DataHolder.getInstance().put("noteData", note);
        try {
            if (!StringUtils2.isEmpty(receiveParams)) {
                JSONArray arrReceiver = new JSONArray(receiveParams);
                if (arrReceiver.length() > 0) {
                    SelPersonInfo info = new SelPersonInfo();
                    JSONObject objReceiver;
                    ContactPersonInfo contactPersonInfo;//用此对象存储接收通知人员信息
                    for (int m = 0; m < arrReceiver.length(); m++) {
                        objReceiver = arrReceiver.optJSONObject(m);
                        contactPersonInfo = new ContactPersonInfo();
                        contactPersonInfo.setPuid(objReceiver.optString("puid"));
                        contactPersonInfo.setName(objReceiver.optString("name"));
                        info.addItem(contactPersonInfo);
                    }
                    intent.putExtra("selPersonInfo", info);
                }
            }
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(AttachmentSource.EXTRA_FROM, AttachmentSource.FROM_NOTICE);
        startActivityForResult(intent, 65288);

    }

    /**
     * Does nothing for a null note or edit status 2. Only the cid is passed, not the note object.
     */
    private void openNoteEditor(int editPos, Note note) {
        if (note == null || (note != null && note.getEditStatus() == 2)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);


        if (noteType == AttachmentSource.FROM_EDITABLE) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
        }
        if (noteType == AttachmentSource.FROM_NOTE_SYNC) {
            intent.putExtra(AttachmentSource.EXTRA_FROM, noteType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, 65284);
    }

    /**
     * 设置笔记正文
     **/
    private void setNoteBody2(NoteInfo note, boolean isFavorAction, boolean isPreload) {
        log("----------setNoteBody()---------isLocal===" + isFavorAction + "-----isPreload====" + isPreload);
        if (isPreload) {
            TraceLog.start("openNote", "开始处理笔记正文");
        }
        if (noteType == AttachmentSource.FROM_RAW_BODY) {
            noteInfo = note;
        } else {
            if (note != null) {
                if (isFirstLoad || noteInfo == null || note.getVersion() != noteInfo.getVersion()) {
                    noteInfo = note;
                } else {
                    applyNoteInfo(note);
                    if (!isFavorAction) {
                        setupFavorAction();
                    }
                    // isLocalData mirrors isFavorAction for the same-version path.
                    isLocalData = isFavorAction;
                    handleConvertData(isFavorAction, false, isPreload);
                    if (isPreload) {
                        loadNoteData(note.getVersion());
                    }
                    return;
                }
            }
        }

        if (!isFavorAction) {
            setupFavorAction();
        }
        // Content conversion runs off the main thread. Teach and lesson plans are not converted. A
        // viewer who is not the creator gets the two-argument conversion of the current content;
        // the creator gets the one-argument form. An empty result keeps the old content.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (getNote() == null) {
                    return null;
                }
                if (getTeachPlanData() != null || getLessonPlan() != null) {
                } else if (!(StringUtils2.isEqual(getNote().getCreaterId(), AccountManager.getInstance().getAccount().getUid()) || StringUtils2.isEqual(getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))) {
                    if (getNote().getEditorData() == null)
                        return null;
                    String content = EditorDataManager.getInstance(getContext()).convertContent(getNote().getEditorData(), getNote().getEditorData().getContent());
                    if (!StringUtils2.isEmpty(content)) {
                        getNote().getEditorData().setContent(content);
                    }
                } else {

                    if (getNote().getEditorData() == null)
                        return null;
                    String content = EditorDataManager.getInstance(getContext()).convertContent(getNote().getEditorData());
                    if (!StringUtils2.isEmpty(content)) {
                        getNote().getEditorData().setContent(content);
                    }


                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // The fragment may have gone while converting, so rendering stops if the context
                // is finishing or the web view is gone.
                if (BitmapSaver.isFinishing(getContext()) || getWebView() == null) {
                    return;
                }
                super.onPostExecute(aVoid);
                setCacheFirst(isFavorAction);
                applyEditorState(isReplying(), true, isPreload);

                if (isPreload) {
                    refreshNoteData(note.getVersion());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 处理笔记正文并加载到网页
     */
    private void handleConvertData(final boolean isFavorAction, boolean isCache, final boolean isPreload) {
        log("----------handleConvertData---------isLocal===" + isFavorAction + "-----isPreload====" + isPreload + "-----isUpdateContent====" + isCache);
        if (headerView == null || headerView.getPreloadWebView() == null || headerView.getPreloadWebView().getWebView() == null) {

            return;
        }
        if (teachPlanData != null || (noteInfo != null && noteInfo.getEditorData() != null) || lessonPlan != null) {
            isCollapsed = true;
            // The bridge and its layout bindings are created once; later calls reuse them.
            // setupWebView runs first because the bridge is built on the webView field.
            if (draftHelper == null) {
                setupWebView(isFavorAction, isPreload);
                draftHelper = new EditorJsBridge(webView, getWeakHandler());
                JsBridgeContainer button = (JsBridgeContainer) headerView.getPreloadWebView().getBridgeContainer();
                button.setBridge(draftHelper);
                noteLayoutHelper.attach(recyclerView);
                noteLayoutHelper.attach(webView);
                noteLayoutHelper.attach(draftHelper);
                draftHelper.setCallback(this);
                draftHelper.setClassId(classId);
                draftHelper.setCourseId(courseId);
                draftHelper.setRole(role);
            }
            if (isPreload) {
                TraceLog.end("openNote", "笔记正文处理完成");
                log("----------handleConvertData---------笔记正文处理完成---");
            }
            reportWebViewPrepare();
            // If the html template is not loaded yet, only loadTemplate runs and nothing is
            // inserted on this call. Otherwise the body is inserted directly.
            if (!headerView.getPreloadWebView().isTemplateLoaded()) {
                TraceLog.start("openNote", "开始加载html模板");
                log("----------handleConvertData---------开始加载html模板---");
                headerView.getPreloadWebView().loadTemplate();

            } else {
                log("----------handleConvertData---------直接加载正文---");
                insertNoteContent(isFavorAction, isCache, isPreload);
            }
        } else {
            loadingView3.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView3.setVisibility(View.GONE);
            setNoteData(isFavorAction, isPreload);
        }
    }

    /**
     * Creates the handler on first use, bound to the preload web view, and observes the result
     * with this fragment's lifecycle. With a custom tag, the converted content is passed on and
     * selection copies html. Otherwise the original html is passed on and selection handling is
     * cleared. If webView is null, the callback is never called.
     */
    private void convertAttachmentDoms(String html, ValueCallback<String> callback) {
        log("----------convertAttachmentDoms---------视频附件处理-------");
        if (attachmentDomHandler == null) {
            attachmentDomHandler = new AttachmentViewModel(headerView.getPreloadWebView().getWebView());
        }
        attachmentDomHandler.convert(html).observe(this, info -> {
            if (webView == null){
                return;
            }
            if (info != null && info.userCustomTag) {
                webView.bindSelectionCallback(this, (position, text) -> this.copyHtmlToClipboard(position, text));
                callback.onReceiveValue(info.content);
            } else {
                webView.clearSelectionCallback();
                callback.onReceiveValue(html);
            }

        });
    }

    /**
     * Dropped until convertAttachmentDoms has created the handler.
     */
    private void notifyAttachmentDom(String domId, String uuid, Attachment att) {
        if (attachmentDomHandler != null) {
            attachmentDomHandler.bindAttachment(domId, uuid, att);
        }
    }

    /**
     * Like notifyAttachmentDom, upload progress is dropped while no handler exists.
     */
    private void notifyAttachmentBounds(String domId, int width, int height, int bytesRead, long totalBytes) {
        if (attachmentDomHandler != null) {
            attachmentDomHandler.updateUploadInfo(domId, width, height, bytesRead, totalBytes);
        }
    }
}
