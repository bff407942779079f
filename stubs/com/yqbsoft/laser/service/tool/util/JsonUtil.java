/*
 * Stand-in for the outside framework's JSON helper, which no registry serves: the binder is
 * Gson.
 */
package com.yqbsoft.laser.service.tool.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static Gson buildNormalBinder() {
        return new Gson();
    }
}
