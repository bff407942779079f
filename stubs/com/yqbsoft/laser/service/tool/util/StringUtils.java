/*
 * Stand-in for the outside framework's string helper, which no registry serves: a blank string
 * is null or white space only, as Spring's StringUtils.hasText tells.
 */
package com.yqbsoft.laser.service.tool.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return !org.springframework.util.StringUtils.hasText(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** True when any of strs is blank. */
    public static boolean isBlankLoop(String[] strs) {
        for (String str : strs) {
            if (isBlank(str)) {
                return true;
            }
        }
        return false;
    }
}
