package app.core.mobile.editor;

import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.List;

/**
 * The editor's view of the voice player: the play list it was last given, with the mark times of
 * each attachment.
 */
public class VoicePlayManager {
    private static final VoicePlayManager INSTANCE = new VoicePlayManager();

    public static VoicePlayManager getInstance() {
        return INSTANCE;
    }

    public List<PlayVoiceAttachment> getPlayList() {
        return VoiceHelper.getInstance().getPlayList();
    }
}
