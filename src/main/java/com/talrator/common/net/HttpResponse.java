/*
 * Holds the outcome of one HTTP exchange: URL, request body, status code, message, response body
 * and headers. The fields are set only through the nested Builder and read only through getters.
 * HttpCaller2 fills a Builder step by step as the response arrives and calls build at the end. Any
 * String never set stays null, and the status code stays 0.
 */
package com.talrator.common.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final URL url;
    private final String requestBody;
    private final int statusCode;
    private final String message;
    private final String responseBody;
    private final Map<String, List<String>> headerFields;


    private HttpResponse(final Builder builder) {
        this.url = builder.url;
        this.requestBody = builder.requestBody;
        this.statusCode = builder.statusCode;
        this.message = builder.message;
        this.responseBody = builder.responseBody;
        this.headerFields = (builder.headerFields);
    }

    public URL getUrl() {
        return url;
    }


    public String getResponseBody() {
        return responseBody;
    }



    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestBody() {
        return requestBody;
    }

    /**
     * Returns a shallow copy. Adding or removing keys leaves this response unchanged, but the List
     * values are shared.
     */
    public Map<String, List<String>> getHeaderFields() {
        return new HashMap<String, List<String>>(headerFields);
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "url=" + url +
                ", requestBody='" + requestBody + '\'' +
                ", statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", responseBody='" + responseBody + '\'' +
                ", headerFields=" + headerFields +
                '}';
    }

    public static class Builder {
        /**
         * Starts empty, so a response built without withHeaderFields has an empty map, never null.
         */
        private final Map<String, List<String>> headerFields = new HashMap<String, List<String>>();
        private String message;
        private String responseBody;
        private int statusCode;
        private URL url;
        private String requestBody;

        public Builder(final URL url, final String requestBody) {
            this.url = url;
            this.requestBody = requestBody;
        }

        /**
         * Throws MalformedURLException if the URL string cannot be parsed.
         */
        public Builder(final String url, final String requestBody) throws MalformedURLException {
            this(new URL(url), requestBody);
        }

        /**
         * Can be called repeatedly. Each call makes a new HttpResponse from the builder's current
         * values.
         */
        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public Builder withMessage(final String message) {
            this.message = message;
            return this;
        }

        public Builder withStatusCode(final int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder withResponseBody(final String responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        public Builder withHeaderFields(final Map<String, List<String>> headerFields) {
            // Clearing first means a second call replaces the earlier headers instead of merging.
            // HashMap accepts the null key that HttpURLConnection uses for the status line, while
            // a null map throws from putAll.
            this.headerFields.clear();
            this.headerFields.putAll(headerFields);
            return this;
        }
    }
}
