package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Schools, cities and majors: the lists behind the school, city and major pickers. */
final class SchoolsApi {

    private SchoolsApi() {
    }

    static void register(Router r) {
        // 78. every school
        r.get("/universities", q -> {
            List<Row> out = new ArrayList<Row>();
            for (Row u : q.st.t("universities")) {
                out.add(Shapes.school(q.st, u.id()));
            }
            return out;
        });
        // 79. the schools of one city (geography id)
        r.get("/university/{geoId}/universities", q -> {
            List<Row> out = new ArrayList<Row>();
            for (Row u : q.st.where("universities", "geography_id", q.seg("geoId"))) {
                out.add(Shapes.school(q.st, u.id()));
            }
            return out;
        });
        // 80. provinces with their cities: {id, province, city:<province name>, city_list:[{id, city, province}]}
        r.get("/university/geography", q -> {
            List<Row> out = new ArrayList<Row>();
            for (Row p : q.st.t("provinces")) {
                List<Row> cities = new ArrayList<Row>();
                for (Object o : p.list("cities")) {
                    @SuppressWarnings("unchecked")
                    Row c = new Row((Map<String, Object>) o);
                    cities.add(Row.of("id", c.get("id"), "city", c.s("city"), "name", c.s("city"),
                            "province", p.s("province"), "province_id", p.get("id")));
                }
                out.add(Row.of("id", p.get("id"), "province", p.s("province"), "city", p.s("province"),
                        "name", p.s("province"), "city_list", cities));
            }
            return out;
        });
        // 81. the majors of a school: ["name", ...]
        r.get("/university/{schoolId}/majors", q -> {
            Row u = q.need("universities", q.seg("schoolId"), "学校");
            return u.strings("majors");
        });
    }
}
