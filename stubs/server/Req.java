// Part of the local stand-in for the app's web server: one request's parameters and uploaded files.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a GET query, a form-encoded POST body or a multipart upload (its plain parts),
 * and the upload's file parts by field name.
 */
final class Req {
    /** One uploaded file part. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    static Req read(String rawQuery, String contentType, InputStream body) throws IOException {
        Req r = new Req();
        if (rawQuery != null) r.form(rawQuery);
        byte[] data = body.readAllBytes();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            r.multipart(data, boundary(contentType));
        } else if (data.length > 0) {
            r.form(new String(data, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** The parameter's value, or def when the request did not send it. */
    String get(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    String get(String name) {
        return get(name, "");
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private void multipart(byte[] data, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start = skipLine(data, start);
            int next = indexOf(data, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') end -= 2;
            else if (end >= 1 && data[end - 1] == '\n') end -= 1;
            part(data, start, end);
            pos = next;
        }
    }

    private void part(byte[] data, int start, int end) {
        String name = null, fileName = null;
        int p = start;
        while (p < end) {
            int lineEnd = p;
            while (lineEnd < end && data[lineEnd] != '\n') lineEnd++;
            String line = new String(data, p, lineEnd - p, StandardCharsets.UTF_8).trim();
            p = Math.min(lineEnd + 1, end);
            if (line.isEmpty()) break;
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            }
        }
        if (name == null) return;
        byte[] content = java.util.Arrays.copyOfRange(data, p, Math.max(p, end));
        if (fileName != null) files.put(name, new Part(fileName, content));
        else params.put(name, new String(content, StandardCharsets.UTF_8));
    }

    private static String attribute(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] data, int p) {
        while (p < data.length && data[p] != '\n') p++;
        return Math.min(p + 1, data.length);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int k = from; k <= data.length - pat.length; k++) {
            for (int j = 0; j < pat.length; j++) if (data[k + j] != pat[j]) continue outer;
            return k;
        }
        return -1;
    }
}
