/*
 * Gathers headers and form params into one builder. execute then opens an HttpURLConnection to
 * base + path, writes the form body, and hands the bytes of a 2xx reply to the parser. setParser
 * must be called before a successful execute, since the reply goes through parser.parse. Each
 * setter changes this same instance, so one builder describes one request.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One POST request: base address + path, form-encoded params, headers; 10 s timeouts. */
public class RequestBuilder {

    private static final int TIMEOUT_MS = 10000;

    private final String base;
    /**
     * LinkedHashMap keeps headers in insertion order; adding the same name twice replaces the
     * earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Insertion order fixes the order of pairs in the form body; for example, type, pid, token are
     * sent in that order.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private StringParser parser;
    /**
     * Empty by default, so without a call to tag the URL is the base address alone.
     */
    private String path = "";

    public RequestBuilder(String base) {
        this.base = base;
    }

    public void setParser(StringParser parser) {
        this.parser = parser;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The request's path; the URL is the base address + path. */
    public RequestBuilder tag(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    /** Sends the request; null when there is no answer or it is not 2xx. */
    public HttpResponse execute() {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Puts & only between pairs, so two params give a=1&b=2, with no leading or
                // trailing separator.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are URL-encoded as UTF-8. Values go through String.valueOf, so
                // a null value is sent as the text null.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            // Base and path are joined as plain strings, so base must end with / unless path
            // starts with one.
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Set before the custom headers, so a Content-Type passed to addHeader replaces this
            // one.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            // Closing the output stream completes the body before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }

            int code = conn.getResponseCode();
            // Any status outside 200..299, such as 404 or 500, is reported as null, the same as a
            // network failure.
            if (code < 200 || code >= 300) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return new HttpResponse(parser.parse(bytes.toByteArray()));
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every way out of the try, including the early null return, so the connection
            // is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
