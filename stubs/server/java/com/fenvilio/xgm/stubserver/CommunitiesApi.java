package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Communities: their page and members, and joining one by answering its register form
 * (registration status PENDING until the community approves or rejects it).
 */
final class CommunitiesApi {

    private CommunitiesApi() {
    }

    static void register(Router r) {
        // 63. a community (public)
        r.get("/communities/{id}", q -> {
            return Shapes.community(q.st, q.need("communities", q.seg("id"), "社团"));
        });
        // 64. its approved members (public)
        r.get("/communities/{id}/users", q -> {
            Row c = q.need("communities", q.seg("id"), "社团");
            List<Row> out = new ArrayList<Row>();
            for (Row u : Shapes.approvedMembers(q.st, c.id())) {
                out.add(Shapes.user(q.st, u));
            }
            return out;
        });
        // 65. my registration: {status} or null when I have not applied
        r.get("/communities/{id}/register", q -> {
            Row user = q.user();
            Row c = q.need("communities", q.seg("id"), "社团");
            Row reg = q.st.first("registrations", "community_id", c.id(), "user_id", user.id());
            if (reg == null) {
                return null;
            }
            return Row.of("id", reg.get("id"), "status", reg.s("status"), "community_id", c.get("id"),
                    "user_id", user.get("id"), "create_time", reg.get("create_time"));
        });
        // 66. the register form: [Question]
        r.get("/communities/{id}/register_form", q -> {
            Row c = q.need("communities", q.seg("id"), "社团");
            return c.list("register_form");
        });
        // 67. send the answers: the registration becomes PENDING
        r.post("/communities/{id}/register", q -> {
            Row user = q.user();
            Row c = q.need("communities", q.seg("id"), "社团");
            if (!c.is("enable_register")) {
                throw ApiError.fail(ApiError.FORBIDDEN, "这个社团暂时不招新");
            }
            Object answers = q.raw("answers");
            if (answers instanceof String) {
                try {
                    answers = Json.parse((String) answers);
                } catch (IllegalArgumentException e) {
                    throw ApiError.fail(ApiError.BAD_INPUT, "答案格式不对");
                }
            }
            if (!(answers instanceof List)) {
                throw ApiError.fail(ApiError.BAD_INPUT, "请回答社团的问题");
            }
            Row reg = q.st.first("registrations", "community_id", c.id(), "user_id", user.id());
            if (reg != null && "APPROVED".equals(reg.s("status"))) {
                throw ApiError.fail(ApiError.CONFLICT, "你已经是社团成员了");
            }
            if (reg == null) {
                reg = q.st.add("registrations", Row.of("community_id", c.get("id"), "user_id", user.get("id")));
            }
            reg.put("status", "PENDING");
            reg.put("answers", answers);
            reg.put("create_time", q.st.now());
            return new ArrayList<String>();
        });
        // 68. pictures for IMAGES questions (multipart images[]): data is their paths
        r.post("/communities/{id}/register/images", q -> {
            q.user();
            q.need("communities", q.seg("id"), "社团");
            if (q.files().isEmpty()) {
                throw ApiError.fail(ApiError.BAD_INPUT, "没有收到图片");
            }
            List<String> paths = new ArrayList<String>();
            for (Req.Upload f : q.files()) {
                paths.add(q.st.saveImage(f.data, f.fileName));
            }
            return paths;
        });
    }
}
