/*
 * Links a URL and method entry to a permission code and gives that entry a sort.
 */
package com.altelio.laser.controller.core.auth;

public class PermissonList {
    /**
     * Values for permissionListSort. In the test, a public entry is granted with no token or
     * session, even when its permission code has no record.
     */
    public static final String sort_public = "public";
    public static final String sort_login = "login";
    public static final String sort_user = "user";
    public static final String sort_admin = "admin";

    private String permissionCode;
    private String permissionListSort;
    private String permissionListJspath;

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public String getPermissionListSort() {
        return permissionListSort;
    }

    public void setPermissionListSort(String permissionListSort) {
        this.permissionListSort = permissionListSort;
    }

    public String getPermissionListJspath() {
        return permissionListJspath;
    }

    public void setPermissionListJspath(String permissionListJspath) {
        this.permissionListJspath = permissionListJspath;
    }
}
