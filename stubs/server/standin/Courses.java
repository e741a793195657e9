package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

/**
 * The course and user side of the server stand-in: courses, their chapters and PPTs, PPT
 * classroom activities, and the users' courses, config, follows, uploads, groups and units.
 */
public class Courses {

    public static class Course {
        public String id;
        public String name;
        public int state;
        transient String teacher;
        /** puid to the nine authority flags */
        public transient Map<String, Map<String, Integer>> authority = new HashMap<>();

        public Course(String id, String name, String teacher) {
            this.id = id;
            this.name = name;
            this.teacher = teacher;
        }
    }

    public static class Chapter {
        public String id;
        public String courseid;
        public String name;
        public int state;

        public Chapter(String id, String courseid, String name) {
            this.id = id;
            this.courseid = courseid;
            this.name = name;
        }
    }

    public static class Ppt {
        public String id;
        public String name;
        public String taskId;
        transient String courseId;
        transient String chapterId;

        public Ppt(String id, String courseId, String chapterId, String taskId, String name) {
            this.id = id;
            this.courseId = courseId;
            this.chapterId = chapterId;
            this.taskId = taskId;
            this.name = name;
        }
    }

    public static class Group {
        public String id;
        public String bbsid;
        public String name;
        String creator;
        public Set<String> members = new HashSet<>();

        public Group(String id, String bbsid, String name, String creator) {
            this.id = id;
            this.bbsid = bbsid;
            this.name = name;
            this.creator = creator;
            members.add(creator);
        }
    }

    public static class Unit {
        public int fid;
        public String name;
        public String showUserFids;
        transient String crtId;
        public transient List<Map<String, String>> classes = new ArrayList<>();

        public Unit(String crtId, int fid, String name, String showUserFids) {
            this.crtId = crtId;
            this.fid = fid;
            this.name = name;
            this.showUserFids = showUserFids;
        }
    }

    public final Map<String, Course> courses = new LinkedHashMap<>();
    public final Map<String, Chapter> chapters = new LinkedHashMap<>();
    public final List<Ppt> ppts = new ArrayList<>();
    public final Map<String, Map<String, String>> pptActives = new LinkedHashMap<>();
    /** each user's courses, in the order joined */
    public final Map<String, List<String>> userCourses = new HashMap<>();
    public final Map<String, Map<String, Object>> configs = new HashMap<>();
    /** "myId>targetId" */
    public final Set<String> follows = new HashSet<>();
    public final List<Map<String, Object>> files = new ArrayList<>();
    public final Map<String, List<Map<String, String>>> personGroups = new HashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Unit> units = new LinkedHashMap<>();

    private final ServerStandIn server;

    Courses(ServerStandIn server) {
        this.server = server;
        server.route("/gas/courseauthority", r -> {
            Map<String, Integer> flags = course(r.param("courseid")).authority.get(r.param("puid"));
            return flags == null ? Collections.emptyList() : Collections.singletonList(flags);
        });
        server.route("/knowledge/info", r -> ServerStandIn.ok(chapter(r.param("knowledgeid"))));
        server.route("/knowledge/update", r -> {
            Chapter chapter = chapter(r.param("id"));
            chapter.name = r.param("name");
            return ServerStandIn.ok(chapter);
        });
        server.route("/knowledge/state", r -> {
            Map<String, Integer> states = new LinkedHashMap<>();
            for (Chapter chapter : chapters.values()) {
                if (chapter.courseid.equals(r.param("courseid"))) {
                    states.put(chapter.id, chapter.state);
                }
            }
            return ServerStandIn.ok(states);
        });
        server.route("/gas/knowledge", r -> {
            Chapter chapter = chapter(r.param("id"));
            if (!chapter.courseid.equals(r.param("courseid"))) {
                throw new ServerStandIn.HttpError(404, "no such chapter in the course");
            }
            return chapter;
        });
        server.route("/gas/course", r -> course(r.param("courseid")));
        server.route("/api/course/detail", r -> {
            Course course = course(r.param("courseid"));
            return isMember(r.param("puid"), course) ? ServerStandIn.ok(course) : fail("未加入该课程");
        });
        server.route("/api/course/join", r -> {
            Course course = course(r.param("courseid"));
            if (course.state == 1) {
                return fail("课程已结课");
            }
            List<String> list = courses(r.param("puid"));
            if (!list.contains(course.id)) {
                list.add(course.id);
            }
            return ServerStandIn.ok(course);
        });
        server.route("/api/course/quit", r -> {
            Course course = course(r.param("courseid"));
            List<String> list = courses(r.param("puid"));
            int index = r.intParam("index", list.indexOf(course.id));
            if (index < 0 || index >= list.size() || !list.get(index).equals(course.id)) {
                return fail("不在该课程中");
            }
            list.remove(index);
            return ServerStandIn.ok(course);
        });
        server.route("/api/course/state", r -> {
            Course course = course(r.param("courseid"));
            if (r.method.equals("POST")) {
                teacherOnly(r, course).state = r.intParam("state", course.state);
            }
            return ServerStandIn.ok(Collections.singletonMap("state", course.state));
        });
        server.route("/api/course/update", r -> {
            Course course = teacherOnly(r, course(r.param("courseid")));
            course.name = r.param("name");
            course.state = r.intParam("state", course.state);
            return ServerStandIn.ok(course);
        });
        server.route("/api/course/teacher", r -> {
            Course course = course(r.param("courseid"));
            if (!course.teacher.equals(r.param("puid"))) {
                return fail("不是该课程的教师");
            }
            int students = 0;
            for (List<String> list : userCourses.values()) {
                students += list.contains(course.id) ? 1 : 0;
            }
            Map<String, Object> reply = ServerStandIn.ok(null);
            reply.put("studentCount", students);
            reply.put("state", course.state);
            return reply;
        });
        server.route("/api/ppt/list", r -> {
            List<Ppt> list = new ArrayList<>();
            for (Ppt ppt : ppts) {
                if (ppt.courseId.equals(r.param("courseid")) && ppt.chapterId.equals(r.param("chapterid"))
                        && (isEmpty(r.param("taskid")) || ppt.taskId.equals(r.param("taskid")))) {
                    list.add(ppt);
                }
            }
            return ServerStandIn.ok(list);
        });
        server.route("/api/ppt/active/create", r -> {
            boolean known = ppts.stream().anyMatch(p -> p.id.equals(r.param("pptId")));
            if (!known) {
                return fail("PPT不存在");
            }
            String id = "A" + (pptActives.size() + 1);
            pptActives.put(id, new LinkedHashMap<>(r.params));
            Map<String, Object> reply = ServerStandIn.ok(null);
            reply.put("activeId", id);
            return reply;
        });
        userRoutes();
        groupRoutes();
        unitRoutes();
    }

    private void userRoutes() {
        server.route("/apis/user/profile", r -> {
            Accounts.User user = server.accounts.users.get(r.param("objectPuid"));
            return user == null ? msg(0, "用户不存在", null) : msg(1, null, user);
        });
        server.route("/apis/user/info", r -> {
            Accounts.User user = server.accounts.users.get(r.param("objectPuid"));
            return user == null ? msg(0, "用户不存在", null) : msg(1, null, new Gson().toJson(user));
        });
        server.route("/apis/user/config", r -> {
            String puid = isEmpty(r.param("selfUsePuid")) ? r.param("puid") : r.param("selfUsePuid");
            return ServerStandIn.ok(configs.getOrDefault(puid, Collections.emptyMap()));
        });
        server.route("/apis/user/attention", r ->
                ServerStandIn.ok(Collections.singletonMap("attention",
                        follows.contains(r.param("myId") + ">" + r.param("targetId")) ? 1 : 0)));
        server.route("/apis/upload/file", r -> {
            List<Map<String, Object>> stored = new ArrayList<>();
            for (String[] part : parts(r.body)) {
                if (part[1] != null) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("objectId", "F" + (files.size() + 1));
                    file.put("name", part[1]);
                    file.put("size", part[2].length());
                    files.add(file);
                    stored.add(file);
                }
            }
            if (stored.isEmpty()) {
                throw new ServerStandIn.HttpError(400, "no file");
            }
            return ServerStandIn.ok(stored.get(0));
        });
        server.route("/apis/contacts/persongroups", r -> {
            String puid = null;
            List<String> names = new ArrayList<>();
            for (String[] part : parts(r.body)) {
                if ("puid".equals(part[0])) {
                    puid = part[2];
                } else if ("groupName".equals(part[0])) {
                    names.add(part[2]);
                }
            }
            List<Map<String, String>> list = personGroups.computeIfAbsent(server.accounts.user(puid).puid, k -> new ArrayList<>());
            for (String name : names) {
                Map<String, String> group = new LinkedHashMap<>();
                group.put("id", puid + "-" + (list.size() + 1));
                group.put("name", name);
                list.add(group);
            }
            return ServerStandIn.ok(page(list, 1, list.size()));
        });
    }

    private void groupRoutes() {
        server.route("/apis/circle/list", r -> {
            String puid = r.param("puid");
            boolean created = r.intParam("type", 1) == 2;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group group : groups.values()) {
                if (group.members.contains(puid) && group.creator.equals(puid) == created) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", group.id);
                    item.put("bbsid", group.bbsid);
                    item.put("name", group.name);
                    item.put("groupAuth", Collections.singletonMap("dismiss", group.creator.equals(puid) ? 1 : 0));
                    list.add(item);
                }
            }
            return ServerStandIn.ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 20)));
        });
        server.route("/apis/circle/quit", r -> leave(r.param("puid"), group(r)));
        server.route("/apis/circle/remove", r -> leave(r.param("puid"), group(r)));
        server.route("/apis/circle/dismiss", r -> {
            Group group = group(r);
            if (!group.creator.equals(r.param("puid"))) {
                throw new ServerStandIn.HttpError(403, "only the creator may dismiss");
            }
            groups.remove(group.id);
            return reply(1, null);
        });
    }

    private void unitRoutes() {
        server.route("/apis/unit/config", r -> {
            List<Unit> list = new ArrayList<>();
            for (Unit unit : units.values()) {
                if (unit.crtId.equals(r.param("crtId"))) {
                    list.add(unit);
                }
            }
            return ServerStandIn.ok(Collections.singletonMap("configList", list));
        });
        server.route("/apis/unit/info", r -> ServerStandIn.ok(unit(r.param("unitId")).name));
        server.route("/apis/unit/classes", r -> ServerStandIn.ok(unit(r.param("unitId")).classes));
    }

    private Course course(String id) {
        Course course = courses.get(id);
        if (course == null) {
            throw new ServerStandIn.HttpError(404, "no course " + id);
        }
        return course;
    }

    private Chapter chapter(String id) {
        Chapter chapter = chapters.get(id);
        if (chapter == null) {
            throw new ServerStandIn.HttpError(404, "no chapter " + id);
        }
        return chapter;
    }

    private Unit unit(String fid) {
        Unit unit = units.get(fid);
        if (unit == null) {
            throw new ServerStandIn.HttpError(404, "no unit " + fid);
        }
        return unit;
    }

    private Group group(ServerStandIn.Request r) {
        for (Group group : groups.values()) {
            if (group.id.equals(r.param("circleId")) || group.bbsid.equals(r.param("bbsid"))) {
                return group;
            }
        }
        throw new ServerStandIn.HttpError(404, "no such group");
    }

    private Map<String, Object> leave(String puid, Group group) {
        return group.members.remove(puid) ? reply(1, null) : fail("不在该小组中");
    }

    private List<String> courses(String puid) {
        return userCourses.computeIfAbsent(puid, k -> new ArrayList<>());
    }

    private boolean isMember(String puid, Course course) {
        return course.teacher.equals(puid) || userCourses.getOrDefault(puid, Collections.emptyList()).contains(course.id);
    }

    private static Course teacherOnly(ServerStandIn.Request r, Course course) {
        if (!course.teacher.equals(r.param("puid"))) {
            throw new ServerStandIn.HttpError(403, "only the teacher may change the course");
        }
        return course;
    }

    private static Map<String, Object> page(List<?> all, int page, int size) {
        Map<String, Object> data = new LinkedHashMap<>();
        int from = Math.min(all.size(), (page - 1) * size);
        data.put("allCount", all.size());
        data.put("pageCount", size == 0 ? 0 : (all.size() + size - 1) / size);
        data.put("list", all.subList(from, Math.min(all.size(), from + size)));
        return data;
    }

    private static Map<String, Object> fail(String msg) {
        return reply(0, msg);
    }

    private static Map<String, Object> reply(int result, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put("msg", msg);
        return map;
    }

    private static Map<String, Object> msg(int result, String errorMsg, Object msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put("errorMsg", errorMsg);
        map.put("msg", msg);
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The parts of a multipart body: {name, filename or null, content}.
     */
    static List<String[]> parts(String body) {
        List<String[]> parts = new ArrayList<>();
        int eol = body.indexOf("\r\n");
        if (eol < 0) {
            return parts;
        }
        for (String part : body.split(Pattern.quote(body.substring(0, eol)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                parts.add(new String[]{attr(head, "name"), attr(head, "filename"), part.substring(split + 4, part.length() - 2)});
            }
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
