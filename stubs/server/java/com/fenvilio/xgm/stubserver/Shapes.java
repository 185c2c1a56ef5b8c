package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The JSON objects that several areas share (User, School, Community, Activity with its plugin
 * previews, Comment, Ticket, SignDetail, VoteDetail, GoodsAward, Bazaar, BazaarMsg...), built
 * from the store with the keys the app's models read. Paths of pictures stay relative
 * ("/images/x.png"); the app puts its base URL in front. Viewer flags are "false" for anonymous
 * readers.
 */
final class Shapes {

    private Shapes() {
    }

    static String bool(boolean b) {
        return b ? "true" : "false";
    }

    /** Sorts rows by a numeric key, newest (largest) first. */
    static List<Row> newestFirst(List<Row> rows, final String key) {
        List<Row> out = new ArrayList<Row>(rows);
        Collections.sort(out, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                int c = Long.compare(b.l(key), a.l(key));
                return c != 0 ? c : Long.compare(b.l("id"), a.l("id"));
            }
        });
        return out;
    }

    /** Sorts rows by a numeric key, oldest (smallest) first. */
    static List<Row> oldestFirst(List<Row> rows, final String key) {
        List<Row> out = new ArrayList<Row>(rows);
        Collections.sort(out, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                int c = Long.compare(a.l(key), b.l(key));
                return c != 0 ? c : Long.compare(a.l("id"), b.l("id"));
            }
        });
        return out;
    }

    private static String nonEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    // ---- places ----

    /** The city row {id, city} with the given geography id, plus its province name, or null. */
    @SuppressWarnings("unchecked")
    static String[] cityAndProvince(Store st, String geoId) {
        for (Row p : st.t("provinces")) {
            for (Object o : p.list("cities")) {
                Row c = new Row((Map<String, Object>) o);
                if (c.s("id").equals(geoId)) {
                    return new String[] {c.s("city"), p.s("province")};
                }
            }
        }
        return null;
    }

    /** School: {id, name, province, city, geography_id}. */
    static Row school(Store st, Object universityId) {
        Row u = st.get("universities", universityId);
        if (u == null) {
            return null;
        }
        Row out = Row.of("id", u.get("id"), "name", u.s("name"));
        String[] place = cityAndProvince(st, u.s("geography_id"));
        if (place != null) {
            out.put("province", place[1]);
            out.put("city", place[0]);
        }
        out.put("geography_id", u.get("geography_id"));
        return out;
    }

    // ---- people ----

    /** Community: {id, name, description, logo, ownerId, enable_register, university}. */
    static Row community(Store st, Row c) {
        if (c == null) {
            return null;
        }
        return Row.of("id", c.get("id"), "name", c.s("name"), "description", c.s("description"))
                .opt("logo", nonEmpty(c.s("logo")))
                .set("ownerId", c.s("owner_id"))
                .set("enable_register", bool(c.is("enable_register")))
                .opt("university", school(st, c.s("university_id")));
    }

    /** The community the user manages (owns), or null for ordinary users. */
    static Row managedCommunity(Store st, Row user) {
        return user == null ? null : st.first("communities", "owner_id", user.id());
    }

    /**
     * User: {id, name, nickname, sex, phone, icon, admission_date, major, university,
     * managed_community}. Empty fields are left out; managed_community only for managers.
     */
    static Row user(Store st, Row u) {
        if (u == null) {
            return null;
        }
        Row out = Row.of("id", u.get("id"));
        for (String key : new String[] {"name", "nickname", "sex", "phone", "icon", "admission_date", "major"}) {
            out.opt(key, nonEmpty(u.s(key)));
        }
        out.opt("university", school(st, u.s("university_id")));
        Row managed = managedCommunity(st, u);
        if (managed != null) {
            out.put("managed_community", community(st, managed));
        }
        return out;
    }

    static Row userById(Store st, Object id) {
        return user(st, st.get("users", id));
    }

    // ---- activities ----

    static boolean isFavorite(Store st, Row activity, Row viewer) {
        return viewer != null && st.first("favorites", "activity_id", activity.id(), "user_id", viewer.id()) != null;
    }

    static Row latestAnnouncement(Store st, Row activity) {
        List<Row> list = newestFirst(st.where("announcements", "activity_id", activity.id()), "created_at");
        return list.isEmpty() ? null : list.get(0);
    }

    static Row trend(Row a) {
        return Row.of("id", a.get("id"), "content", a.s("content"), "created_at", a.get("created_at"));
    }

    /** Users whose registration with the community is APPROVED. */
    static List<Row> approvedMembers(Store st, String communityId) {
        List<Row> out = new ArrayList<Row>();
        for (Row reg : oldestFirst(st.where("registrations", "community_id", communityId), "create_time")) {
            if ("APPROVED".equals(reg.s("status"))) {
                Row u = st.get("users", reg.s("user_id"));
                if (u != null) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    /**
     * Activity (ActivityModel keys), with viewer flags is_fav; members (approved members of the
     * host community) for registration activities; plugins with their previews when asked.
     */
    static Row activity(Store st, Row a, Row viewer, boolean withPlugins) {
        Row host = st.get("communities", a.s("host_id"));
        Row school = st.get("universities", a.s("university_id"));
        Row out = Row.of("id", a.get("id"), "created_at", a.get("created_at"),
                "start_time", a.get("start_time"), "end_time", a.get("end_time"),
                "subject", a.s("subject"), "content", a.s("content"))
                .opt("cover", nonEmpty(a.s("cover")))
                .opt("poster", nonEmpty(a.s("poster")))
                .set("in_square", a.is("in_square") ? "y" : "n")
                .opt("creatorname", host == null ? null : host.s("name"))
                .opt("creatorid", host == null ? null : host.get("id"))
                .set("is_fav", bool(isFavorite(st, a, viewer)))
                .opt("university", school == null ? null : school.s("name"))
                .opt("album", nonEmpty(a.s("album")))
                .set("fav_count", st.where("favorites", "activity_id", a.id()).size())
                .set("cmt_count", st.where("comments", "activity_id", a.id()).size())
                .set("location", a.s("location"));
        Row latest = latestAnnouncement(st, a);
        if (latest != null) {
            out.put("dongtai", latest.s("content"));
        }
        out.put("is_register", bool(a.is("is_register")));
        out.put("top_num", a.l("top_num"));
        out.put("admin_top", a.is("admin_top"));
        out.put("host", community(st, host));
        List<Row> members = new ArrayList<Row>();
        if (a.is("is_register") && host != null) {
            for (Row m : approvedMembers(st, host.id())) {
                members.add(user(st, m));
            }
        }
        out.put("members", members);
        if (withPlugins) {
            out.put("plugins", plugins(st, a, viewer));
        }
        return out;
    }

    /** The activity's plugins: {id:<type>, name, enabled:"true", preview}. */
    @SuppressWarnings("unchecked")
    static List<Row> plugins(Store st, Row a, Row viewer) {
        List<Row> out = new ArrayList<Row>();
        for (Object o : a.list("plugins")) {
            Row p = new Row((Map<String, Object>) o);
            String type = p.s("id");
            Row plugin = Row.of("id", type, "name", p.s("name"), "enabled", "true");
            Object preview = null;
            if ("announcement".equals(type)) {
                Row latest = latestAnnouncement(st, a);
                preview = latest == null ? null : trend(latest);
            } else if ("timeline".equals(type)) {
                List<Row> comments = newestFirst(st.where("comments", "activity_id", a.id()), "create_time");
                preview = comments.isEmpty() ? null : comment(st, comments.get(0), viewer);
            } else if ("register".equals(type)) {
                List<Row> regs = new ArrayList<Row>();
                for (Row reg : st.where("registrations", "community_id", a.s("host_id"))) {
                    regs.add(Row.of("status", reg.s("status"), "user", userById(st, reg.s("user_id"))));
                }
                preview = regs;
            } else if ("ticket".equals(type)) {
                Row t = st.get("tickets", p.s("ref"));
                if (t != null) {
                    Row ticket = ticketBase(st, t, viewer);
                    List<Row> users = new ArrayList<Row>();
                    for (Row ut : oldestFirst(st.where("user_tickets", "ticket_id", t.id()), "create_time")) {
                        users.add(userById(st, ut.s("user_id")));
                    }
                    ticket.put("users", users);
                    preview = ticket;
                }
            } else if ("vote".equals(type)) {
                Row v = st.get("votes", p.s("ref"));
                preview = v == null ? null : vote(st, v, viewer, false);
            } else if ("sign_in".equals(type)) {
                Row s = st.get("signs", p.s("ref"));
                preview = s == null ? null : signDetail(st, s, viewer);
            } else if ("lottery".equals(type)) {
                Row l = st.get("lotteries", p.s("ref"));
                preview = l == null ? null : Row.of("id", l.get("id"),
                        "is_win", bool(viewer != null && st.first("wins", "lottery_id", l.id(), "user_id", viewer.id()) != null),
                        "state", lotteryState(st, l));
            }
            if (preview != null) {
                plugin.put("preview", preview);
            }
            out.add(plugin);
        }
        return out;
    }

    // ---- comments ----

    /** Comment: {id, create_time, liked, like_count, title, content, images, user, replies}. */
    static Row comment(Store st, Row c, Row viewer) {
        List<Row> replies = new ArrayList<Row>();
        for (Row r : oldestFirst(st.where("replies", "comment_id", c.id()), "create_time")) {
            replies.add(reply(st, r));
        }
        return Row.of("id", c.get("id"), "create_time", c.get("create_time"),
                "liked", bool(viewer != null && st.first("likes", "comment_id", c.id(), "user_id", viewer.id()) != null),
                "like_count", st.where("likes", "comment_id", c.id()).size(),
                "title", c.s("title"), "content", c.s("content"), "images", c.strings("images"),
                "user", userById(st, c.s("user_id")), "replies", replies);
    }

    /** Reply: {id, create_time, content, user, reply_to}. */
    static Row reply(Store st, Row r) {
        return Row.of("id", r.get("id"), "create_time", r.get("create_time"), "content", r.s("content"),
                "user", userById(st, r.s("user_id")))
                .opt("reply_to", userById(st, r.s("reply_to")));
    }

    // ---- tickets ----

    static boolean holdsTicket(Store st, Row ticket, Row viewer) {
        return viewer != null && st.first("user_tickets", "ticket_id", ticket.id(), "user_id", viewer.id()) != null;
    }

    /** The fields a ticket definition and a claimed ticket share (TicketInfo without activity). */
    static Row ticketBase(Store st, Row t, Row viewer) {
        Row act = st.get("activities", t.s("activity_id"));
        Row host = act == null ? null : st.get("communities", act.s("host_id"));
        int claimed = st.where("user_tickets", "ticket_id", t.id()).size();
        String hostLogo = host == null ? "" : host.s("logo");
        return Row.of("id", t.get("id"), "content", t.s("content"), "total", t.l("total"),
                "left", Math.max(0, t.l("total") - claimed), "has_ticket", bool(holdsTicket(st, t, viewer)),
                "create_time", t.get("create_time"), "start_time", t.get("start_time"), "end_time", t.get("end_time"),
                "location", !t.s("location").isEmpty() ? t.s("location") : act == null ? "" : act.s("location"))
                .opt("cover", nonEmpty(!t.s("cover").isEmpty() ? t.s("cover") : act == null ? "" : act.s("cover")))
                .opt("logo", nonEmpty(!t.s("logo").isEmpty() ? t.s("logo") : hostLogo))
                .opt("community_logo", nonEmpty(hostLogo))
                .set("activity_subject", act == null ? "" : act.s("subject"));
    }

    /** NEW, USED or EXPIRED (unused after the activity's end). */
    static String ticketStatus(Store st, Row ut) {
        if ("USED".equals(ut.s("status"))) {
            return "USED";
        }
        Row t = st.get("tickets", ut.s("ticket_id"));
        Row act = t == null ? null : st.get("activities", t.s("activity_id"));
        if (act != null && act.l("end_time") > 0 && act.l("end_time") < st.now()) {
            return "EXPIRED";
        }
        return "NEW";
    }

    /** A claimed ticket: the definition's fields (same id) plus status, code, number and user. */
    static Row userTicket(Store st, Row ut, Row viewer) {
        Row t = st.get("tickets", ut.s("ticket_id"));
        Row out = ticketBase(st, t, viewer);
        out.put("status", ticketStatus(st, ut));
        out.put("code", ut.s("code"));
        out.put("number", ut.s("number"));
        out.put("claim_time", ut.get("create_time"));
        out.put("user", userById(st, ut.s("user_id")));
        return out;
    }

    // ---- sign-in ----

    static Row signRecord(Store st, Row sign, Row viewer) {
        return viewer == null ? null : st.first("sign_records", "sign_id", sign.id(), "user_id", viewer.id());
    }

    /** SignDetail; qr_code_path is the path the QR code carries for signing in. */
    static Row signDetail(Store st, Row s, Row viewer) {
        Row act = st.get("activities", s.s("activity_id"));
        Row host = act == null ? null : st.get("communities", act.s("host_id"));
        Row mine = signRecord(st, s, viewer);
        return Row.of("id", s.get("id"), "activity_id", s.get("activity_id"), "add_time", s.get("add_time"),
                "update_time", s.get("update_time"), "update_user", s.s("update_user"))
                .opt("community_logo", host == null ? null : nonEmpty(host.s("logo")))
                .opt("sponsor_logo", nonEmpty(s.s("sponsor_logo")))
                .set("sponsor_name", s.s("sponsor_name"))
                .set("qr_code_path", "/signs/" + s.id() + "/signin")
                .opt("receipt_background", nonEmpty(s.s("receipt_background")))
                .set("published", bool(s.is("published")))
                .set("sign_in_start_time", s.get("sign_in_start_time"))
                .set("sign_in_end_time", s.get("sign_in_end_time"))
                .set("sign_in_num", st.where("sign_records", "sign_id", s.id()).size())
                .set("is_sign_in", bool(mine != null))
                .set("has_signed_in", bool(mine != null))
                .opt("sign_in_index", mine == null ? null : mine.s("sign_in_index"));
    }

    /** SignItem: {id, sign_in_index, sign_in_time, sign_in_info, user}. */
    static Row signItem(Store st, Row rec, Row viewer) {
        Row sign = st.get("signs", rec.s("sign_id"));
        return Row.of("id", rec.get("id"), "sign_in_index", rec.s("sign_in_index"),
                "sign_in_time", rec.get("sign_in_time"), "sign_in_info", signDetail(st, sign, viewer),
                "user", userById(st, rec.s("user_id")));
    }

    // ---- votes ----

    /**
     * VoteDetail. The full form lists every candidate under "candidates"; the preview of an
     * activity's vote card gives only the first two as "first" and "second".
     */
    static Row vote(Store st, Row v, Row viewer, boolean full) {
        List<Row> ballots = st.where("ballots", "vote_id", v.id());
        List<String> voters = new ArrayList<String>();
        boolean mine = false;
        for (Row b : ballots) {
            if (!voters.contains(b.s("user_id"))) {
                voters.add(b.s("user_id"));
            }
            if (viewer != null && b.s("user_id").equals(viewer.id())) {
                mine = true;
            }
        }
        Row out = Row.of("id", v.get("id"), "activity_id", v.get("activity_id"), "title", v.s("title"),
                "vote_description", v.s("vote_description"), "add_time", v.get("add_time"),
                "update_time", v.get("update_time"), "update_user_id", v.s("update_user_id"),
                "participator_num", voters.size(), "scope_id", v.s("scope_id"), "vote_num", ballots.size(),
                "vote_start_time", v.get("vote_start_time"), "vote_end_time", v.get("vote_end_time"),
                "is_vote", mine ? "1" : "0", "published", bool(v.is("published")), "vote_scope", new Row());
        List<Row> cands = oldestFirst(st.where("candidates", "vote_id", v.id()), "id");
        if (full) {
            List<Row> list = new ArrayList<Row>();
            for (Row c : cands) {
                list.add(candidate(st, c, v, viewer));
            }
            out.put("candidates", list);
        } else {
            if (cands.size() > 0) {
                out.put("first", candidate(st, cands.get(0), v, viewer));
            }
            if (cands.size() > 1) {
                out.put("second", candidate(st, cands.get(1), v, viewer));
            }
        }
        return out;
    }

    /** Candidate with the viewer's is_vote ("1"/"0") and its vote count. */
    static Row candidate(Store st, Row c, Row v, Row viewer) {
        List<Row> images = new ArrayList<Row>();
        int n = 0;
        for (String path : c.strings("images")) {
            n++;
            images.add(Row.of("id", c.l("id") * 100 + n, "candidate_id", c.get("id"), "path", path,
                    "update_time", c.get("add_time")));
        }
        boolean mine = viewer != null
                && st.first("ballots", "candidate_id", c.id(), "user_id", viewer.id()) != null;
        String img = c.s("img_path");
        return Row.of("id", c.get("id"), "title", c.s("title"), "describe", c.s("describe"), "remark", c.s("remark"),
                "add_time", c.get("add_time"), "update_time", c.get("add_time"), "upload_user", c.s("upload_user"))
                .opt("default_image", nonEmpty(img))
                .opt("img_path", nonEmpty(img))
                .set("image_photo_id", c.s("id"))
                .set("is_vote", mine ? "1" : "0")
                .set("vote_num", st.where("ballots", "candidate_id", c.id()).size())
                .set("vote_start_time", v.get("vote_start_time"))
                .set("vote_end_time", v.get("vote_end_time"))
                .set("vote_detail_id", v.get("id"))
                .set("vote_deatil", Row.of("id", v.get("id"), "activity_id", v.get("activity_id"), "title", v.s("title"),
                        "vote_start_time", v.get("vote_start_time"), "vote_end_time", v.get("vote_end_time")))
                .set("images", images);
    }

    // ---- lotteries ----

    /** "0" not started, "1" running, "2" ended. */
    static String lotteryState(Store st, Row l) {
        long now = st.now();
        if (l.l("start_time") > now) {
            return "0";
        }
        if (l.l("end_time") > 0 && l.l("end_time") < now) {
            return "2";
        }
        return "1";
    }

    /** GoodsInfo: {id, title, image, community_logo, sponsor_logo}. */
    static Row goods(Store st, Object goodsId) {
        Row g = st.get("goods", goodsId);
        if (g == null) {
            return null;
        }
        return Row.of("id", g.get("id"), "title", g.s("title"))
                .opt("image", nonEmpty(g.s("image")))
                .opt("community_logo", nonEmpty(g.s("community_logo")))
                .opt("sponsor_logo", nonEmpty(g.s("sponsor_logo")));
    }

    /** An award of a lottery (GoodsAward) with its goods and winners. */
    static Row award(Store st, Row aw) {
        Row lottery = st.get("lotteries", aw.s("lottery_id"));
        List<Row> goods = new ArrayList<Row>();
        for (String gid : aw.strings("goods_ids")) {
            Row g = goods(st, gid);
            if (g != null) {
                goods.add(g);
            }
        }
        List<Row> winners = new ArrayList<Row>();
        for (Row w : oldestFirst(st.where("wins", "award_id", aw.id()), "create_time")) {
            winners.add(Row.of("user", userById(st, w.s("user_id"))));
        }
        return Row.of("id", aw.get("id"), "name", aw.s("name"), "total", aw.l("total"),
                "create_time", aw.get("create_time"), "update_time", aw.get("create_time"),
                "update_user_id", "", "exchange_end_time", aw.get("exchange_end_time"),
                "lottery_plugin_id", aw.get("lottery_id"), "scope_id", "",
                "activity_id", lottery == null ? "" : lottery.get("activity_id"), "awards_id", aw.get("id"),
                "prize_type", aw.s("prize_type"), "goods", goods, "win_users", winners);
    }

    /** NEW, USED or EXPIRED (unused after the exchange end). */
    static String couponStatus(Store st, Row cp) {
        if ("USED".equals(cp.s("status"))) {
            return "USED";
        }
        if (cp.l("exchange_end_time") > 0 && cp.l("exchange_end_time") < st.now()) {
            return "EXPIRED";
        }
        return "NEW";
    }

    /** A prize the user won, as the coupon list shows it: the award plus code, coupons and user. */
    static Row wonAward(Store st, Row win) {
        Row aw = st.get("awards", win.s("award_id"));
        Row out = award(st, aw);
        Row lottery = st.get("lotteries", win.s("lottery_id"));
        out.put("id", win.get("id"));
        out.put("code", win.s("code"));
        out.put("create_time", win.get("create_time"));
        out.put("user", userById(st, win.s("user_id")));
        List<Row> coupons = new ArrayList<Row>();
        for (Row cp : oldestFirst(st.where("coupons", "win_id", win.id()), "id")) {
            Row info = Row.of("id", cp.get("id"), "activity_id", lottery == null ? "" : lottery.get("activity_id"),
                    "code", cp.s("code"), "number", cp.s("number"), "status", couponStatus(st, cp),
                    "is_divert", bool(cp.is("is_divert")), "create_time", cp.get("create_time"),
                    "update_time", cp.get("update_time"), "exchange_start_time", cp.get("exchange_start_time"),
                    "exchange_end_time", cp.get("exchange_end_time"), "user_id", win.s("user_id"));
            info.opt("goods_info", goods(st, cp.s("goods_id")));
            coupons.add(Row.of("id", cp.get("id"), "owner_prize_id", win.get("id"), "user_id", win.s("user_id"),
                    "gift_coupons_user_id", info));
        }
        out.put("coupons", coupons);
        return out;
    }

    // ---- bazaar ----

    static Row bazaarType(Row t) {
        return t == null ? null : Row.of("id", t.get("id"), "name", t.s("name"), "alias", t.s("alias"),
                "create_time", t.get("create_time"));
    }

    /** Enroll: {id, topic_id, create_time, user}. */
    static Row enroll(Store st, Row e) {
        return Row.of("id", e.get("id"), "topic_id", e.get("bazaar_id"), "create_time", e.get("create_time"),
                "user", userById(st, e.s("user_id")));
    }

    /** Bazaar (BazaarModel keys) with the viewer's favorited and is_enroll. */
    static Row bazaar(Store st, Row b, Row viewer) {
        Row owner = st.get("users", b.s("user_id"));
        List<Row> enrolls = new ArrayList<Row>();
        boolean enrolled = false;
        for (Row e : oldestFirst(st.where("enrolls", "bazaar_id", b.id()), "create_time")) {
            enrolls.add(enroll(st, e));
            if (viewer != null && e.s("user_id").equals(viewer.id())) {
                enrolled = true;
            }
        }
        boolean fav = viewer != null && st.first("bazaar_favorites", "bazaar_id", b.id(), "user_id", viewer.id()) != null;
        return Row.of("id", b.get("id"), "topic", b.s("topic"), "content", b.s("content"), "price", b.s("price"),
                "publicity", b.s("publicity"), "phone", b.s("phone"),
                "nickname", owner == null ? "" : owner.s("nickname"),
                "create_time", b.get("create_time"), "update_time", b.get("update_time"),
                "browsers", b.l("browsers"), "favorites", st.where("bazaar_favorites", "bazaar_id", b.id()).size(),
                "favorited", bool(fav), "messages", st.where("bazaar_msgs", "bazaar_id", b.id()).size(),
                "participators", enrolls.size(), "enroll_total", enrolls.size(), "is_enroll", bool(enrolled),
                "is_done", bool(b.is("is_done")), "is_delete", bool(b.is("is_delete")),
                "images", b.strings("images"), "bazaar_type", bazaarType(st.get("bazaar_types", b.s("type_id"))))
                .opt("university_id", school(st, b.s("university_id")))
                .set("user", user(st, owner))
                .set("enroll_user", enrolls);
    }

    /** The root (QUESTION) id of a message's thread. */
    static String rootId(Row m) {
        return m.l("question_id") > 0 ? m.s("question_id") : m.id();
    }

    /** The replies of a thread, oldest first. */
    static List<Row> threadReplies(Store st, Row root) {
        List<Row> out = new ArrayList<Row>();
        for (Row m : oldestFirst(st.where("bazaar_msgs", "question_id", root.id()), "create_time")) {
            if (!m.id().equals(root.id())) {
                out.add(m);
            }
        }
        return out;
    }

    /** BazaarMsg; a root asked withReplies carries its thread as reply_mes (and the newest as last_mes). */
    static Row bazaarMsg(Store st, Row m, boolean withReplies) {
        Row out = Row.of("id", m.get("id"), "topic_id", m.get("bazaar_id"), "content", m.s("content"),
                "create_time", m.get("create_time"), "message_type", m.s("message_type"),
                "reply_id", m.l("reply_id"), "question_id", m.l("question_id"), "show", "true",
                "user_id", m.s("user_id"), "reply_user_id", m.s("reply_user_id"),
                "user", userById(st, m.s("user_id")), "reply_user", userById(st, m.s("reply_user_id")));
        if (withReplies) {
            List<Row> replies = new ArrayList<Row>();
            for (Row r : threadReplies(st, m)) {
                replies.add(bazaarMsg(st, r, false));
            }
            out.put("reply_mes", replies);
            if (!replies.isEmpty()) {
                out.put("last_mes", replies.get(replies.size() - 1));
            }
        }
        return out;
    }
}
