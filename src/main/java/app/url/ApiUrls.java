package app.url;

import android.net.Uri;

import app.misavio.GroupUrls;
import app.misavio.ServerUrls;

/**
 * Addresses of the app's server requests.
 */
public class ApiUrls {

    public static String extendUserInfoUrl(String puid) {
        return ServerUrls.PASSPORT_HOST + "api/userinfo/extend?puid=" + Uri.encode(puid);
    }

    public static String authShowUrl() {
        return ServerUrls.PASSPORT_HOST + "realname/show";
    }

    public static String checkVersionUrl(String puid, String version) {
        return ServerUrls.MOBILE_LEARN_HOST + "app/version/check?puid=" + Uri.encode(puid)
                + "&version=" + Uri.encode(version) + "&platform=android";
    }

    public static String buildTopicsPageUrl(String bbsid, String fid, String filterId) {
        return GroupUrls.getGroupWebUrl() + "pc/topic/topiclist/index?bbsid=" + Uri.encode(bbsid)
                + "&folderId=" + Uri.encode(fid) + "&filterId=" + Uri.encode(filterId);
    }
}
