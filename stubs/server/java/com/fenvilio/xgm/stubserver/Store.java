package com.fenvilio.xgm.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's in-memory data: one list of rows per table, filled from seed.json at start. Seed
 * times may be written relative to the load moment ("now", "now+2d", "now-3h30m", "now+3d-2h"); they are turned
 * into epoch milliseconds. The "images" table of the seed names pictures to draw; uploads are
 * added to the same picture store and served under /images/.
 */
public final class Store {

    private static final Pattern RELATIVE_TIME = Pattern.compile("^now((?:[+-](?:\\d+[dhms])+)*)$");
    private static final Pattern TIME_PART = Pattern.compile("([+-]?)(\\d+)([dhms])");

    private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
    private final Map<String, Long> lastIds = new HashMap<String, Long>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final SmsStandIn sms = new SmsStandIn();
    private long uploads;

    private Store() {
    }

    /** Builds a store from the seed: a file named by -Dxgm.stubserver.seed, the classpath, or the tree. */
    public static Store fromSeed() {
        return fromJson(readSeed());
    }

    @SuppressWarnings("unchecked")
    static Store fromJson(String seedText) {
        Store st = new Store();
        long now = System.currentTimeMillis();
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedText);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getKey().startsWith("_")) {
                continue;
            }
            List<Row> rows = st.t(e.getKey());
            for (Object o : (List<Object>) e.getValue()) {
                Row row = new Row((Map<String, Object>) resolveTimes(o, now));
                rows.add(row);
                st.lastIds.put(e.getKey(), Math.max(st.lastId(e.getKey()), row.l("id")));
            }
        }
        for (Row img : st.t("images")) {
            st.images.put(img.s("name"), Png.picture(img.i("w") > 0 ? img.i("w") : 160,
                    img.i("h") > 0 ? img.i("h") : 160, Png.color(img.s("color"))));
        }
        return st;
    }

    private static String readSeed() {
        try {
            String named = System.getProperty("xgm.stubserver.seed");
            if (named != null && !named.isEmpty()) {
                return read(new FileInputStream(named));
            }
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in != null) {
                return read(in);
            }
            File file = new File("stubs/server/resources/seed.json");
            if (file.exists()) {
                return read(new FileInputStream(file));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        throw new IllegalStateException("seed.json not found");
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object resolveTimes(Object o, long now) {
        if (o instanceof String) {
            Matcher m = RELATIVE_TIME.matcher((String) o);
            if (m.matches()) {
                long t = now;
                int sign = 1;
                Matcher part = TIME_PART.matcher(m.group(1));
                while (part.find()) {
                    if (!part.group(1).isEmpty()) {
                        sign = "-".equals(part.group(1)) ? -1 : 1;
                    }
                    long n = Long.parseLong(part.group(2));
                    String unit = part.group(3);
                    long ms = "d".equals(unit) ? 86400000L : "h".equals(unit) ? 3600000L
                            : "m".equals(unit) ? 60000L : 1000L;
                    t += sign * n * ms;
                }
                return t;
            }
            return o;
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                out.put(e.getKey(), resolveTimes(e.getValue(), now));
            }
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object each : (List<Object>) o) {
                out.add(resolveTimes(each, now));
            }
            return out;
        }
        return o;
    }

    /** The server clock: System.currentTimeMillis(), the same call the app compares times with. */
    public long now() {
        return System.currentTimeMillis();
    }

    /** A table's rows (created empty when the seed has none). */
    public List<Row> t(String table) {
        List<Row> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<Row>();
            tables.put(table, rows);
        }
        return rows;
    }

    public Row get(String table, Object id) {
        String key = Row.text(id);
        if (key.isEmpty()) {
            return null;
        }
        for (Row r : t(table)) {
            if (key.equals(r.id())) {
                return r;
            }
        }
        return null;
    }

    public List<Row> where(String table, String key, Object value) {
        List<Row> out = new ArrayList<Row>();
        String v = Row.text(value);
        for (Row r : t(table)) {
            if (r.s(key).equals(v)) {
                out.add(r);
            }
        }
        return out;
    }

    public List<Row> where(String table, String k1, Object v1, String k2, Object v2) {
        List<Row> out = new ArrayList<Row>();
        String a = Row.text(v1);
        String b = Row.text(v2);
        for (Row r : t(table)) {
            if (r.s(k1).equals(a) && r.s(k2).equals(b)) {
                out.add(r);
            }
        }
        return out;
    }

    public Row first(String table, String key, Object value) {
        List<Row> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row first(String table, String k1, Object v1, String k2, Object v2) {
        List<Row> rows = where(table, k1, v1, k2, v2);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row under the table's next id and returns it. */
    public Row add(String table, Row row) {
        long id = lastId(table) + 1;
        lastIds.put(table, id);
        Row stored = new Row();
        stored.put("id", id);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!"id".equals(e.getKey())) {
                stored.put(e.getKey(), e.getValue());
            }
        }
        t(table).add(stored);
        return stored;
    }

    public void remove(String table, Row row) {
        t(table).remove(row);
    }

    /**
     * Marks (on) or unmarks the user's favourite of a row in a favourites table whose rows hold
     * key = the row's id and user_id; answers how many users now hold it.
     */
    public int favorite(String table, String key, Row target, Row user, boolean on) {
        Row fav = first(table, key, target.id(), "user_id", user.id());
        if (on && fav == null) {
            add(table, Row.of(key, target.get("id"), "user_id", user.get("id"), "create_time", now()));
        } else if (!on && fav != null) {
            remove(table, fav);
        }
        return where(table, key, target.id()).size();
    }

    private long lastId(String table) {
        Long id = lastIds.get(table);
        return id == null ? 0 : id;
    }

    // ---- sessions ----

    /** Opens a new session for the user and returns its token. */
    public String newToken(Row user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id());
        return token;
    }

    public Row userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : get("users", id);
    }

    public SmsStandIn sms() {
        return sms;
    }

    // ---- pictures ----

    /** Stores uploaded bytes and returns the path they are served at ("/images/<name>"). */
    public synchronized String saveImage(byte[] data, String fileName) {
        String ext = ".jpg";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && fileName.length() - dot <= 5) {
                ext = fileName.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
            }
        }
        uploads++;
        String name = "up" + now() + "_" + uploads + ext;
        images.put(name, data);
        return "/images/" + name;
    }

    public synchronized byte[] image(String name) {
        return images.get(name);
    }
}
