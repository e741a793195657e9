package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The cloud-disk side of the server stand-in: disk tokens, the passport's mirror cookie check, and
 * one disk per host (the pan host and each unit's mirror host) holding files and folders, their
 * info, listings, zips, share links and CRCs. File bytes are served on any host, with Range.
 */
public class Cloud {

    public static final String PAN_HOST = "disk.service.example";

    /**
     * A file (with bytes) or a folder (without) on a disk; parent "" is the root, null hides it.
     */
    public static class Item {
        public String resid;
        public String objectId;
        public String puid;
        public String name;
        public String parent;
        public boolean isfile;
        transient byte[] bytes;
    }

    /**
     * Units whose mirror cookie check passes.
     */
    public final Set<String> mirrorFids = new HashSet<>();
    public final Set<String> tokens = new HashSet<>();
    public final Map<String, String> shares = new LinkedHashMap<>();
    private final Map<String, Map<String, Item>> disks = new HashMap<>();
    private final ServerStandIn server;
    private int next = 1;

    Cloud(ServerStandIn server) {
        this.server = server;
        server.route(PAN_HOST, "/api/token", request -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return Collections.singletonMap("_token", token);
        });
        server.route("/api/mirror/cookie", request ->
                Collections.singletonMap("status", mirrorFids.contains(request.param("fid")) ? "0" : "1"));
        server.route("/download", this::download);
        disk(PAN_HOST);
    }

    /**
     * The disk of a host, made with its routes on first use.
     */
    public synchronized Map<String, Item> disk(String host) {
        Map<String, Item> disk = disks.get(host);
        if (disk != null) {
            return disk;
        }
        Map<String, Item> items = new LinkedHashMap<>();
        disks.put(host, items);
        server.route(host, "/api/list", request -> {
            List<Item> list = new ArrayList<>();
            for (Item item : signed(request, items).values()) {
                if (Objects.equals(request.param("fldid"), item.parent) && Objects.equals(request.param("puid"), item.puid)) {
                    list.add(item);
                }
            }
            return ServerStandIn.ok(list);
        });
        server.route(host, "/api/object/info", request -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Item item : signed(request, items).values()) {
                if (item.isfile && item.objectId.equals(request.param("objectid"))) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("objectid", item.objectId);
                    info.put("filename", item.name);
                    info.put("length", item.bytes.length);
                    info.put("download", "https://" + host + "/download?objectid=" + item.objectId);
                    data.add(info);
                }
            }
            return ServerStandIn.ok(data);
        });
        server.route(host, "/api/crc", request -> {
            CRC32 crc = new CRC32();
            crc.update(find(signed(request, items), request.param("resid"), true).bytes);
            return ServerStandIn.ok(Long.toHexString(crc.getValue()));
        });
        server.route(host, "/api/zip", request -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String owner = null;
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                signed(request, items);
                for (String id : (request.param("resids") + "," + Objects.toString(request.param("diskids"), "")).split(",")) {
                    if (!id.isEmpty()) {
                        Item item = find(items, id, true);
                        owner = item.puid;
                        zip.putNextEntry(new ZipEntry(item.name));
                        zip.write(item.bytes);
                    }
                }
            }
            String parent = Boolean.parseBoolean(request.param("addtodisk")) ? "" : null;
            return ServerStandIn.ok(add(host, owner, parent, request.param("name") + ".zip", bytes.toByteArray()));
        });
        server.route(host, "/api/share/folder", request -> {
            Item folder = find(signed(request, items), request.param("fldid"), false);
            if (!folder.puid.equals(request.param("ownerpuid"))) {
                throw new ServerStandIn.HttpError(403, "not the owner");
            }
            String shareId = UUID.randomUUID().toString();
            shares.put(shareId, folder.resid);
            return ServerStandIn.ok("https://" + host + "/share/" + shareId);
        });
        return items;
    }

    /**
     * Stores a file (bytes given) or a folder (bytes null) on a host's disk.
     */
    public synchronized Item add(String host, String puid, String parent, String name, byte[] bytes) {
        Item item = new Item();
        item.resid = String.valueOf(next++);
        item.objectId = bytes != null ? "obj" + item.resid : null;
        item.puid = puid;
        item.parent = parent;
        item.name = name;
        item.isfile = bytes != null;
        item.bytes = bytes;
        disk(host).put(item.resid, item);
        return item;
    }

    private Map<String, Item> signed(ServerStandIn.Request request, Map<String, Item> items) {
        if (!tokens.contains(request.param("_token"))) {
            throw new ServerStandIn.HttpError(401, "invalid _token");
        }
        return items;
    }

    private static Item find(Map<String, Item> items, String resid, boolean isfile) {
        Item item = items.get(resid);
        if (item == null || item.isfile != isfile) {
            throw new ServerStandIn.HttpError(404, "no such " + (isfile ? "file " : "folder ") + resid);
        }
        return item;
    }

    /**
     * A file's bytes, or the part a "Range: bytes=from-[to]" header asks for.
     */
    private synchronized Object download(ServerStandIn.Request request) throws IOException {
        for (Map<String, Item> items : disks.values()) {
            for (Item item : items.values()) {
                if (item.isfile && item.objectId.equals(request.param("objectid"))) {
                    return range(item.bytes, request.headers.getFirst("Range"));
                }
            }
        }
        throw new ServerStandIn.HttpError(404, "no such object");
    }

    private static ServerStandIn.Bytes range(byte[] bytes, String range) {
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            return new ServerStandIn.Bytes(200, bytes).header("Accept-Ranges", "bytes");
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        return new ServerStandIn.Bytes(206, Arrays.copyOfRange(bytes, from, to + 1))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
    }
}
