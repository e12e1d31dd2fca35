/*
 * Stores the request in fields and touches the network only in asBytes. That method opens an
 * HttpURLConnection, applies the method, timeouts and headers, writes any body and reads the whole
 * 2xx response into memory. A static proxyBlock switch is shared by every request in the process.
 * It picks between no proxy and the system proxy settings that the JDK's default selector reads.
 */
package com.quatetec.epg.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request built by a chain of links in any order; it is made once, by asString() or asBytes(),
 * with all that the chain set. A failed request throws an unchecked exception.
 */
public class HttpRequest {
    private static boolean proxyBlock = true;

    private final String url;
    private final String method;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Left unset these stay 0, which HttpURLConnection takes as no timeout, so a call can wait
     * forever.
     */
    private int connectTimeout;
    private int readTimeout;
    private String body;

    private HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest get(String url, Map<String, String> params, boolean encode) {
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (IOException e) {
                    // The charset-name form of URLEncoder.encode declares
                    // UnsupportedEncodingException, a subclass of IOException.
                    throw new UncheckedIOException(e);
                }
            }
            query.append(query.indexOf("?") < 0 ? '?' : '&')
                    .append(param.getKey()).append('=').append(value);
        }
        return get(query.toString());
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    // When on (the default), requests connect with no proxy at all.
    public static void setProxyBlock(boolean enable) {
        proxyBlock = enable;
    }

    public HttpRequest userAgent(String userAgent) {
        // Headers live in a map, so a later call for the same name replaces the value.
        headers.put("User-Agent", userAgent);
        return this;
    }

    public HttpRequest headers(Map<String, String> values) {
        headers.putAll(values);
        return this;
    }

    public HttpRequest connectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpRequest readTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public HttpRequest body(String text) {
        body = text;
        return this;
    }

    // connect(), execute() and configure() only mark the chain: asBytes() makes the request.
    public HttpRequest connect() {
        return this;
    }

    public HttpRequest execute() {
        return this;
    }

    public HttpRequest configure() {
        return this;
    }

    public String asString() {
        // Decodes as UTF-8 whatever charset the response declares.
        return new String(asBytes(), StandardCharsets.UTF_8);
    }

    public byte[] asBytes() {
        HttpURLConnection conn = null;
        try {
            URL target = new URL(url);
            // NO_PROXY bypasses any proxy. Plain openConnection lets the default ProxySelector
            // apply http.proxyHost, http.proxyPort and http.nonProxyHosts.
            conn = (HttpURLConnection) (proxyBlock
                    ? target.openConnection(Proxy.NO_PROXY) : target.openConnection());
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // doOutput must be set before getOutputStream, which otherwise throws.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request if it hasn't gone yet and waits for the status
            // line.
            int code = conn.getResponseCode();
            // A redirect the connection doesn't follow, or any 4xx or 5xx status, throws here
            // before the body is read.
            if (code < 200 || code > 299) {
                throw new IllegalStateException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Runs on success and on failure alike, freeing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
