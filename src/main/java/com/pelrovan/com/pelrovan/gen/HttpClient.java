/*
 * HTTP helpers built on HttpURLConnection. request sends a GET or POST with form-encoded
 * parameters and returns the UTF-8 body of a 2xx answer, throwing otherwise. download streams a
 * URL's answer into a file. For GET the parameters go into the query string and for POST into the
 * body; headers are set as given.
 */
package com.pelrovan.com.pelrovan.gen;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpClient {

    /** Sends the request, params form-encoded, and gives the answer's body; throws on failure. */
    public String request(HttpMethod method, String url, List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        String form = encode(params);
        // The form joins an existing query with '&'. For example, ".../x?a=1" with b=2 becomes
        // ".../x?a=1&b=2"; without a '?' it gets one.
        if (method == HttpMethod.GET && !form.isEmpty())
            url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            // Connecting and each read wait at most 15 seconds before throwing a timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (NameValuePair header : headers)
                connection.setRequestProperty(header.getName(), header.getValue());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type they
                // gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // This call sends the request if it is not yet sent and waits for the status.
            int code = connection.getResponseCode();
            // Integer division keeps only 200 to 299: 304 or 404 throw, with the URL in the
            // message.
            if (code / 100 != 2)
                throw new IOException("HTTP " + code + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and never 0 for a non-empty buffer, so the
            // loop stops exactly at the end.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Running in finally releases the connection whether the body was read or an exception
            // was thrown.
            connection.disconnect();
        }
    }

    /** Saves what url answers into file. */
    public static void download(String url, File file) throws IOException {
        // file has to have a parent directory; the directories are created if missing.
        file.getParentFile().mkdirs();
        InputStream in = new URL(url).openStream();
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    /**
     * Joins the pairs as URL-encoded name=value separated by '&'; a null value becomes empty and a
     * space becomes '+'. For example, [("a","x y"),("b",null)] gives "a=x+y&b=".
     */
    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
