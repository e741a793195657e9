/*
 * Finds a unit's mirror by scanning the account's unit configs in order and comparing fid as text.
 */
package app.url;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.List;

/**
 * Finds a unit's mirror among the signed-in account's units.
 */
public class MirrorManager {

    public static Mirror getMirror(String fid) {
        List<UnitConfigInfo> list = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        // A missing list or fid gives null, as does a fid that matches no unit; the first match
        // wins.
        if (list == null || fid == null) {
            return null;
        }
        for (UnitConfigInfo config : list) {
            if (fid.equals(String.valueOf(config.getFid()))) {
                return config.getMirror();
            }
        }
        return null;
    }
}
