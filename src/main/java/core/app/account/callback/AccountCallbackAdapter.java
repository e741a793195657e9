/*
 * Gives every AccountCallback method an empty body, so a listener can extend this class and
 * override only the login, logout or account events it needs.
 */
package core.app.account.callback;

import account.callback.AccountCallback;

/**
 * An AccountCallback that does nothing; override what you need.
 */
public class AccountCallbackAdapter implements AccountCallback {
    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountUpdated() {
    }

    @Override
    public void onAccountChanged() {
    }
}
