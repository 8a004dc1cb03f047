/*
 * Stand-in for the college's backend server: the endpoints the app calls, over in-memory state
 * seeded from seed.json. Success answers the bare JSON of the type the caller names (ApiMsg
 * results are {"msg":"ok"}); errors are {"errcode":N,"errmsg":"..."}; 40005 means not logged in.
 * Callers hold the lock on this object (BackendServer.handle).
 */
package backend;

import backend.BackendServer.ApiErr;
import backend.BackendServer.Req;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Api {
    interface Route {
        Object handle(Req r);
    }

    static final int NOT_LOGIN = 40005;
    /** Keys whose values are file names (or ';'-joined lists of them) answered as absolute URLs. */
    private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList("imgUrl", "image", "avatar",
            "imageUrl", "videoUrl", "questionImgUrls", "analysisImgUrls", "contentImage",
            "optionAImgUrl", "optionBImgUrl", "optionCImgUrl", "optionDImgUrl"));
    private static final String DEFAULT_AVATAR = "avatar_default.png";

    final Map<String, Route> routes = new HashMap<>();
    final List<String[]> outbox = new ArrayList<>();
    private final BackendServer server;
    private final JsonObject db;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> sessions = new HashMap<>();
    /** email -> {code, actionType it was sent for}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** ticket -> {email, actionType}; single use. */
    private final Map<String, String[]> tickets = new HashMap<>();

    Api(BackendServer server, JsonObject seed) {
        this.server = server;
        this.db = seed;
        generateFiles(seed, null);
        server.generate(DEFAULT_AVATAR);

        // 用户
        routes.put("POST /user/login", this::login);
        routes.put("POST /user/register", this::register);
        routes.put("POST /user/editPersonalInfo", this::editPersonalInfo);
        routes.put("POST /user/changePassword", this::changePassword);
        routes.put("POST /user/resetPassword", this::resetPassword);
        routes.put("POST /user/email/sendVerifyCode", this::sendVerifyCode);
        routes.put("POST /user/email/getVerifyCodeTicket", this::getVerifyCodeTicket);
        routes.put("POST /user/email/bind", this::bindEmail);
        routes.put("POST /user/upload/avatar", this::uploadAvatar);
        routes.put("POST /upload/image", this::uploadImage);
        routes.put("GET /courseList", this::courseList);
        routes.put("POST /user/course/join", this::joinCourses);
        routes.put("GET /user/course/joinedList", this::joinedList);
        routes.put("POST /score/publish", this::publishScore);
        routes.put("GET /score/list", this::scoreList);
        // 信息
        routes.put("GET /school/notice", r -> page(sorted(list("schoolNotices"), null), r));
        routes.put("GET /course/notice", this::courseNotice);
        routes.put("GET /course/teacher", r -> list("teachers"));
        routes.put("GET /course/introduction", this::courseIntroduction);
        routes.put("GET /specialty/introduction", r -> list("specialty"));
        routes.put("GET /enterprise/introduction", r -> list("enterprise"));
        routes.put("GET /about/school", r -> list("aboutSchool"));
        routes.put("GET /app/homePage/rollImage", this::rollImage);
        routes.put("GET /help.html", r -> html("使用帮助", "<p>登录后在首页选择课程，即可进入在线课堂、视频、词汇、专项练习、综合训练和模拟考试。</p>"
                + "<p>忘记密码可在登录页通过已绑定的邮箱找回。</p>"));
        routes.put("GET /service.html", r -> html("服务条款", "<p>本应用仅供本院师生学习使用。</p>"
                + "<p>请文明发帖，不得发布违法或与学习无关的广告信息。</p>"));
        // 学习
        routes.put("GET /course/catalogue", r -> byKey("catalogues", need(r, "courseId")));
        routes.put("GET /study/online/classroom", r -> byKey("materials", need(r, "id")));
        routes.put("GET /study/course/video", this::videos);
        routes.put("GET /study/course/glossary", r -> byKey("glossary", need(r, "courseId")));
        routes.put("GET /study/integration/test", r -> testList("tests", r));
        routes.put("GET /study/mock/exam", r -> testList("exams", r));
        routes.put("GET /study/special/practice/question", this::practiceQuestions);
        routes.put("GET /study/integration/test/question", r -> questionSet(test("tests", num(r, "id")).get("set").getAsString()));
        routes.put("GET /study/mock/exam/question", this::examQuestions);
        // 论坛
        routes.put("GET /bbs/plate/list", r -> page(list("plates"), r));
        routes.put("GET /bbs/topic/list", this::topicList);
        routes.put("GET /bbs/reply/List", this::replyList);
        routes.put("POST /bbs/topic/publish", this::publishTopic);
        routes.put("POST /bbs/reply/publish", this::publishReply);
    }

    // ---- users and sessions ----

    private Object login(Req r) {
        String account = need(r, "account"), password = need(r, "password");
        for (JsonObject u : objects("users")) {
            boolean match = account.equals(str(u, "account")) || account.equals(str(u, "number"))
                    || account.equalsIgnoreCase(str(u, "email"));
            if (match && password.equals(str(u, "password"))) {
                String sid = token();
                sessions.put(sid, u.get("id").getAsInt());
                r.setCookie = "SESSIONID=" + sid + "; Path=" + BackendServer.CONTEXT;
                return userInfo(u);
            }
        }
        throw new ApiErr(40002, "账号或密码错误");
    }

    private Object register(Req r) {
        String email = email(r), ticket = need(r, "ticket"), password = password(r, "password"), nickname = need(r, "nickname");
        checkTicket(ticket, "1", email);
        if (userByEmail(email) != null) throw new ApiErr(40006, "该邮箱已被注册");
        JsonObject u = new JsonObject();
        int id = 0;
        for (JsonObject other : objects("users")) id = Math.max(id, other.get("id").getAsInt());
        u.addProperty("id", id + 1);
        u.addProperty("account", email);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("nickname", nickname);
        u.addProperty("classId", 0);
        u.add("courses", new JsonObject());
        db.getAsJsonArray("users").add(u);
        tickets.remove(ticket);
        return ok();
    }

    private Object editPersonalInfo(Req r) {
        JsonObject u = user(r);
        boolean changed = false;
        for (String key : new String[]{"phone", "nickname", "name", "sex"}) {
            String value = r.params.get(key);
            if (value == null) continue;
            value = value.trim();
            if (key.equals("sex") && !value.equals("男") && !value.equals("女")) throw new ApiErr(40001, "性别只能是男或女");
            if (key.equals("nickname") && value.isEmpty()) throw new ApiErr(40001, "昵称不能为空");
            u.addProperty(key, value);
            changed = true;
        }
        if (!changed) throw new ApiErr(40001, "没有要修改的信息");
        return ok();
    }

    private Object changePassword(Req r) {
        JsonObject u = user(r);
        String old = need(r, "oldPassword"), password = password(r, "newPassword");
        if (!old.equals(str(u, "password"))) throw new ApiErr(40007, "原密码错误");
        u.addProperty("password", password);
        return ok();
    }

    private Object resetPassword(Req r) {
        String ticket = need(r, "ticket"), password = password(r, "newPassword");
        JsonObject u = userByEmail(checkTicket(ticket, "2", null));
        if (u == null) throw new ApiErr(40009, "该邮箱未注册");
        u.addProperty("password", password);
        tickets.remove(ticket);
        return ok();
    }

    /** actionType 1 mails a code for an address not yet in use (register or bind), 2 for a registered one (reset). */
    private Object sendVerifyCode(Req r) {
        String email = email(r), type = need(r, "actionType");
        if (type.equals("1") && userByEmail(email) != null) throw new ApiErr(40006, "该邮箱已被注册");
        if (type.equals("2") && userByEmail(email) == null) throw new ApiErr(40009, "该邮箱未注册");
        if (!type.equals("1") && !type.equals("2")) throw new ApiErr(40001, "actionType 无效");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, new String[]{code, type});
        String[] mail = {email, "任我学 验证码", "您的验证码是 " + code + "，请勿告诉他人。"};
        outbox.add(mail);
        System.out.println("[mail] To: " + mail[0] + " | Subject: " + mail[1] + " | " + mail[2]);
        return ok();
    }

    /** actionType 1 (register) and 3 (bind) take a code mailed with actionType 1; 2 (reset) one mailed with 2. */
    private Object getVerifyCodeTicket(Req r) {
        String email = email(r), code = need(r, "verifyCode"), type = need(r, "actionType");
        if (!Arrays.asList("1", "2", "3").contains(type)) throw new ApiErr(40001, "actionType 无效");
        String[] sent = codes.get(email);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(type.equals("2") ? "2" : "1"))
            throw new ApiErr(40003, "验证码错误");
        codes.remove(email);
        String ticket = token();
        tickets.put(ticket, new String[]{email, type});
        JsonObject result = new JsonObject();
        result.addProperty("ticket", ticket);
        return result;
    }

    private Object bindEmail(Req r) {
        JsonObject u = user(r);
        String email = email(r), ticket = need(r, "ticket");
        checkTicket(ticket, "3", email);
        JsonObject owner = userByEmail(email);
        if (owner != null && owner != u) throw new ApiErr(40006, "该邮箱已被其他账号绑定");
        u.addProperty("email", email);
        tickets.remove(ticket);
        return ok();
    }

    private Object uploadAvatar(Req r) {
        JsonObject u = user(r);
        String name = server.store(file(r));
        u.addProperty("avatar", name);
        return uploaded(name);
    }

    private Object uploadImage(Req r) {
        user(r);
        return uploaded(server.store(file(r)));
    }

    /** Both uploads answer the stored file's address under "avatar". */
    private JsonObject uploaded(String name) {
        JsonObject result = new JsonObject();
        result.addProperty("avatar", server.fileUrl(name));
        return result;
    }

    // ---- courses and scores ----

    private Object courseList(Req r) {
        JsonObject status = user(r).getAsJsonObject("courses");
        JsonArray result = new JsonArray();
        for (JsonObject c : objects("courses")) {
            JsonObject item = pick(c, "courseId", "courseName");
            String id = c.get("courseId").getAsString();
            item.addProperty("status", status.has(id) ? status.get(id).getAsInt() : 0);
            result.add(item);
        }
        return result;
    }

    void addCourse(String name) {
        JsonArray courses = db.getAsJsonArray("courses");
        JsonObject c = new JsonObject();
        c.addProperty("courseId", courses.size() + 1);
        c.addProperty("courseName", name);
        courses.add(c);
    }

    private Object joinCourses(Req r) {
        JsonObject status = user(r).getAsJsonObject("courses");
        List<String> ids = new ArrayList<>();
        for (String id : need(r, "courseIds").split(",")) {
            if (course(id.trim()) == null) throw new ApiErr(40001, "课程不存在: " + id);
            ids.add(id.trim());
        }
        for (String id : ids) {
            if (!status.has(id) || status.get(id).getAsInt() == 0) status.addProperty(id, 1); // 待审核
        }
        return ok();
    }

    private Object joinedList(Req r) {
        JsonArray result = new JsonArray();
        for (JsonObject c : objects("courses")) {
            if (admitted(user(r), c.get("courseId").getAsString())) result.add(pick(c, "courseId", "courseName"));
        }
        return result;
    }

    private Object publishScore(Req r) {
        JsonObject u = user(r);
        int type = num(r, "testType"), score = num(r, "score"), testId = num(r, "testId");
        if (type != 1 && type != 2) throw new ApiErr(40001, "testType 无效");
        if (score < 0 || score > 100) throw new ApiErr(40001, "分数无效");
        test(type == 1 ? "tests" : "exams", testId);
        JsonObject s = new JsonObject();
        s.add("userId", u.get("id"));
        s.addProperty("testType", type);
        s.addProperty("testId", testId);
        s.addProperty("score", score);
        s.addProperty("createTime", now());
        db.getAsJsonArray("scores").add(s);
        return ok();
    }

    private Object scoreList(Req r) {
        int userId = user(r).get("id").getAsInt(), type = num(r, "testType");
        List<JsonObject> mine = sorted(objects("scores"),
                s -> s.get("userId").getAsInt() == userId && s.get("testType").getAsInt() == type);
        JsonArray result = new JsonArray();
        for (JsonObject s : mine) {
            JsonObject test = test(type == 1 ? "tests" : "exams", s.get("testId").getAsInt());
            JsonObject item = new JsonObject();
            item.add("testName", test.get("name"));
            item.add("courseName", course(test.get("courseId").getAsString()).get("courseName"));
            item.add("createTime", s.get("createTime"));
            item.add("score", s.get("score"));
            result.add(item);
        }
        return page(result, r);
    }

    // ---- information ----

    private Object courseNotice(Req r) {
        JsonObject u = user(r);
        return page(sorted(objects("courseNotices"), n -> admitted(u, n.get("courseId").getAsString())), r);
    }

    private Object courseIntroduction(Req r) {
        JsonArray result = new JsonArray();
        for (JsonObject c : objects("courses")) {
            JsonObject item = new JsonObject();
            item.add("id", c.get("courseId"));
            item.add("name", c.get("courseName"));
            item.add("description", c.get("description"));
            result.add(item);
        }
        return result;
    }

    private Object rollImage(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement name : list("rollImages")) {
            result.add(server.fileUrl(name.getAsString()));
        }
        return result;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // ---- learning ----

    private Object videos(Req r) {
        String courseId = need(r, "courseId");
        String search = r.params.getOrDefault("searchText", "").trim();
        return page(sorted(objects("videos"), v -> v.get("courseId").getAsString().equals(courseId)
                && str(v, "title").contains(search)), r);
    }

    private Object testList(String kind, Req r) {
        String courseId = need(r, "courseId");
        JsonArray result = new JsonArray();
        for (JsonObject t : objects(kind)) {
            if (t.get("courseId").getAsString().equals(courseId)) result.add(pick(t, "id", "name"));
        }
        return result;
    }

    private Object practiceQuestions(Req r) {
        JsonObject practice = db.getAsJsonObject("practice");
        String id = need(r, "id");
        return practice.has(id) ? questionSet(practice.get(id).getAsString()) : new JsonObject();
    }

    private Object examQuestions(Req r) {
        JsonObject exam = test("exams", num(r, "id"));
        if (!str(exam, "password").equals(r.params.get("password"))) throw new ApiErr(40008, "考试密码错误");
        return questionSet(exam.get("set").getAsString());
    }

    private JsonObject questionSet(String name) {
        return db.getAsJsonObject("questionSets").getAsJsonObject(name);
    }

    private JsonObject test(String kind, int id) {
        for (JsonObject t : objects(kind)) if (t.get("id").getAsInt() == id) return t;
        throw new ApiErr(40004, kind.equals("exams") ? "考试不存在" : "试卷不存在");
    }

    // ---- BBS ----

    private Object topicList(Req r) {
        String plateId = need(r, "plateId");
        String search = r.params.getOrDefault("searchText", "").trim();
        JsonArray result = new JsonArray();
        for (JsonObject t : sorted(objects("topics"), t -> str(t, "plateId").equals(plateId)
                && (str(t, "title").contains(search) || str(t, "content").contains(search)))) {
            result.add(post(t));
        }
        return page(result, r);
    }

    private Object replyList(Req r) {
        int topicId = topic(num(r, "topicId")).get("id").getAsInt();
        JsonArray result = new JsonArray();
        for (JsonObject reply : objects("replies")) {   // 按楼层顺序
            if (reply.get("topicId").getAsInt() == topicId) result.add(post(reply));
        }
        return page(result, r);
    }

    private Object publishTopic(Req r) {
        JsonObject u = user(r);
        String plateId = need(r, "plateId");
        boolean plateExists = false;
        for (JsonObject p : objects("plates")) plateExists |= str(p, "id").equals(plateId);
        if (!plateExists) throw new ApiErr(40004, "板块不存在");
        JsonObject t = newPost("topics", u, r);
        t.addProperty("plateId", plateId);
        t.addProperty("title", need(r, "title"));
        db.getAsJsonArray("topics").add(t);
        return ok();
    }

    private Object publishReply(Req r) {
        JsonObject u = user(r);
        JsonObject reply = newPost("replies", u, r);
        reply.add("topicId", topic(num(r, "topicId")).get("id"));
        db.getAsJsonArray("replies").add(reply);
        return ok();
    }

    private JsonObject newPost(String kind, JsonObject u, Req r) {
        int id = 0;
        for (JsonObject p : objects(kind)) id = Math.max(id, p.get("id").getAsInt());
        JsonObject p = new JsonObject();
        p.addProperty("id", id + 1);
        p.add("userId", u.get("id"));
        String images = r.params.getOrDefault("contentImage", "").trim();   // 有图片时内容可以为空
        p.addProperty("content", images.isEmpty() ? need(r, "content") : r.params.getOrDefault("content", "").trim());
        p.addProperty("contentImage", images);
        p.addProperty("createTime", now());
        return p;
    }

    private JsonObject topic(int id) {
        for (JsonObject t : objects("topics")) if (t.get("id").getAsInt() == id) return t;
        throw new ApiErr(40004, "帖子不存在");
    }

    /** A topic or reply as the app's Post: author from the user, reply count as text. */
    private JsonObject post(JsonObject p) {
        JsonObject item = pick(p, "id", "title", "content", "contentImage", "createTime");
        JsonObject author = null;
        for (JsonObject u : objects("users")) if (u.get("id").equals(p.get("userId"))) author = u;
        item.addProperty("creator", author == null ? "" : displayName(author));
        item.addProperty("avatar", author == null || !author.has("avatar") ? DEFAULT_AVATAR : str(author, "avatar"));
        if (p.has("title")) {
            int replies = 0;
            for (JsonObject reply : objects("replies")) if (reply.get("topicId").equals(p.get("id"))) replies++;
            item.addProperty("replies", String.valueOf(replies));
        }
        return item;
    }

    // ---- helpers ----

    String lastCodeFor(String email) {
        String code = null;
        for (String[] mail : outbox) {
            if (mail[0].equalsIgnoreCase(email.trim())) code = mail[2].replaceAll("\\D", "");
        }
        return code;
    }

    /** JSON text with file names turned into absolute URLs of this server. */
    String toJson(JsonElement e) {
        return gson.toJson(resolve(e, null));
    }

    private JsonElement resolve(JsonElement e, String key) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(resolve(item, key));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
                copy.add(entry.getKey(), resolve(entry.getValue(), entry.getKey()));
            return copy;
        }
        if (key == null || !URL_KEYS.contains(key) || !e.isJsonPrimitive() || e.getAsString().isEmpty()) return e;
        StringBuilder urls = new StringBuilder();
        for (String part : e.getAsString().split(";")) {
            if (urls.length() > 0) urls.append(';');
            urls.append(part.contains("://") ? part : server.fileUrl(part));
        }
        return new com.google.gson.JsonPrimitive(urls.toString());
    }

    /** Generates every image and video the seed names. */
    private void generateFiles(JsonElement e, String key) {
        if (e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) generateFiles(item, key);
        else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) generateFiles(en.getValue(), en.getKey());
        else if (e.isJsonPrimitive() && (URL_KEYS.contains(key) || "rollImages".equals(key))) {
            // a query after the name (x.png?v=2) is not part of the file's name
            for (String part : e.getAsString().split(";")) if (part.matches("[\\w-]+\\.(png|mp4)(\\?.*)?")) server.generate(part.replaceFirst("\\?.*", ""));
        }
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject info = u.deepCopy();
        info.remove("password");
        info.remove("courses");
        return info;
    }

    private JsonObject user(Req r) {
        Integer id = r.sessionId == null ? null : sessions.get(r.sessionId);
        if (id != null) for (JsonObject u : objects("users")) if (u.get("id").getAsInt() == id) return u;
        throw new ApiErr(NOT_LOGIN, "用户未登录");
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : objects("users")) if (email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private static String displayName(JsonObject u) {
        return u.has("nickname") ? str(u, "nickname") : u.has("name") ? str(u, "name") : str(u, "account");
    }

    private static boolean admitted(JsonObject u, String courseId) {
        JsonObject status = u.getAsJsonObject("courses");
        return status.has(courseId) && status.get(courseId).getAsInt() >= 2;
    }

    private JsonObject course(String id) {
        for (JsonObject c : objects("courses")) if (c.get("courseId").getAsString().equals(id)) return c;
        return null;
    }

    /** Checks a ticket for the action (and email, when given) without using it up; returns its email. */
    private String checkTicket(String ticket, String type, String email) {
        String[] t = tickets.get(ticket);
        if (t == null || !t[1].equals(type) || (email != null && !t[0].equalsIgnoreCase(email)))
            throw new ApiErr(40004, "凭证无效或已使用，请重新验证邮箱");
        return t[0];
    }

    private static String need(Req r, String key) {
        String value = r.params.get(key);
        if (value == null || value.trim().isEmpty()) throw new ApiErr(40001, "缺少参数 " + key);
        return value.trim();
    }

    private static int num(Req r, String key) {
        try {
            return Integer.parseInt(need(r, key));
        } catch (NumberFormatException e) {
            throw new ApiErr(40001, "参数 " + key + " 无效");
        }
    }

    private static String email(Req r) {
        String email = need(r, "email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiErr(40001, "邮箱格式不正确");
        return email;
    }

    private static String password(Req r, String key) {
        String password = need(r, key);
        if (password.length() < 6) throw new ApiErr(40001, "密码不能少于6位");
        return password;
    }

    private static byte[] file(Req r) {
        if (r.file == null || r.file.length == 0) throw new ApiErr(40001, "缺少文件");
        return r.file;
    }

    private JsonArray list(String name) {
        return db.has(name) ? db.getAsJsonArray(name) : new JsonArray();
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list(name)) result.add(e.getAsJsonObject());
        return result;
    }

    private JsonElement byKey(String map, String key) {
        JsonObject m = db.getAsJsonObject(map);
        return m.has(key) ? m.get(key) : new JsonArray();
    }

    /** The matching items, newest first (createTime, then the later one in the list). */
    private static List<JsonObject> sorted(List<JsonObject> items, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) if (filter == null || filter.test(items.get(i))) result.add(items.get(i));
        result.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return result;
    }

    private static JsonArray sorted(JsonArray items, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) list.add(e.getAsJsonObject());
        JsonArray result = new JsonArray();
        for (JsonObject o : sorted(list, filter)) result.add(o);
        return result;
    }

    private static JsonArray page(List<JsonObject> items, Req r) {
        JsonArray array = new JsonArray();
        for (JsonObject o : items) array.add(o);
        return page(array, r);
    }

    /** pageNumber from 1, pageSize 10 unless given. */
    private static JsonArray page(JsonArray items, Req r) {
        int number = r.params.containsKey("pageNumber") ? Math.max(1, num(r, "pageNumber")) : 1;
        int size = r.params.containsKey("pageSize") ? Math.max(1, num(r, "pageSize")) : 10;
        JsonArray result = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(items.size(), number * size); i++) result.add(items.get(i));
        return result;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) if (from.has(key)) result.add(key, from.get(key));
        return result;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok() {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "ok");
        return msg;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
