// Stand-in for com.amazonaws.util.StringUtils of the AWS Android SDK: only isBlank.
package com.amazonaws.util;

public class StringUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
