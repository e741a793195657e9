/*
 * Loads one notice from the local NoticeDataSource on a background thread and hands it back
 * through LiveData. loadNoticeDetail returns its LiveData at once. A worker thread then reads the
 * notice, turns five stored text fields into typed objects using this package's TypeToken
 * subclasses, and posts the result. Null is posted for a non-positive id, for a notice that is not
 * found, and for any throwable.
 */
package app.notice.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.json.GsonFactory;
import app.util.json.GsonHolder;
import app.notice.db.NoticeDataSource;
import app.base.runtime.AppRuntime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoticeDetailLoader {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built loader.
     */
    public volatile static NoticeDetailLoader instance;

    public static NoticeDetailLoader getInstance() {
        if (instance == null) {
            synchronized (NoticeDetailLoader.class) {
                if (instance == null) {
                    instance = new NoticeDetailLoader();
                }
            }
        }
        return instance;
    }


    /**
     * Each call returns a new LiveData and posts one value to it, either the notice or null.
     */
    public LiveData<NoticeInfo> loadNoticeDetail(int inform,int planStatus){
        MutableLiveData<NoticeInfo> data = new MutableLiveData<>();
        // Ids of zero or below skip the database, e.g. inform 0 posts null without starting a
        // thread.
        if (inform<=0) {
            data.postValue(null);
            return data;
        }
        // postValue is the LiveData setter that may be called from this background thread.
        new Thread(()->{
          try {
              NoticeDataSource dataSource = NoticeDataSource.getInstance(AppRuntime.getInstance().getContext());
              NoticeInfo noticeInfo = dataSource.getNotice(inform, planStatus);
              if (noticeInfo != null) {
                  // the stored notice keeps its nested lists and params as JSON strings
                  Gson gson = GsonFactory.create();
                  String imgStr = noticeInfo.getImgStr();
                  Type type = new TopicImageListToken(this).getType();
                  // gson is declared as Gson, so for any non-null instance the test holds and
                  // parsing goes through NBSGsonInstrumentation.fromJson.
                  List list = !(gson instanceof Gson) ? gson.fromJson(imgStr, type) : NBSGsonInstrumentation.fromJson(gson, imgStr, type);
                  noticeInfo.setImgs(list);
                  gson = GsonFactory.create();
                  String jsonStr = noticeInfo.getReplyStr();
                  type = new NoticeListToken(this).getType();
                  Object replies = !(gson instanceof Gson) ? gson.fromJson(jsonStr, type) : NBSGsonInstrumentation.fromJson(gson, jsonStr, type);
                  noticeInfo.setReply((ArrayList)replies);
                  // Recipient names use the shared GsonHolder instance instead of a fresh
                  // GsonFactory one.
                  gson = GsonHolder.get();
                  jsonStr = noticeInfo.getToNameStr();
                  type = new StringListToken(this).getType();
                  list = !(gson instanceof Gson) ? gson.fromJson(jsonStr, type) : NBSGsonInstrumentation.fromJson(gson, jsonStr, type);
                  noticeInfo.setToNames(list);
                  gson = GsonFactory.create();
                  jsonStr = noticeInfo.getExtendParamStr();
                  type = new ExtendParamToken(this).getType();
                  Object extendParam = !(gson instanceof Gson) ? gson.fromJson(jsonStr, type) : NBSGsonInstrumentation.fromJson(gson, jsonStr, type);
                  noticeInfo.setExtendParam((ExtendParam)extendParam);
                  gson = GsonFactory.create();
                  jsonStr = noticeInfo.getIssuingArrayStr();
                  type = new IssuingArrayListToken(this).getType();
                  list = !(gson instanceof Gson) ? gson.fromJson(jsonStr, type) : NBSGsonInstrumentation.fromJson(gson, jsonStr, type);
                  noticeInfo.setIssuingArray(list);
              }
              // Also reached when getNotice returns null, so a missing notice is posted as null.
              data.postValue(noticeInfo);
          }catch (Throwable throwable){
              data.postValue(null);
              throwable.printStackTrace();
          }
        }).start();
        return data;
    }
}
