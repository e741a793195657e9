package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud-disk upload side of the server stand-in: files sent to /upload (pictures and
 * videos, multipart) and local notes sent to the note server's sync.
 */
public class Uploads {

    /**
     * One stored file.
     */
    public static class StoredFile {
        public final String objectId;
        public final String resid;
        public final String puid;
        public final String name;
        public final String type;
        public final int size;

        StoredFile(String objectId, String resid, String puid, String name, String type, int size) {
            this.objectId = objectId;
            this.resid = resid;
            this.puid = puid;
            this.name = name;
            this.type = type;
            this.size = size;
        }
    }

    /** The stored files by objectId, in the order they came. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** The synced notes (their JSON) by cid. */
    public final Map<String, String> notes = new LinkedHashMap<>();

    Uploads(ServerStandIn server) {
        server.route("disk.service.example", "/upload", request -> {
            Map<String, String[]> parts = parts(request.body);
            String puid = value(parts.get("puid"));
            String[] file = parts.get("file");
            if (puid == null || file == null || file[1].isEmpty()) {
                return answer(false, "file or puid missing");
            }
            synchronized (files) {
                int n = files.size() + 1;
                StoredFile stored = new StoredFile("obj" + n, "res" + n, puid, file[0], value(parts.get("type")),
                        file[1].length());
                files.put(stored.objectId, stored);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("objectId", stored.objectId);
                data.put("resid", stored.resid);
                data.put("puid", stored.puid);
                return answer(true, data);
            }
        });
        server.route("/apis/note/syncNote", request -> {
            if (request.param("cid") == null || request.param("note") == null) {
                throw new ServerStandIn.HttpError(400, "cid or note missing");
            }
            notes.put(request.param("cid"), request.param("note"));
            return ServerStandIn.ok(request.param("cid"));
        });
    }

    private static Map<String, Object> answer(boolean result, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put(result ? "data" : "msg", data);
        return map;
    }

    private static String value(String[] part) {
        return part == null ? null : part[1];
    }

    /**
     * A multipart body's parts by name: {file name or null, content}.
     */
    static Map<String, String[]> parts(String body) {
        Map<String, String[]> parts = new LinkedHashMap<>();
        int eol = body.indexOf("\r\n");
        if (eol < 0) {
            return parts;
        }
        String boundary = "\r\n" + body.substring(0, eol);
        for (String part : body.substring(eol + 2).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = attribute(head, "name");
            if (name != null) {
                parts.put(name, new String[]{attribute(head, "filename"), part.substring(split + 4)});
            }
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }
}
