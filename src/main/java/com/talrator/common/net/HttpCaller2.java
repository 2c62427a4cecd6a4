/*
 * Sends one blocking HTTP GET or POST with a JSON body through HttpURLConnection and packs the
 * result into an HttpResponse. A caller gets an instance from getInstance, can replace the extra
 * headers with setHeaderFields, and then calls makeRequest. Each makeRequest opens a new
 * connection and applies timeouts from the shared Settings. It writes the body only for POST and
 * reads the normal stream or the error stream depending on the status code. IO failures are logged
 * and rethrown, and any connection that was opened is disconnected.
 */
package com.talrator.common.net;

import com.talrator.common.Settings;
import com.talrator.common.log.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpCaller2 {

    private static final Logger logger = Logger.getLogger(HttpCaller2.class);
    private final URL url;
    private final String json;
    private final RequestMethod requestMethod;
    /**
     * Extra headers are applied after the defaults, so an entry with the same key as a default
     * replaces that default.
     */
    private final Map<String, String> headerFields = new HashMap<String, String>();

    private HttpCaller2(final URL url, final String json, final RequestMethod requestMethod) {
        this.url = url;
        this.json = json;
        this.requestMethod = requestMethod;
    }

    public static HttpCaller2 getInstance(final String url, final String json, final RequestMethod requestMethod) throws MalformedURLException {
        // A string that is not a valid URL makes new URL throw MalformedURLException before any
        // instance exists.
        return getInstance(new URL(url), json, requestMethod);
    }

    public static HttpCaller2 getInstance(final URL url, final String json, final RequestMethod requestMethod) {
        return new HttpCaller2(url, json, requestMethod);
    }

    /**
     * Replaces the previous custom headers instead of merging with them. The caller's entries are
     * copied, so later changes to that map do not reach this request. A null map throws from
     * putAll.
     */
    public HttpCaller2 setHeaderFields(final Map<String, String> headerFields) {
        this.headerFields.clear();
        this.headerFields.putAll(headerFields);
        return this;
    }


    public HttpResponse makeRequest() throws IOException {
        HttpURLConnection httpConnection = null;
        // Seeded with the URL and the request JSON so the returned response records what was sent.
        final HttpResponse.Builder builder = new HttpResponse.Builder(url, json);

        try {


            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(requestMethod.name());
            httpConnection.setDoInput(true);
            // Output is enabled only for POST. For GET the json is never sent; it is only logged
            // and echoed in the response.
            httpConnection.setDoOutput(requestMethod == RequestMethod.POST);

            // Headers
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-type", "application/json");
            httpConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            for (final Map.Entry<String, String> entry : headerFields.entrySet()) {
                httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            logger.i("MySDK_Common", "User agent set to " + System.getProperty("http.agent"));

            logger.i("MySDK_Common", "HeaderFields: " + headerFields.toString());
            logger.i("MySDK_Common", "Connecting to " + url);
            logger.i("MySDK_Common", "Json: " + json);

            // HttpURLConnection reads both timeouts as milliseconds, and zero means no limit.
            httpConnection.setConnectTimeout(Settings.Instance.getHttpConnectionTimeout());
            httpConnection.setReadTimeout(Settings.Instance.getHttpSoTimeout());

            logger.i("MySDK_Common", "Current Connection timeout: " + httpConnection.getConnectTimeout());
            logger.i("MySDK_Common", "Current Socket timeout: " + httpConnection.getReadTimeout());

            if (requestMethod == RequestMethod.POST) {
                // The declared length and the bytes written both come from getBytes() with the
                // platform default charset, so they match. For example, a 12-byte body declares
                // Content-Length 12. json must be non-null for POST.
                httpConnection.setFixedLengthStreamingMode(json.getBytes().length);


                final OutputStream output = new BufferedOutputStream(httpConnection.getOutputStream());
                output.write(json.getBytes());
                output.flush();
                output.close();
            }

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            final int statusCode = httpConnection.getResponseCode();
            builder.withStatusCode(statusCode);
            builder.withHeaderFields(httpConnection.getHeaderFields());

            // For codes of 400 and above, getInputStream throws. Below 400 the body is read from
            // the input stream, and from 400 up it is read from the error stream instead.
            if (statusCode < 400) {
                builder.withResponseBody(streamToString(httpConnection.getInputStream()));
                // getErrorStream is normally null on success. If it is not null, its text is
                // stored as the message.
                final InputStream errorStream = httpConnection.getErrorStream();
                if (errorStream != null) {
                    builder.withMessage(streamToString(errorStream));
                }
            } else {
                final InputStream errorStream = httpConnection.getErrorStream();
                // The error stream can be null, for example when the server sends no body. Then
                // responseBody and message stay null, but the status code is still set.
                if (errorStream != null) {
                    final String errorString = streamToString(errorStream);
                    builder.withResponseBody(errorString);
                    builder.withMessage(errorString);
                }
            }
        } catch (final IOException e) {
            logger.e("MySDK_Common", e.toString());
            // Rethrown after logging so the caller sees the failure. The finally block still
            // disconnects.
            throw e;
        } finally {

            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // Each build() creates a new HttpResponse, so the logged object and the returned object
        // are separate but hold the same values.
        logger.i("MySDK_Common", builder.build().toString());

        return builder.build();
    }

    /**
     * Reads line by line and appends without separators, so line breaks are lost: "a\nb" becomes
     * "ab". The platform default charset is used. Read errors are logged and swallowed, and the
     * text read so far is returned. The reader is closed in every case.
     */
    private String streamToString(final InputStream inputStream) {
        final InputStreamReader isr = new InputStreamReader(inputStream);
        final BufferedReader reader = new BufferedReader(isr);
        final StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (final IOException e) {
            logger.e("MySDK_Common", "Error in ConvertStreamToString: " + e.toString());
            e.printStackTrace();
        } catch (final Exception e) {
            logger.e("MySDK_Common", "Error in ConvertStreamToString: " + e.toString());
        } finally {
            try {
                reader.close();
            } catch (final IOException e) {
                logger.e("MySDK_Common", "Failed to close reader in ConvertStreamToString: " + e.toString());
            } catch (final Exception e) {
                logger.e("MySDK_Common", "Failed to close reader in ConvertStreamToString: " + e.toString());
            }
        }
        return sb.toString();
    }

    public static enum RequestMethod {
        GET, POST;
    }

    @Override
    public String toString() {
        return "HttpCaller2{" +
                "url=" + url +
                ", json='" + json + '\'' +
                ", requestMethod=" + requestMethod +
                ", headerFields=" + headerFields +
                '}';
    }
}
