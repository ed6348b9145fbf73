/*
 * Sends GET or form-encoded POST requests with HttpURLConnection and returns the response body as
 * a UTF-8 string. Every public method ends up in getServerResponse: a null form means a GET, while
 * a non-null form turns on output and writes the body, which makes the request a POST. A non-null
 * session is sent as a Cookie header. A non-200 status or an IOException is logged and gives null,
 * and the connection is disconnected in every case.
 */
package com.eltarix.utility;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the shop's web API. The user session travels as the cookie SESSION_COOKIE; every
 * method returns the response body, or null when the request fails.
 */
public class ContentDownloader
{
    private static final String TAG = "ContentDownloader";
    
    public static final String SESSION_COOKIE = "session";
    
    private static final String CHARSET = "UTF-8";
    
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow body can take
     * longer than 30 seconds in total.
     */
    private static final int TIMEOUT = 30000;
    
    public static String getServerResponseByHttpGet(String url) {
        
        // A null session sends no Cookie header.
        return getServerResponseByHttpGet(url, null);
    }
    
    public static String getServerResponseByHttpGet(String url, String session) {
        
        return getServerResponse(url, session, null);
    }
    
    /**
     * Posts the pairs form-encoded, e.g. name=a b and id=1 become "name=a+b&id=1".
     */
    public static String getServerResponseByHttpPost(String url, String session, List<NameValuePair> params) {
        
        // params must not be null. An empty list posts an empty body, still as a POST, because the
        // form is empty rather than null.
        StringBuilder form = new StringBuilder();
        // URLEncoder's UnsupportedEncodingException is an IOException, so a failed encoding ends
        // here and returns null without any request being sent.
        try {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot encode parameters", e);
            return null;
        }
        
        return getServerResponse(url, session, form.toString());
    }
    
    private static String getServerResponse(String url, String session, String form) {
        
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            
            if (session != null) {
                // Built as name=value with the session used as given, e.g. session abc sends
                // "Cookie: session=abc".
                connection.setRequestProperty("Cookie", SESSION_COOKIE + "=" + session);
            }
            
            if (form != null) {
                // Enabling output makes HttpURLConnection send a POST when no method was set.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(CHARSET));
                out.close();
            }
            
            // Only 200 counts as success, so other 2xx codes such as 201 or 204 also return null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            
            InputStream in = connection.getInputStream();
            // The body is collected as bytes in 4096-byte chunks and decoded once at the end, so a
            // multibyte character split across chunks still decodes correctly.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            
            // Always decoded as UTF-8, whatever charset the response declares.
            return body.toString(CHARSET);
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            // Null only if openConnection itself failed, e.g. on a malformed URL, whose exception
            // is also an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
