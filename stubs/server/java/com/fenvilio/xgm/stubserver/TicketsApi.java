package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * E-tickets of activities: the ticket room (info and holders), claiming and refunding, my tickets,
 * and checking tickets in at the door with the ticket's password. A claimed ticket carries the
 * same id as the ticket it was claimed from.
 */
final class TicketsApi {

    private static final Random RANDOM = new Random();

    private TicketsApi() {
    }

    static void register(Router r) {
        // 25. ticket info with the viewer's has_ticket and what is left
        r.get("/tickets/{tid}", q -> {
            Row t = q.need("tickets", q.seg("tid"), "电子票");
            Row out = Shapes.ticketBase(q.st, t, q.viewer());
            Row act = q.st.get("activities", t.s("activity_id"));
            out.put("activity", act == null ? null : Shapes.activity(q.st, act, q.viewer(), false));
            return out;
        });
        // 26. the holders, in claim order but the viewer's own ticket first (the room treats its
        // first tile as the viewer's when the viewer holds one): {items:[ticket with user]}
        r.get("/tickets/{tid}/users", q -> {
            Row t = q.need("tickets", q.seg("tid"), "电子票");
            List<Row> claims = Shapes.oldestFirst(q.st.where("user_tickets", "ticket_id", t.id()), "create_time");
            Row viewer = q.viewer();
            Row own = viewer == null ? null : q.st.first("user_tickets", "ticket_id", t.id(), "user_id", viewer.id());
            if (own != null) {
                claims.remove(own);
                claims.add(0, own);
            }
            List<Row> items = new ArrayList<Row>();
            for (Row ut : Req.slice(claims, q.page(), q.perPage(20))) {
                items.add(Shapes.userTicket(q.st, ut, q.viewer()));
            }
            return Row.of("items", items, "total", claims.size());
        });
        // 27. claim a ticket: data is the user's ticket with its code
        r.post("/tickets/claim/{tid}", q -> {
            Row user = q.user();
            Row t = q.need("tickets", q.seg("tid"), "电子票");
            long now = q.st.now();
            if (q.st.first("user_tickets", "ticket_id", t.id(), "user_id", user.id()) != null) {
                throw ApiError.fail(ApiError.CONFLICT, "你已经抢到票了");
            }
            if (now < t.l("start_time") || (t.l("end_time") > 0 && now > t.l("end_time"))) {
                throw ApiError.fail(ApiError.NOT_NOW, "不在有效时间内");
            }
            List<Row> claims = q.st.where("user_tickets", "ticket_id", t.id());
            if (claims.size() >= t.l("total")) {
                throw ApiError.fail(ApiError.NOT_NOW, "票已经被抢光了");
            }
            int number = 1;
            for (Row c : claims) {
                number = Math.max(number, c.i("number") + 1);
            }
            Row ut = q.st.add("user_tickets", Row.of("ticket_id", t.get("id"), "user_id", user.get("id"),
                    "code", newCode(q.st, t), "number", String.valueOf(number), "status", "NEW", "create_time", now));
            return Shapes.userTicket(q.st, ut, user);
        });
        // 28. refund: the id is the ticket's (the same as the claimed ticket's)
        r.delete("/tickets/claim/{id}", q -> {
            Row user = q.user();
            Row t = q.need("tickets", q.seg("id"), "电子票");
            Row ut = q.st.first("user_tickets", "ticket_id", t.id(), "user_id", user.id());
            if (ut == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "你还没有这张票");
            }
            if ("USED".equals(ut.s("status"))) {
                throw ApiError.fail(ApiError.CONFLICT, "电子票已经使用，不能退票");
            }
            Row out = Shapes.userTicket(q.st, ut, user);
            q.st.remove("user_tickets", ut);
            out.put("has_ticket", "false");
            out.put("left", Shapes.ticketBase(q.st, t, user).get("left"));
            return out;
        });
        // 29. my ticket of this kind
        r.get("/tickets/{tid}/me", q -> {
            Row user = q.user();
            Row t = q.need("tickets", q.seg("tid"), "电子票");
            Row ut = q.st.first("user_tickets", "ticket_id", t.id(), "user_id", user.id());
            if (ut == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "你还没有抢到这张票");
            }
            return Shapes.userTicket(q.st, ut, user);
        });
        // 30. all my tickets, newest claim first
        r.get("/users/me/tickets", q -> {
            Row user = q.user();
            List<Row> out = new ArrayList<Row>();
            for (Row ut : Shapes.newestFirst(q.st.where("user_tickets", "user_id", user.id()), "create_time")) {
                out.add(Shapes.userTicket(q.st, ut, user));
            }
            return out;
        });
        // 31. the door's password check: "true" when some ticket uses this password
        r.get("/tickets/verify_password/{pwd}", q -> {
            String pwd = q.seg("pwd");
            return Shapes.bool(!pwd.isEmpty() && q.st.first("tickets", "password", pwd) != null);
        });
        // 32. check a ticket in by its QR code and the ticket's password (no token)
        r.post("/tickets/checkin", q -> {
            Row ut = q.p("code").isEmpty() ? null : q.st.first("user_tickets", "code", q.p("code"));
            if (ut == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "无效的电子票");
            }
            Row t = q.st.get("tickets", ut.s("ticket_id"));
            if (t == null || !t.s("password").equals(q.p("password"))) {
                throw ApiError.fail(ApiError.FORBIDDEN, "验票密码错误");
            }
            String status = Shapes.ticketStatus(q.st, ut);
            if ("USED".equals(status)) {
                throw ApiError.fail(ApiError.CONFLICT, "这张票已经验过了");
            }
            if ("EXPIRED".equals(status)) {
                throw ApiError.fail(ApiError.NOT_NOW, "这张票已经过期");
            }
            ut.put("status", "USED");
            ut.put("used_time", q.st.now());
            return Shapes.userTicket(q.st, ut, q.st.get("users", ut.s("user_id")));
        });
    }

    private static String newCode(Store st, Row t) {
        while (true) {
            String code = "XGM-T" + t.id() + "-" + String.format("%06d", RANDOM.nextInt(1000000));
            if (st.first("user_tickets", "code", code) == null) {
                return code;
            }
        }
    }
}
