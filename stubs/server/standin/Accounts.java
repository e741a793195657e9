package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The passport side of the server stand-in: the users it knows, and the one who signs in.
 */
public class Accounts {

    /**
     * A user the server knows.
     */
    public static class User {
        public String puid;
        public String uid;
        public String fid;
        public String name;
        public int isCertify;
        /**
         * The user's units, each {fid, mirror: {moocDomain}} where the unit has a mirror; none by default.
         */
        public java.util.List<Object> unitConfigInfos;

        public User(String puid, String uid, String fid, String name) {
            this.puid = puid;
            this.uid = uid;
            this.fid = fid;
            this.name = name;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /**
     * The puid of the user that signs in next.
     */
    public String signInPuid;

    Accounts(ServerStandIn server) {
        User user = add(new User("10001", "20001", "1001", "张老师"));
        signInPuid = user.puid;
        server.route("/api/login", request -> user(signInPuid));
        server.route("/api/userinfo/extend", request ->
                ServerStandIn.ok(java.util.Collections.singletonMap("isCertify", user(request.param("puid")).isCertify)));
    }

    public User add(User user) {
        users.put(user.puid, user);
        return user;
    }

    public User user(String puid) {
        User user = users.get(puid);
        if (user == null) {
            throw new ServerStandIn.HttpError(403, "unknown user " + puid);
        }
        return user;
    }
}
