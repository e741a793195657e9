/*
 * Declares the callbacks the editor and note pages raise, each as a default method, so an
 * implementing screen overrides only the events it handles. The void defaults do nothing. The
 * value-returning ones (getLiveStatus, getBottomPadding, getDisplayMode, isOthersNote) fall back
 * to null, 0, 0 and false, so a screen that overrides none of them still answers every query. A
 * method added here stays compatible with existing implementers only if it keeps a default body.
 */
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

    /**
     * Like every void method below, this default has no effect on a screen that does not override
     * it.
     */
    default void onAttachmentProgress(Attachment attachment, long size) {
    }

    /**
     * Answers null for any attachment unless overridden, the same answer
     * AttachmentHelper.queryLiveStatus gives for a cid it does not hold.
     */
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

    /**
     * Gets the result text as a plain String; what it holds depends on the overriding screen.
     */
    default void onContentLoaded(String result) {
    }

    // The note page's own events (its header, buttons and panels).

    default int getDisplayMode() {
        // Every screen reports mode 0 unless it overrides getDisplayMode.
        return 0;
    }

    default void onForwardClick() {
    }

    default void onShowNoteInfo() {
    }

    default void onTabChanged(String tab) {
    }

    default void onOpenUrl(String url) {
    }

    default boolean isOthersNote() {
        // Without an override, no note counts as another user's.
        return false;
    }

    default void onWebContentHeightChanged(int height) {
    }

    /**
     * A void default, so a screen that does not override it drops the page's request to insert an
     * attachment.
     */
    default void insertAttachment(Attachment attachment) {
    }

    default void setPanelVisibility(int visibility) {
    }

    default void onStatusReceived(String statusJson) {
    }

    default void scrollWebViewTo(int y) {
    }

    default void onShareContent(String text, String url) {
    }

    default void onButtonClick(String button, String params) {
    }

    default void onUserClick(String name, String uid, String puid) {
    }

    default void onAttachmentClick(Attachment attachment, int padding) {
    }

    default void seekVideo(int index, String duration) {
    }

    default void showImageMenu(String wid, int height, String text) {
    }

    default void openVideo(Attachment attachment, long time) {
    }

    default void showFilePopup(String wid, int height, int top) {
    }
}
