package standin;

import java.util.Collections;

/**
 * The app-version side of the server stand-in.
 */
public class Settings {

    /**
     * The newest version of the app that the server offers.
     */
    public String latestVersion = "1.0.0";

    Settings(ServerStandIn server) {
        server.route("/app/version/check", request -> {
            if (request.param("version") == null) {
                throw new ServerStandIn.HttpError(400, "version missing");
            }
            return ServerStandIn.ok(Collections.singletonMap("version", latestVersion));
        });
    }
}
