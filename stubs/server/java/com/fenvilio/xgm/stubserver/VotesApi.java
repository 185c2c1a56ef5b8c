package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Votes of activities: the vote with its candidates, and casting a vote. A user votes at most
 * once per candidate and at most max_votes times per vote (1 unless the vote says otherwise),
 * only between the vote's start and end.
 */
final class VotesApi {

    private VotesApi() {
    }

    static void register(Router r) {
        // 41. the vote with every candidate and the viewer's is_vote
        r.get("/votes/{id}", q -> {
            return Shapes.vote(q.st, q.need("votes", q.seg("id"), "投票"), q.viewer(), true);
        });
        // 42. just the candidates
        r.get("/votes/{id}/candidate", q -> {
            Row v = q.need("votes", q.seg("id"), "投票");
            List<Row> out = new ArrayList<Row>();
            for (Row c : Shapes.oldestFirst(q.st.where("candidates", "vote_id", v.id()), "id")) {
                out.add(Shapes.candidate(q.st, c, v, q.viewer()));
            }
            return out;
        });
        // 43. vote for a candidate: data is the candidate with its new count and is_vote "1"
        r.post("/votes/vote_candidate", q -> {
            Row user = q.user();
            Row c = q.need("candidates", q.p("candidate_id"), "候选人");
            Row v = q.st.get("votes", q.has("vote_id") ? q.p("vote_id") : c.s("vote_id"));
            if (v == null || !c.s("vote_id").equals(v.id())) {
                throw ApiError.fail(ApiError.BAD_INPUT, "候选人不属于这个投票");
            }
            long now = q.st.now();
            if (now < v.l("vote_start_time")) {
                throw ApiError.fail(ApiError.NOT_NOW, "投票还没有开始");
            }
            if (v.l("vote_end_time") > 0 && now > v.l("vote_end_time")) {
                throw ApiError.fail(ApiError.NOT_NOW, "投票已经结束");
            }
            if (q.st.first("ballots", "candidate_id", c.id(), "user_id", user.id()) != null) {
                throw ApiError.fail(ApiError.CONFLICT, "你已经投过Ta了");
            }
            long max = v.l("max_votes") > 0 ? v.l("max_votes") : 1;
            if (q.st.where("ballots", "vote_id", v.id(), "user_id", user.id()).size() >= max) {
                throw ApiError.fail(ApiError.CONFLICT, "你的票已经投完了");
            }
            q.st.add("ballots", Row.of("vote_id", v.get("id"), "candidate_id", c.get("id"), "user_id", user.get("id"),
                    "create_time", now));
            return Shapes.candidate(q.st, c, v, user);
        });
    }
}
