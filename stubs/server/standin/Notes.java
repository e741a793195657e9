/*
 * Keeps the note host's data in memory (notes, replies, notebooks, recommendations, teach and
 * lesson plans, favourites, exports and summaries) and registers one handler per path; two summary
 * paths sit on hosts of their own. Every handler goes through the private route, which runs it
 * while holding this object's lock and turns a thrown Failure into the result-0 answer. Most
 * handlers first resolve the caller's puid through the accounts side. Note cids ("N" plus a
 * number) and reply ids draw on the one shared lastId counter. The constructor seeds note N1 with
 * two top-level replies, which the reply paging then sorts pinned first.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The note side of the server stand-in, on the note host: notes with their content, praise and
 * reads, the replies (paged by the last reply's id, ordered, pinned first), notebooks, drafts,
 * recommended notes and their stats, teach and lesson plans, favourites, exports and summaries.
 * Domain failures answer {"result": 0, "errorMsg": ...}; an unknown puid answers 403.
 */
public class Notes {

    public static final String NOTE_HOST = "noteyd.learnhub.example";

    public static class Note {
        public String cid;
        public String puid;
        public String title;
        public String content;
        public String notebookCid;
        public String sourceId;
        public int openedState = 1;
        public int category;
        public int version = 1;
        public long createTime = System.currentTimeMillis();
        public long updateTime = createTime;
        public boolean deleted;
        /** an old-style note, kept without the editor's data */
        public boolean oldStyle;
        /** the server's draft of the content, null for none */
        public String draft;
        public int readCount;
        public final Set<String> readers = new LinkedHashSet<>();
        /** readers who left the note's page */
        public final Set<String> left = new LinkedHashSet<>();
        public final Set<String> praisers = new LinkedHashSet<>();
        /** The attachments the body holds, as the app's attachment JSON objects. */
        public final List<Map<String, Object>> attachments = new ArrayList<>();
    }

    public static class Reply {
        public int id;
        public String uuid = UUID.randomUUID().toString();
        public String cid;
        public int parentId;
        public String puid;
        public String content;
        public long createTime;
        public int top;
        public final Set<String> praisers = new LinkedHashSet<>();
        /** The objectIds of the reply's pictures, uploaded to the cloud disk. */
        public final List<String> images = new ArrayList<>();
    }

    public static class Notebook {
        public String cid;
        public String name;
        public int openedState = 1;
    }

    public static class Recommend {
        public String statId;
        public String resourceId;
        public int shown;
        public int opened;
    }

    public static class TeachPlan {
        public String title;
        public String content;
        public String puid;
        public long insertTime = System.currentTimeMillis();
        public long updateTime = insertTime;
    }

    public static class LessonPlan {
        public String id;
        public String name;
        public String courseName;
        public String teachPlanContent;
        public String puid;
        public long createTime = System.currentTimeMillis();
        public long updateTime = createTime;
        public int version = 1;
    }

    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private final ServerStandIn server;
    private final Gson gson = new Gson();
    private int lastId;

    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final List<Reply> replies = new ArrayList<>();
    public final Map<String, Notebook> notebooks = new LinkedHashMap<>();
    public final List<Recommend> recommends = new ArrayList<>();
    /** courseId + "/" + bookId → plan */
    public final Map<String, TeachPlan> teachPlans = new LinkedHashMap<>();
    public final Map<String, LessonPlan> lessonPlans = new LinkedHashMap<>();
    /** puid → the keys of the resources collected */
    public final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    /** the files exported onto the disks: resid → {puid, cid, name, content} */
    public final Map<String, Map<String, String>> exports = new LinkedHashMap<>();
    /** summary uuid → the cids handed in */
    public final Map<String, Set<String>> summaries = new LinkedHashMap<>();

    Notes(ServerStandIn server) {
        this.server = server;
        route("/apis/note/getNote", r -> {
            Note note = readable(r.param("cid") != null ? notes.get(r.param("cid")) : bySource(r.param("sourceId")), puid(r));
            note.readCount++;
            note.readers.add(puid(r));
            return ServerStandIn.ok(noteInfo(note, note.content, puid(r)));
        });
        route("/apis/note/readStat", r -> {
            Note note = readable(notes.get(r.param("cid")), puid(r));
            if ("1".equals(r.param("quit"))) {
                note.left.add(puid(r));
            } else {
                note.readCount++;
                note.readers.add(puid(r));
            }
            return ServerStandIn.ok(note.readCount);
        });
        route("/apis/note/praise", r -> praise(readable(notes.get(r.param("cid")), puid(r)).praisers, puid(r), true));
        route("/apis/note/unpraise", r -> praise(readable(notes.get(r.param("cid")), puid(r)).praisers, puid(r), false));
        route("/apis/note/delete", r -> {
            Note note = own(r);
            if ("1".equals(r.param("permanent"))) {
                notes.remove(note.cid);
                replies.removeIf(reply -> reply.cid.equals(note.cid));
            } else {
                note.deleted = true;
            }
            return ServerStandIn.ok(note.cid);
        });
        route("/apis/note/restore", r -> {
            Note note = notes.get(r.param("cid"));
            if (note == null || !note.deleted || !note.puid.equals(puid(r))) {
                throw new Failure("the note is not in the recycle bin");
            }
            note.deleted = false;
            return ServerStandIn.ok(note.cid);
        });
        route("/apis/note/export", r -> {
            Note note = readable(notes.get(r.param("cid")), puid(r));
            Map<String, String> file = new LinkedHashMap<>();
            file.put("resid", "R" + (exports.size() + 1));
            file.put("objectId", UUID.randomUUID().toString());
            file.put("puid", puid(r));
            file.put("name", note.title + ("word".equals(r.param("format")) ? ".docx" : "." + r.param("format")));
            exports.put(file.get("resid"), file);
            Map<String, Object> data = new LinkedHashMap<>(file);
            data.put("isfile", true);
            file.put("content", note.content);
            return ServerStandIn.ok(data);
        });
        route("/apis/note/draft/get", r -> {
            Note note = readable(notes.get(r.param("cid")), puid(r));
            if (note.draft == null) {
                throw new Failure("the note has no draft");
            }
            return ServerStandIn.ok(noteInfo(note, note.draft, puid(r)));
        });
        route("/apis/note/draft/clear", r -> {
            readable(notes.get(r.param("cid")), puid(r)).draft = null;
            return ServerStandIn.ok(java.util.Collections.singletonMap("hasDraft", 0));
        });
        route("/apis/reply/list", this::replyPage);
        route("/apis/reply/position", r -> {
            puid(r);
            Reply reply = replies.stream().filter(e -> e.id == r.intParam("replyId", 0)).findFirst().orElse(null);
            if (reply == null) {
                Map<String, Object> answer = fail("the reply was deleted");
                answer.put("result", -1);
                return answer;
            }
            Reply root = reply.parentId == 0 ? reply : reply(reply.parentId);
            List<Reply> all = roots(reply.cid, 2);
            int record = all.indexOf(root);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("record", record);
            data.put("allCount", all.size());
            data.put("lastValue", record == 0 ? "" : String.valueOf(all.get(record - 1).id));
            data.put("hasPreviousReply", record > 0 ? 1 : 0);
            return ServerStandIn.ok(data);
        });
        route("/apis/reply/praise", r -> praiseReply(r, true));
        route("/apis/reply/unpraise", r -> praiseReply(r, false));
        route("/apis/reply/delete", r -> {
            Reply reply = reply(r.param("uuid"));
            if (!reply.puid.equals(puid(r)) && !notes.get(reply.cid).puid.equals(puid(r))) {
                throw new Failure("only the author of the reply or of the note may delete it");
            }
            replies.removeIf(e -> e == reply || e.parentId == reply.id);
            Map<String, Object> answer = ServerStandIn.ok(reply.uuid);
            answer.put("msg", "deleted");
            return answer;
        });
        route("/apis/reply/top", r -> {
            Reply reply = reply(r.param("uuid"));
            if (!notes.get(reply.cid).puid.equals(puid(r))) {
                throw new Failure("only the author of the note may pin replies");
            }
            reply.top = r.intParam("top", 0);
            return ServerStandIn.ok(reply.uuid);
        });
        route("/apis/recommend/list", r -> {
            puid(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Recommend recommend : recommends) {
                Note note = notes.get(recommend.resourceId);
                if (note != null && !note.deleted && note.openedState != 0 && !note.cid.equals(r.param("id"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("statId", recommend.statId);
                    item.put("resourceId", note.cid);
                    item.put("creatorPuid", note.puid);
                    item.put("title", note.title);
                    list.add(item);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", true);
            answer.put("data", java.util.Collections.singletonMap("data", list));
            return answer;
        });
        route("/apis/recommend/stat/shown", r -> {
            puid(r);
            for (String statId : r.param("statIds").split(",")) {
                recommend(statId).shown++;
            }
            return ServerStandIn.ok(null);
        });
        route("/apis/recommend/stat/opened", r -> {
            puid(r);
            recommend(r.param("statId")).opened++;
            return ServerStandIn.ok(null);
        });
        route("/apis/teachplan/get", r -> {
            TeachPlan plan = teachPlans.get(r.param("courseId") + "/" + r.param("bookId"));
            if (plan == null) {
                throw new Failure("no such teach plan");
            }
            Map<String, Object> planJson = new LinkedHashMap<>();
            planJson.put("title", plan.title);
            planJson.put("content", plan.content);
            planJson.put("puid", plan.puid);
            planJson.put("createName", server.accounts.user(plan.puid).name);
            planJson.put("insertTime", plan.insertTime);
            planJson.put("updateTime", plan.updateTime);
            int mine = plan.puid.equals(puid(r)) ? 1 : 0;
            Map<String, Object> operation = new LinkedHashMap<>();
            operation.put("update", mine);
            operation.put("delete", mine);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("plan", planJson);
            data.put("operation", operation);
            return ServerStandIn.ok(data);
        });
        route("/apis/lessonplan/get", r -> {
            puid(r);
            LessonPlan plan = lessonPlans.get(r.param("id"));
            if (plan == null) {
                throw new Failure("no such lesson plan");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", plan.id);
            data.put("name", plan.name);
            data.put("courseName", plan.courseName);
            data.put("teachPlanContent", plan.teachPlanContent);
            data.put("createUid", server.accounts.user(plan.puid).uid);
            data.put("createName", server.accounts.user(plan.puid).name);
            data.put("createTime", plan.createTime);
            data.put("updateTime", plan.updateTime);
            data.put("version", plan.version);
            return ServerStandIn.ok(data);
        });
        route("/apis/ppt/activeData", r -> {
            puid(r);
            String content = String.valueOf(r.param("content"));
            List<Map<String, String>> actives = new ArrayList<>();
            server.courses.pptActives.forEach((id, params) -> {
                if (Pattern.compile("\\b" + Pattern.quote(id) + "\\b").matcher(content).find()) {
                    Map<String, String> active = new LinkedHashMap<>(params);
                    active.put("activeId", id);
                    actives.add(active);
                }
            });
            return ServerStandIn.ok(gson.toJson(java.util.Collections.singletonMap("pptActiveData", actives)));
        });
        route("/apis/resource/collect", r -> {
            JsonObject resource = gson.fromJson(r.param("resource"), JsonObject.class);
            String key = resource.has("key") ? resource.get("key").getAsString() : String.valueOf(resource.get("content"));
            if (!favourites.computeIfAbsent(puid(r), p -> new LinkedHashSet<>()).add(key)) {
                throw new Failure("already collected");
            }
            Map<String, Object> answer = ServerStandIn.ok(null);
            answer.put("msg", "collected");
            return answer;
        });
        route("notes-api.example", "/apis/summary/submit", r -> {
            Note note = notes.get(r.param("cid"));
            if (note == null || note.deleted || !note.puid.equals(puid(r))) {
                throw new Failure("only the author may hand in a note");
            }
            summaries.computeIfAbsent(r.param("summaryUuid"), u -> new LinkedHashSet<>()).add(note.cid);
            return ServerStandIn.ok(note.cid);
        });
        route("notes.example", "/apis/summary/withdraw", r -> {
            Note note = notes.get(r.param("cid"));
            Set<String> handedIn = summaries.get(r.param("summaryUuid"));
            if (note == null || !note.puid.equals(puid(r)) || handedIn == null || !handedIn.remove(note.cid)) {
                throw new Failure("the note was not handed in");
            }
            return ServerStandIn.ok(note.cid);
        });
        // A reply to the note, or to a reply (kept under its top-level reply), and its edit.
        route("/apis/reply/add", r -> {
            Note note = readable(notes.get(r.param("cid")), puid(r));
            Reply parent = r.param("parentUuid") == null ? null : reply(r.param("parentUuid"));
            Reply reply = addReply(note.cid, puid(r), parent == null ? 0 : parent.parentId == 0 ? parent.id : parent.parentId,
                    r.param("content"));
            setImages(reply, r.param("img_data"));
            return ServerStandIn.ok(replyJson(reply, puid(r)));
        });
        route("/apis/reply/edit", r -> {
            Reply reply = reply(r.param("uuid"));
            if (!reply.puid.equals(puid(r))) {
                throw new Failure("only the author of the reply may edit it");
            }
            reply.content = r.param("content");
            setImages(reply, r.param("img_data"));
            return ServerStandIn.ok(replyJson(reply, puid(r)));
        });
        // The note there by default (N1, the first user's), with two replies.
        Note first = addNote(server.accounts.signInPuid, "光合作用", "<p>叶片把光变成糖。</p>");
        addReply(first.cid, first.puid, 0, "叶绿素吸收哪种光？");
        addReply(first.cid, first.puid, 0, "红光和蓝光。");
    }

    /**
     * Stores a note of a user, public unless its openedState is set to 0.
     */
    public synchronized Note addNote(String puid, String title, String content) {
        Note note = new Note();
        note.cid = "N" + (++lastId);
        note.puid = puid;
        note.title = title;
        note.content = content;
        notes.put(note.cid, note);
        return note;
    }

    /**
     * Stores a reply to a note (parentId 0) or to a reply; each is a millisecond newer than the last.
     */
    public synchronized Reply addReply(String cid, String puid, int parentId, String content) {
        Reply reply = new Reply();
        reply.id = ++lastId;
        reply.cid = cid;
        reply.puid = puid;
        reply.parentId = parentId;
        reply.content = content;
        reply.createTime = System.currentTimeMillis() + lastId;
        replies.add(reply);
        return reply;
    }

    private void route(String path, ServerStandIn.Route route) {
        route(NOTE_HOST, path, route);
    }

    private void route(String host, String path, ServerStandIn.Route route) {
        server.route(host, path, r -> {
            synchronized (this) {
                try {
                    return route.answer(r);
                } catch (Failure e) {
                    return fail(e.getMessage());
                }
            }
        });
    }

    private String puid(ServerStandIn.Request r) {
        return server.accounts.user(r.param("puid")).puid;
    }

    private Note bySource(String sourceId) {
        return notes.values().stream().filter(n -> sourceId != null && sourceId.equals(n.sourceId)).findFirst().orElse(null);
    }

    /**
     * A note the user may see: there, not deleted, and public or the user's own.
     */
    private Note readable(Note note, String puid) {
        if (note == null || note.deleted) {
            throw new Failure("the note does not exist");
        }
        if (note.openedState == 0 && !note.puid.equals(puid)) {
            throw new Failure("the note is private");
        }
        return note;
    }

    private Note own(ServerStandIn.Request r) {
        Note note = notes.get(r.param("cid"));
        if (note == null || !note.puid.equals(puid(r))) {
            throw new Failure("only the author may delete a note");
        }
        return note;
    }

    private Reply reply(Object uuidOrId) {
        return replies.stream().filter(e -> e.uuid.equals(uuidOrId) || uuidOrId.equals(e.id)).findFirst()
                .orElseThrow(() -> new Failure("no such reply"));
    }

    private Recommend recommend(String statId) {
        return recommends.stream().filter(e -> e.statId.equals(statId)).findFirst()
                .orElseThrow(() -> new Failure("no such recommendation"));
    }

    private Map<String, Object> praise(Set<String> praisers, String puid, boolean praise) {
        if (praise ? !praisers.add(puid) : !praisers.remove(puid)) {
            throw new Failure(praise ? "already praised" : "not praised");
        }
        return ServerStandIn.ok(praisers.size());
    }

    private Map<String, Object> praiseReply(ServerStandIn.Request r, boolean praise) {
        Reply reply = reply(r.param("uuid"));
        praise(reply.praisers, puid(r), praise);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("praiseCount", reply.praisers.size());
        data.put("isPraise", praise ? 1 : 0);
        return ServerStandIn.ok(data);
    }

    /**
     * A note's top-level replies: pinned first, then oldest first for order 2, newest first otherwise.
     */
    private List<Reply> roots(String cid, int order) {
        Comparator<Reply> byTime = Comparator.comparingLong(e -> e.createTime);
        return replies.stream().filter(e -> e.cid.equals(cid) && e.parentId == 0)
                .sorted(Comparator.<Reply>comparingInt(e -> -e.top).thenComparing(order == 2 ? byTime : byTime.reversed()))
                .collect(Collectors.toList());
    }

    private Object replyPage(ServerStandIn.Request r) {
        String puid = puid(r);
        readable(notes.get(r.param("cid")), puid);
        List<Reply> all = roots(r.param("cid"), r.intParam("order", 2));
        int start = 0;
        String lastValue = r.param("lastValue");
        if (lastValue != null && !lastValue.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).id).equals(lastValue)) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(all.size(), start + r.intParam("pageSize", 20));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Reply reply : all.subList(start, end)) {
            Map<String, Object> json = replyJson(reply, puid);
            json.put("second_data", replies.stream().filter(e -> e.parentId == reply.id)
                    .sorted(Comparator.comparingLong(e -> e.createTime)).map(e -> replyJson(e, puid)).collect(Collectors.toList()));
            list.add(json);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("allCount", all.size());
        data.put("lastValue", end == 0 ? "" : String.valueOf(all.get(end - 1).id));
        data.put("lastPage", end >= all.size() ? 1 : 0);
        return ServerStandIn.ok(data);
    }

    private Map<String, Object> replyJson(Reply reply, String puid) {
        Accounts.User author = server.accounts.user(reply.puid);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", String.valueOf(reply.id));
        json.put("uuid", reply.uuid);
        json.put("parent_id", reply.parentId);
        json.put("content", reply.content);
        json.put("createrPuid", author.puid);
        json.put("creater_id", author.uid);
        json.put("creater_name", author.name);
        json.put("create_time", reply.createTime);
        json.put("top", reply.top);
        json.put("praiseCount", reply.praisers.size());
        json.put("isPraise", reply.praisers.contains(puid) ? 1 : 0);
        json.put("img_data", reply.images.stream().map(id -> {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("code", id);
            image.put("imgUrl", "https://" + CloudMedia.PAN_HOST + "/star/" + id);
            return image;
        }).collect(Collectors.toList()));
        return json;
    }

    private Map<String, Object> noteInfo(Note note, String content, String puid) {
        Accounts.User author = server.accounts.user(note.puid);
        Notebook notebook = note.notebookCid == null ? null : notebooks.get(note.notebookCid);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("cid", note.cid);
        json.put("title", note.title);
        json.put("content", content);
        Map<String, Object> editorData = new LinkedHashMap<>();
        editorData.put("id", note.cid);
        editorData.put("title", note.title);
        editorData.put("content", content);
        json.put("editorData", note.oldStyle ? null : editorData);
        json.put("attachment", note.attachments);
        json.put("createrId", author.uid);
        json.put("createrPuid", author.puid);
        json.put("createrName", author.name);
        json.put("notebookCid", note.notebookCid);
        json.put("notebookName", notebook == null ? null : notebook.name);
        json.put("openedState", note.openedState);
        json.put("category", note.category);
        json.put("version", note.version);
        json.put("createTime", note.createTime);
        json.put("updateTime", note.updateTime);
        json.put("isPraise", note.praisers.contains(puid) ? 1 : 0);
        json.put("praise_count", note.praisers.size());
        List<Map<String, Object>> praiseUsers = new ArrayList<>();
        for (String praiser : note.praisers) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", Integer.parseInt(server.accounts.user(praiser).uid));
            user.put("uname", server.accounts.user(praiser).name);
            praiseUsers.add(0, user);
        }
        json.put("praise_users", praiseUsers);
        json.put("reply_count", replies.stream().filter(e -> e.cid.equals(note.cid) && e.parentId == 0).count());
        json.put("readCount", note.readCount);
        json.put("readPersonCount", note.readers.size());
        json.put("readStatisticUrl", "http://" + NOTE_HOST + "/apis/note/readStat?cid=" + note.cid + "&puid=" + puid);
        return json;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("errorMsg", message);
        return answer;
    }

    /**
     * Takes the reply's pictures from the form's img_data (a JSON list of images whose code is
     * the objectId of an upload); none given leaves them as they are.
     */
    private void setImages(Reply reply, String imgData) {
        if (imgData == null) {
            return;
        }
        List<String> images = new ArrayList<>();
        for (com.google.gson.JsonElement image : gson.fromJson(imgData, com.google.gson.JsonArray.class)) {
            String code = image.getAsJsonObject().get("code").getAsString();
            if (!server.uploads.files.containsKey(code)) {
                throw new Failure("the picture " + code + " was not uploaded");
            }
            images.add(code);
        }
        reply.images.clear();
        reply.images.addAll(images);
    }
}
