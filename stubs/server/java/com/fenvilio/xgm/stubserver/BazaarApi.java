package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bazaar (market): posts of five types (1 BUY, 2 SALE, 3 SEEK, 4 ACQUICE, 5 INVITE, where an
 * invite takes enrolments), favourites, and the message threads under a post. A thread starts
 * with a QUESTION to the poster; REPLY messages name their parent (reply_id) and root
 * (question_id); the poster can also write one message to ALL. A message is unread for its
 * reply_user until that user opens the thread; unread ones make the user's bazaar letters.
 */
final class BazaarApi {

    private BazaarApi() {
    }

    static void register(Router r) {
        // 44. the post types
        r.get("/bazaars/type", q -> {
            List<Row> out = new ArrayList<Row>();
            for (Row t : Shapes.oldestFirst(q.st.t("bazaar_types"), "id")) {
                out.add(Shapes.bazaarType(t));
            }
            return out;
        });
        // 45. all posts, my posts, my favourite posts: {items, total}
        r.get("/bazaars/all", q -> {
            return page(q, Shapes.newestFirst(live(q.st, q.st.t("bazaars")), "create_time"));
        });
        r.get("/bazaars/me", q -> {
            Row user = q.user();
            return page(q, Shapes.newestFirst(live(q.st, q.st.where("bazaars", "user_id", user.id())), "create_time"));
        });
        r.get("/bazaars/favorite/me", q -> {
            Row user = q.user();
            List<Row> posts = new ArrayList<Row>();
            for (Row f : Shapes.newestFirst(q.st.where("bazaar_favorites", "user_id", user.id()), "create_time")) {
                Row b = q.st.get("bazaars", f.s("bazaar_id"));
                if (b != null && !b.is("is_delete")) {
                    posts.add(b);
                }
            }
            return page(q, posts);
        });
        // 46. one post (counts a view)
        r.get("/bazaars/{id}", q -> {
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            b.put("browsers", b.l("browsers") + 1);
            return Shapes.bazaar(q.st, b, q.viewer());
        });
        // 47. publish (multipart: type, topic, content, price, publicity, phone, code, images[])
        r.post("/bazaars/create", q -> {
            Row user = q.user();
            Row type = q.st.get("bazaar_types", q.p("type"));
            if (type == null) {
                throw ApiError.fail(ApiError.BAD_INPUT, "请选择发布的类型");
            }
            if (q.p("topic").isEmpty()) {
                throw ApiError.fail(ApiError.BAD_INPUT, "请输入标题");
            }
            checkPhoneCode(q, user);
            List<String> images = new ArrayList<String>();
            for (Req.Upload f : q.files()) {
                images.add(q.st.saveImage(f.data, f.fileName));
            }
            long now = q.st.now();
            Row b = q.st.add("bazaars", Row.of("type_id", type.get("id"), "user_id", user.get("id"),
                    "university_id", user.get("university_id"), "topic", q.p("topic"), "content", q.p("content"),
                    "price", q.p("price"), "publicity", q.has("publicity") ? q.p("publicity") : "0",
                    "phone", q.has("phone") ? q.p("phone") : user.s("phone"), "images", images, "browsers", 0,
                    "is_done", false, "is_delete", false, "create_time", now, "update_time", now));
            return Shapes.bazaar(q.st, b, user);
        });
        // 48. edit my post (multipart PUT with old_images="a.jpg;b.jpg" kept, plus new images[])
        r.put("/bazaars/{id}/update", q -> {
            Row user = q.user();
            Row b = mine(q, user);
            if (q.has("type")) {
                if (q.st.get("bazaar_types", q.p("type")) == null) {
                    throw ApiError.fail(ApiError.BAD_INPUT, "请选择发布的类型");
                }
                b.put("type_id", Row.num(q.p("type")));
            }
            checkPhoneCode(q, user);
            for (String key : new String[] {"topic", "content", "price", "publicity", "phone"}) {
                if (q.has(key)) {
                    b.put(key, q.p(key));
                }
            }
            List<String> images = new ArrayList<String>();
            if (q.multipart || q.has("old_images")) {
                for (String name : q.p("old_images").split(";")) {
                    String n = name.trim();
                    if (n.startsWith("/images/")) {
                        n = n.substring("/images/".length());
                    }
                    if (n.endsWith("/thumbnail")) {
                        n = n.substring(0, n.length() - "/thumbnail".length());
                    }
                    if (!n.isEmpty()) {
                        images.add("/images/" + n);
                    }
                }
            } else {
                images.addAll(b.strings("images"));
            }
            for (Req.Upload f : q.files()) {
                images.add(q.st.saveImage(f.data, f.fileName));
            }
            b.put("images", images);
            b.put("update_time", q.st.now());
            return Shapes.bazaar(q.st, b, user);
        });
        // 49. a code for the contact phone (the SMS stand-in logs it)
        r.get("/bazaars/{phone}/code", q -> {
            String phone = q.seg("phone");
            if (!phone.matches("\\d{11}")) {
                throw ApiError.fail(ApiError.BAD_INPUT, "手机号格式不对");
            }
            q.st.sms().send(phone, "bazaar phone");
            return null;
        });
        // 50. delete my post
        r.delete("/bazaars/{id}/delete", q -> {
            Row user = q.user();
            Row b = mine(q, user);
            b.put("is_delete", true);
            b.put("update_time", q.st.now());
            return Shapes.bazaar(q.st, b, user);
        });
        // 24. favourite / unfavourite: data is the new favourites count
        r.post("/bazaars/{id}/favorite", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            return q.st.favorite("bazaar_favorites", "bazaar_id", b, user, true);
        });
        r.delete("/bazaars/{id}/favorite", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            return q.st.favorite("bazaar_favorites", "bazaar_id", b, user, false);
        });
        // 51. enrol in an invite: data is the Enroll
        r.post("/bazaars/{id}/entry", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            if (b.is("is_delete")) {
                throw ApiError.fail(ApiError.NOT_FOUND, "帖子已经删除");
            }
            if (b.s("user_id").equals(user.id())) {
                throw ApiError.fail(ApiError.FORBIDDEN, "不能报名自己发起的约");
            }
            if (q.st.first("enrolls", "bazaar_id", b.id(), "user_id", user.id()) != null) {
                throw ApiError.fail(ApiError.CONFLICT, "你已经报过名了");
            }
            Row e = q.st.add("enrolls", Row.of("bazaar_id", b.get("id"), "user_id", user.get("id"),
                    "create_time", q.st.now()));
            return Shapes.enroll(q.st, e);
        });
        // 52. who enrolled
        r.get("/bazaars/{id}/enroll", q -> {
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            List<Row> out = new ArrayList<Row>();
            for (Row e : Shapes.oldestFirst(q.st.where("enrolls", "bazaar_id", b.id()), "create_time")) {
                out.add(Shapes.enroll(q.st, e));
            }
            return out;
        });
        // 53. the post's threads, newest first: {total, items:[root with reply_mes], reply_all}; an invite's
        // threads and the poster's are seen by all, another post's by the two who write in them
        r.get("/bazaars/{id}/message", q -> {
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            Row viewer = q.viewer();
            List<Row> roots = new ArrayList<Row>();
            for (Row m : roots(q.st, b)) {
                if ("5".equals(b.s("type_id")) || viewer != null && (b.s("user_id").equals(viewer.id())
                        || m.s("user_id").equals(viewer.id()) || m.s("reply_user_id").equals(viewer.id()))) {
                    roots.add(m);
                }
            }
            List<Row> items = new ArrayList<Row>();
            for (Row m : Req.slice(Shapes.newestFirst(roots, "create_time"), q.page(), q.perPage(10))) {
                items.add(Shapes.bazaarMsg(q.st, m, true));
                markRead(q.st, m, viewer);
            }
            List<Row> all = new ArrayList<Row>();
            if (q.page() == 1) {
                for (Row m : Shapes.newestFirst(q.st.where("bazaar_msgs", "bazaar_id", b.id(), "message_type", "ALL"),
                        "create_time")) {
                    all.add(Shapes.bazaarMsg(q.st, m, false));
                }
            }
            return Row.of("total", roots.size(), "items", items, "reply_all", all);
        });
        // 54. start a thread (to reply_user, by default the poster): data is the QUESTION; under any post but
        // an invite, a writer who already has a thread goes on in it, and data is the new REPLY
        r.post("/bazaars/{id}/message/create", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            Row to = q.st.get("users", q.p("reply_user"));
            Row thread = null;
            for (Row m : roots(q.st, b)) {
                if (!"5".equals(b.s("type_id")) && m.s("user_id").equals(user.id())) {
                    thread = m;
                }
            }
            String toId = to == null ? b.s("user_id") : to.id();
            Row m = thread == null ? addMsg(q, b, user, toId, "QUESTION", 0, 0)
                    : addMsg(q, b, user, toId, "REPLY", thread.l("id"), thread.l("id"));
            return Shapes.bazaarMsg(q.st, m, thread == null);
        });
        // 55. reply in a thread: data is the new REPLY
        r.post("/bazaars/{id}/message/{mid}/reply", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            Row parent = msg(q, b, q.seg("mid"));
            Row to = q.st.get("users", q.p("reply_user"));
            String toId = to != null ? to.id()
                    : parent.s("user_id").equals(user.id()) ? parent.s("reply_user_id") : parent.s("user_id");
            Row m = addMsg(q, b, user, toId, "REPLY", parent.l("id"), Row.num(Shapes.rootId(parent)));
            return Shapes.bazaarMsg(q.st, m, false);
        });
        // 56. the replies of the thread holding mid, newest first: {total, items, reply_all:[]}
        r.get("/bazaars/{id}/message/{mid}/reply", q -> {
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            Row root = q.st.get("bazaar_msgs", Shapes.rootId(msg(q, b, q.seg("mid"))));
            List<Row> replies = Shapes.newestFirst(Shapes.threadReplies(q.st, root), "create_time");
            List<Row> items = new ArrayList<Row>();
            for (Row m : Req.slice(replies, q.page(), q.perPage(10))) {
                items.add(Shapes.bazaarMsg(q.st, m, false));
            }
            markRead(q.st, root, q.viewer());
            return Row.of("total", replies.size(), "items", items, "reply_all", new ArrayList<Row>());
        });
        // 57. the poster writes to everyone
        r.post("/bazaars/{id}/reply/all", q -> {
            Row user = q.user();
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            if (!b.s("user_id").equals(user.id())) {
                throw ApiError.fail(ApiError.FORBIDDEN, "只有发布者可以回复所有人");
            }
            Row m = addMsg(q, b, user, user.id(), "ALL", 0, 0);
            m.put("read", true);
            return Shapes.bazaarMsg(q.st, m, false);
        });
        // 58. the thread holding qid: {QUESTION, reply_mes}, or for invites the root itself
        r.get("/bazaars/{id}/message/{qid}", q -> {
            Row b = q.need("bazaars", q.seg("id"), "帖子");
            Row root = q.st.get("bazaar_msgs", Shapes.rootId(msg(q, b, q.seg("qid"))));
            markRead(q.st, root, q.viewer());
            Row rootOut = Shapes.bazaarMsg(q.st, root, true);
            if ("5".equals(b.s("type_id"))) {
                return rootOut;
            }
            return Row.of("QUESTION", rootOut, "reply_mes", rootOut.get("reply_mes"));
        });
        // 59. threads newer ("back", oldest first) or older ("front", newest first) than mid
        r.get("/bazaars/{id}/back/{mid}", q -> {
            return around(q, true);
        });
        r.get("/bazaars/{id}/front/{mid}", q -> {
            return around(q, false);
        });
        // 60. my bazaar letters: per post with unread messages to me
        r.get("/bazaars/new/message/me", q -> {
            Row user = q.user();
            Map<String, List<Row>> byPost = new LinkedHashMap<String, List<Row>>();
            for (Row m : Shapes.newestFirst(unread(q.st, user), "create_time")) {
                List<Row> list = byPost.get(m.s("bazaar_id"));
                if (list == null) {
                    list = new ArrayList<Row>();
                    byPost.put(m.s("bazaar_id"), list);
                }
                list.add(m);
            }
            List<Row> out = new ArrayList<Row>();
            for (Map.Entry<String, List<Row>> e : byPost.entrySet()) {
                Row b = q.st.get("bazaars", e.getKey());
                Row newest = e.getValue().get(0);
                Row letter = Row.of("new_mes", Shapes.bazaarMsg(q.st, newest, false));
                Row parent = q.st.get("bazaar_msgs", newest.s("reply_id"));
                if (parent != null && parent.s("user_id").equals(user.id())) {
                    letter.put("replied_mes", Shapes.bazaarMsg(q.st, parent, false));
                }
                letter.put("topic", b == null ? null : Shapes.bazaar(q.st, b, user));
                letter.put("count", e.getValue().size());
                out.add(letter);
            }
            return out;
        });
        // 61. how many bazaar messages to me are unread
        r.get("/bazaars/new/message/count", q -> {
            return unread(q.st, q.user()).size();
        });
    }

    private static List<Row> live(Store st, List<Row> posts) {
        List<Row> out = new ArrayList<Row>();
        for (Row b : posts) {
            if (!b.is("is_delete")) {
                out.add(b);
            }
        }
        return out;
    }

    private static Row page(Req q, List<Row> posts) {
        List<Row> items = new ArrayList<Row>();
        Row viewer = q.viewer();
        for (Row b : Req.slice(posts, q.page(), q.perPage(10))) {
            items.add(Shapes.bazaar(q.st, b, viewer));
        }
        return Row.of("items", items, "total", posts.size());
    }

    /** The post, when it is the user's own; refusal otherwise. */
    private static Row mine(Req q, Row user) {
        Row b = q.need("bazaars", q.seg("id"), "帖子");
        if (!b.s("user_id").equals(user.id())) {
            throw ApiError.fail(ApiError.FORBIDDEN, "这不是你发布的帖子");
        }
        return b;
    }

    /** A code sent with the post, or a phone other than the user's own, needs the code texted to that phone. */
    private static void checkPhoneCode(Req q, Row user) {
        if ((q.has("code") || q.has("phone") && !q.p("phone").equals(user.s("phone")))
                && !q.st.sms().use(q.p("phone"), q.p("code"))) {
            throw ApiError.fail(ApiError.FORBIDDEN, "验证码错误");
        }
    }

    private static Row msg(Req q, Row b, String id) {
        Row m = q.st.get("bazaar_msgs", id);
        if (m == null || !m.s("bazaar_id").equals(b.id())) {
            throw ApiError.notFound("消息");
        }
        return m;
    }

    private static List<Row> roots(Store st, Row b) {
        return st.where("bazaar_msgs", "bazaar_id", b.id(), "message_type", "QUESTION");
    }

    private static Row addMsg(Req q, Row b, Row user, String toId, String type, long replyId, long questionId) {
        if (q.p("content").isEmpty()) {
            throw ApiError.fail(ApiError.BAD_INPUT, "内容不能为空");
        }
        if (b.is("is_delete")) {
            throw ApiError.fail(ApiError.NOT_FOUND, "帖子已经删除");
        }
        return q.st.add("bazaar_msgs", Row.of("bazaar_id", b.get("id"), "user_id", user.get("id"),
                "reply_user_id", Row.num(toId), "content", q.p("content"), "message_type", type,
                "reply_id", replyId, "question_id", questionId, "read", toId.equals(user.id()),
                "create_time", q.st.now()));
    }

    /** Marks the thread's messages to the viewer read. */
    private static void markRead(Store st, Row root, Row viewer) {
        if (viewer == null || root == null) {
            return;
        }
        List<Row> thread = new ArrayList<Row>(Shapes.threadReplies(st, root));
        thread.add(root);
        for (Row m : thread) {
            if (m.s("reply_user_id").equals(viewer.id())) {
                m.put("read", true);
            }
        }
    }

    private static List<Row> unread(Store st, Row user) {
        List<Row> out = new ArrayList<Row>();
        for (Row m : st.where("bazaar_msgs", "reply_user_id", user.id())) {
            Row b = st.get("bazaars", m.s("bazaar_id"));
            if (!m.is("read") && !"ALL".equals(m.s("message_type")) && !m.s("user_id").equals(user.id())
                    && b != null && !b.is("is_delete")) {
                out.add(m);
            }
        }
        return out;
    }

    private static Row around(Req q, boolean newer) {
        Row b = q.need("bazaars", q.seg("id"), "帖子");
        Row anchor = msg(q, b, q.seg("mid"));
        List<Row> sorted = newer ? Shapes.oldestFirst(roots(q.st, b), "create_time")
                : Shapes.newestFirst(roots(q.st, b), "create_time");
        List<Row> items = new ArrayList<Row>();
        int per = q.perPage(10);
        for (Row m : sorted) {
            int c = Long.compare(m.l("create_time"), anchor.l("create_time"));
            if (c == 0) {
                c = Long.compare(m.l("id"), anchor.l("id"));
            }
            if ((newer && c > 0) || (!newer && c < 0)) {
                items.add(Shapes.bazaarMsg(q.st, m, true));
                markRead(q.st, m, q.viewer());
                if (items.size() >= per) {
                    break;
                }
            }
        }
        return Row.of("items", items);
    }
}
