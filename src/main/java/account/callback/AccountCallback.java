package account.callback;

/**
 * Told of sign-in, sign-out and changes of the signed-in account.
 */
public interface AccountCallback {
    void onLoginStarted();

    void onLoginFailed();

    void onLoginSuccess();

    void onLogout();

    default void onAccountUpdated() {
    }

    default void onAccountChanged() {
    }
}
