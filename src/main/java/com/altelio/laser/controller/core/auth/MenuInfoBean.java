/*
 * One node of a menu tree, with its action and script path, the code that keys its child list, and
 * the permission that filters it.
 */
package com.altelio.laser.controller.core.auth;

import java.util.List;

public class MenuInfoBean {
    private String menuCode;
    private String menuAction;
    private String menuJspath;
    /**
     * Keys the child lookup. In the test, PA under P1 and T1 is read from
     * TmProappMenuListChild--PA-P1-T1.
     */
    private String proappMenuCode;
    private String permissionCode;
    /**
     * A null list marks a node with no child list; the test expects such a top menu, B, to stay in
     * filtered trees.
     */
    private List<MenuInfoBean> children;

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuAction() {
        return menuAction;
    }

    public void setMenuAction(String menuAction) {
        this.menuAction = menuAction;
    }

    public String getMenuJspath() {
        return menuJspath;
    }

    public void setMenuJspath(String menuJspath) {
        this.menuJspath = menuJspath;
    }

    public String getProappMenuCode() {
        return proappMenuCode;
    }

    public void setProappMenuCode(String proappMenuCode) {
        this.proappMenuCode = proappMenuCode;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public List<MenuInfoBean> getChildren() {
        return children;
    }

    public void setChildren(List<MenuInfoBean> children) {
        this.children = children;
    }
}
