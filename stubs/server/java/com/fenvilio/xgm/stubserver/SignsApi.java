package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-ins of activities. The app signs in by posting to the path its QR scanner read; that path
 * is the sign's qr_code_path, "/signs/{id}/signin". Each user signs once and gets the next index.
 */
final class SignsApi {

    private SignsApi() {
    }

    static void register(Router r) {
        // 37. the sign-in with the viewer's is_sign_in and index
        r.get("/signs/{id}", q -> {
            return Shapes.signDetail(q.st, q.need("signs", q.seg("id"), "签到"), q.viewer());
        });
        // 38. my receipt
        r.get("/signs/{id}/receipt", q -> {
            Row user = q.user();
            Row s = q.need("signs", q.seg("id"), "签到");
            Row rec = Shapes.signRecord(q.st, s, user);
            if (rec == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "你还没有签到");
            }
            return Shapes.signItem(q.st, rec, user);
        });
        // 39. who signed in, in order: {items:[SignItem], total}
        r.get("/signs/{id}/users", q -> {
            Row s = q.need("signs", q.seg("id"), "签到");
            List<Row> recs = Shapes.oldestFirst(q.st.where("sign_records", "sign_id", s.id()), "sign_in_time");
            List<Row> items = new ArrayList<Row>();
            for (Row rec : Req.slice(recs, q.page(), q.perPage(10))) {
                items.add(Shapes.signItem(q.st, rec, q.viewer()));
            }
            return Row.of("items", items, "total", recs.size());
        });
        // 40. sign in (the QR code's path): data is my SignItem
        r.post("/signs/{id}/signin", q -> {
            Row user = q.user();
            Row s = q.need("signs", q.seg("id"), "签到");
            long now = q.st.now();
            if (Shapes.signRecord(q.st, s, user) != null) {
                throw ApiError.fail(ApiError.CONFLICT, "你已经签过到了");
            }
            if (now < s.l("sign_in_start_time")) {
                throw ApiError.fail(ApiError.NOT_NOW, "签到还没有开始");
            }
            if (s.l("sign_in_end_time") > 0 && now > s.l("sign_in_end_time")) {
                throw ApiError.fail(ApiError.NOT_NOW, "签到已经结束");
            }
            int index = 1;
            for (Row rec : q.st.where("sign_records", "sign_id", s.id())) {
                index = Math.max(index, rec.i("sign_in_index") + 1);
            }
            Row rec = q.st.add("sign_records", Row.of("sign_id", s.get("id"), "user_id", user.get("id"),
                    "sign_in_index", index, "sign_in_time", now));
            return Shapes.signItem(q.st, rec, user);
        });
    }
}
