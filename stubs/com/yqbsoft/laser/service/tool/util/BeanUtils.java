/*
 * Stand-in for the outside framework's bean helper, which no registry serves: the copy is
 * Spring's.
 */
package com.yqbsoft.laser.service.tool.util;

public class BeanUtils {

    /** Copies the readable properties of from into the writable ones of to. */
    public static void copyAllPropertys(Object to, Object from) {
        org.springframework.beans.BeanUtils.copyProperties(from, to);
    }
}
