/*
 * Groups the editor's attachment services as static singletons reached through getters, alongside
 * the shared VoiceHelper player. Voice attachments (type 26) play through VoiceHelper: open builds
 * the play list from a registered provider, while playVoices starts a given list at a saved
 * offset. Course attachments with a URL open in the web viewer, and the course screen opens by
 * route.
 */
package app.study.mobile.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.study.base.ui.ActivityOpener;

/**
 * The services the editor reaches for attachments: opening and playing them, the course and
 * note screens, and the user's role in the course.
 */
public class AttachmentManager {
    /**
     * Created once when the class loads, so every caller shares the same provider, counter and
     * role.
     */
    private static final AttachmentService ATTACHMENTS = new AttachmentService();
    private static final CourseService COURSES = new CourseService();
    private static final NoteService NOTES = new NoteService();
    private static final RoleService ROLES = new RoleService();

    public static AttachmentService attachmentService() {
        return ATTACHMENTS;
    }

    public static VoiceHelper voicePlayer() {
        return VoiceHelper.getInstance();
    }

    public static CourseService courseService() {
        return COURSES;
    }

    public static NoteService noteService() {
        return NOTES;
    }

    public static RoleService roleService() {
        return ROLES;
    }

    public interface VoiceAttachmentProvider {
        List<Attachment> getVoiceAttachments();
    }

    public static class AttachmentService {
        private VoiceAttachmentProvider voiceProvider;

        /**
         * The attachment as the voice player takes it: voice attachments only, else null.
         */
        public Attachment toMediaAttachment(Attachment attachment) {
            // 26 is the same voice type that open tests; other types and null give null.
            return attachment != null && attachment.getAttachmentType() == 26 ? attachment : null;
        }

        /**
         * Each startTimes pair is {index, startMs}, and the last pair whose index matches wins;
         * with no match playback starts at 0. Example: index 2 with {{2,1500},{0,300}} starts at
         * 1500 ms.
         */
        public void playVoices(Context context, List<PlayVoiceAttachment> list, int index, int[][] startTimes) {
            int startMs = 0;
            for (int[] time : startTimes) {
                if (time[0] == index) {
                    startMs = time[1];
                }
            }
            VoiceHelper.getInstance().play(list, index, startMs);
        }

        /**
         * Only one provider is kept; a new one replaces it, and null makes open play the tapped
         * voice alone.
         */
        public void setVoiceAttachmentProvider(VoiceAttachmentProvider provider) {
            this.voiceProvider = provider;
        }

        /**
         * A voice plays in the list of the page's voices; a course opens its page.
         */
        public void open(Context context, Attachment attachment) {
            if (attachment.getAttachmentType() == 26) {
                // With no provider, or a provider that returns null, the tapped attachment plays
                // as a one-item list.
                List<Attachment> voices = voiceProvider != null ? voiceProvider.getVoiceAttachments() : null;
                List<PlayVoiceAttachment> list = new ArrayList<>();
                int index = 0;
                for (Attachment each : voices != null ? voices : Collections.singletonList(attachment)) {
                    // Matching is by cid, and a later entry with the same cid moves the index to
                    // itself; with no match, playback starts at the first voice. Example: voices
                    // A, B, C tapped on B give index 1.
                    if (TextUtils.equals(each.getCid(), attachment.getCid())) {
                        index = list.size();
                    }
                    PlayVoiceAttachment item = new PlayVoiceAttachment();
                    item.setAttachment(each);
                    list.add(item);
                }
                VoiceHelper.getInstance().play(list, index, 0);
            } else if (attachment.getAtt_chat_course() != null && !TextUtils.isEmpty(attachment.getAtt_chat_course().getUrl())) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(attachment.getAtt_chat_course().getUrl());
                Intent intent = new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params);
                // A context that is not an Activity needs a new task to start an activity.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    public static class CourseService {
        public static final String ROUTE_COURSE_ACTIVITY = "com.elnoren.mobile.action.COURSE_ACTIVITY";

        public void openCourseActivity(Context context, Bundle extras) {
            // The boolean from open is dropped, so a route that no screen declares fails silently.
            ActivityOpener.open(context, ROUTE_COURSE_ACTIVITY, extras);
        }
    }

    public static class NoteService {
        /**
         * Counts onNoteOpened calls for the life of the process; nothing here resets or stores it.
         */
        private int openedNotes;

        public void onNoteOpened() {
            openedNotes++;
        }

        public int getOpenedNotes() {
            return openedNotes;
        }
    }

    public static class RoleService {
        private int roleType;

        public int getRoleType() {
            return roleType;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }
    }
}
