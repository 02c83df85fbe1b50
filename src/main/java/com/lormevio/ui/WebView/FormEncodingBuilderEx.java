/*
 * Builds an application/x-www-form-urlencoded request body in a chosen charset. add URL-encodes
 * each name and value and appends them to one buffer as name=value pairs joined by '&'. build then
 * turns that buffer into bytes in the same charset.
 */
package com.lormevio.ui.WebView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class FormEncodingBuilderEx {
    private static final MediaType CONTENT_TYPE =
            MediaType.parse("application/x-www-form-urlencoded");
    /**
     * This charset is used both to URL-encode each pair and to convert the final text to bytes. It
     * defaults to UTF-8.
     */
    private String charset = "UTF-8";
    private final StringBuilder content = new StringBuilder();

    public FormEncodingBuilderEx() {
    }

    public FormEncodingBuilderEx(String charset) {
        this.charset = charset;
    }

    /**
     * Pairs stay in call order, and duplicate names are all kept. For example, add("a","1") then
     * add("a","x y") gives "a=1&a=x+y".
     */
    public FormEncodingBuilderEx add(String param, String value) {
        if (content.length() > 0) {
            content.append('&');
        }
        try {
            content.append(URLEncoder.encode(param, charset))
                    .append('=')
                    .append(URLEncoder.encode(value, charset));
        } catch (UnsupportedEncodingException e) {
            // URLEncoder rejects an unknown charset name with a checked exception, which comes out
            // here as an AssertionError on the first add.
            throw new AssertionError(e);
        }
        return this;
    }

    public RequestBody build() {
        // With no pairs, the body is zero bytes long but still carries the form content type.
        if (content.length() == 0) {
            byte[] contentBytes = "".getBytes(Charset.forName(charset));
            return RequestBody.create(CONTENT_TYPE, contentBytes);
        }
        byte[] contentBytes = content.toString().getBytes(Charset.forName(charset));
        return RequestBody.create(CONTENT_TYPE, contentBytes);
    }
}
