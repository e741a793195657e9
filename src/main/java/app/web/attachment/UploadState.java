/*
 * Integer codes for upload status: 1 means uploading and 2 means done.
 */
package app.web.attachment;

public class UploadState {
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;
}
