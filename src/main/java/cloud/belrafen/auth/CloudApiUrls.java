/*
 * Builds request URLs for search, file-listing and file-lookup endpoints by formatting caller
 * values into query strings appended to ApiConfig.BASE_URL. The one exception is statusUrl, which
 * uses a fixed host. Every method is a stateless static call, and String.format inserts values
 * exactly as given.
 */
package cloud.belrafen.auth;

import cloud.evvelor.ApiConfig;

/**
 * Centralizes cloud service API URL construction.
 */
public final class CloudApiUrls {

    /**
     * Example: puid "7", keyword "a", size 20, page 1, folderId "f" and order 0 give BASE_URL +
     * "api/searchByName?puid=7&kw=a&size=20&page=1&fldid=f&showCollect=0", so order fills the
     * showCollect parameter.
     */
    public static String searchByNameUrl(String puid, String keyword, int size, int page, String folderId, int order) {
        return String.format(ApiConfig.BASE_URL
                        + "api/searchByName?puid=%s&kw=%s&size=%d&page=%d&fldid=%s&showCollect=%s",
                puid, keyword, size, page, folderId, order);
    }

    /**
     * Works like searchByNameUrl but on the sarepan path, taking fid and always sending
     * showCollect=1.
     */
    public static String sarepanSearchUrl(String puid, String keyword, int size, int page, String fid) {
        return String.format(ApiConfig.BASE_URL + "api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d&fid=%s&showCollect=1",
                puid, keyword, size, page, fid);
    }

    /**
     * Puts shareId between kw and size, so arguments must stay in the same order as the
     * placeholders.
     */
    public static String shareSearchByNameUrl(String puid, String keyword, String shareId, int size, int page,
                                       String folderId, int order) {
        return String.format(ApiConfig.BASE_URL
                        + "api/share/searchByName?puid=%s&kw=%s&shareid=%s&size=%d&page=%d&fldid=%s&showCollect=%s",
                puid, keyword, shareId, size, page, folderId, order);
    }

    public static String externalFileUrl(String objectId) {
        return String.format(ApiConfig.BASE_URL + "external/m/file/%s", objectId);
    }

    /**
     * type is a file type, such as "video".
     */
    public static String sortedFilesUrl(String puid, String type, int size, int page) {
        return String.format(ApiConfig.BASE_URL + "api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d",
                puid, type, size, page);
    }

    public static String sarepanSortedFilesUrl(String puid, String type, int size, int page, String fid) {
        return String.format(ApiConfig.BASE_URL + "api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d&fid=%s",
                puid, type, size, page, fid);
    }

    public static String statusUrl(String puid) {
        return "http://files.example/status?&d=" + puid;
    }
}
