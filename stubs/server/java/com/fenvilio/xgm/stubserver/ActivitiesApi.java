package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Activities: lists (by school, community, keyword), detail, favourites and announcements. */
final class ActivitiesApi {

    private ActivitiesApi() {
    }

    static void register(Router r) {
        // 10. the list of a school (home), of a community, or of a search
        r.get("/activities", q -> {
            String keyword = q.p("keyword");
            String community = q.p("community");
            String university = q.p("university");
            List<Row> matched = new ArrayList<Row>();
            for (Row a : q.st.t("activities")) {
                if (!community.isEmpty() && !a.s("host_id").equals(community)) {
                    continue;
                }
                if (!university.isEmpty() && !a.s("university_id").equals(university)) {
                    continue;
                }
                if (!keyword.isEmpty() && !a.s("subject").contains(keyword) && !a.s("content").contains(keyword)
                        && !a.s("location").contains(keyword)) {
                    continue;
                }
                matched.add(a);
            }
            boolean home = keyword.isEmpty() && community.isEmpty();
            return list(q, matched, home, q.page(), q.perPage(10));
        });
        // 11. activities of community cid (note the names page_id and cid)
        r.get("/activity/joincreator", q -> {
            String cid = q.p("cid");
            int page = Math.max(1, (int) Row.num(q.p("page_id")));
            return list(q, cid.isEmpty() ? new ArrayList<Row>() : q.st.where("activities", "host_id", cid), false,
                    page, q.perPage(10));
        });
        // 12. my favourites (total = how many)
        r.get("/activities/favorites", q -> {
            return favorites(q, q.user());
        });
        // 13. another user's favourites
        r.get("/activities/favorites/{uid}", q -> {
            return favorites(q, q.need("users", q.seg("uid"), "用户"));
        });
        // 14. detail with plugins, host and viewer flags
        r.get("/activities/{id}", q -> {
            Row a = q.need("activities", q.seg("id"), "活动");
            return Shapes.activity(q.st, a, q.viewer(), true);
        });
        // 15. announcements, newest first
        r.get("/activities/{aid}/announcements", q -> {
            Row a = q.need("activities", q.seg("aid"), "活动");
            List<Row> out = new ArrayList<Row>();
            for (Row n : Shapes.newestFirst(q.st.where("announcements", "activity_id", a.id()), "created_at")) {
                out.add(Shapes.trend(n));
            }
            return out;
        });
        // 23. favourite / unfavourite: data is the new fav_count
        r.post("/activities/{aid}/favorite", q -> {
            Row user = q.user();
            Row a = q.need("activities", q.seg("aid"), "活动");
            return q.st.favorite("favorites", "activity_id", a, user, true);
        });
        r.delete("/activities/{aid}/favorite", q -> {
            Row user = q.user();
            Row a = q.need("activities", q.seg("aid"), "活动");
            return q.st.favorite("favorites", "activity_id", a, user, false);
        });
    }

    private static Row favorites(Req q, Row user) {
        List<Row> favs = Shapes.newestFirst(q.st.where("favorites", "user_id", user.id()), "create_time");
        List<Row> acts = new ArrayList<Row>();
        for (Row f : favs) {
            Row a = q.st.get("activities", f.s("activity_id"));
            if (a != null) {
                acts.add(a);
            }
        }
        List<Row> items = new ArrayList<Row>();
        for (Row a : Req.slice(acts, q.page(), q.perPage(10))) {
            items.add(Shapes.activity(q.st, a, q.viewer(), true));
        }
        return Row.of("items", items, "top", new ArrayList<Row>(), "total", acts.size(), "since_time", q.st.now());
    }

    /**
     * {items, top, total, since_time}. On the home list, activities pinned by top_num go to "top"
     * (page 1) instead of "items"; banner ones (admin_top) go to "top" and stay in "items".
     */
    static Row list(Req q, List<Row> matched, boolean withTop, int page, int perPage) {
        List<Row> sorted = Shapes.newestFirst(matched, "start_time");
        List<Row> items = new ArrayList<Row>();
        List<Row> tops = new ArrayList<Row>();
        for (Row a : sorted) {
            boolean pinned = a.l("top_num") > 0 && !a.is("admin_top");
            if (withTop && (pinned || a.is("admin_top"))) {
                tops.add(a);
            }
            if (!(withTop && pinned)) {
                items.add(a);
            }
        }
        Collections.sort(tops, new Comparator<Row>() {
            @Override
            public int compare(Row x, Row y) {
                return Long.compare(y.l("top_num"), x.l("top_num"));
            }
        });
        Row viewer = q.viewer();
        List<Row> itemOut = new ArrayList<Row>();
        for (Row a : Req.slice(items, page, perPage)) {
            itemOut.add(Shapes.activity(q.st, a, viewer, true));
        }
        List<Row> topOut = new ArrayList<Row>();
        if (page == 1) {
            for (Row a : tops) {
                topOut.add(Shapes.activity(q.st, a, viewer, true));
            }
        }
        return Row.of("items", itemOut, "top", topOut, "total", items.size(), "since_time", q.st.now());
    }
}
