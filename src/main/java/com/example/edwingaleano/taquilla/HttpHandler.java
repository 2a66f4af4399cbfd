/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8, or null for any status other
 * than 200 or for any exception. Both timeouts are 15 seconds and the connection is always
 * disconnected. Because it blocks, callers run it off the main thread.
 */
package com.example.edwingaleano.taquilla;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    // GET a la url; devuelve el cuerpo de la respuesta o null si falla
    public String makeServiceCall(String reqUrl) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 yields a body. Other statuses, including other 2xx codes, return null
            // without logging.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // All bytes are collected before decoding, so a multibyte UTF-8 character split
                // across two 4096-byte reads is still decoded correctly.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                response = out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
