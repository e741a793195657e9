package com.elnoren.study.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import app.misavio.ServerUrls;
import common.network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the sign-in screens and the passport service, which are not part of this project:
 * it asks the passport host (the server stand-in when "app.server" is set) for its account and
 * stores it with AccountManager, as the real sign-in flow does.
 */
public class SignInService {

    public static void signIn(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Request request = new Request.Builder().url(ServerUrls.PASSPORT_HOST + "api/login").build();
            try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
                final Account account = new Gson().fromJson(response.body().string(), Account.class);
                if (!response.isSuccessful() || account == null || account.getPuid() == null) {
                    throw new IllegalStateException("sign-in refused: " + response.code());
                }
                main.post(() -> AccountManager.getInstance().setAccount(account));
            } catch (Exception e) {
                main.post(() -> AccountManager.getInstance().onLoginFailed());
            }
        }).start();
    }
}
