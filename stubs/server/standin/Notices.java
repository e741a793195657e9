/*
 * Registers every handler on the shared ServerStandIn in the constructor, wrapping each so that a
 * thrown Failure becomes a result-0 answer instead of escaping. Most handlers first resolve the
 * caller through puid, then read or change the public maps of folders, notices, praise, senders
 * and classes, which all routes share. Notices and replies draw their ids from the same lastId
 * counter, so the two never share an id. Answers are built as ordered maps by the notice and
 * folder view helpers. Lists are paged by page, which clamps start and end to the list size.
 * Praise is keyed by a notice's or reply's uuid, and each add call toggles the caller in or out.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The notice side of the server stand-in: each user's folders, the notices with their recipients,
 * the replies, praise, reads and acknowledgements, who may send to which list, and the members of
 * each class. Domain failures answer {"result": 0, "errorMsg": ...}; an unknown puid answers 403.
 */
public class Notices {

    public static class Folder {
        public String id;
        public String name;
        public String puid;
        public int top;
        public final List<Integer> notices = new ArrayList<>();

        public Folder(String id, String name, String puid) {
            this.id = id;
            this.name = name;
            this.puid = puid;
        }
    }

    public static class Notice {
        public int id;
        public String uuid;
        public String puid;
        public String title;
        public String content;
        public String type;
        public long time;
        public boolean deleted;
        public List<String> toPuids = new ArrayList<>();
        public final List<Reply> replies = new ArrayList<>();
        /** puid → attachment id read ("" for the notice itself) and time */
        public final Map<String, Object[]> reads = new LinkedHashMap<>();
        public final Set<String> acks = new HashSet<>();
    }

    public static class Reply {
        public String id;
        public String uuid = UUID.randomUUID().toString();
        public String content;
        public String createrPuid;
        public String creater_name;
        public int top;
        public int praiseCount;
    }

    public final Map<String, Folder> folders = new LinkedHashMap<>();
    public final Map<Integer, Notice> notices = new LinkedHashMap<>();
    /** guid (a notice's or reply's uuid) → puids who praise it */
    public final Map<String, Set<String>> praise = new LinkedHashMap<>();
    /** list id → puids who may send notices to it */
    public final Map<String, Set<String>> senders = new LinkedHashMap<>();
    /** class id → member puids */
    public final Map<String, List<String>> classes = new LinkedHashMap<>();

    private final ServerStandIn server;
    private final Gson gson = new Gson();
    private int lastId;

    Notices(ServerStandIn server) {
        this.server = server;
        route("/apis/folder/list", r -> ServerStandIn.ok(foldersOf(puid(r)).stream().map(f -> folder(f, false)).collect(Collectors.toList())));
        route("/apis/folder/info", r -> ServerStandIn.ok(folder(folder(r, r.param("folderId")), false)));
        route("/apis/folder/settings", r -> {
            Map<String, Object> view = folder(folder(r, r.param("folderId")), false);
            view.remove("count");
            return ServerStandIn.ok(view);
        });
        route("/apis/folder/notices", r -> ServerStandIn.ok(folder(folder(r, r.param("folderId")), true)));
        route("/apis/folder/move", r -> {
            Folder to = folder(r, r.param("folderId"));
            List<Integer> ids = new ArrayList<>(Collections.singletonList(notice(r, "noticeId").id));
            if (!empty(r.param("noticeJson"))) {
                ids.addAll(gson.fromJson(r.param("noticeJson"), new TypeToken<List<Integer>>() {
                }.getType()));
            }
            for (Folder f : foldersOf(to.puid)) {
                f.notices.removeAll(ids);
            }
            to.notices.addAll(ids);
            return ServerStandIn.ok(folder(to, false));
        });
        route("/apis/notice/create", this::create);
        route("/apis/notice/upload", this::create);
        route("/apis/notice/get", r -> ServerStandIn.ok(notice(notice(r, "id"), puid(r))));
        route("/apis/notice/info", r -> ServerStandIn.ok(notice(notice(r, "inform"), puid(r))));
        route("/apis/notice/summary", r -> {
            Map<String, Object> view = notice(notice(r, "inform"), puid(r));
            view.put("content", cut((String) view.get("content"), 50));
            return ServerStandIn.ok(view);
        });
        route("/apis/notice/text", r -> ServerStandIn.ok(notice(r, "inform").content));
        route("/apis/notice/status", r -> {
            puid(r);
            Notice notice = notices.get(r.intParam("inform", 0));
            return notice == null ? fail("no such notice") : ServerStandIn.ok(notice.deleted ? "deleted" : "normal");
        });
        route("/apis/notice/delete", r -> {
            Notice notice = notice(r, "id");
            if (!notice.puid.equals(puid(r))) {
                return fail("only the sender may delete a notice");
            }
            notice.deleted = true;
            folders.values().forEach(f -> f.notices.remove((Integer) notice.id));
            return ServerStandIn.ok(String.valueOf(notice.id));
        });
        route("/apis/notice/sendAuth", r ->
                ServerStandIn.ok(Collections.singletonMap("canSend", canSend(r.param("lid"), puid(r)) ? 1 : 0)));
        route("/apis/notice/message", this::message);
        route("/apis/notice/data", this::noticeData);
        route("/apis/notice/readResult", r -> {
            Notice notice = notice(r, "noticeId");
            JsonObject json = empty(r.param("json")) ? new JsonObject() : gson.fromJson(r.param("json"), JsonObject.class);
            notice.reads.put(puid(r), new Object[]{json.has("attId") ? json.get("attId").getAsString() : "", System.currentTimeMillis()});
            Map<String, Object> counts = new LinkedHashMap<>();
            int read = (int) notice.toPuids.stream().filter(notice.reads::containsKey).count();
            counts.put("readCount", read);
            counts.put("unreadCount", notice.toPuids.size() - read);
            return ServerStandIn.ok(counts);
        });
        route("/apis/notice/readers", r -> {
            Notice notice = notice(r, "topicId");
            boolean wantRead = "1".equals(r.param("readType"));
            List<Map<String, Object>> all = readInfo(notice, r.param("attId")).stream()
                    .filter(p -> ((int) p.get("isread") == 1) == wantRead).collect(Collectors.toList());
            Map<String, Object> reply = ServerStandIn.ok(null);
            reply.remove("data");
            reply.put("allCount", all.size());
            reply.put("list", page(all, r.intParam("start", 0), r.intParam("limit", all.size())));
            return reply;
        });
        route("/apis/notice/readInfo", r -> ServerStandIn.ok(readInfo(notice(r, "noticeId"), null)));
        route("/apis/notice/personnel", r -> {
            List<Map<String, Object>> people = people(notice(r, "noticeId").toPuids);
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("count", people.size());
            view.put("list", people);
            return ServerStandIn.ok(view);
        });
        route("/apis/notice/pullFilter", r -> {
            Notice notice = notice(r, "noticeId");
            List<Folder> own = foldersOf(puid(r));
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("list", own.stream().map(f -> folder(f, false)).collect(Collectors.toList()));
            view.put("selected", own.stream().filter(f -> f.notices.contains(notice.id)).map(f -> f.id).findFirst().orElse(null));
            return ServerStandIn.ok(view);
        });
        route("courses.example", "/apis/notice/ack", r -> {
            Notice notice = notice(r, "id");
            notice.acks.add(puid(r));
            return result(String.valueOf(notice.acks.size()));
        });
        route("courses.example", "/apis/notice/ackResult", r -> result(gson.toJson(names(notice(r, "id").acks))));
        route("/apis/reply/add", r -> {
            Notice notice = notice(r, "id");
            Reply reply = gson.fromJson(r.param("json"), Reply.class);
            reply.id = String.valueOf(++lastId);
            reply.createrPuid = puid(r);
            reply.creater_name = name(reply.createrPuid);
            notice.replies.add(reply);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", 1);
            answer.put("msg", reply.id);
            return answer;
        });
        route("/apis/reply/list", r -> {
            List<Reply> all = new ArrayList<>(replies(notice(r, "topicType")));
            if ("desc".equals(r.param("orderby"))) {
                Collections.reverse(all);
            }
            int start = r.intParam("start", 0);
            List<Reply> list = page(all, start, r.intParam("limit", all.size()));
            return list(list, all.size(), String.valueOf(start + list.size()));
        });
        route("/apis/reply/top", r -> ServerStandIn.ok(Collections.singletonMap("list",
                replies(notice(r, "id")).stream().filter(x -> x.top == 1).collect(Collectors.toList()))));
        route("/apis/reply/location", r -> {
            List<Reply> all = replies(notice(r, "noticeId"));
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(r.param("replyId"))) {
                    Map<String, Object> view = new LinkedHashMap<>();
                    view.put("position", i);
                    view.put("allCount", all.size());
                    return ServerStandIn.ok(view);
                }
            }
            return fail("no such reply");
        });
        route("/apis/praise/add", r -> {
            String guid = r.param("guid");
            if (notices.values().stream().noneMatch(n -> n.uuid.equals(guid) || n.replies.stream().anyMatch(x -> x.uuid.equals(guid)))) {
                return fail("nothing to praise");
            }
            Set<String> who = praise.computeIfAbsent(guid, k -> new HashSet<>());
            boolean praised = !who.remove(puid(r));
            if (praised) {
                who.add(puid(r));
            }
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("isPraise", praised ? 1 : 0);
            view.put("praiseCount", who.size());
            return ServerStandIn.ok(view);
        });
        route("/apis/praise/users", r -> {
            Notice notice = notice(r, "topicId");
            String guid = empty(r.param("repId")) ? notice.uuid
                    : notice.replies.stream().filter(x -> x.id.equals(r.param("repId"))).map(x -> x.uuid).findFirst().orElse("");
            List<Map<String, Object>> users = people(praise.getOrDefault(guid, Collections.emptySet()));
            return list(users, users.size(), null);
        });
        route("/apis/contacts/class", r -> {
            puid(r);
            List<String> members = classes.getOrDefault(r.param("classId"), Collections.emptyList());
            Map<String, Object> reply = ServerStandIn.ok(null);
            reply.remove("data");
            reply.put("allCount", members.size());
            reply.put("list", page(people(members), r.intParam("offset", 0), r.intParam("pageSize", members.size())));
            return reply;
        });
    }

    /**
     * A domain failure, answered as {"result": 0, "errorMsg": ...}.
     */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private void route(String path, ServerStandIn.Route route) {
        route(null, path, route);
    }

    private void route(String host, String path, ServerStandIn.Route route) {
        ServerStandIn.Route caught = r -> {
            try {
                return route.answer(r);
            } catch (Failure e) {
                return fail(e.getMessage());
            }
        };
        if (host == null) {
            server.route(path, caught);
        } else {
            server.route(host, path, caught);
        }
    }

    private Object create(ServerStandIn.Request r) {
        String puid = puid(r);
        String uuid = r.param("uuid");
        for (Notice old : notices.values()) {
            if (old.uuid.equals(uuid)) {
                return ServerStandIn.ok(notice(old, puid));
            }
        }
        if (!empty(r.param("lid")) && !canSend(r.param("lid"), puid)) {
            return fail("no permission to send to this list");
        }
        Notice notice = new Notice();
        notice.id = ++lastId;
        notice.uuid = empty(uuid) ? UUID.randomUUID().toString() : uuid;
        notice.puid = puid;
        notice.title = r.param("title");
        notice.content = r.param("content");
        notice.type = r.param("type");
        notice.time = System.currentTimeMillis();
        if (!empty(r.param("toPuids"))) {
            notice.toPuids = gson.fromJson(r.param("toPuids"), new TypeToken<List<String>>() {
            }.getType());
        }
        notices.put(notice.id, notice);
        if (!empty(r.param("folderId"))) {
            folder(r, r.param("folderId")).notices.add(notice.id);
        }
        return ServerStandIn.ok(notice(notice, puid));
    }

    /**
     * The newest notice the user sent or received of the type and in the folder asked for, made
     * after the timestamp; "start" skips that many.
     */
    private Object message(ServerStandIn.Request r) {
        String puid = puid(r);
        List<Notice> list = visible(puid, r.param("folderId"), r.param("timestamp"));
        list.removeIf(n -> !empty(r.param("topicType")) && !r.param("topicType").equals(n.type));
        Collections.reverse(list);
        Map<String, Object> answer = new LinkedHashMap<>();
        int start = r.intParam("start", 0);
        answer.put("result", start < list.size() ? 1 : 0);
        answer.put("errorMsg", start < list.size() ? "" : "no notice");
        if (start < list.size()) {
            answer.put("msg", notice(list.get(start), puid));
        }
        return answer;
    }

    /**
     * A page of the notices the user sent or received (in the filter's folder, made after
     * updateTime), each cut to the lengths asked for.
     */
    private Object noticeData(ServerStandIn.Request r) {
        String puid = puid(r);
        List<Notice> all = visible(puid, r.param("filterId"), r.param("updateTime"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notice notice : page(all, r.intParam("offset", 0), r.intParam("pageSize", all.size()))) {
            Map<String, Object> view = notice(notice, puid);
            view.put("content", cut(notice.content, r.intParam("summaryLength", Integer.MAX_VALUE)));
            List<?> names = (List<?>) view.remove("toNames");
            if ("1".equals(r.param("is_id2name"))) {
                view.put("toNames", page(names, 0, r.intParam("nameLimit", names.size())));
            }
            view.put("reply", page(notice.replies, r.intParam("replyStart", 0), r.intParam("replyLimit", notice.replies.size())));
            list.add(view);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("allCount", all.size());
        data.put("updateTime", System.currentTimeMillis());
        data.put("list", list);
        return ServerStandIn.ok(data);
    }

    private List<Notice> visible(String puid, String folderId, String since) {
        long after = empty(since) ? 0 : Long.parseLong(since);
        Folder folder = empty(folderId) ? null : folders.get(folderId);
        return notices.values().stream()
                .filter(n -> !n.deleted && n.time > after && (n.puid.equals(puid) || n.toPuids.contains(puid)))
                .filter(n -> empty(folderId) || folder != null && folder.notices.contains(n.id))
                .collect(Collectors.toList());
    }

    /**
     * A notice as a user sees it: "isread" only for a recipient.
     */
    private Map<String, Object> notice(Notice notice, String puid) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", notice.id);
        view.put("uuid", notice.uuid);
        view.put("title", notice.title);
        view.put("content", notice.content);
        view.put("puid", notice.puid);
        view.put("toNames", names(notice.toPuids));
        if (notice.toPuids.contains(puid)) {
            view.put("isread", notice.reads.containsKey(puid) ? 1 : 0);
        }
        view.put("replyCount", notice.replies.size());
        view.put("praiseCount", praise.getOrDefault(notice.uuid, Collections.emptySet()).size());
        view.put("readCount", notice.reads.size());
        return view;
    }

    private Map<String, Object> folder(Folder folder, boolean withNotices) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", folder.id);
        view.put("name", folder.name);
        view.put("top", folder.top);
        view.put("count", folder.notices.size());
        if (withNotices) {
            view.put("list", folder.notices.stream().map(id -> notice(notices.get(id), folder.puid)).collect(Collectors.toList()));
        }
        return view;
    }

    private List<Map<String, Object>> readInfo(Notice notice, String attId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> person : people(notice.toPuids)) {
            Object[] read = notice.reads.get(person.get("puid"));
            boolean counts = read != null && (empty(attId) || attId.equals(read[0]));
            person.put("isread", counts ? 1 : 0);
            person.put("readTime", counts ? read[1] : 0);
            list.add(person);
        }
        return list;
    }

    private List<Reply> replies(Notice notice) {
        notice.replies.forEach(x -> x.praiseCount = praise.getOrDefault(x.uuid, Collections.emptySet()).size());
        return notice.replies;
    }

    private List<Folder> foldersOf(String puid) {
        return folders.values().stream().filter(f -> f.puid.equals(puid)).collect(Collectors.toList());
    }

    private Folder folder(ServerStandIn.Request r, String id) {
        Folder folder = folders.get(id);
        if (folder == null || !folder.puid.equals(puid(r))) {
            throw new Failure("no such folder");
        }
        return folder;
    }

    private Notice notice(ServerStandIn.Request r, String param) {
        puid(r);
        Notice notice = notices.get(r.intParam(param, 0));
        if (notice == null || notice.deleted) {
            throw new Failure("no such notice");
        }
        return notice;
    }

    private boolean canSend(String lid, String puid) {
        return senders.getOrDefault(lid, Collections.emptySet()).contains(puid);
    }

    private String puid(ServerStandIn.Request r) {
        return server.accounts.user(r.param("puid")).puid;
    }

    private String name(String puid) {
        Accounts.User user = server.accounts.users.get(puid);
        return user == null ? puid : user.name;
    }

    private List<String> names(Iterable<String> puids) {
        List<String> names = new ArrayList<>();
        puids.forEach(p -> names.add(name(p)));
        return names;
    }

    private List<Map<String, Object>> people(Iterable<String> puids) {
        List<Map<String, Object>> people = new ArrayList<>();
        for (String puid : puids) {
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("puid", puid);
            person.put("name", name(puid));
            people.add(person);
        }
        return people;
    }

    private static <T> List<T> page(List<T> all, int start, int limit) {
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + limit)));
    }

    private static String cut(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> list(List<?> list, int allCount, String lastValue) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("allCount", allCount);
        data.put("lastValue", lastValue);
        return ServerStandIn.ok(data);
    }

    /** The course host's envelope: {"status": 1, "data": ...}. */
    private static Map<String, Object> result(String data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("errorMsg", message);
        return answer;
    }
}
