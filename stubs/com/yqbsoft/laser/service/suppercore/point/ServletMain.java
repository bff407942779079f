/*
 * Stand-in for the outside framework's application entry point, which no registry serves: it
 * gives only this application's name, from the system property app.name ("auth-service" when
 * unset).
 */
package com.yqbsoft.laser.service.suppercore.point;

public class ServletMain {

    public static String getAppName() {
        return System.getProperty("app.name", "auth-service");
    }
}
