/*
 * Turns a JS map of order parameters into an Alipay order string: key=value pairs joined by '&',
 * in the map's iteration order.
 */
package com.garrovel.server.ctsbox.payment.alipay;

import com.facebook.react.bridge.ReadableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class OrderStringBuilder {
    /**
     * Encodes only the value, never the key, using UTF-8 form encoding. For example, subject "a
     * b&c" becomes subject=a+b%26c.
     */
    private static String encodeParam(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    public static String buildOrderString(ReadableMap bean) {
        Iterator<Map.Entry<String, Object>> iterator = bean.getEntryIterator();

        StringBuilder sb = new StringBuilder();
        boolean isEncode = true;

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Every value must be a string. Any other type fails the cast, and in PayModule.alipay
            // that exception rejects the promise.
            sb.append(encodeParam(entry.getKey(), (String) entry.getValue(), isEncode));
            sb.append("&");
        }

        // Drop the trailing '&'
        String value = sb.toString();
        // Assumes at least one entry, since the last character is always removed as the '&' after
        // the final pair.
        return value.substring(0, value.length() - 1);
    }
}
