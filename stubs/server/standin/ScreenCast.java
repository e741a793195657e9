package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cast service side of the server stand-in: the cast status of the screen and the commands it
 * received while casting.
 */
public class ScreenCast {

    static final String HOST = "x.classcast.example";

    /**
     * One command: the path it came to and its fields.
     */
    public static class Command {
        public final String path;
        public final Map<String, String> params;

        Command(String path, Map<String, String> params) {
            this.path = path;
            this.params = new LinkedHashMap<>(params);
        }
    }

    public int status = 0;
    public final List<Command> commands = new ArrayList<>();

    ScreenCast(ServerStandIn server) {
        server.route(HOST, "/screen/status", request -> {
            synchronized (this) {
                status = request.intParam("status", status);
                return ServerStandIn.ok(status);
            }
        });
        for (String path : new String[]{"/screen/command/id", "/screen/command", "/screen/control", "/screen/data",
                "/screen/push", "/screen/url", "/screen/course", "/screen/topic", "/screen/panel", "/screen/page",
                "/screen/plan"}) {
            server.route(HOST, path, request -> {
                synchronized (this) {
                    if (status != 1) {
                        throw new ServerStandIn.HttpError(409, "not casting");
                    }
                    commands.add(new Command(request.path, request.params));
                    return ServerStandIn.ok(commands.size());
                }
            });
        }
    }

    /**
     * The last command received on a path, or null.
     */
    public synchronized Command last(String path) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).path.equals(path)) {
                return commands.get(i);
            }
        }
        return null;
    }
}
