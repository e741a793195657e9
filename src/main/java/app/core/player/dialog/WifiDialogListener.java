package app.core.player.dialog;

/**
 * The answer to the prompt shown before playing without Wi-Fi.
 */
public interface WifiDialogListener {
    void onCancel();

    void onConfirm();
}
