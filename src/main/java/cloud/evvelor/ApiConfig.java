package cloud.evvelor;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;

import app.url.MirrorManager;
import app.util.json.GsonHolder;

/**
 * The cloud disk's addresses.
 */
public class ApiConfig {
    public static String panUrl = "https://disk.service.example/";

    /**
     * The mirror of the unit fid (the account's unit when empty) as JSON, or null without one.
     */
    public static String getMirrorConfig(String fid) {
        if (fid == null || fid.isEmpty()) {
            fid = AccountManager.getInstance().getAccount().getFid();
        }
        Mirror mirror = MirrorManager.getMirror(fid);
        return mirror == null ? null : GsonHolder.toJson(mirror);
    }
}
