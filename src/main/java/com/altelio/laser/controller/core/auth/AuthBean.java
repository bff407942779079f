/*
 * Result of a permission check: a flag taken from the four constants, plus the permission list and
 * menu resource found for the request.
 */
package com.altelio.laser.controller.core.auth;

public class AuthBean {
    /**
     * In the test, ok goes with a granted request, nr with a URL that has no list entry, nl with a
     * missing token or session, and np with a session that lacks the needed menu.
     */
    public static final String anthFlag_ok = "ok";
    public static final String anthFlag_nr = "nr";
    public static final String anthFlag_nl = "nl";
    public static final String anthFlag_np = "np";

    private String flag;
    private PermissonList permissonList;
    private ResBean resBean;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public PermissonList getPermissonList() {
        return permissonList;
    }

    public void setPermissonList(PermissonList permissonList) {
        this.permissonList = permissonList;
    }

    public ResBean getResBean() {
        return resBean;
    }

    public void setResBean(ResBean resBean) {
        this.resBean = resBean;
    }
}
