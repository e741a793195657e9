package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud-disk side that saves into folders: each user's folders, and the files saved there
 * (an attachment already on the server, or an uploaded file).
 */
public class CloudSaves {

    static final String HOST = "disk.service.example";

    public final Map<String, List<Map<String, Object>>> folders = new LinkedHashMap<>();
    public final List<Map<String, String>> files = new ArrayList<>();

    CloudSaves(ServerStandIn server) {
        server.route(HOST, "/api/folder/list", request -> {
            synchronized (this) {
                Map<String, Object> root = new LinkedHashMap<>();
                root.put("resid", "0");
                root.put("name", "根目录");
                root.put("puid", request.param("puid"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("parent", root);
                data.put("list", folders.getOrDefault(request.param("puid"), new ArrayList<>()));
                return ServerStandIn.ok(data);
            }
        });
        server.route(HOST, "/api/file/save", request -> store(request, request.param("objectId"), request.param("name")));
        server.route(HOST, "/api/file/upload", request -> store(request, request.body, request.param("name")));
    }

    private synchronized Map<String, Object> store(ServerStandIn.Request request, String content, String name) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String folderId = request.param("folderId");
        boolean known = false;
        for (Map<String, Object> folder : folders.getOrDefault(request.param("puid"), new ArrayList<>())) {
            known |= folder.get("resid").equals(folderId);
        }
        if (!known || content == null || content.isEmpty()) {
            reply.put("result", 0);
            reply.put("msg", known ? "文件为空" : "文件夹不存在");
            return reply;
        }
        Map<String, String> file = new LinkedHashMap<>();
        file.put("puid", request.param("puid"));
        file.put("folderId", folderId);
        file.put("name", name);
        file.put("content", content);
        files.add(file);
        reply.put("result", 1);
        reply.put("msg", "success");
        return reply;
    }

    public synchronized void addFolder(String puid, String resid, String name) {
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("resid", resid);
        folder.put("name", name);
        folder.put("puid", puid);
        folders.computeIfAbsent(puid, k -> new ArrayList<>()).add(folder);
    }
}
