/*
 * A view model that passes profile, config, attention, unit, file-upload and group requests to a
 * UserRepository, adding the current account's puid from AccountManager where the repository needs
 * it. Two flows also keep state here. loadUnitItems fetches the unit config list, filters it
 * against the account's local fids, stores it in unitItems and emits it on unitItemsLiveData.
 * loadUnitClasses fetches a unit's classes into unitClasses, groups them by school id into
 * unitClassMap, and emits the raw resource on unitClassesLiveData. getUnitClassesByFid joins the
 * two results, so it gives useful output only after both loads have finished.
 */
package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TMsg;

import app.base.common.net.ApiResource;
import common.util.EmptyChecker;
import core.app.mobile.user.data.UserRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class UserViewModel extends AndroidViewModel {
    public final static int TYPE_JOINED = 1;        // 加入的
    public final static int TYPE_CREATED = 2;       // 创建的
    /**
     * Page size sent to the repository for both the created and the joined group lists.
     */
    public static final int PAGE_SIZE = 20;

    public UserRepository repository;
    public MediatorLiveData<List<UserUnitItem>> unitItemsLiveData = new MediatorLiveData<>();
    /**
     * One list instance is reused across loads: it is cleared and refilled in place, and that same
     * instance is the value unitItemsLiveData emits.
     */
    public ArrayList<UserUnitItem> unitItems = new ArrayList<>();
    public MediatorLiveData<ApiResource<ResponseResult<List<UserUnitClass>>>> unitClassesLiveData = new MediatorLiveData<>();
    public ArrayList<UserUnitClass> unitClasses = new ArrayList<>();
    /**
     * Maps school id to its deduplicated classes. putAll merges, so schools from earlier
     * loadUnitClasses calls stay and a repeated school id is overwritten.
     */
    public Map<String, List<UserUnitClass>> unitClassMap = new HashMap<>();

    public UserViewModel(@NonNull Application application) {
        super(application);
        repository = new UserRepository();
    }

    public LiveData<ApiResource<TMsg<UserProfile>>> loadUserProfile(
            String userId, String objectPuid) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.getUserProfile(account.getPuid(), userId, objectPuid);
    }

    public LiveData<ApiResource<TMsg<String>>> loadUserInfo(
            String userId, String objectPuid) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.getUserInfo(account.getPuid(), userId, objectPuid);
    }

    public LiveData<ApiResource<ResponseResult>> loadUserConfig(
            String userId, String selfUsePuid) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.getUserConfig(account.getPuid(), userId, selfUsePuid);
    }

    public LiveData<ApiResource<ResponseResult>> uploadFile(
            MultipartBody multipartBody) {
        return repository.postFile(multipartBody);
    }

    public LiveData<ApiResource<ResponseResult<AttentionState>>> loadAttentionState(
            String searchTargetId, String myId) {
        return repository.getAttentionState(searchTargetId, myId);
    }

    public LiveData<ApiResource<ResponseResult<String>>> loadUnitInfo(String crtId,
                                                                      String unitId) {
        return repository.getUnitInfo(crtId, unitId);
    }

    public LiveData<ApiResource<ResponseResult<ListData<PersonGroup>>>> uploadPersonGroups(
            MultipartBody multipartBody) {
        return repository.postPersonGroups(multipartBody);
    }

    public ArrayList<UserUnitItem> getUnitItems() {
        return unitItems;
    }

    public MediatorLiveData<List<UserUnitItem>> getUnitItemsLiveData() {
        return unitItemsLiveData;
    }

    public ArrayList<UserUnitClass> getUnitClasses() {
        return unitClasses;
    }

    public Map<String, List<UserUnitClass>> getUnitClassMap() {
        return unitClassMap;
    }

    public MediatorLiveData<ApiResource<ResponseResult<List<UserUnitClass>>>> getUnitClassesLiveData() {
        return unitClassesLiveData;
    }

    public LiveData<ApiResource<ResponseResult<ListData<Group>>>> loadCreatedGroups(
            String isnfofull, int pageIndex) {
        Account account = AccountManager.getInstance().getAccount();
        // Same repository call as loadJoinedGroups; only the TYPE_CREATED type value differs, and
        // pageIndex and isnfofull pass through unchanged.
        return repository.getGroupList(
                account.getPuid(),
                isnfofull,
                TYPE_CREATED,
                pageIndex,
                PAGE_SIZE);
    }

    public LiveData<ApiResource<ResponseResult<ListData<Group>>>> loadJoinedGroups(
            String isnfofull, int pageIndex) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.getGroupList(account.getPuid(),
                            isnfofull,
                            TYPE_JOINED,
                            pageIndex,
                            PAGE_SIZE);
    }

    public LiveData<ApiResource<SimpleData>> quitGroup(Group group) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Bbsid falls back to an empty string when the group is null or has no bbsid, which routes
        // the request to the id-based quit branch below.
        String bbsid = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        LiveData<ApiResource<SimpleData>> result;
        if (EmptyChecker.isEmpty(bbsid)) {
            result = repository.quitGroupById(puid, group.getId(), "1");
        } else {
            result = repository.quitGroupByBbsid(puid, bbsid, "1");
        }
        return result;
    }

    public LiveData<ApiResource<SimpleData>> deleteGroup(Group group) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ApiResource<SimpleData>> result;
        // A dismiss flag of 1 sends a dismiss request with only the group id; any other value
        // sends a remove request that also carries the bbsid.
        if (group.getGroupAuth().getDismiss() == 1) {
            result = repository.dismissGroup(puid, group.getId());
        } else {
            result = repository.removeGroup(puid, group.getId(), group.getBbsid());
        }
        return result;
    }

    public void loadUnitItems(String crtId) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<ApiResource<ResponseResult<UserUnit>>> source = repository.getUserUnit(crtId, puid);
        // The source is one-shot: the observer removes it once the resource is finished, so
        // earlier unfinished emissions are ignored and each call attaches its own source.
        unitItemsLiveData.addSource(source, new Observer<ApiResource<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable ApiResource<ResponseResult<UserUnit>> resource) {
                if (resource.isFinished()) {
                    ResponseResult<UserUnit> result = resource.data;
                    // Only a result code of 1 replaces the items; on any other outcome unitItems
                    // keeps its previous contents but is still re-emitted below.
                    if (result != null && result.getResult() == 1) {
                        UserUnit userUnit = result.getData();
                        List<UserUnitItem> userUnitItems = filterUnitItems(userUnit.getConfigList());
                        // The list is cleared before the emptiness check, so a successful response
                        // with no visible items leaves the list empty.
                        unitItems.clear();
                        if (userUnitItems != null && !userUnitItems.isEmpty()) {
                            unitItems.addAll(userUnitItems);
                        }
                    }
                    unitItemsLiveData.removeSource(source);
                    // The source is removed before the value is set, so later emissions from this
                    // request cannot reach the mediator again.
                    unitItemsLiveData.setValue(unitItems);
                }
            }
        });
    }

    public void loadUnitClasses(String unitId) {
        final LiveData<ApiResource<ResponseResult<List<UserUnitClass>>>> source =
                repository.getUnitClassList(unitId);
        unitClassesLiveData.addSource(
                source,
                new Observer<ApiResource<ResponseResult<List<UserUnitClass>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResource
                                                  <ResponseResult<List<UserUnitClass>>> resource) {
                        if (resource.isFinished()) {
                            ResponseResult<List<UserUnitClass>> result = resource.data;
                            // Any non-null result replaces unitClasses regardless of its result
                            // code; the school map is merged only when the class list is
                            // non-empty.
                            if (result != null) {
                                unitClasses.clear();
                                List<UserUnitClass> classes = result.getData();
                                if (classes != null && !classes.isEmpty()) {
                                    unitClasses.addAll(classes);
                                    Map<String, List<UserUnitClass>> map = groupBySchool(classes);
                                    unitClassMap.putAll(map);
                                }
                            }
                            unitClassesLiveData.removeSource(source);
                            // The whole resource is emitted rather than the list, so observers can
                            // read its status as well as unitClasses.
                            unitClassesLiveData.setValue(resource);
                        }
                    }
                });
    }

    /**
     * Groups classes by school id. A class whose three group names are all empty is skipped, and a
     * class whose three names equal those of one already kept for the same school is dropped.
     * Example: A(s1,"x","",""), B(s1,"x","","") and C(s1,"y","","") give {s1: [A, C]}.
     */
    private Map<String, List<UserUnitClass>> groupBySchool(List<UserUnitClass> classes) {
        Map<String, List<UserUnitClass>> map = new HashMap<>();
        String schoolid;
        String group1Name, group2Name, group3Name;
        List<UserUnitClass> schools;
        boolean isExist = false;
        for (UserUnitClass unitClass : classes) {
            // Reset for every class, so a match found for an earlier class does not suppress this
            // one.
            isExist = false;
            schoolid = unitClass.getSchoolid();
            if (EmptyChecker.isEmpty(unitClass.getGroup1Name()) &&
                    EmptyChecker.isEmpty(unitClass.getGroup2Name()) &&
                    EmptyChecker.isEmpty(unitClass.getGroup3Name())) {
                continue;
            }
            schools = map.get(schoolid);
            if (schools == null) {
                schools = new ArrayList<>();
            } else {
                for (UserUnitClass e : schools) {
                    group1Name = e.getGroup1Name();
                    group2Name = e.getGroup2Name();
                    group3Name = e.getGroup3Name();
                    if (TextUtils.equals(group1Name, unitClass.getGroup1Name()) &&
                            TextUtils.equals(group2Name, unitClass.getGroup2Name()) &&
                            TextUtils.equals(group3Name, unitClass.getGroup3Name())) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                schools.add(unitClass);
            }
            // Needed when the list was just created; for an existing list it re-puts the same
            // instance.
            map.put(schoolid, schools);
        }
        return map;
    }

    /**
     * 通过个人设置确定单位下应该显示的号
     */
    private List<UserUnitItem> filterUnitItems(List<UserUnitItem> remoteConfigItems) {
        // A null return makes loadUnitItems leave unitItems empty after its clear.
        if (remoteConfigItems == null) {
            return null;
        }
        // 获取本地单位配置项
        Account account = AccountManager.getInstance().getAccount();
        List<UnitConfigInfo> localConfigInfos = account.getUnitConfigInfos();
        if (localConfigInfos == null) {
            return null;
        }
        List<UserUnitItem> showUnitItems = new ArrayList<>();
        String showUserFids;
        String[] fids;
        int tmpFid;
        int result;
        // An item is kept when any local fid appears as a whole token in its comma-separated
        // showUserFids, and it is added at most once. Example: "12,34" with local fid 34 keeps the
        // item, but local fid 3 does not, and " 34" with a leading space would not match. An empty
        // showUserFids never matches.
        for (UserUnitItem item : remoteConfigItems) {
            showUserFids = item.getShowUserFids();
            fids = null;
            if (!EmptyChecker.isEmpty(showUserFids)) {
                fids = showUserFids.split(",");
            }
            for (UnitConfigInfo uc : localConfigInfos) {
                tmpFid = uc.getFid();
                result = -1;
                if (fids != null) {
                    result = Arrays.asList(fids).indexOf("" + tmpFid);
                }
                if (result >= 0) {
                    showUnitItems.add(item);
                    break;
                }
            }
        }
        return showUnitItems;
    }

    /**
     * Each item's fid, as a string, is used as a school id key in unitClassMap. The method returns
     * null when no items are loaded and omits items that have no classes.
     */
    public HashMap<String, List<UserUnitClass>> getUnitClassesByFid() {
        if (unitItems == null || unitItems.isEmpty()) {
            return null;
        }
        HashMap<String, List<UserUnitClass>> itemFids = new HashMap<>();
        String fId;
        for (UserUnitItem item : unitItems) {
            fId = "" + item.getFid();
            List<UserUnitClass> unitClasses = unitClassMap.get(fId);
            if (unitClasses != null && !unitClasses.isEmpty()) {
                itemFids.put(fId, unitClasses);
            }
        }
        return itemFids;
    }
}
