package cloud.passport;

import app.misavio.ServerUrls;

/**
 * Passport URLs for the cloud disk.
 */
public class UrlBuilder {

    /**
     * The mirror cookie check for a unit.
     */
    public static String buildUrl(String fid) {
        return ServerUrls.PASSPORT_HOST + "api/mirror/cookie?fid=" + fid;
    }
}
