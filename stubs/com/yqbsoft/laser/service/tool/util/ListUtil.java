/*
 * Stand-in for the outside framework's list helper, which no registry serves: the check is
 * Spring's.
 */
package com.yqbsoft.laser.service.tool.util;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return CollectionUtils.isEmpty(list);
    }
}
