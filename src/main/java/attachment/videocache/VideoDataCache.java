/*
 * Resolves a playable video URL for an attachment. getVideoData prefers an existing local file;
 * otherwise it collects the object and resource ids and hands them to fetchVideo. fetchVideo
 * answers from the in-memory list of earlier successful results or queries the cloud media API,
 * then posts the outcome into a LiveData. Successful network results carry a time stamp and count
 * as fresh for one hour. clear empties the list and drops the singleton.
 */
package attachment.videocache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.data.VideoData;

import app.util.json.GsonHolder;
import base.text.StringUtils2;
import cloud.belrafen.auth.CloudApi;
import cloud.belrafen.auth.TokenInterceptor;
import cloud.evvelor.ApiConfig;
import common.network.ApiClient;
import app.base.common.net.ApiResource;
import common.network.converter.ResponseConverter;
import common.util.EmptyChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

public class VideoDataCache {
    /**
     * The double-checked locking in getInstance relies on volatile, so another thread never sees a
     * partly built instance.
     */
    public static volatile VideoDataCache instance;
    /**
     * Entries are added only from the network callback and only on success; findCachedVideo
     * removes expired ones.
     */
    public List<VideoData> videos = new ArrayList<>();

    public static VideoDataCache getInstance() {
        if (instance == null) {
            synchronized (VideoDataCache.class) {
                if (instance == null) {
                    instance = new VideoDataCache();
                }
            }
        }
        return instance;
    }

    public LiveData<VideoData> getVideoData(Attachment attachment) {
        // Each call gets a new LiveData, so the caller observes only this request.
        MutableLiveData<VideoData> mutableLiveData = new MutableLiveData();
        String objectId = "";
        String resId = "";
        // With neither a video nor a cloud-disk part the ids stay empty, and fetchVideo returns a
        // LiveData that never receives a value.
        int isMirror = 1;
        if (attachment.getAtt_video() != null) {

            AttVideo attVideo = attachment.getAtt_video();
            File localFile = getLocalFile(attVideo);
            if (ClassCastScreenManager.getInstance().getStatus() != 1 && localFile != null && localFile.exists()) {
                String localHd = "file://" + localFile.getAbsolutePath();
                VideoData videoData = new VideoData();
                videoData.setResult(1);
                videoData.setHd(localHd);
                mutableLiveData.postValue(videoData);
                return mutableLiveData;
            }

            // The video branch reads getObjectId2, while the cloud-disk branch puts the file id in
            // the same role.
            objectId = attVideo.getObjectId2();
            resId = attVideo.getResid();
            isMirror = attVideo.getIsMirror();
        } else if (attachment.getAtt_clouddisk() != null) {
            AttCloudDiskFile att_clouddisk = attachment.getAtt_clouddisk();
            objectId = att_clouddisk.getFileId();
            resId = att_clouddisk.getResid();
            isMirror = att_clouddisk.getIsMirror();
        }
        return fetchVideo(objectId, resId, isMirror);
    }

    /**
     * 从缓存中找到存活的视频数据
     */
    private VideoData findCachedVideo(String objectId, String resId) {
        if (EmptyChecker.isEmpty(objectId) && EmptyChecker.isEmpty(resId)) {
            return null;
        }
        Iterator<VideoData> itr = videos.iterator();
        while (itr.hasNext()) {
            VideoData videoData = itr.next();
            // Either non-empty id matching is enough, and the first match decides. 60 * 60 * 1000 =
            // 3,600,000 ms. An older entry is removed and the search stops there.
            if ((!StringUtils2.isEmpty(objectId) && StringUtils2.isEqual(objectId, videoData.getObjectid()))
                    || (!StringUtils2.isEmpty(resId) && StringUtils2.isEqual(resId, videoData.getResId()))) {
                if (System.currentTimeMillis() - videoData.getTimeTag() < 60 * 60 * 1000) {
                    return videoData;
                } else {
                    itr.remove();
                    return null;
                }
            }
        }
        return null;
    }

    private LiveData<VideoData> fetchVideo(String objectId, String resId, int isMirror) {
        MutableLiveData<VideoData> result = new MutableLiveData<>();
        if (EmptyChecker.isBlank(resId) && EmptyChecker.isBlank(objectId)) {
            return result;
        }
        // A fresh cached entry is posted again without a network call. postValue hands delivery to
        // the main thread.
        VideoData cached = findCachedVideo(objectId, resId);
        if (cached != null) {
            result.postValue(cached);
            return result;
        }
        CloudApi api = ApiClient.getInstance()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String responseStr = body.string();
                        return GsonHolder.get().fromJson(responseStr, CloudMediaResponse.class);
                    }
                })
                .baseUrl(isMirror == 1 ? ApiConfig.panUrl : ApiConfig.getUrl("", 0))
                .create(CloudApi.class);
        LiveData<ApiResource<CloudMediaResponse>> media = api.queryMedia(AccountManager.getInstance().getAccount().getPuid(), resId, objectId);
        media.observeForever(new Observer<ApiResource<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResource<CloudMediaResponse> resources) {
                if (resources.isSuccess()) {
                    VideoData videoData = createVideoData(resources.data, objectId, resId);
                    // Only entries with result 1 are stored. Error data, whose result is not set
                    // here, is posted but not stored.
                    if (videoData.getResult() == 1) {
                        videos.add(videoData);
                    }
                    result.postValue(videoData);
                } else if (resources.isError()) {
                    // An empty string is passed, so createErrorData fills in its fixed message.
                    VideoData videoData = createErrorData("");
                    result.postValue(videoData);
                }
            }
        });
        return result;
    }

    private VideoData createVideoData(CloudMediaResponse media, String objectId, String resId) {
        if (media == null) {
            return createErrorData("");
        } else {
            CloudVideoObject data = media.getData();
            if (data != null) {
                // All three URLs empty counts as failure and carries the server's message.
                if (EmptyChecker.isEmpty(data.getHd()) && EmptyChecker.isEmpty(data.getSd()) && EmptyChecker.isEmpty(data.getMd())) {
                    return createErrorData(media.getMsg());
                }
                VideoData videoData = new VideoData();
                // hd falls back to sd. Example: hd "", sd "s", md "m" gives hd "s", md "m", sd
                // "s". If only md is present, hd gets the empty sd.
                String hd = EmptyChecker.isEmpty(data.getHd()) ? data.getSd() : data.getHd();
                videoData.setResult(1);
                videoData.setObjectid(objectId);
                videoData.setResId(resId);
                videoData.setHd(hd);
                videoData.setMd(data.getMd());
                videoData.setSd(data.getSd());
                // findCachedVideo compares this time stamp with its one-hour limit.
                videoData.setTimeTag(System.currentTimeMillis());
                return videoData;
            }
        }
        // Reached when the response has no data object.
        return createErrorData(media.getMsg());

    }

    private VideoData createErrorData(String msg) {
        VideoData videoData = new VideoData();
        // A null or empty msg falls back to a fixed user-facing message.
        videoData.setMsg(EmptyChecker.isEmpty(msg) ? "暂时无法播放，请稍后再试!" : msg);
        return videoData;
    }

    private File getLocalFile(AttVideo attVideo) {
        if (attVideo == null) {
            return null;
        } else {
            // Returns null when the path is empty or no file exists there, and getVideoData checks
            // exists again.
            String filePath = attVideo.getFile_path();
            if (!StringUtils2.isEmpty(filePath)) {
                File localFile = new File(filePath);
                if (localFile.exists()) {
                    return localFile;
                }
            }
            return null;
        }
    }

    public void clear(){
        videos.clear();
        // Nulling the instance makes the next getInstance build a new cache, while references
        // already held keep the emptied one.
        instance = null;
    }
}
