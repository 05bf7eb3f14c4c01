/*
 * Posts a JSON object to a given URL and returns the server's JSON reply, or null when the reply
 * body is empty. postDataJSON opens one HttpURLConnection, adds headers through CommonApi, writes
 * the body as UTF-8, and reads the whole response through pipe before parsing it. Each failure
 * reaches the caller as a plain Exception whose message names the step that failed.
 */
package com.radiusnetworks.proximity.api;

import android.net.TrafficStats;

import com.radiusnetworks.api.CommonApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class AnalyticsAPI {
    public static JSONObject postDataJSON(JSONObject json, String apiURL, String token) throws Exception {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Tags sockets opened by this thread so their traffic is counted under this tag; the
            // finally block clears the tag on every exit path.
            TrafficStats.setThreadStatsTag(0xb00057a7);
        }
        HttpURLConnection conn = null;
        URL url = null;
        try {
            url = new URL(apiURL);
            conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                throw new Exception("Shouldn't happen: HttpURLConnection doesn't support POST??", e);
            }

            // Connection setup and each read wait at most 5000 ms before failing with a
            // SocketTimeoutException.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("Content-type", "application/json");
            CommonApi.setRequiredHeaders(conn, token);
            CommonApi.setDebugHeaders(conn);
            CommonApi.setAnalyticHeaders(conn);

            OutputStream out = conn.getOutputStream();
            try {
                Writer writer = new OutputStreamWriter(out, "UTF-8");
                writer.write(json.toString());
                writer.close();
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException extends IOException, so it has to be caught first to get
                // its own message.
                throw new Exception("SocketTimeoutException while posting data", e);
            } catch (IOException e) {
                throw new Exception("IOException while posting data", e);
            } finally {
                if (out != null) { out.close(); }
            }

            // For an error status, getInputStream throws an IOException outside the inner try, and
            // the outer catch reports it as a connection error.
            InputStream in = conn.getInputStream();
            try {
                // This reader decodes the reply with the platform default charset, while the
                // request body above is written as UTF-8.
                Reader isr = new InputStreamReader(in);
                StringWriter sw = new StringWriter();
                pipe(isr,sw);
                isr.close();
                String responseString = sw.toString();
                // An empty body returns null instead of failing in the JSONObject parser.
                if (responseString == null || responseString.length() == 0) {
                    return null;
                }
                return new JSONObject(sw.toString());
            } catch (SocketTimeoutException e) {
                throw new Exception("SocketTimeoutException while posting data", e);
            } catch (IOException e) {
                throw new Exception("IOException while reading response", e);
            } finally {
                if (in != null) { in.close(); }
            }
        } catch (MalformedURLException e) {
            // Listed before IOException because MalformedURLException extends it; the cause
            // appears only in the message text and is not chained.
            throw new Exception("MalformedURLException error (is server running at " + url + " ?): " + e);
        } catch (IOException e) {
            throw new Exception("Connection error (is server running at " + url + " ?): " + e);
        } finally {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TrafficStats.clearThreadStatsTag();
            }
            if (conn != null) { conn.disconnect(); }
        }
    }

    /**
     * Copies in 1024-char chunks until read returns -1; for example, a 2500-char reply is written
     * as 1024, 1024 and 452 chars, then flushed once.
     */
    private static void pipe(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[1024];
        int read = 0;
        while ((read = reader.read(buf)) >= 0) {
            writer.write(buf, 0, read);
        }
        writer.flush();
    }
}
