package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video service side of the server stand-in: the addresses of each video (its files are
 * served here too) and the danmaku sent on it.
 */
public class Videos {

    static final String HOST = "mobilelearn.learnhub.example";
    static final String[] QUALITIES = {"url", "hd", "sd", "md"};

    /**
     * One video: its files by quality and its danmaku.
     */
    public static class Video {
        public final Map<String, String> files = new LinkedHashMap<>();
        public final List<Map<String, Object>> danmaku = new ArrayList<>();
    }

    public final Map<String, Video> videos = new LinkedHashMap<>();

    Videos(ServerStandIn server) {
        server.route(HOST, "/api/video/address", request -> {
            String id = request.param("objectid");
            Video video = get(id);
            if (video == null) {
                return error("视频不存在");
            }
            Map<String, String> data = new LinkedHashMap<>();
            for (String quality : QUALITIES) {
                data.put(quality, video.files.containsKey(quality) ? address(id, quality) : "");
            }
            return ServerStandIn.ok(data);
        });
        server.route(HOST, "/api/danmu/list", request -> {
            Video video = get(request.param("objectid"));
            if (video == null) {
                return error("视频不存在");
            }
            synchronized (this) {
                return ServerStandIn.ok(new ArrayList<>(video.danmaku));
            }
        });
        server.route("/video/file", request -> {
            Video video = get(request.param("id"));
            String file = video == null ? null : video.files.get(request.param("q"));
            if (file == null) {
                throw new ServerStandIn.HttpError(404, "no such file");
            }
            return file;
        });
    }

    private synchronized Video get(String id) {
        return id == null ? null : videos.get(id);
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", 0);
        map.put("msg", msg);
        return map;
    }

    /**
     * Stores a video with a file for each quality given ("url", "hd", "sd", "md").
     */
    public synchronized Video add(String id, String... qualities) {
        Video video = new Video();
        for (String quality : qualities) {
            video.files.put(quality, "video " + id + " " + quality);
        }
        videos.put(id, video);
        return video;
    }

    public synchronized void addDanmaku(String id, String content, long time, String sendUid) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("content", content);
        item.put("time", time);
        item.put("sendUid", sendUid);
        videos.get(id).danmaku.add(item);
    }

    /**
     * Where a file of a video is served: this server's own address.
     */
    public static String address(String id, String quality) {
        return System.getProperty("app.server") + "/video/file?id=" + id + "&q=" + quality;
    }
}
