/*
 * Performs one blocking HTTP exchange per call with HttpURLConnection: get configures a connection
 * from the request, then POST and PUT write the UTF-8 body before reading, while every other
 * method only reads. Both dispatch paths turn a status of 400 or more into a returned response
 * carrying the error body, rethrow failures without such a status, and log any status other than
 * 200.
 */
package io.growing.marketing.api.http;

import io.growing.marketing.api.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient {

    /**
     * Sets only the chunk size for reads, not a limit on the body length.
     */
    private static final int BUFFER_SIZE = 256;
    private static final int CONNECT_TIMEOUT_MILLIS = 2000;
    private static final int READ_TIMEOUT_MILLIS = 10000;
    private static final Logger LOG = LoggerFactory.getLogger(HttpClient.class);

    public static HttpResponse get(HttpRequest request) throws Exception {
        HttpURLConnection conn = initConnection(request);
        String method = request.getMethod();

        // Method names are matched case-sensitively, so only exact POST and PUT send a body; GET
        // and DELETE take the bodyless path.
        if ("POST".equals(method) || "PUT".equals(method)) {
            return dispatchWithBody(request, conn);
        }
        return dispatchWithoutBody(request, conn);
    }

    private static HttpURLConnection initConnection(HttpRequest request) throws Exception {
        URL endpoint = new URL(request.getUrl());
        HttpURLConnection conn = (HttpURLConnection) endpoint.openConnection();
        conn.setReadTimeout(READ_TIMEOUT_MILLIS);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.setUseCaches(false);
        conn.setRequestMethod(request.getMethod());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // Set after the custom headers, so a Content-Type among them is overwritten by the
        // request's own content type.
        conn.setRequestProperty("Content-Type", request.getContentType());
        return conn;
    }

    private static HttpResponse dispatchWithoutBody(HttpRequest request, HttpURLConnection conn) throws Exception {
        conn.connect();
        InputStream responseStream = null;
        String response = null;
        try {
            responseStream = conn.getInputStream();
            response = slurp(responseStream);
            responseStream.close();
        } catch (Exception e) {
            // getInputStream throws for error statuses. In that case the body is read from the
            // error stream, which is null when the status came with no body; other failures are
            // thrown.
            if (conn.getResponseCode() >= 400) {
                responseStream = conn.getErrorStream();
                if (responseStream != null) {
                    response = slurp(responseStream);
                }
            } else {
                throw e;
            }
            LOG.error("request failed", e);
        } finally {
            IOUtils.closeQuietly(responseStream);
        }
        // Any status but 200, including other 2xx codes, is logged as a warning but still
        // returned.
        if (conn.getResponseCode() != 200) {
            LOG.warn("unexpect http response code: {}, body: {}", conn.getResponseCode(), response);
        }
        return new HttpResponse(conn.getResponseCode(), response);
    }

    /**
     * POST, PUT
     */
    private static HttpResponse dispatchWithBody(HttpRequest request, HttpURLConnection conn) throws Exception {
        // Content-Length is the UTF-8 byte count, not the character count: a body of "é" is one
        // char but two bytes.
        byte[] data = request.getBody().getBytes("UTF-8");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));
        conn.setRequestProperty("Content-Type", request.getContentType());
        conn.connect();
        OutputStream postStream = null;
        InputStream responseStream = null;
        String response = null;
        try {
            // Writing the body and then calling getInputStream sends the request and waits for the
            // status, a wait bounded by the read timeout.
            postStream = conn.getOutputStream();
            postStream.write(data);
            postStream.flush();
            responseStream = conn.getInputStream();
            response = slurp(responseStream);
            postStream.close();
            responseStream.close();
        } catch (Exception e) {
            // Same handling as the bodyless path; a failure while writing that leaves no error
            // status is rethrown.
            if (conn.getResponseCode() >= 400) {
                responseStream = conn.getErrorStream();
                if (responseStream != null) {
                    response = slurp(responseStream);
                }
            } else {
                throw e;
            }
            LOG.error("request failed", e);
        } finally {
            // Both streams are closed here too, covering the error path where the explicit closes
            // above were skipped.
            IOUtils.closeQuietly(postStream, responseStream);
        }
        if (conn.getResponseCode() != 200) {
            LOG.warn("unexpect http response code: {}, body: {}", conn.getResponseCode(), response);
        }
        return new HttpResponse(conn.getResponseCode(), response);
    }

    /**
     * Decodes the whole stream as UTF-8 whatever charset the server declares, returning an empty
     * string for an empty stream.
     */
    private static String slurp(final InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        char[] readBuffer = new char[BUFFER_SIZE];
        int readCount;
        do {
            readCount = reader.read(readBuffer);
            // A read of zero characters appends nothing; the loop ends only at end of stream, when
            // read returns -1.
            if (readCount > 0) {
                out.append(readBuffer, 0, readCount);
            }
        } while (readCount != -1);
        return out.toString();
    }

}
