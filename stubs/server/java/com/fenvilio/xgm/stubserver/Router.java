package com.fenvilio.xgm.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps "METHOD /path/{param}/..." patterns to handlers. When several patterns match a path, the
 * one with the most literal segments wins (so /bazaars/all beats /bazaars/{id}), then the one
 * whose literals come first (/tickets/verify_password/{pwd} beats /tickets/{tid}/me), then the
 * one registered first. Each area of the API registers its own routes (see StubServer.routes()).
 */
public final class Router {

    /** Computes an answer from the store and the request. */
    public interface Handler {
        /** Returns the "data" of a success envelope, or a Reply for any other answer. */
        Object handle(Req r) throws Exception;
    }

    /** An answer that is not the plain success envelope. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** JSON written as given, without the envelope (e.g. the bare array of /umsg/get). */
        public static Reply bare(Object json) {
            return new Reply(200, "application/json; charset=utf-8",
                    Json.write(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(int status, String contentType, byte[] bytes) {
            return new Reply(status, contentType, bytes);
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int literals;
        final String shape;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            int n = 0;
            StringBuilder sb = new StringBuilder();
            for (String p : parts) {
                if (!p.startsWith("{")) {
                    n++;
                }
                sb.append(p.startsWith("{") ? '0' : '1');
            }
            this.literals = n;
            this.shape = sb.toString();
            this.handler = handler;
        }

        Map<String, String> match(String[] segs) {
            if (segs.length != parts.length) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** The chosen route for a request. */
    static final class Match {
        final Handler handler;
        final Map<String, String> params;

        Match(Handler handler, Map<String, String> params) {
            this.handler = handler;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    public void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
    }

    public void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
    }

    public void put(String pattern, Handler h) {
        routes.add(new Route("PUT", pattern, h));
    }

    public void delete(String pattern, Handler h) {
        routes.add(new Route("DELETE", pattern, h));
    }

    /** The best route for the method and the decoded path segments, or null. */
    Match find(String method, String[] segs) {
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route r : routes) {
            if (!r.method.equals(method)) {
                continue;
            }
            Map<String, String> params = r.match(segs);
            if (params != null && (best == null || r.literals > best.literals
                    || (r.literals == best.literals && r.shape.compareTo(best.shape) > 0))) {
                best = r;
                bestParams = params;
            }
        }
        return best == null ? null : new Match(best.handler, bestParams);
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
