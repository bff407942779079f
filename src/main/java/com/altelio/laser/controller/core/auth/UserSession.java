/*
 * A user's session values: one map held directly and one in each of two beans.
 */
package com.altelio.laser.controller.core.auth;

import java.util.Map;

public class UserSession {
    private Map<String, String> map;
    private UserSessionBean oneUserSessionBean;
    /**
     * In the test only the direct map and the first bean's map are filled; a code in either one is
     * enough for a grant.
     */
    private UserSessionBean twoUserSessionBean;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public UserSessionBean getOneUserSessionBean() {
        return oneUserSessionBean;
    }

    public void setOneUserSessionBean(UserSessionBean oneUserSessionBean) {
        this.oneUserSessionBean = oneUserSessionBean;
    }

    public UserSessionBean getTwoUserSessionBean() {
        return twoUserSessionBean;
    }

    public void setTwoUserSessionBean(UserSessionBean twoUserSessionBean) {
        this.twoUserSessionBean = twoUserSessionBean;
    }
}
