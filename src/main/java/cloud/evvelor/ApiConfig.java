package cloud.evvelor;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.List;

import base.text.StringUtils2;

/**
 * The cloud disk's hosts: the default disk host, the pan host in use (a mirror's when one is set)
 * and a unit's mirror host.
 */
public class ApiConfig {

    public static final String BASE_URL = "https://disk.service.example/";

    public static String panUrl = BASE_URL;

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * The mirror of the unit with this fid (the account's fid when empty), or null.
     */
    public static Mirror getMirrorConfig(String fid) {
        if (StringUtils2.isEmpty(fid)) {
            fid = AccountManager.getInstance().getAccount().getFid();
        }
        List<UnitConfigInfo> units = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (units != null) {
            for (UnitConfigInfo unit : units) {
                if (String.valueOf(unit.getFid()).equals(fid)) {
                    return unit.getMirror();
                }
            }
        }
        return null;
    }

    public static String getUrl(String fid, int isMirror) {
        return getUrl(fid, isMirror, getMirrorConfig(fid));
    }

    /**
     * The mirror's pan host when isMirror is 1 and the mirror has one, else the default disk host.
     */
    public static String getUrl(String fid, int isMirror, Mirror mirror) {
        if (isMirror == 1 && mirror != null && !StringUtils2.isEmpty(mirror.getPanDomain())) {
            return "https://" + mirror.getPanDomain() + "/";
        }
        return BASE_URL;
    }
}
