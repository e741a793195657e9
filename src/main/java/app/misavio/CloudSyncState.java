package app.misavio;

/**
 * Whether the mirror cookie check has passed since it last fell due.
 */
public class CloudSyncState {
    public static boolean synced;
}
