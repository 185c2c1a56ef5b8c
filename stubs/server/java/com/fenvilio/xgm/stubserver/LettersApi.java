package com.fenvilio.xgm.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Letters: a user's chat with a community (also the feedback inbox, community 4, and the report
 * inbox, community 12), unread counts, and the system messages of /umsg.
 */
final class LettersApi {

    private LettersApi() {
    }

    static void register(Router r) {
        // 72. my unread letters from communities
        r.get("/community_messages/new_count", q -> {
            return unread(q.st, q.user().id(), null);
        });
        // 73. the communities with unread letters: [{community_id, community_name, community_logo, count}]
        r.get("/community_messages/new_count_by_community", q -> {
            Row user = q.user();
            Map<String, Row> byCommunity = new LinkedHashMap<String, Row>();
            for (Row m : Shapes.newestFirst(q.st.where("community_messages", "user_id", user.id()), "create_time")) {
                Row c = q.st.get("communities", m.s("community_id"));
                if (c == null || byCommunity.containsKey(c.id())) {
                    continue;
                }
                long count = unread(q.st, user.id(), c.id());
                if (count > 0) {
                    byCommunity.put(c.id(), Row.of("community_id", c.get("id"), "community_name", c.s("name"),
                            "community_logo", c.s("logo"), "count", count));
                }
            }
            return new ArrayList<Row>(byCommunity.values());
        });
        // 69. my chat with a community, oldest first
        r.get("/community_messages/{cid}", q -> {
            Row user = q.user();
            Row c = q.need("communities", q.seg("cid"), "社团");
            List<Row> out = new ArrayList<Row>();
            for (Row m : Shapes.oldestFirst(q.st.where("community_messages", "community_id", c.id(), "user_id",
                    user.id()), "create_time")) {
                out.add(message(q.st, m));
            }
            return out;
        });
        // 70. write to a community (feedback and reports too): data is the new message
        r.post("/community_messages/{cid}", q -> {
            Row user = q.viewer();
            if (user == null && !q.token().isEmpty()) {
                throw ApiError.unauthorized();
            }
            Row c = q.need("communities", q.seg("cid"), "社团");
            if (q.p("content").isEmpty()) {
                throw ApiError.fail(ApiError.BAD_INPUT, "内容不能为空");
            }
            Row m = q.st.add("community_messages", Row.of("community_id", c.get("id"),
                    "user_id", user == null ? 0 : user.get("id"), "content", q.p("content"),
                    "direction", "FROM_USER", "read", true, "create_time", q.st.now()));
            return message(q.st, m);
        });
        // 71. mark my letters from the community read: data is my unread count left
        r.put("/community_messages/{cid}", q -> {
            Row user = q.user();
            for (Row m : q.st.where("community_messages", "community_id", q.seg("cid"), "user_id", user.id())) {
                m.put("read", true);
            }
            return unread(q.st, user.id(), null);
        });
        // 74. my system messages, newest first: a bare array
        r.get("/umsg/get", q -> {
            Row user = q.user();
            long maxId = Row.num(q.p("max_id"));
            List<Row> mine = new ArrayList<Row>();
            for (Row m : Shapes.newestFirst(q.st.where("umsgs", "user_id", user.id()), "create_time")) {
                if (maxId <= 0 || m.l("id") < maxId) {
                    mine.add(m);
                }
            }
            List<Row> out = new ArrayList<Row>();
            for (Row m : Req.slice(mine, q.page(), q.perPage(20))) {
                out.add(umsg(m));
            }
            return Router.Reply.bare(out);
        });
        // 75. read one message (marks it handled): data is the message as it was before the read
        r.get("/umsg/read", q -> {
            Row user = q.user();
            Row m = q.st.get("umsgs", q.p("mid"));
            if (m == null || !m.s("user_id").equals(user.id())) {
                throw ApiError.fail(ApiError.NOT_FOUND, "消息不存在");
            }
            Row before = umsg(m);
            m.put("ishandle", "1");
            return before;
        });
        // 76. mark all my messages handled
        r.get("/umsg/reset", q -> {
            Row user = q.user();
            for (Row m : q.st.where("umsgs", "user_id", user.id())) {
                m.put("ishandle", "1");
            }
            return Row.of("ishandle", "1");
        });
    }

    private static long unread(Store st, String userId, String communityId) {
        long n = 0;
        for (Row m : st.where("community_messages", "user_id", userId)) {
            if ("FROM_COMMUNITY".equals(m.s("direction")) && !m.is("read")
                    && (communityId == null || m.s("community_id").equals(communityId))) {
                n++;
            }
        }
        return n;
    }

    /** CommunityMessage: {id, community_id, user_id, content, create_time, direction, status, name, logo}. */
    private static Row message(Store st, Row m) {
        Row c = st.get("communities", m.s("community_id"));
        return Row.of("id", m.get("id"), "community_id", m.get("community_id"), "user_id", m.s("user_id"),
                "content", m.s("content"), "create_time", m.get("create_time"), "direction", m.s("direction"),
                "status", m.is("read") ? "READ" : "UNREAD", "name", c == null ? "" : c.s("name"),
                "logo", c == null ? "" : c.s("logo"));
    }

    /** UMsg: {mid, uid, id1, subject, msg, mtype, ishandle, sendTime, time, name1}. */
    private static Row umsg(Row m) {
        Date at = new Date(m.l("create_time"));
        return Row.of("mid", m.get("id"), "uid", m.s("user_id"), "id1", m.s("id1"), "subject", m.s("subject"),
                "msg", m.s("msg"), "mtype", m.s("mtype"), "ishandle", m.s("ishandle").isEmpty() ? "0" : m.s("ishandle"),
                "sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at),
                "time", new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(at),
                "name1", m.s("name1"));
    }
}
