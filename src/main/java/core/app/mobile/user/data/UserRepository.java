/*
 * Forwards each call to UserApi and picks the host per call. Profiles, info, config, follow state,
 * file uploads and person groups go to the passport host. The circle list, quit, dismiss and
 * remove calls go to the group host, and unit info, unit config and unit classes go to the unit
 * host. A new service is created for every call, so the group URL is looked up again each time.
 * The repository keeps no state and returns the service's LiveData unchanged.
 */
package core.app.mobile.user.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TMsg;

import java.util.List;

import app.base.common.net.ApiResource;
import app.misavio.GroupUrls;
import app.misavio.ServerUrls;
import common.network.ApiClient;
import okhttp3.MultipartBody;

/**
 * User data: profiles and config on the passport host, groups on the group host, units on the
 * unit host.
 */
public class UserRepository {

    /**
     * Builds the service through forBaseUrl on every call instead of caching it.
     */
    private static UserApi user() {
        return ApiClient.forBaseUrl(ServerUrls.PASSPORT_HOST).create(UserApi.class);
    }

    private static UserApi group() {
        // getGroupYdUrl is called on each request, unlike the two static host fields used by the
        // other helpers.
        return ApiClient.forBaseUrl(GroupUrls.getGroupYdUrl()).create(UserApi.class);
    }

    private static UserApi unit() {
        return ApiClient.forBaseUrl(ServerUrls.UC_HOST).create(UserApi.class);
    }

    public LiveData<ApiResource<TMsg<UserProfile>>> getUserProfile(String puid, String userId, String objectPuid) {
        return user().getUserProfile(puid, userId, objectPuid);
    }

    public LiveData<ApiResource<TMsg<String>>> getUserInfo(String puid, String userId, String objectPuid) {
        return user().getUserInfo(puid, userId, objectPuid);
    }

    public LiveData<ApiResource<ResponseResult>> getUserConfig(String puid, String userId, String selfUsePuid) {
        return user().getUserConfig(puid, userId, selfUsePuid);
    }

    public LiveData<ApiResource<ResponseResult>> postFile(MultipartBody body) {
        return user().postFile(body);
    }

    public LiveData<ApiResource<ResponseResult<AttentionState>>> getAttentionState(String searchTargetId, String myId) {
        return user().getAttentionState(searchTargetId, myId);
    }

    public LiveData<ApiResource<ResponseResult<String>>> getUnitInfo(String crtId, String unitId) {
        // Unit info goes to the unit host, not the passport host.
        return unit().getUnitInfo(crtId, unitId);
    }

    public LiveData<ApiResource<ResponseResult<ListData<PersonGroup>>>> postPersonGroups(MultipartBody body) {
        // Person groups are posted to the passport host, not the group host.
        return user().postPersonGroups(body);
    }

    public LiveData<ApiResource<ResponseResult<ListData<Group>>>> getGroupList(String puid, String isnfofull, int type,
                                                                              int pageIndex, int pageSize) {
        return group().getGroupList(puid, isnfofull, type, pageIndex, pageSize);
    }

    public LiveData<ApiResource<SimpleData>> quitGroupById(String puid, String id, String quit) {
        // Passing null for bbsid makes Retrofit omit that form field, so the server gets circleId
        // alone. quitGroupByBbsid does the opposite.
        return group().quitGroup(puid, id, null, quit);
    }

    public LiveData<ApiResource<SimpleData>> quitGroupByBbsid(String puid, String bbsid, String quit) {
        return group().quitGroup(puid, null, bbsid, quit);
    }

    public LiveData<ApiResource<SimpleData>> dismissGroup(String puid, String id) {
        return group().dismissGroup(puid, id);
    }

    public LiveData<ApiResource<SimpleData>> removeGroup(String puid, String id, String bbsid) {
        // Both circleId and bbsid are sent here; either may be null and is then left out of the
        // form.
        return group().removeGroup(puid, id, bbsid);
    }

    public LiveData<ApiResource<ResponseResult<UserUnit>>> getUserUnit(String crtId, String puid) {
        return unit().getUserUnit(crtId, puid);
    }

    public LiveData<ApiResource<ResponseResult<List<UserUnitClass>>>> getUnitClassList(String unitId) {
        return unit().getUnitClassList(unitId);
    }
}
