/*
 * Holds the signed-in account as a lazily loaded singleton backed by JSON in the "account"
 * SharedPreferences file, and passes each sign-in event to callbacks tied to LifecycleOwners.
 * getAccount reads the stored JSON once. setAccount and logout replace the cached object and the
 * stored copy together under the instance lock, then notify callbacks outside the lock from a
 * snapshot list. Callbacks are kept in insertion order and dropped when their owner reaches
 * ON_DESTROY.
 */
package com.elnoren.study.account;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.callback.AccountCallback;
import app.base.runtime.AppRuntime;

/**
 * Keeps the signed-in account where the sign-in flow leaves it, the app's SharedPreferences, and
 * tells the registered callbacks of every change. Signed out, getAccount() gives an empty account.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account";
    private static AccountManager instance;

    /**
     * Maps each callback to its owner; a callback added again keeps one entry, with the latest
     * owner.
     */
    private final Map<AccountCallback, LifecycleOwner> callbacks = new LinkedHashMap<>();
    private Account account;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppRuntime.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized Account getAccount() {
        if (account == null) {
            String json = prefs().getString(KEY_ACCOUNT, null);
            // With nothing stored, an empty Account stands for the signed-out state, so callers
            // never get null.
            account = json != null ? new Gson().fromJson(json, Account.class) : new Account();
        }
        return account;
    }

    public boolean isLoggedOut() {
        String puid = getAccount().getPuid();
        // A null puid and an empty puid both count as signed out.
        return puid == null || puid.isEmpty();
    }

    /**
     * Signs in from the activity in front (or the application when there is none).
     */
    public void requestLogin() {
        Context context = AppRuntime.getInstance().getCurrentActivity();
        requestLogin(context != null ? context : AppRuntime.getInstance().getContext());
    }

    /**
     * Signs in through the sign-in service.
     */
    public void requestLogin(Context context) {
        for (AccountCallback callback : callbackList()) {
            callback.onLoginStarted();
        }
        SignInService.signIn(context);
    }

    /**
     * Stores the account the sign-in flow gives: a new user is an account change, the same user
     * an update.
     */
    public void setAccount(Account newAccount) {
        // Both readings are taken before the swap, so the callbacks compare against the previous
        // account.
        boolean wasLoggedOut = isLoggedOut();
        String oldPuid = getAccount().getPuid();
        synchronized (this) {
            account = newAccount;
            // commit writes synchronously, so the stored copy matches the cache before any
            // callback runs.
            prefs().edit().putString(KEY_ACCOUNT, new Gson().toJson(newAccount)).commit();
        }
        for (AccountCallback callback : callbackList()) {
            if (wasLoggedOut) {
                callback.onLoginSuccess();
            }
            // The same non-null puid means an update. Old "a" with new "a" gives onAccountUpdated;
            // new "b" or a null puid gives onAccountChanged. Coming from signed out also fires
            // onLoginSuccess first.
            if (newAccount.getPuid() != null && newAccount.getPuid().equals(oldPuid)) {
                callback.onAccountUpdated();
            } else {
                callback.onAccountChanged();
            }
        }
    }

    public void onLoginFailed() {
        for (AccountCallback callback : callbackList()) {
            callback.onLoginFailed();
        }
    }

    public void logout() {
        synchronized (this) {
            account = new Account();
            prefs().edit().remove(KEY_ACCOUNT).commit();
        }
        for (AccountCallback callback : callbackList()) {
            callback.onLogout();
        }
    }

    /**
     * The callback stays until unregisterCallback or until the owner is destroyed.
     */
    public synchronized void addAccountCallback(final LifecycleOwner owner, AccountCallback callback) {
        callbacks.put(callback, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregisterCallback(owner);
                }
            }
        });
    }

    public synchronized void unregisterCallback(LifecycleOwner owner) {
        // Removes every callback registered under this owner, matched by identity.
        callbacks.values().removeIf(o -> o == owner);
    }

    private synchronized List<AccountCallback> callbackList() {
        // Returns a copy, so callbacks may register or unregister while the list is being walked.
        return new ArrayList<>(callbacks.keySet());
    }
}
