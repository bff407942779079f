/*
 * A permission record: code, name, sort and script path.
 */
package com.altelio.laser.controller.core.auth;

public class Permisson {
    private String permissionCode;
    private String permissionName;
    /**
     * Holds a sort such as the PermissonList constants. In the test PU is user, PAD admin and PP
     * public, and a child whose permission has no record is dropped from user trees.
     */
    private String permissionSort;
    private String permissionJspath;

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionSort() {
        return permissionSort;
    }

    public void setPermissionSort(String permissionSort) {
        this.permissionSort = permissionSort;
    }

    public String getPermissionJspath() {
        return permissionJspath;
    }

    public void setPermissionJspath(String permissionJspath) {
        this.permissionJspath = permissionJspath;
    }
}
