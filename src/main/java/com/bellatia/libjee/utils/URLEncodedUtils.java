package com.bellatia.libjee.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form encoding (application/x-www-form-urlencoded) of name-value pairs.
 */
public class URLEncodedUtils {
    /**
     * Joins the pairs as name=value with '&amp;', each part encoded as UTF-8; a pair without a
     * value is written as its name alone.
     */
    public static String format(List<BDHttp.NameValuePair> parameters) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (BDHttp.NameValuePair parameter : parameters) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(parameter.getName(), "UTF-8"));
            if (parameter.getValue() != null) {
                result.append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }
}
