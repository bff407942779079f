/*
 * Builds menu trees filtered by permissions and answers URL access checks, reading from a shared
 * cache through SupDisUtil. The tree builders take the top-level menu list for a proappCode and
 * tenantCode and work on copies of each bean. makeAction fills the copy's placeholders, the child
 * list is pulled from a separate cache, and makePerOp prunes it recursively against the caller's
 * per-menu map. checkPer resolves a URL and method to a PermissonList, trying the exact key, then
 * a wildcard method, then path segments replaced by "*". It then sets an AuthBean flag from the
 * list's sort and the user session. loadModleMenu fetches menus through the injected
 * HtmlIBaseService and writes them back into the cache.
 */
package com.altelio.laser.controller.common.authservice;

import com.altelio.laser.controller.common.send.PostParamMap;
import com.altelio.laser.controller.common.service.HtmlIBaseService;
import com.altelio.laser.controller.core.auth.AuthBean;
import com.altelio.laser.controller.core.auth.AuthCheck;
import com.altelio.laser.controller.core.auth.MenuBean;
import com.altelio.laser.controller.core.auth.MenuInfoBean;
import com.altelio.laser.controller.core.auth.Permisson;
import com.altelio.laser.controller.core.auth.PermissonList;
import com.altelio.laser.controller.core.auth.ResBean;
import com.altelio.laser.controller.core.auth.UserSession;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.point.ServletMain;
import com.yqbsoft.laser.service.suppercore.supper.ObjectService;
import com.yqbsoft.laser.service.tool.util.BeanUtils;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class AuthServiceImpl extends ObjectService {

    /**
     * Prefix for every log tag written by this class.
     */
    private static final String sys_code = "AuthServiceImpl";
    /**
     * Used only by loadModleMenu to post menu requests.
     */
    @Autowired
    private HtmlIBaseService htmlIBaseService;

    /**
     * With show and op both true, menus without a permission code are kept unchecked, and
     * user-sort and admin-sort entries are checked against userperMap.
     */
    public List<MenuInfoBean> getUserPerMenuTree(Map<String, String> userperMap, String proappCode, String tenantCode){
        return getPerMenuTreeByuser(userperMap,proappCode,tenantCode,true,true);
    }

	/**
	 * With show false, child entries without a permission code are dropped, and so are top-level
	 * menus without cached children.
	 */
	public List<MenuInfoBean> getUserInfoPerMenuTree(Map<String, String> userperMap, String proappCode, String tenantCode){
		return getPerMenuTreeByuser(userperMap,proappCode,tenantCode,false,true);
	}

    /**
     * With no map and show and op false, admin-sort entries are dropped and user-sort entries are
     * kept, because the map test on the user branch needs a non-null map.
     */
    public List<MenuInfoBean> getPerMenuTree(String proappCode, String tenantCode){
        return getPerMenuTreeByuser(null,proappCode,tenantCode,false,false);
    }

    /**
     * Edits the bean in place and only when a value contains "${". Blank arguments become "" so
     * their placeholders are removed rather than left. For example "/p?t=${tenantCode}" with
     * tenantCode "T1" becomes "/p?t=T1". Placeholders other than these four stay untouched.
     */
    private void makeAction(MenuInfoBean menuInfoBean,String proappCode,String oauthEnvCode,String tenantCode,String userinfoCode){
        if(null==menuInfoBean){
            return;
        }
        if (StringUtils.isBlank(proappCode)) {
            proappCode="";
        }
        if (StringUtils.isBlank(tenantCode)) {
            tenantCode="";
        }
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode="";
        }
		if (StringUtils.isBlank(userinfoCode)) {
			userinfoCode="";
		}
        if(StringUtils.isNotBlank(menuInfoBean.getMenuAction()) &&menuInfoBean.getMenuAction().indexOf("${")>=0){
            menuInfoBean.setMenuAction(menuInfoBean.getMenuAction().replace("${tenantCode}",tenantCode));
            menuInfoBean.setMenuAction(menuInfoBean.getMenuAction().replace("${proappCode}",proappCode));
            menuInfoBean.setMenuAction(menuInfoBean.getMenuAction().replace("${oauthEnvCode}",oauthEnvCode));
			menuInfoBean.setMenuAction(menuInfoBean.getMenuAction().replace("${userinfoCode}",userinfoCode));
		}
        if(StringUtils.isNotBlank(menuInfoBean.getMenuJspath()) &&menuInfoBean.getMenuJspath().indexOf("${")>=0){
            menuInfoBean.setMenuJspath(menuInfoBean.getMenuJspath().replace("${tenantCode}",tenantCode));
            menuInfoBean.setMenuJspath(menuInfoBean.getMenuJspath().replace("${proappCode}",proappCode));
            menuInfoBean.setMenuJspath(menuInfoBean.getMenuJspath().replace("${oauthEnvCode}",oauthEnvCode));
			menuInfoBean.setMenuJspath(menuInfoBean.getMenuJspath().replace("${userinfoCode}",userinfoCode));
		}
    }
    /**
     * show controls whether entries without a permission code and top-level leaves survive, and op
     * turns on the user-map checks in makePerOp. The method returns null rather than an empty list
     * when nothing survives.
     */
    private List<MenuInfoBean> getPerMenuTreeByuser(Map<String, String> userperMap, String proappCode, String tenantCode,boolean show,boolean op){
        List<MenuInfoBean> menuList=navQueryCache(proappCode, tenantCode);
        if(null==menuList||menuList.isEmpty()){
            return null;
        }
        // The environment code is looked up under the tenant-specific key first and then under the
        // fixed "-00000000" key. A missing value ends as "" so makeAction can still replace its
        // placeholder.
        String oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+tenantCode);

        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+"00000000");
        }
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode="";
        }
        List<MenuInfoBean> treemenu = new ArrayList<MenuInfoBean>();
        String userinfoCode="";
		if(null!=userperMap){
			// If the key is absent this is null, which makeAction turns into "".
			userinfoCode=userperMap.get("userinfoCode");
		}
        for(MenuInfoBean menuInfoBean : menuList){
            MenuInfoBean menuInfoBeanre=new MenuInfoBean();
            try{
                // Placeholders are filled on the copy, leaving menuInfoBean as read. A failed copy
                // is swallowed, so the copy may be missing properties.
                BeanUtils.copyAllPropertys(menuInfoBeanre, menuInfoBean);
            }catch (Exception e){}
            makeAction(menuInfoBeanre,proappCode,oauthEnvCode,tenantCode,userinfoCode);
            // Children come from the child-list cache keyed by the original bean's proappMenuCode,
            // not from the bean's own children field.
            List<MenuInfoBean> menuchildList=makeMenuCache(menuInfoBean.getProappMenuCode(),proappCode, tenantCode);
            // A top-level menu with no cached children is kept only when show is true.
            if(ListUtil.isEmpty(menuchildList)){
                if(show){
                    treemenu.add(menuInfoBeanre);
                }
                continue;
            }
            List<MenuInfoBean> menuchildReList=makePerOp(menuchildList,userperMap,show,op,proappCode,oauthEnvCode,tenantCode,userinfoCode);
            // A top-level menu whose children were all pruned is dropped even when show is true.
            if (null == menuchildReList || menuchildReList.isEmpty()) {
                continue;
            }
            menuInfoBeanre.setChildren(menuchildReList);
            treemenu.add(menuInfoBeanre);
        }
        if(null==treemenu||treemenu.isEmpty()){
            return null;
        }
        return treemenu;
    }
    /**
     * Returns a new list of filtered copies, recursing into each bean's own children field. A
     * child that keeps any descendant is added without its own permission being checked. Every
     * other entry passes the permission rules below or is skipped.
     */
    private List<MenuInfoBean> makePerOp(List<MenuInfoBean> menuchildList, Map<String, String> userperMap,boolean show,boolean op,String proappCode,String oauthEnvCode,String tenantCode,String userinfoCode){
        if(null==menuchildList||menuchildList.isEmpty()){
            return null;
        }
        List<MenuInfoBean> menuRelist=new ArrayList<MenuInfoBean>();
        // A false flag marks an entry already added as a parent with surviving children.
        boolean flag=true;
        for(MenuInfoBean menuInfoBean :menuchildList){
            flag=true;
            MenuInfoBean menuInfoBeanre=new MenuInfoBean();
            try{
                BeanUtils.copyAllPropertys(menuInfoBeanre, menuInfoBean);
            }catch (Exception e){}
            makeAction(menuInfoBeanre,proappCode,oauthEnvCode,tenantCode,userinfoCode);
            if (null != menuInfoBean.getChildren()&&!menuInfoBean.getChildren().isEmpty()) {
                List<MenuInfoBean> menuRechilelist=makePerOp(menuInfoBean.getChildren(),userperMap,show,op,proappCode,oauthEnvCode,tenantCode,userinfoCode);
                if (null == menuRechilelist || menuRechilelist.isEmpty()) {
                    // Children that were all pruned are cleared, and the entry is then judged as a
                    // leaf by its own permission.
                    menuInfoBeanre.setChildren(null);
                } else {
                    menuInfoBeanre.setChildren(menuRechilelist);
                    menuRelist.add(menuInfoBeanre);
                    flag=false;
                }
            }
            if(!flag){
                continue;
            }
            String permissionCode=menuInfoBeanre.getPermissionCode();
            // With show false a blank permission code drops the entry. With show true the entry
            // skips every permission check and is added.
            if(!show &&StringUtils.isBlank(permissionCode)){
                continue;
            }
            if(StringUtils.isNotBlank(permissionCode)){
                // A permission code that has no cached Permisson drops the entry.
                Permisson permisson=(Permisson)SupDisUtil.getMapJson("UpPermission-permission", permissionCode + "-"+"00000000", Permisson.class);
                if(null==permisson){
                    continue;
                }
                // With show false only user-sort permissions get past this point.
                if (show || (!show && PermissonList.sort_user.equals(permisson.getPermissionSort())) || (null != menuInfoBeanre.getChildren() && !menuInfoBeanre.getChildren().isEmpty())) {

                }else {
                    continue;
                }

                // Under op, a user-sort entry is dropped when its menu code is blank or the map is
                // null or empty. Whenever both are present, it is dropped if the map's value for
                // that code is blank. For example menuCode "M01" is kept with {"M01":"1"} and
                // dropped with {"M02":"1"}.
                if (PermissonList.sort_user.equals(permisson.getPermissionSort())) {
                    if((op && (StringUtils.isBlank(menuInfoBeanre.getMenuCode())||null==userperMap||userperMap.isEmpty())) || (StringUtils.isNotBlank(menuInfoBeanre.getMenuCode())&&null!=userperMap&&!userperMap.isEmpty()&&StringUtils.isBlank(userperMap.get(menuInfoBeanre.getMenuCode())))){
                        continue;
                    }
                }else if(PermissonList.sort_admin.equals(permisson.getPermissionSort())){
                    if(null==userperMap || (!op)){
                        continue;
                    }else {
                        String userType=userperMap.get("userType");
                        if(StringUtils.isBlank(userType) ||(!"0".equals(userType))){
                            continue;
                        }
                    }
                }
            }
            // Permissions of any other sort are kept without further checks.
            menuRelist.add(menuInfoBeanre);
        }
        return menuRelist;
    }
    /**
     * Returns null only for a null authCheck. Otherwise the flag starts at anthFlag_ok and is
     * lowered by the checks below.
     */
    public AuthBean checkPer(AuthCheck authCheck){
        if (null == authCheck) {
            logger.error(sys_code + ".check1", "authCheck is null");
            return null;
        }
        String rootperlistKey = authCheck.getUrl();

        // For url "/a/b" and method "GET" the key is "/a/b-GET-00000000". The fallback key is
        // "/a/b-*-00000000".
        String perlistKey = rootperlistKey + "-" + authCheck.getMethod() + "-"+"00000000";

        PermissonList permissonList = (PermissonList) SupDisUtil.getMapJson("UpPermissionList-permissionList", perlistKey, PermissonList.class);
        if (null == permissonList) {
            perlistKey = rootperlistKey + "-*-"+"00000000";
            permissonList = (PermissonList) SupDisUtil.getMapJson("UpPermissionList-permissionList", perlistKey, PermissonList.class);
        }
        if(null==permissonList) {
            permissonList = matchRestfulURI(authCheck);
        }

        AuthBean authBean=new AuthBean();
        authBean.setFlag(AuthBean.anthFlag_ok);
        if(null==permissonList) {
            // The logged key is the wildcard-method key, not one tried by matchRestfulURI.
            logger.error(sys_code + ".check2", perlistKey + ":perlistStr is null");

            authBean.setFlag(AuthBean.anthFlag_nr);
        }else{
            authBean.setPermissonList(permissonList);
            Permisson permisson = (Permisson) SupDisUtil.getMapJson("UpPermission-permission", permissonList.getPermissionCode() + "-"+"00000000", Permisson.class);
            UserSession userSession=authCheck.getUserSession();
            // A missing Permisson sets anthFlag_nr. A public sort resets this to ok, a login sort
            // keeps it, and a user sort ends at nr again because getResbean returns null.
            if(null==permisson){
                authBean.setFlag(AuthBean.anthFlag_nr);
                logger.error(sys_code + ".check", perlistKey + ":perStr is null");
            }
            if(PermissonList.sort_public.equals(permissonList.getPermissionListSort())){
                // 公开权限
                authBean.setFlag(AuthBean.anthFlag_ok);
            }else if(PermissonList.sort_user.equals(permissonList.getPermissionListSort())||PermissonList.sort_login.equals(permissonList.getPermissionListSort())){
            	// A blank token, proappCode or tenantCode gives anthFlag_nl even when a session
            	// exists.
            	if(StringUtils.isBlankLoop(new String[]{authCheck.getToken(), authCheck.getProappCode(),authCheck.getTenantCode()})) {
                   authBean.setFlag(AuthBean.anthFlag_nl);
				}else {
					//用户权限
                    if(null==userSession){ //未登陆
                        authBean.setFlag(AuthBean.anthFlag_nl);
                    }else
                    if(PermissonList.sort_user.equals(permissonList.getPermissionListSort())){ //登陆了，进菜单权限判断
                        ResBean resBean = getResbean(permissonList, permisson);
                        authBean.setResBean(resBean);
                        if (null == authBean.getResBean() || StringUtils.isBlank(authBean.getResBean().getMenuCode())) {
                            authBean.setFlag(AuthBean.anthFlag_nr);
                            logger.error(sys_code + ".check.user.nr", perlistKey + ":getMenuCode is null");
                        } else {
                            // The session map is merged with the maps of the two sub-sessions,
                            // later entries overwriting equal keys. When the session map exists,
                            // the entries are added into that same map object.
                            Map<String, String> perMap = userSession.getMap();
                            if(null==perMap){
                            	perMap=new HashMap<String,String>();
							}
                            if(null!=userSession.getOneUserSessionBean()&&null!=userSession.getOneUserSessionBean().getMap()&&!userSession.getOneUserSessionBean().getMap().isEmpty()){
                            	perMap.putAll(userSession.getOneUserSessionBean().getMap());
							}
							if(null!=userSession.getTwoUserSessionBean()&&null!=userSession.getTwoUserSessionBean().getMap()&&!userSession.getTwoUserSessionBean().getMap().isEmpty()){
								perMap.putAll(userSession.getTwoUserSessionBean().getMap());
							}

                            if (null == perMap || perMap.isEmpty()) {
                                authBean.setFlag(AuthBean.anthFlag_np);
                                logger.error(sys_code + ".check.user.npnull", perlistKey + ":map is null");
                            } else {
                                String menuCodeStr = authBean.getResBean().getMenuCodeStr();
                                // Access is granted if any of the comma-separated menu codes has a
                                // non-blank value. For example "M1,M2" passes with {"M2":"x"}.
                                String[] menuCodes = menuCodeStr.split("\\,");
                                boolean flag = false;
                                for (String menuCode: menuCodes) {
                                    if (StringUtils.isNotBlank(perMap.get(menuCode))) {
                                        flag = true;
                                    }
                                }
                                if (!flag) {
                                    authBean.setFlag(AuthBean.anthFlag_np);
                                    logger.error(sys_code + ".check.user.np", perlistKey + ":menuCode is " + menuCodeStr + " == " + perMap.toString());
                                }
                            }
                        }
                    }
				}
            }
        }
        return authBean;
    }

    /**
     * The URL path falls back in order: list jspath, then permission jspath, then the first menu's
     * jspath. The method returns null when the permission has no cached menu list or the first
     * menu is missing.
     */
    private ResBean getResbean(PermissonList permissonList, Permisson permisson) {
        if (null == permissonList || null == permisson) {
            return null;
        }
        ResBean resBean = new ResBean();
        resBean.setUrlPath(permissonList.getPermissionListJspath());
        if (StringUtils.isBlank(resBean.getUrlPath())) {
            resBean.setUrlPath(permisson.getPermissionJspath());
        }
        resBean.setMenuName(permisson.getPermissionName());
        String menuListStr = SupDisUtil.getMap("UpMenu-permissionCode", permisson.getPermissionCode() + "-" + "00000000" );
        if (StringUtils.isNotBlank(menuListStr)) {
            // Only the first code names the menu. The full string is kept so checkPer can accept
            // any listed menu.
            String menuCode = menuListStr.split("\\,")[0];
            resBean.setMenuCodeStr(menuListStr);

            MenuBean menuBean = (MenuBean) SupDisUtil.getMapJson("UpMenu-menuCode", menuCode+"-"+"00000000",  MenuBean.class);
            if (null == menuBean) {
                logger.error(sys_code + ".check5", permisson.getPermissionCode() + ":menuStr is null ");
                return null;
            }
            if (StringUtils.isBlank(resBean.getUrlPath())) {
                resBean.setUrlPath(menuBean.getMenuJspath());
            }
            resBean.setMenuName(menuBean.getMenuName());
            resBean.setMenuCode(menuBean.getMenuCode());
            // Parent fields stay unset when there is no parent code or its bean is not cached.
            String menuParentCode = menuBean.getMenuParentCode();
            if (StringUtils.isNotBlank(menuParentCode)) {
                MenuBean parentmenuBean = (MenuBean) SupDisUtil.getMapJson("UpMenu-menuCode",  menuParentCode +"-"+"00000000", MenuBean.class);
                if (null != parentmenuBean) {
                    resBean.setMenuParentCode(parentmenuBean.getMenuCode());
                    resBean.setMenuParentName(parentmenuBean.getMenuName());
                }
            }
        } else {
            return null;
        }
        return resBean;
    }

    private PermissonList matchRestfulURI(AuthCheck authCheck) {
        String[] urls = authCheck.getUrl().split("\\/");

        // The trailing slash lets the last segment match the "/seg/" pattern.
        String url = authCheck.getUrl() + "/";
        PermissonList permissonList = null;
        for (int i = (urls.length - 1); i > 0; i--) {
            url = url.replace("/" + urls[i] + "/", "/*/");

            String perlistTempKey = url.substring(0, url.length() - 1) + "-*-" + "00000000";
            permissonList = (PermissonList) SupDisUtil.getMapJson("UpPermissionList-permissionList", perlistTempKey, PermissonList.class);
            if (null != permissonList) {
                break;
            }
        }
        return permissonList;
    }


    /**
     * Returns the flat top-level list with placeholders filled, with no child lookup or permission
     * filtering, and with userinfoCode always empty.
     */
    public List<MenuInfoBean> navQuery(String proappCode, String tenantCode){
        List<MenuInfoBean> menuList=navQueryCache(proappCode,tenantCode);
        if(ListUtil.isEmpty(menuList)){
            return null;
        }
		String oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+tenantCode);
		if (StringUtils.isBlank(oauthEnvCode)) {
			oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+"00000000");
		}
		if (StringUtils.isBlank(oauthEnvCode)) {
			oauthEnvCode="";
		}
		List<MenuInfoBean> menuReList=new ArrayList<MenuInfoBean>();
        for(MenuInfoBean menuInfoBean :menuList){
            MenuInfoBean menuInfoBeanre=new MenuInfoBean();
            try{
                BeanUtils.copyAllPropertys(menuInfoBeanre, menuInfoBean);
            }catch (Exception e){}
            makeAction(menuInfoBeanre,proappCode,oauthEnvCode,tenantCode,"");
            menuReList.add(menuInfoBeanre);
        }
        return menuReList;
    }
    private List<MenuInfoBean> navQueryCache(String proappCode, String tenantCode){
        // For proappCode "P" and tenantCode "T" the key is "TmProappMenuListOne--P-T".
        return SupDisUtil.getListJson("TmProappMenuListOne--" + proappCode +"-"+tenantCode, MenuInfoBean.class);
    }
    private List<MenuInfoBean> makeMenuCache(String menuParentCode, String proappCode, String tenantCode){
        // The key adds the parent code, as in "TmProappMenuListChild--M-P-T".
        return SupDisUtil.getListJson("TmProappMenuListChild--" + menuParentCode +"-" + proappCode +"-"+tenantCode, MenuInfoBean.class);
    }

    /**
     * Same as navQuery but for the cached children of menuParentCode. It returns null when that
     * list is empty.
     */
    public List<MenuInfoBean> makeMenu(String menuParentCode, String proappCode, String tenantCode){
        List<MenuInfoBean> menuList=makeMenuCache(menuParentCode,proappCode,tenantCode);
        if(ListUtil.isEmpty(menuList)){
            return null;
        }
        String oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+tenantCode);
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode="";
        }
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode= SupDisUtil.getMap("TmProapp-ProappCode",proappCode+"-"+"00000000");
        }
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode="";
        }
        List<MenuInfoBean> menuReList=new ArrayList<MenuInfoBean>();

        for(MenuInfoBean menuInfoBean :menuList){
            MenuInfoBean menuInfoBeanre=new MenuInfoBean();
            try{
                BeanUtils.copyAllPropertys(menuInfoBeanre, menuInfoBean);
            }catch (Exception e){}
            makeAction(menuInfoBeanre,proappCode,oauthEnvCode,tenantCode,"");
            menuReList.add(menuInfoBeanre);
        }
        return menuReList;
    }
    /**
     * Posts appmanageIcode and menuParentCode to api and stores the result as JSON in
     * cachechildKey. The field is named app name plus "-" plus menuParentCode, and the fetched
     * list is returned.
     */
    public List<MenuBean> loadModleMenu(String menuParentCode,String cachechildKey,String api){
        logger.info(sys_code+".loadModleMenu", "===加载"+api+".start====");
        String  field=ServletMain.getAppName()+"-"+menuParentCode;
        PostParamMap<String,Object> pmap=new PostParamMap<String,Object>(api);
        pmap.putParam("appmanageIcode", ServletMain.getAppName());
        pmap.putParam("menuParentCode", menuParentCode);
        List<MenuBean> menuList=(List<MenuBean>)htmlIBaseService.senReList(pmap, MenuBean.class);
        SupDisUtil.setMap(cachechildKey, field, JsonUtil.buildNormalBinder().toJson(menuList));
        logger.info(sys_code+".loadModleMenu", "===加载"+api+".end====");
        return menuList;
    }

}
