/*
 * Joins its arguments in order; StringBuilder appends a null argument as the text "null".
 */
package com.CyriNix.common.utils;

public class StringUtil {

    /**
     * 拼接字符串
     */
    public static String contact(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String s : args) {
            sb.append(s);
        }
        return sb.toString();
    }
}
