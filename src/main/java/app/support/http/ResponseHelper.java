package app.support.http;

/**
 * Text for a failed request.
 */
public class ResponseHelper {

    /**
     * The error's message (for a server error, its HTTP status); null for no error.
     */
    public static String getErrorMessage(Throwable error) {
        return error == null ? null : error.getMessage();
    }
}
