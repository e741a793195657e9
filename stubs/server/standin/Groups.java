package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The group side of the server stand-in: the groups (circles) each user belongs to.
 */
public class Groups {

    /**
     * A group as the group server describes it.
     */
    public static class Group {
        public String id;
        public String bbsid;
        public String name;

        public Group(String id, String bbsid, String name) {
            this.id = id;
            this.bbsid = bbsid;
            this.name = name;
        }
    }

    /**
     * Each user's groups by puid.
     */
    public final Map<String, List<Group>> byUser = new LinkedHashMap<>();

    Groups(ServerStandIn server) {
        join("10001", new Group("301", "bbs301", "物理教研组"));
        join("10001", new Group("302", "bbs302", "高一(3)班"));
        server.route("/apis/circle/getMyCircles", request -> {
            String puid = request.param("puid");
            server.accounts.user(puid);
            return byUser.getOrDefault(puid, new ArrayList<>());
        });
    }

    public void join(String puid, Group group) {
        byUser.computeIfAbsent(puid, k -> new ArrayList<>()).add(group);
    }
}
