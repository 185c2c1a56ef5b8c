package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/** The comment timeline of an activity: comments with pictures, replies and likes. */
final class CommentsApi {

    private CommentsApi() {
    }

    static void register(Router r) {
        // 16. one page of comments, newest first, each with its replies
        r.get("/activities/{aid}/comments", q -> {
            Row a = q.need("activities", q.seg("aid"), "活动");
            List<Row> out = new ArrayList<Row>();
            Row viewer = q.viewer();
            for (Row c : Req.slice(comments(q, a), q.page(), q.perPage(10))) {
                out.add(Shapes.comment(q.st, c, viewer));
            }
            return out;
        });
        // 17. the same page plus the total count
        r.get("/activities/{aid}/comments_edit", q -> {
            Row a = q.need("activities", q.seg("aid"), "活动");
            List<Row> all = comments(q, a);
            List<Row> items = new ArrayList<Row>();
            Row viewer = q.viewer();
            for (Row c : Req.slice(all, q.page(), q.perPage(10))) {
                items.add(Shapes.comment(q.st, c, viewer));
            }
            return Row.of("items", items, "total", all.size());
        });
        // 18. a new comment (multipart: content, title, images[]): data is the comment
        r.post("/activities/{aid}/comments", q -> {
            Row c = addComment(q, q.need("activities", q.seg("aid"), "活动"));
            return Shapes.comment(q.st, c, q.viewer());
        });
        // 19. a reply (reply_to = a user id, absent for a plain reply): data is the parent comment
        r.post("/activities/{aid}/comments/{cid}/reply", q -> {
            Row user = q.user();
            Row c = comment(q);
            if (q.p("content").isEmpty()) {
                throw ApiError.fail(ApiError.BAD_INPUT, "回复内容不能为空");
            }
            Row reply = Row.of("comment_id", c.get("id"), "user_id", user.get("id"), "content", q.p("content"),
                    "create_time", q.st.now());
            if (q.has("reply_to") && q.st.get("users", q.p("reply_to")) != null) {
                reply.put("reply_to", Row.num(q.p("reply_to")));
            }
            q.st.add("replies", reply);
            return Shapes.comment(q.st, c, user);
        });
        // 20. like / unlike: data is the new like count
        r.post("/activities/{aid}/comments/{cid}/like", q -> {
            Row user = q.user();
            Row c = comment(q);
            if (q.st.first("likes", "comment_id", c.id(), "user_id", user.id()) == null) {
                q.st.add("likes", Row.of("comment_id", c.get("id"), "user_id", user.get("id")));
            }
            return q.st.where("likes", "comment_id", c.id()).size();
        });
        r.delete("/activities/{aid}/comments/{cid}/like", q -> {
            Row user = q.user();
            Row c = comment(q);
            Row like = q.st.first("likes", "comment_id", c.id(), "user_id", user.id());
            if (like != null) {
                q.st.remove("likes", like);
            }
            return q.st.where("likes", "comment_id", c.id()).size();
        });
        // 21. the older timeline form (unused): a bare array of {mid, created_at, publisher, content, replies}
        r.get("/activity/msgtimeline", q -> {
            Row a = q.need("activities", q.p("aid"), "活动");
            List<Row> out = new ArrayList<Row>();
            for (Row c : comments(q, a)) {
                Row u = q.st.get("users", c.s("user_id"));
                Row publisher = Row.of("uid", c.s("user_id"));
                if (u != null) {
                    publisher.set("nickname", u.s("nickname")).set("icon", u.s("icon")).set("sex", u.s("sex"))
                            .set("major", u.s("major"));
                    Row school = q.st.get("universities", u.s("university_id"));
                    publisher.set("university", school == null ? "" : school.s("name"));
                }
                List<Row> replies = new ArrayList<Row>();
                for (Row rep : Shapes.oldestFirst(q.st.where("replies", "comment_id", c.id()), "create_time")) {
                    replies.add(Shapes.reply(q.st, rep));
                }
                out.add(Row.of("mid", c.get("id"), "created_at", c.get("create_time"), "creater_uid", c.s("user_id"),
                        "publisher", publisher, "content", c.s("content"), "replies", replies));
            }
            return Router.Reply.bare(out);
        });
        // 22. the older publish form (unused): multipart {id = activity, content}; a bare array
        r.post("/community/pubmsg", q -> {
            Row c = addComment(q, q.need("activities", q.p("id"), "活动"));
            List<Row> out = new ArrayList<Row>();
            out.add(Shapes.comment(q.st, c, q.viewer()));
            return Router.Reply.bare(out);
        });
    }

    private static List<Row> comments(Req q, Row activity) {
        return Shapes.newestFirst(q.st.where("comments", "activity_id", activity.id()), "create_time");
    }

    private static Row comment(Req q) {
        Row c = q.need("comments", q.seg("cid"), "评论");
        if (!c.s("activity_id").equals(q.seg("aid"))) {
            throw ApiError.notFound("评论");
        }
        return c;
    }

    private static Row addComment(Req q, Row activity) {
        Row user = q.user();
        String content = q.p("content");
        if (content.isEmpty() && q.files().isEmpty()) {
            throw ApiError.fail(ApiError.BAD_INPUT, "空白内容无法提交");
        }
        List<String> images = new ArrayList<String>();
        for (Req.Upload f : q.files()) {
            images.add(q.st.saveImage(f.data, f.fileName));
        }
        return q.st.add("comments", Row.of("activity_id", activity.get("id"), "user_id", user.get("id"),
                "title", q.p("title").isEmpty() ? content : q.p("title"), "content", content, "images", images,
                "create_time", q.st.now()));
    }
}
