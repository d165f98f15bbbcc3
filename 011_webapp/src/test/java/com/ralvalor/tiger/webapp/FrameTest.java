/*
 * Drives the running web program through WebClient sessions to check several things: login
 * redirects, URL rights drawn from role grants, the menu, top and desktop frame pages, style
 * switching, and whether preference changes reach beans at once. The class setup stores a menu
 * folder with the user and role screens, a ROLE_VIEWER role, and a user victor who holds only that
 * role and is granted only the user screen. All tests share this stored state. The test that
 * rewrites victor's grants puts the original grant back at its end, and the preference tests put
 * their values back too, so other tests still see the setup's state.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.tiger.plugin.preference.IPreferenceManager;
import com.ralvalor.tiger.plugin.preference.PreferenceNotFoundException;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.SysNotice;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.manager.NoticeManager;
import com.ralvalor.tiger.security.manager.PreferenceManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;

/** Login, url rights and the page frame (MainAction) through web.xml's Security and Struts wiring. */
public class FrameTest {

    /** A stored menu tree: a folder with the user and role screens; a viewer role granted the user screen. */
    @BeforeClass
    public static void menusAndViewer() throws Exception {
        // The folder title comes first, then the two menu ids; security.role is left ungranted so
        // victor's rights and menu differ from the admin's.
        WebAppServer.storeMenus("系统管理", "security.user", "security.role");
        Role viewer = new Role();
        viewer.setName("ROLE_VIEWER");
        viewer.setTitle("viewer");
        // save returns the stored role, and reassigning it keeps the generated id that
        // updateUserRoles needs below.
        viewer = WebAppServer.bean("roleManager", RoleManager.class).save(viewer);
        User victor = new User();
        victor.setUsername("victor");
        victor.setName("Victor");
        victor.setPassword("secret");
        victor.setEnable(true);
        // addUser returns the stored user, whose id links the role to it next.
        victor = WebAppServer.bean("userManager", UserManager.class).addUser(victor);
        WebAppServer.bean("userManager", UserManager.class).updateUserRoles(victor.getId(),
                new Serializable[] {viewer.getId()});
        grantViewer("security.user");
    }

    /**
     * Saves one "view" grant per given menu id for ROLE_VIEWER; the rights test shows a save
     * replaces the role's earlier grants rather than adding to them.
     */
    private static void grantViewer(String... menuIds) throws Exception {
        Map<String, String[]> grants = new HashMap<String, String[]>();
        for (String menuId : menuIds) {
            grants.put(menuId, new String[] {"view"});
        }
        WebAppServer.bean("menuItemManager", MenuItemManager.class).saveRoleMenuItem("ROLE_VIEWER", grants);
    }

    /**
     * Each call makes a new WebClient and so a separate session; it fails the calling test if the
     * login is refused.
     */
    private static WebClient loggedIn(String username, String password) throws Exception {
        WebClient browser = new WebClient();
        assertTrue(browser.login(username, password));
        return browser;
    }

    @Test
    public void loginWrongPasswordAndLogout() throws Exception {
        WebClient browser = new WebClient();
        // Without a session the page is answered with a 302 to the login page.
        browser.get("/index.html");
        assertEquals(302, browser.status);
        assertTrue(browser.location.endsWith("/login.html"));
        // A wrong password and an unknown user are both refused; the wrong password lands on
        // login.html?error.
        assertFalse(browser.login("admin", "wrong"));
        assertTrue(browser.location.endsWith("/login.html?error"));
        assertFalse(browser.login("nobody", "admin"));
        // The icon request made before login must not become the page to return to, so the
        // successful login goes on to index.html.
        browser.get("/favicon.ico");
        assertTrue(browser.login("admin", "admin"));
        assertTrue("the browser's icon request is no page to return to", browser.location.endsWith("/index.html"));
        browser.get("/index.html");
        assertEquals(200, browser.status);
        assertTrue(browser.body.contains("main_desktop.action"));
        // After logout a frame action redirects to login again, which shows the session is gone.
        browser.get("/logout");
        browser.get("/security/main_top.action");
        assertEquals(302, browser.status);
        assertTrue(browser.location.endsWith("/login.html"));
    }

    @Test
    public void urlRightsFollowTheRolesGrants() throws Exception {
        WebClient victor = loggedIn("victor", "secret");
        victor.get("/security/user_listUser.action");
        assertEquals("the granted screen opens", 200, victor.status);
        victor.get("/security/role_listRole.action");
        assertEquals("a screen the roles do not grant is refused", 403, victor.status);
        // The frame actions need no menu grant, unlike the screens.
        victor.get("/security/main_top.action");
        assertEquals("the frame is common to every user", 200, victor.status);

        // Saving only security.role replaces victor's grant; the next requests see it without a
        // new login, so rights are checked per request.
        grantViewer("security.role");
        victor.get("/security/role_listRole.action");
        assertEquals("the new grant applies at once", 200, victor.status);
        victor.get("/security/user_listUser.action");
        assertEquals("and the old one is gone", 403, victor.status);
        // Restores the setup's grant for the other tests, which expect victor to see the user
        // screen and not the role screen.
        grantViewer("security.user");
    }

    @Test
    public void menuShowsTheUsersTree() throws Exception {
        // Victor's menu holds the folder and the granted user screen only.
        String viewerMenu = loggedIn("victor", "secret").get("/security/main_menu.action");
        assertTrue(viewerMenu, viewerMenu.contains("系统管理"));
        assertTrue(viewerMenu, viewerMenu.contains("/security/user_userManager.action"));
        assertFalse(viewerMenu, viewerMenu.contains("/security/role_roleManager.action"));
        // The same role screen that is hidden from victor is listed for the admin.
        String adminMenu = loggedIn("admin", "admin").get("/security/main_menu.action");
        assertTrue("admin menus show to ROLE_ADMIN", adminMenu.contains("/security/role_roleManager.action"));
    }

    @Test
    public void topAndDesktop() throws Exception {
        // The admin's top page carries the id="admin" element that victor's lacks.
        WebClient admin = loggedIn("admin", "admin");
        admin.get("/security/main_top.action");
        assertTrue(admin.body, admin.body.contains("系统管理员"));
        assertTrue(admin.body.contains("今天是"));
        assertTrue(admin.body.contains("id=\"admin\""));
        WebClient victor = loggedIn("victor", "secret");
        assertFalse(victor.get("/security/main_top.action").contains("id=\"admin\""));

        SysNotice notice = new SysNotice();
        notice.setTitle("desk notice");
        notice.setOrgId(1L);
        // The notice body is passed apart from the entity and shown later by main_viewNotice.
        notice = WebAppServer.bean("noticeManager", NoticeManager.class).save(notice, "<b>hello</b>");
        // Victor requests a page so both sessions are active when the admin's desktop lists online
        // users.
        victor.get("/security/user_userManager.action");
        String desktop = admin.get("/security/main_desktop.action");
        assertTrue(desktop, desktop.contains("ROLE_ADMIN"));
        assertTrue("online users", desktop.contains("（admin）") && desktop.contains("（victor）"));
        assertTrue(desktop.contains("desk notice"));
        // The notice is looked up by dataid, and its body markup appears as stored.
        String shown = admin.get("/security/main_viewNotice.action?dataid=" + notice.getId());
        assertTrue(shown, shown.contains("<b>hello</b>") && shown.contains("组织机构"));
        assertTrue(admin.get("/security/main_showMore.action").contains("desk notice"));
    }

    @Test
    public void changeUserStyle() throws Exception {
        WebClient victor = loggedIn("victor", "secret");
        // Victor's style choice is kept on his user record after the test.
        assertTrue(victor.get("/security/main_enterChangeUserStyle.action").contains("value=\"blue\""));
        assertEquals("success", victor.post("/security/main_changeUserStyle.action", "userStyle", "blue"));
        assertEquals("blue", WebAppServer.bean("userManager", UserManager.class).findUserByUsername("victor").getStyle());
        assertTrue("the frame links the chosen style", victor.get("/security/main_top.action").contains("/pub/security/style/blue.css"));
        // An unknown style name and an empty one are refused with ajax: messages rather than
        // "success".
        assertEquals("ajax:样式名“pink”不存在。", victor.post("/security/main_changeUserStyle.action", "userStyle", "pink"));
        assertEquals("ajax:请求参数‘userStyle’样式名为空。", victor.post("/security/main_changeUserStyle.action", "userStyle", ""));
    }

    @Test
    public void preferenceChangeTakesEffectAtOnce() throws Exception {
        PreferenceManager preferences = WebAppServer.bean("preferenceManager", PreferenceManager.class);
        // Each update is read back through SecurityPreferenceUtils at once; the second write
        // restores 5.
        preferences.updatePreference("tiger-security-core", "tiger.security.shortcutMenuCount", "7");
        assertEquals(7, SecurityPreferenceUtils.getShortcutMenuCount());
        preferences.updatePreference("tiger-security-core", "tiger.security.shortcutMenuCount", "5");
        assertEquals(5, SecurityPreferenceUtils.getShortcutMenuCount());
        // The platform-level manager refuses a key that does not exist with
        // PreferenceNotFoundException.
        IPreferenceManager platform = WebAppServer.bean("iPreferenceManager", IPreferenceManager.class);
        try {
            platform.updatePreference("tiger-security-core", "no.such.key", "x");
            fail();
        } catch (PreferenceNotFoundException expected) {
        }
        assertNotNull(platform.getPreference("tiger-security-core", "tiger.security.roleState"));
    }

    @Test
    public void eventsReachEveryListener() throws Exception {
        // a changed default password preference reaches UserManagerImpl through its event
        PreferenceManager preferences = WebAppServer.bean("preferenceManager", PreferenceManager.class);
        preferences.updatePreference("tiger-security-core", "tiger.security.defaultUserPassword", "changed");
        assertEquals("changed", WebAppServer.bean("userManager", UserManager.class).getDefaultPassword());
        // Puts the default password back so later tests see the usual value.
        preferences.updatePreference("tiger-security-core", "tiger.security.defaultUserPassword", "123456");
        assertEquals("123456", WebAppServer.bean("userManager", UserManager.class).getDefaultPassword());
    }
}
