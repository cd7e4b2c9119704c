/*
 * Fetches URLs with HttpURLConnection. Both public methods go through copyUrl, which sets
 * 15-second timeouts, requires status 200 and streams the body into the given OutputStream. On any
 * exception it logs a warning and returns false. getUrlAsString collects the body in memory, while
 * getUrlToFile writes a sibling .tmp file and renames it into place only after a complete copy.
 */
package com.tortanor.music.service;

import com.galbeto.music.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GETs the URL and returns its body as UTF-8 text, or null on any failure or a status other
     * than 200.
     */
    public static String getUrlAsString(String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            return copyUrl(url, out) ? out.toString("UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * GETs the URL into the file, making its folder; the file only appears once it is complete.
     * Returns false on any failure.
     */
    public static boolean getUrlToFile(String url, File file) {
        // The .tmp sibling is deleted on every failing path, including a failed rename.
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(temp);
            boolean complete;
            try {
                complete = copyUrl(url, out);
            } finally {
                // Closed before the rename, so all bytes reach the temp file first.
                out.close();
            }
            if (complete && temp.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            Log.w(TAG, "Can not save " + url + " to " + file + ": " + e);
        }
        temp.delete();
        return false;
    }

    private static boolean copyUrl(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, such as 206 or 404, fails the copy without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // Bytes already written stay in out when a copy fails midway; both callers discard out
            // when the result is false.
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Can not get " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
