package app.url.note.event;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

/**
 * The praise of a note or topic changed on the praise page; type 2 is a note.
 */
public class NotePraiseEvent {
    private final String cid;
    private final int type;
    private final int praiseCount;
    private final List<PraiseUser> praiseUsers;

    public NotePraiseEvent(String cid, int type, int praiseCount, List<PraiseUser> praiseUsers) {
        this.cid = cid;
        this.type = type;
        this.praiseCount = praiseCount;
        this.praiseUsers = praiseUsers;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }
}
