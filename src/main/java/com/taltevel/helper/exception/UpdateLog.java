/*
 * Posts crash data with HttpURLConnection. uploadFile streams a report file as multipart/form-data
 * and returns the reply status. requestServer url-encodes name/value pairs and posts them on a
 * separate thread that the caller waits for. Both build their connection with open (POST,
 * 10-second connect and read timeouts) and finish with read, which drains the reply and keeps only
 * its status code.
 */
package com.taltevel.helper.exception;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Sends crash reports: the saved report file, and the crash fields as a form.
 */
public class UpdateLog {

    /**
     * Only the HTTP status code is kept; the reply body is read and discarded.
     */
    public static class Response {
        public int statusCode;

        Response(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    /**
     * Posts params and the file (text/plain, under the form name "file") as multipart/form-data.
     */
    public static Response uploadFile(String url, Map<String, String> params, String fileName, File file)
            throws IOException {
        // The same string appears in the Content-Type header and in every delimiter, written as
        // "--" plus boundary, with "--" added after the last one; the current milliseconds make it
        // differ between uploads.
        String boundary = "----crash" + System.currentTimeMillis();
        HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
        try {
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The file part follows all plain fields, under the form name file, with fileName as
            // the filename the server sees.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            // Copies the file in 4 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The leading CRLF ends the file content, and the trailing "--" marks the final
            // delimiter.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(conn);
        } finally {
            // Releases the connection after both a return and a throw; an exception still reaches
            // the caller.
            conn.disconnect();
        }
    }

    /**
     * Posts the crash fields as a url-encoded form. The request runs on its own thread (the crashing
     * thread may be the main one) and this waits for it, so it is done before the process ends.
     */
    public static void requestServer(final String url, final List<BasicNameValuePair> params) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (BasicNameValuePair pair : params) {
                        // "&" goes only between pairs, so a single pair gives "name=value"; a null
                        // value is sent as an empty string.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = open(url, "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    read(conn);
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            // Blocks the caller until the post ends or a 10-second timeout runs out; failures are
            // only printed, so the caller cannot tell whether the report arrived.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static Response read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream, and getErrorStream may
        // return null, hence the check.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            while (in.read(buf) > 0) {
            }
            in.close();
        }
        return new Response(code);
    }
}
