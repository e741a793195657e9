package app.core.library.editor;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * What the editor page tells the screen that hosts it (through EditorJsBridge, on the main
 * thread). A screen overrides the events it uses.
 */
public interface EditorListener {

    default void onAttachmentProgress(Attachment attachment, long size) {
    }

    default LiveStatus getLiveStatus(Attachment attachment) {
        return null;
    }

    default int getBottomPadding() {
        return 0;
    }

    default void setEditorNotice(String notice) {
    }

    default void reuploadFile(Attachment attachment) {
    }

    default void revoiceTit(Attachment attachment, String text) {
    }

    default void onPadding(int padding) {
    }

    default void onScaledCursor(int x, int y) {
    }

    default void onScrollState(boolean scrolling) {
    }

    default void onCursorPos(int cursorPos, int windowHeight) {
    }

    default void onWindowHeight(int windowHeight) {
    }

    default void onContentHeight(int height) {
    }

    default void onFullscreenChanged(boolean fullscreen) {
    }

    default void onEditorReady() {
    }

    default void onIndexChanged(int type, String extra) {
    }

    default void onCoprReady() {
    }

    default void onContentChanged(String content) {
    }

    default void onTextInput(String text) {
    }

    default void onTextSaved(String text) {
    }

    default void onImageInsert(String url, String objectId, String h5Json) {
    }

    default void onImageUpdate(String objectId, String url) {
    }

    default void onAnnexUpdate(String cid, String json) {
    }

    default void onImageMark(String objectId, int time, String text) {
    }

    default void onImageScale(String objectId, int size, int extra) {
    }

    default void onImageClick(List<String> images, int position) {
    }

    default void onImageListClicked(List<String> images, int position) {
    }

    default void onAttachmentFailed(Attachment attachment, int position) {
    }

    default void onPlayState(String state) {
    }

    default void onVoiceStatus(String status) {
    }

    default void onVoiceAttachmentAdded() {
    }

    default void onPasted() {
    }

    default void onPasteImage(AlbumItem item) {
    }

    default void onContentLoaded(String result) {
    }
}
