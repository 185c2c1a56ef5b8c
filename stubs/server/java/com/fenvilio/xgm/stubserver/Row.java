package com.fenvilio.xgm.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One record of the in-memory store (and also a handy ordered map for JSON answers). */
public class Row extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public Row() {
    }

    public Row(Map<String, Object> from) {
        super(from);
    }

    /** Builds a row from key/value pairs: Row.of("id", 1, "name", "x"). */
    public static Row of(Object... kv) {
        Row r = new Row();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return r;
    }

    /** Puts a value and returns this row, for chaining. */
    public Row set(String key, Object value) {
        put(key, value);
        return this;
    }

    /** Puts the value only when it is not null. */
    public Row opt(String key, Object value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }

    public String id() {
        return s("id");
    }

    /** The value as text; "" when absent or null. Whole doubles are written without ".0". */
    public String s(String key) {
        return text(get(key));
    }

    public long l(String key) {
        return num(get(key));
    }

    public int i(String key) {
        return (int) num(get(key));
    }

    /** True for Boolean.TRUE, "true", "y", "1" and non-zero numbers. */
    public boolean is(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        String s = text(v);
        return "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** The value as a list (an absent value gives a new empty list that is not stored). */
    @SuppressWarnings("unchecked")
    public List<Object> list(String key) {
        Object v = get(key);
        if (v instanceof List) {
            return (List<Object>) v;
        }
        if (v instanceof Collection) {
            return new ArrayList<Object>((Collection<Object>) v);
        }
        return new ArrayList<Object>();
    }

    /** The list value's elements as text. */
    public List<String> strings(String key) {
        List<String> out = new ArrayList<String>();
        for (Object o : list(key)) {
            out.add(text(o));
        }
        return out;
    }

    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        if (v instanceof Map || v instanceof Collection) {
            return Json.write(v);
        }
        return String.valueOf(v);
    }

    public static long num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = text(v).trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
