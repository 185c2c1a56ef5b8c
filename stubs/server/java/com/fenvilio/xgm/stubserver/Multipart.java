package com.fenvilio.xgm.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads multipart/form-data bodies. The app's upload classes end lines with line.separator, a
 * bare "\n" on Android, so both "\n" and "\r\n" line ends are accepted. Parts with a filename are
 * uploads (the app names them all "images"); the others are text fields.
 */
final class Multipart {

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, Map<String, Object> fields, List<Req.Upload> files) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = 0; i + delim.length <= body.length; i++) {
            if ((i == 0 || body[i - 1] == '\n') && startsWith(body, i, delim)) {
                marks.add(i);
                i += delim.length - 1;
            }
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delim.length;
            int end = marks.get(k + 1);
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < end && body[start] == '\r') {
                start++;
            }
            if (start < end && body[start] == '\n') {
                start++;
            }
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            part(Arrays.copyOfRange(body, start, end), fields, files);
        }
    }

    private static void part(byte[] part, Map<String, Object> fields, List<Req.Upload> files) {
        int headEnd = -1;
        int bodyStart = -1;
        for (int i = 0; i < part.length; i++) {
            if (part[i] == '\n' && i + 1 < part.length && part[i + 1] == '\n') {
                headEnd = i;
                bodyStart = i + 2;
                break;
            }
            if (part[i] == '\r' && i + 3 < part.length && part[i + 1] == '\n' && part[i + 2] == '\r'
                    && part[i + 3] == '\n') {
                headEnd = i;
                bodyStart = i + 4;
                break;
            }
        }
        if (headEnd < 0) {
            return;
        }
        String head = new String(part, 0, headEnd, StandardCharsets.ISO_8859_1);
        String name = null;
        String fileName = null;
        // A part without a Content-Type header is typed application/octet-stream here. The
        // multipart/form-data standard instead defaults such a part to text/plain.
        String type = "application/octet-stream";
        for (String line : head.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if ("content-disposition".equals(key)) {
                name = headerParam(value, "name");
                fileName = headerParam(value, "filename");
            } else if ("content-type".equals(key)) {
                type = value;
            }
        }
        byte[] data = Arrays.copyOfRange(part, bodyStart, part.length);
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.add(new Req.Upload(name, fileName, type, data));
        } else {
            // Text fields are always decoded as UTF-8, and any charset parameter in the part's
            // Content-Type is ignored. The multipart/form-data standard lets that parameter name
            // the field's encoding.
            fields.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** Reads key=value or key="value" out of a header value such as a Content-Disposition. */
    static String headerParam(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static boolean startsWith(byte[] body, int at, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (body[at + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
