package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The flower side of the server stand-in: the flowers each user (by uid) has received.
 */
public class Flowers {

    /** The number of flowers received, by uid. */
    public final Map<String, Integer> received = new LinkedHashMap<>();

    Flowers(ServerStandIn server) {
        server.route("flower.example", "/apis/flower/getUserFlowers", request -> {
            if (request.param("uids") == null) {
                throw new ServerStandIn.HttpError(400, "uids missing");
            }
            Map<String, Object> flowers = new LinkedHashMap<>();
            for (String uid : request.param("uids").split(",")) {
                Integer count = received.get(uid);
                if (count != null) {
                    Map<String, Object> flower = new LinkedHashMap<>();
                    flower.put("uid", uid);
                    flower.put("count", count);
                    flowers.put(uid, flower);
                }
            }
            return ServerStandIn.ok(flowers);
        });
    }
}
