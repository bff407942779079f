/*
 * Holds one map of session values; UserSession keeps two of these beside its own map.
 */
package com.altelio.laser.controller.core.auth;

import java.util.Map;

public class UserSessionBean {
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
