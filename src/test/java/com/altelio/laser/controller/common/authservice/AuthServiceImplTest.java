/*
 * Integration tests for AuthServiceImpl, run through a Spring context against a Redis server and a
 * local HTTP menu server, both set up once for the class. start writes a menu file, starts
 * MenuApiServer on a free port, points backend.url at it, builds the context, and then seeds Redis
 * hashes and strings for proapp P1 under tenants T1 and T2. The tests check the filtered menu
 * trees, the flags checkPer gives, the placeholders that navQuery and makeMenu fill, and what
 * loadModleMenu caches.
 */
package com.altelio.laser.controller.common.authservice;

import com.altelio.laser.controller.core.auth.AuthBean;
import com.altelio.laser.controller.core.auth.AuthCheck;
import com.altelio.laser.controller.core.auth.MenuBean;
import com.altelio.laser.controller.core.auth.MenuInfoBean;
import com.altelio.laser.controller.core.auth.UserSession;
import com.altelio.laser.controller.core.auth.UserSessionBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.JedisPooled;
import standin.MenuApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Needs a Redis server at redis.host:redis.port (localhost:6379); the data is seeded under the
 * keys that AuthServiceImpl reads.
 */
public class AuthServiceImplTest {

    /**
     * Reads redis.host and redis.port with the same defaults as SupDisUtil, so the seeds land on
     * the server that the cache calls read.
     */
    private static final JedisPooled jedis = new JedisPooled(System.getProperty("redis.host", "localhost"),
            Integer.parseInt(System.getProperty("redis.port", "6379")));
    private static HttpServer backend;
    private static ClassPathXmlApplicationContext context;
    private static AuthServiceImpl authService;

    @BeforeClass
    public static void start() throws Exception {
        File menuFile = File.createTempFile("menus", ".json");
        menuFile.deleteOnExit();
        // Three menus carry appmanageIcode auth-service, ServletMain's default app name. O1
        // differs in app and S1 in parent, so a query for parent R should give only R1 and R2.
        Files.write(menuFile.toPath(), json("[{'appmanageIcode':'auth-service','menuParentCode':'R','menuCode':'R1'},"
                + "{'appmanageIcode':'auth-service','menuParentCode':'R','menuCode':'R2'},"
                + "{'appmanageIcode':'auth-service','menuParentCode':'S','menuCode':'S1'},"
                + "{'appmanageIcode':'other','menuParentCode':'R','menuCode':'O1'}]").getBytes("UTF-8"));
        // Port 0 lets the system pick a free port; the real port is read back from the server
        // address.
        backend = MenuApiServer.start(0, menuFile.getPath());
        // backend.url is set before the context is created, so a bean that reads it while the
        // context starts sees this port.
        System.setProperty("backend.url", "http://localhost:" + backend.getAddress().getPort() + "/");
        context = new ClassPathXmlApplicationContext("applicationContext.xml");
        authService = context.getBean(AuthServiceImpl.class);

        // E1 is the env code for P1 under T1. The test expects the 00000000 field's E0 for T2,
        // where no P1-T2 field is seeded.
        jedis.hset("TmProapp-ProappCode", "P1-T1", "E1");
        jedis.hset("TmProapp-ProappCode", "P1-00000000", "E0");
        // Top menus for P1 and T1: A has children under key PA, B has no child key, and C's only
        // child C1 carries PX, which has no permission record.
        jedis.set("TmProappMenuListOne--P1-T1", json("[{'menuCode':'A','proappMenuCode':'PA','menuAction':'/a/${tenantCode}/${oauthEnvCode}/${userinfoCode}'},"
                + "{'menuCode':'B','proappMenuCode':'PB'},{'menuCode':'C','proappMenuCode':'PC'}]"));
        // A's children cover each case: A1 has no permission, A2 has a user one, A3 admin, A4 a
        // code with no record, and A5 public.
        jedis.set("TmProappMenuListChild--PA-P1-T1", json("[{'menuCode':'A1','menuJspath':'${proappCode}/a1.js'},"
                + "{'menuCode':'A2','permissionCode':'PU'},{'menuCode':'A3','permissionCode':'PAD'},"
                + "{'menuCode':'A4','permissionCode':'PX'},{'menuCode':'A5','permissionCode':'PP'}]"));
        jedis.set("TmProappMenuListChild--PC-P1-T1", json("[{'menuCode':'C1','permissionCode':'PX'}]"));
        jedis.set("TmProappMenuListOne--P1-T2", json("[{'menuCode':'N','menuAction':'/n/${tenantCode}/${proappCode}/${oauthEnvCode}/${userinfoCode}'}]"));
        jedis.hset("UpPermission-permission", "PU-00000000", json("{'permissionCode':'PU','permissionSort':'user'}"));
        jedis.hset("UpPermission-permission", "PAD-00000000", json("{'permissionCode':'PAD','permissionSort':'admin'}"));
        jedis.hset("UpPermission-permission", "PP-00000000", json("{'permissionCode':'PP','permissionSort':'public'}"));

        jedis.hset("UpPermissionList-permissionList", "/pub-GET-00000000", json("{'permissionCode':'PP','permissionListSort':'public'}"));
        jedis.hset("UpPermissionList-permissionList", "/user-*-00000000", json("{'permissionCode':'PU','permissionListSort':'user'}"));
        jedis.hset("UpPermissionList-permissionList", "/item/*-*-00000000", json("{'permissionCode':'PU','permissionListSort':'user'}"));
        jedis.hset("UpPermissionList-permissionList", "/gone-*-00000000", json("{'permissionCode':'PNONE','permissionListSort':'public'}"));
        // PU is reached through menus M0 and M2; only M0 and its parent MP have menu records.
        jedis.hset("UpMenu-permissionCode", "PU-00000000", "M0,M2");
        jedis.hset("UpMenu-menuCode", "M0-00000000", json("{'menuCode':'M0','menuName':'Menu','menuParentCode':'MP'}"));
        jedis.hset("UpMenu-menuCode", "MP-00000000", json("{'menuCode':'MP','menuName':'Parent'}"));
    }

    @AfterClass
    public static void stop() {
        context.close();
        backend.stop(0);
    }

    /**
     * Lets JSON be written with single quotes; a value therefore cannot hold an apostrophe.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    /** The menu codes of a tree, a child list in brackets after its parent. */
    private static String codes(List<MenuInfoBean> menus) {
        // A null list gives null, so assertNull and codes agree; an empty list gives []. Example:
        // A with children A1 and A2, then B, gives [A[A1 A2] B].
        if (null == menus) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (MenuInfoBean menu : menus) {
            text.append(menu.getMenuCode()).append(null == menu.getChildren() ? "" : codes(menu.getChildren())).append(' ');
        }
        return "[" + text.toString().trim() + "]";
    }

    /**
     * Takes key and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static Map<String, String> userMap(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void menuTreeKeepsWhatEachModeAllows() {
        // userType 0, with A2 held; userinfoCode U9 fills ${userinfoCode}.
        Map<String, String> admin = userMap("A2", "1", "userType", "0", "userinfoCode", "U9");
        List<MenuInfoBean> tree = authService.getUserPerMenuTree(admin, "P1", "T1");
        // A4 drops because PX has no record, C drops because its only child does, and B stays
        // though it has no child list; admin A3 stays with userType 0.
        assertEquals("[A[A1 A2 A3 A5] B]", codes(tree));
        // /a/${tenantCode}/${oauthEnvCode}/${userinfoCode} becomes /a/T1/E1/U9: T1 from the call,
        // E1 from the P1-T1 field and U9 from the map.
        assertEquals("/a/T1/E1/U9", tree.get(0).getMenuAction());
        assertEquals("P1/a1.js", tree.get(0).getChildren().get(0).getMenuJspath());
        // With userType 1 and no A2 key, both A2 (user) and A3 (admin) drop, leaving A1, which has
        // no permission, and public A5.
        assertEquals("[A[A1 A5] B]", codes(authService.getUserPerMenuTree(userMap("userType", "1"), "P1", "T1")));
        // Only children whose code is a key of the map stay, so A keeps just A2 and B drops.
        assertEquals("[A[A2]]", codes(authService.getUserInfoPerMenuTree(admin, "P1", "T1")));
        // A1 is in the map but has no permission code, so nothing is kept, and the result is null
        // rather than an empty list.
        assertNull(authService.getUserInfoPerMenuTree(userMap("A1", "1"), "P1", "T1"));
        assertEquals("[A[A2]]", codes(authService.getPerMenuTree("P1", "T1")));
        // P9 has no seeded menus, which gives null.
        assertNull(authService.getPerMenuTree("P9", "T1"));
    }

    /**
     * Every check runs for proapp P1 and tenant T1.
     */
    private AuthBean check(String url, String method, String token, UserSession session) {
        AuthCheck authCheck = new AuthCheck();
        authCheck.setUrl(url);
        authCheck.setMethod(method);
        authCheck.setToken(token);
        authCheck.setProappCode("P1");
        authCheck.setTenantCode("T1");
        authCheck.setUserSession(session);
        return authService.checkPer(authCheck);
    }

    /**
     * map goes on the session itself and oneMap on its first bean; the second bean stays null.
     */
    private static UserSession session(Map<String, String> map, Map<String, String> oneMap) {
        UserSession session = new UserSession();
        session.setMap(map);
        UserSessionBean one = new UserSessionBean();
        one.setMap(oneMap);
        session.setOneUserSessionBean(one);
        return session;
    }

    @Test
    public void checkPerGivesEachFlag() {
        // /pub with GET is a public entry, so no token or session is needed.
        assertEquals(AuthBean.anthFlag_ok, check("/pub", "GET", null, null).getFlag());
        // Without a token the flag is nl, even though the session holds M0.
        assertEquals(AuthBean.anthFlag_nl, check("/user", "POST", null, session(userMap("M0", "1"), null)).getFlag());
        // A token with a null session is nl too.
        assertEquals(AuthBean.anthFlag_nl, check("/user", "POST", "tk", null).getFlag());
        // M1 is not among PU's menus M0 and M2, so the flag is np.
        assertEquals(AuthBean.anthFlag_np, check("/user", "POST", "tk", session(userMap("M1", "1"), null)).getFlag());
        // M2 in the first bean's map alone grants access, while the ResBean names M0 and its
        // parent MP, the menus with seeded records.
        AuthBean granted = check("/user", "POST", "tk", session(null, userMap("M2", "1")));
        assertEquals(AuthBean.anthFlag_ok, granted.getFlag());
        assertEquals("Menu/M0/MP/Parent", granted.getResBean().getMenuName() + "/" + granted.getResBean().getMenuCode()
                + "/" + granted.getResBean().getMenuParentCode() + "/" + granted.getResBean().getMenuParentName());
        assertEquals(AuthBean.anthFlag_ok, check("/item/42", "GET", "tk", session(userMap("M0", "1"), null)).getFlag());
        // No entry matches /none, so the flag is nr even with a null session, which for /user
        // gives nl.
        assertEquals(AuthBean.anthFlag_nr, check("/none", "GET", "tk", null).getFlag());
    }

    @Test
    public void checkPerRules() {
        // An empty merged session map is np; a public list is ok even without its permission record.
        assertEquals(AuthBean.anthFlag_np, check("/user", "POST", "tk", session(null, null)).getFlag());
        assertEquals(AuthBean.anthFlag_ok, check("/gone", "GET", null, null).getFlag());
        // A null AuthCheck returns null rather than a flag.
        assertNull(authService.checkPer(null));
    }

    @Test
    public void navQueryAndMakeMenuFillPlaceholders() {
        List<MenuInfoBean> top = authService.navQuery("P1", "T2");
        // T2 has no P1-T2 field, so the env code is E0. No user is given, so ${userinfoCode}
        // becomes empty and the action ends with a slash.
        assertEquals("/n/T2/P1/E0/", top.get(0).getMenuAction());
        List<MenuInfoBean> children = authService.makeMenu("PA", "P1", "T1");
        // makeMenu returns all five children unfiltered, A4 included, with ${proappCode} filled.
        assertEquals("[A1 A2 A3 A4 A5]", codes(children));
        assertEquals("P1/a1.js", children.get(0).getMenuJspath());
        // No child key exists for PZ, which gives null.
        assertNull(authService.makeMenu("PZ", "P1", "T1"));
    }

    @Test
    public void loadModleMenuCachesTheParentsMenus() {
        // Clears the cache hash first, so the value checked below comes from this call.
        jedis.del("TestMenuChild");
        List<MenuBean> menus = authService.loadModleMenu("R", "TestMenuChild", "menu.query");
        List<String> codes = new ArrayList<String>();
        for (MenuBean menu : menus) {
            codes.add(menu.getMenuCode());
        }
        assertEquals("[R1, R2]", codes.toString());
        // The cached field joins the app name and the parent code with a dash. Its JSON keeps only
        // menuCode and menuParentCode, not the backend's appmanageIcode.
        assertEquals("[{\"menuCode\":\"R1\",\"menuParentCode\":\"R\"},{\"menuCode\":\"R2\",\"menuParentCode\":\"R\"}]",
                jedis.hget("TestMenuChild", "auth-service-R"));
    }
}
