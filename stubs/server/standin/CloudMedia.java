package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The cloud disk's videos in the server stand-in: the play addresses of each
 * stored video (by object id or resource id, for its owner), asked with a token.
 */
public class CloudMedia {

    static final String PAN_HOST = "disk.service.example";

    /**
     * A stored video and its play addresses.
     */
    public static class Video {
        public String puid;
        public String resid;
        public String objectId;
        public String hd;
        public String md;
        public String sd;
    }

    public final List<Video> videos = new ArrayList<>();
    /** How many media queries arrived. */
    public int queries;

    CloudMedia(ServerStandIn server) {
        server.route("/api/media/play", request -> {
            synchronized (this) {
                queries++;
                if (!server.cloud.tokens.contains(request.param("_token"))) {
                    throw new ServerStandIn.HttpError(403, "invalid token");
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                Video video = find(request.param("puid"), request.param("objectid"), request.param("resid"));
                reply.put("result", video == null ? 0 : 1);
                reply.put("msg", video == null ? "视频不存在" : "success");
                if (video != null) {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("hd", video.hd);
                    data.put("md", video.md);
                    data.put("sd", video.sd);
                    reply.put("data", data);
                }
                return reply;
            }
        });
    }

    /**
     * Stores a video of a user; its addresses are on the pan host under its object id.
     */
    public synchronized Video add(String puid, String resid, String objectId) {
        Video video = new Video();
        video.puid = puid;
        video.resid = resid;
        video.objectId = objectId;
        String base = "https://" + PAN_HOST + "/video/" + objectId;
        video.hd = base + "/hd.mp4";
        video.md = base + "/md.mp4";
        video.sd = base + "/sd.mp4";
        videos.add(video);
        return video;
    }

    private Video find(String puid, String objectId, String resid) {
        for (Video video : videos) {
            boolean byObject = objectId != null && !objectId.isEmpty() && objectId.equals(video.objectId);
            boolean byRes = resid != null && !resid.isEmpty() && resid.equals(video.resid);
            if (Objects.equals(puid, video.puid) && (byObject || byRes)) {
                return video;
            }
        }
        return null;
    }
}
