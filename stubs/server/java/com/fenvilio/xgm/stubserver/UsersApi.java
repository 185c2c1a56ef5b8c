package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Users and sign-in: login, register and password reset with SMS codes, my profile (read, update,
 * avatar upload), other users, a user's communities, and reports.
 */
final class UsersApi {

    private UsersApi() {
    }

    static void register(Router r) {
        // 1. login: data is a new token
        r.post("/users/login", q -> {
            String phone = q.p("phone");
            Row user = q.st.first("users", "phone", phone);
            if (phone.isEmpty() || user == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "该手机号还没有注册");
            }
            if (!user.s("password").equals(q.p("password"))) {
                throw ApiError.fail(ApiError.FORBIDDEN, "密码错误");
            }
            user.put("device_id", q.p("device_id"));
            user.put("last_login_time", q.st.now());
            return q.st.newToken(user);
        });
        // 2. my profile
        r.get("/users/me", q -> {
            return Shapes.user(q.st, q.user());
        });
        // 3. update my profile: only the fields sent change
        r.put("/users/me", q -> {
            Row user = q.user();
            for (String key : new String[] {"name", "sex", "admission_date", "major", "nickname"}) {
                if (q.has(key)) {
                    user.put(key, q.p(key));
                }
            }
            if (q.has("university")) {
                q.need("universities", q.p("university"), "学校");
                user.put("university_id", Row.num(q.p("university")));
            }
            return Shapes.user(q.st, user);
        });
        // 8. avatar upload (multipart, any file part)
        r.post("/users/me/icon", q -> {
            Row user = q.user();
            if (q.files().isEmpty()) {
                throw ApiError.fail(ApiError.BAD_INPUT, "没有收到头像图片");
            }
            Req.Upload f = q.files().get(0);
            user.put("icon", q.st.saveImage(f.data, f.fileName));
            return Shapes.user(q.st, user);
        });
        // 4. another user
        r.get("/users/{uid}", q -> {
            return Shapes.user(q.st, q.need("users", q.seg("uid"), "用户"));
        });
        // 5. register with the SMS code: data is the token
        r.post("/users/register", q -> {
            String phone = q.p("phone");
            if (!phone.matches("\\d{11}")) {
                throw ApiError.fail(ApiError.BAD_INPUT, "手机号格式不对");
            }
            if (q.st.first("users", "phone", phone) != null) {
                throw ApiError.fail(ApiError.CONFLICT, "该手机号已经注册");
            }
            if (q.p("password").length() < 6) {
                throw ApiError.fail(ApiError.BAD_INPUT, "密码至少6位");
            }
            if (!q.st.sms().use(phone, q.p("code"), "registration")) {
                throw ApiError.fail(ApiError.FORBIDDEN, "验证码错误");
            }
            Row user = Row.of("phone", phone, "password", q.p("password"), "create_time", q.st.now());
            if (q.has("university") && q.st.get("universities", q.p("university")) != null) {
                user.put("university_id", Row.num(q.p("university")));
            }
            return q.st.newToken(q.st.add("users", user));
        });
        // 6. reset the password with the SMS code: data is a new token
        r.post("/users/change_password", q -> {
            String phone = q.p("phone");
            Row user = q.st.first("users", "phone", phone);
            if (user == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "该手机号还没有注册");
            }
            if (q.p("password").length() < 6) {
                throw ApiError.fail(ApiError.BAD_INPUT, "密码至少6位");
            }
            if (!q.st.sms().use(phone, q.p("code"), "password reset")) {
                throw ApiError.fail(ApiError.FORBIDDEN, "验证码错误");
            }
            user.put("password", q.p("password"));
            return q.st.newToken(user);
        });
        // 7. send a code by SMS (the stand-in logs it); change_password=1 needs a known phone and makes
        // a code that only change_password takes, otherwise the code is for register
        r.get("/users/sendauthcode/{phone}", q -> {
            String phone = q.seg("phone");
            if (!phone.matches("\\d{11}")) {
                throw ApiError.fail(ApiError.BAD_INPUT, "手机号格式不对");
            }
            boolean reset = "1".equals(q.p("change_password"));
            if (reset && q.st.first("users", "phone", phone) == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "该手机号还没有注册");
            }
            q.st.sms().send(phone, reset ? "password reset" : "registration");
            return null;
        });
        // 9. a user's communities: [{community}] (approved memberships and the one they manage)
        r.get("/users/{uid}/registered_communities", q -> {
            Row user = q.need("users", q.seg("uid"), "用户");
            List<Row> out = new ArrayList<Row>();
            List<String> seen = new ArrayList<String>();
            Row managed = Shapes.managedCommunity(q.st, user);
            if (managed != null) {
                seen.add(managed.id());
                out.add(Row.of("community", Shapes.community(q.st, managed), "status", "APPROVED"));
            }
            for (Row reg : Shapes.oldestFirst(q.st.where("registrations", "user_id", user.id()), "create_time")) {
                Row c = q.st.get("communities", reg.s("community_id"));
                if (c != null && "APPROVED".equals(reg.s("status")) && !seen.contains(c.id())) {
                    seen.add(c.id());
                    out.add(Row.of("community", Shapes.community(q.st, c), "status", reg.s("status")));
                }
            }
            return out;
        });
        // 62. reports of a topic, reply or bazaar post: success has "res":"1" and no error_code
        r.post("/reports/message", q -> {
            Row user = q.user();
            Row rep = q.st.add("reports", Row.of("user_id", user.id(), "title", q.p("title"),
                    "content", q.p("content"), "report_type", q.p("report_type"), "create_time", q.st.now()));
            return Router.Reply.bare(Row.of("status", "success", "data", Row.of("id", rep.get("id")), "res", "1"));
        });
    }
}
