package app.url.note.request;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.study.account.AccountManager;

import app.misavio.GroupUrls;
import common.network.ApiClient;

/**
 * What the note server's calls share: the service on the note host, the signed-in user's puid,
 * and handing a call's results to the caller's observer.
 */
public class NoteCalls {

    public static <T> T service(Class<T> service) {
        return ApiClient.forBaseUrl(GroupUrls.getNoteUrl()).create(service);
    }

    public static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * Observes for the lifetime of the owner when it has one (an activity), else for good.
     */
    public static <T> void observe(Object owner, LiveData<T> data, Observer<T> observer) {
        if (owner instanceof LifecycleOwner) {
            data.observe((LifecycleOwner) owner, observer);
        } else {
            data.observeForever(observer);
        }
    }
}
