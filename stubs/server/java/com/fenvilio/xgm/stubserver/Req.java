package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed request as the handlers see it: the path parameters, the query, the body fields
 * (from JSON, a form or a multipart form) and the uploaded files. A parameter is looked up in the
 * query first and then in the body, as the app puts the token in either place.
 */
public final class Req {

    /** One uploaded file part of a multipart body. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final Store st;
    public final String method;
    public final String path;
    final boolean multipart;
    final Map<String, String> query;
    final Map<String, Object> body;
    final List<Upload> files;
    final Map<String, String> pathParams = new HashMap<String, String>();

    Req(Store st, String method, String path, Map<String, String> query, Map<String, Object> body,
            List<Upload> files, boolean multipart) {
        this.st = st;
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body == null ? new LinkedHashMap<String, Object>() : body;
        this.files = files == null ? new ArrayList<Upload>() : files;
        this.multipart = multipart;
    }

    /** A path parameter such as {id}. */
    public String seg(String name) {
        String v = pathParams.get(name);
        return v == null ? "" : v;
    }

    /** A request parameter as text: query first, then the body; "" when absent. */
    public String p(String key) {
        String q = query.get(key);
        if (q != null && !q.isEmpty()) {
            return q;
        }
        if (body.containsKey(key)) {
            return Row.text(body.get(key)).trim();
        }
        return q == null ? "" : q;
    }

    /** The raw body value (a list stays a list), else the query text, else null. */
    public Object raw(String key) {
        if (body.containsKey(key)) {
            return body.get(key);
        }
        return query.get(key);
    }

    public boolean has(String key) {
        return !p(key).isEmpty();
    }

    public List<Upload> files() {
        return Collections.unmodifiableList(files);
    }

    /** The 1-based page; an empty or bad value is page 1. */
    public int page() {
        return Math.max(1, (int) Row.num(p("page")));
    }

    public int perPage(int def) {
        int n = (int) Row.num(p("per_page"));
        return n > 0 ? n : def;
    }

    public String token() {
        return p("access_token");
    }

    /** The user the token names, or null (reads work anonymously). */
    public Row viewer() {
        return st.userByToken(token());
    }

    /** The user the token names; a missing or unknown token is a 401. */
    public Row user() {
        Row v = viewer();
        if (v == null) {
            throw ApiError.unauthorized();
        }
        return v;
    }

    /** A record by id, or a 404. */
    public Row need(String table, Object id, String what) {
        Row r = st.get(table, id);
        if (r == null) {
            throw ApiError.notFound(what);
        }
        return r;
    }

    /** The rows of one page (1-based). */
    public static <T> List<T> slice(List<T> all, int page, int perPage) {
        int from = (page - 1) * perPage;
        if (from >= all.size() || from < 0) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + perPage)));
    }
}
