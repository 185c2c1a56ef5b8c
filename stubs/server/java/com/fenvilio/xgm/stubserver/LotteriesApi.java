package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Lotteries of activities: the awards with their goods and winners, the prizes (coupons) a user
 * won, and redeeming a prize at the sponsor's desk with the lottery's exchange password.
 */
final class LotteriesApi {

    private LotteriesApi() {
    }

    static void register(Router r) {
        // 33. the awards of a lottery: {items:[GoodsAward with win_users], total}
        r.get("/lotteries/{id}/awards", q -> {
            Row l = q.need("lotteries", q.seg("id"), "抽奖");
            List<Row> awards = Shapes.oldestFirst(q.st.where("awards", "lottery_id", l.id()), "id");
            List<Row> items = new ArrayList<Row>();
            for (Row aw : Req.slice(awards, q.page(), q.perPage(10))) {
                items.add(Shapes.award(q.st, aw));
            }
            return Row.of("items", items, "total", awards.size());
        });
        // 34. the exchange desk's password check
        r.get("/lotteries/verify_password/{pwd}", q -> {
            String pwd = q.seg("pwd");
            if (pwd.isEmpty() || q.st.first("lotteries", "password", pwd) == null) {
                throw ApiError.fail(ApiError.FORBIDDEN, "兑换密码错误");
            }
            return "true";
        });
        // 35. redeem a won prize by its code (the QR of the coupon screen)
        r.post("/lotteries/exchange", q -> {
            q.user();
            Row win = q.p("code").isEmpty() ? null : q.st.first("wins", "code", q.p("code"));
            if (win == null) {
                throw ApiError.fail(ApiError.NOT_FOUND, "无效的兑换码");
            }
            Row l = q.st.get("lotteries", win.s("lottery_id"));
            if (l == null || !l.s("password").equals(q.p("password"))) {
                throw ApiError.fail(ApiError.FORBIDDEN, "兑换密码错误");
            }
            List<Row> open = new ArrayList<Row>();
            boolean used = false;
            for (Row cp : q.st.where("coupons", "win_id", win.id())) {
                String status = Shapes.couponStatus(q.st, cp);
                if ("NEW".equals(status)) {
                    open.add(cp);
                } else if ("USED".equals(status)) {
                    used = true;
                }
            }
            if (open.isEmpty()) {
                throw ApiError.fail(used ? ApiError.CONFLICT : ApiError.NOT_NOW, used ? "奖品已经兑换过了" : "已经过了兑换期");
            }
            for (Row cp : open) {
                cp.put("status", "USED");
                cp.put("update_time", q.st.now());
            }
            return Shapes.wonAward(q.st, win);
        });
        // 36. the prizes I won, newest first: {items:[GoodsAward with code and coupons], total}
        r.get("/assets/coupons", q -> {
            Row user = q.user();
            List<Row> wins = Shapes.newestFirst(q.st.where("wins", "user_id", user.id()), "create_time");
            List<Row> items = new ArrayList<Row>();
            for (Row w : Req.slice(wins, q.page(), q.perPage(10))) {
                items.add(Shapes.wonAward(q.st, w));
            }
            return Row.of("items", items, "total", wins.size());
        });
    }
}
