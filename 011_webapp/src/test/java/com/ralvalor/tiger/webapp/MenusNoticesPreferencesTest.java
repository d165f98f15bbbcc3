/*
 * Drives the running web application over HTTP with two logged-in clients, an administrator and a
 * staff user, and checks menu design, shortcut menus, menu aliases, menu hit counting, notices,
 * module preferences, role-module links, the transaction check screens and extension fields on the
 * user form. A class-level setup creates the ROLE_STAFF role and the user wendy who holds it, then
 * logs both clients in. Each test posts form fields to action URLs and checks the reply text,
 * either "success" or an "ajax:" message, and where needed reads the stored state through managers
 * fetched from WebAppServer. All tests share the server's database and the two sessions, so some
 * tests set values back at their end, such as the menu alias and the preference value.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.entity.UserModelExtField;
import com.ralvalor.tiger.security.manager.MenuHitsManager;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.manager.UserModelExtFieldManager;

/** Menu design, shortcuts and aliases, menu hits, notices, module preferences, the transaction check and the tags. */
public class MenusNoticesPreferencesTest {

    /**
     * The administrator session is logged in once in users() and reused by every test.
     */
    private static WebClient admin;

    /**
     * This session only sees what ROLE_STAFF is granted, so checks made through it depend on the
     * grants that tests store with saveRoleMenuItem.
     */
    private static WebClient wendy;

    /**
     * Runs once before any test, in a fixed order: the role is saved first so that its generated
     * id exists, the user is added before its roles so that user.getId() is set, and both logins
     * come last because the accounts must exist first.
     */
    @BeforeClass
    public static void users() throws Exception {
        Role staff = new Role();
        staff.setName("ROLE_STAFF");
        staff.setTitle("staff");
        // Reassigned because the returned role carries the generated id used at the role
        // assignment below.
        staff = WebAppServer.bean("roleManager", RoleManager.class).save(staff);
        User user = new User();
        user.setUsername("wendy");
        user.setName("Wendy");
        user.setPassword("pw");
        user.setEnable(true);
        user = WebAppServer.bean("userManager", UserManager.class).addUser(user);
        WebAppServer.bean("userManager", UserManager.class).updateUserRoles(user.getId(), new Serializable[] {staff.getId()});
        admin = new WebClient();
        // A refused login fails the setup, so no test runs with an anonymous client.
        assertTrue(admin.login("admin", "admin"));
        wendy = new WebClient();
        assertTrue(wendy.login("wendy", "pw"));
    }

    /**
     * Reads every menu item from the manager and keys it by id, so assertions see what the
     * database holds rather than what a page renders.
     */
    private static Map<String, MenuItem> stored() throws Exception {
        Map<String, MenuItem> items = new HashMap<String, MenuItem>();
        for (MenuItem item : WebAppServer.bean("menuItemManager", MenuItemManager.class).searchAllMenuItem()) {
            items.put(item.getId(), item);
        }
        return items;
    }

    @Test
    public void menuDesignStoresTheTreeAndTheMenuFollows() throws Exception {
        // The tree page must offer both the tree and the notice item before the schema is saved.
        String page = admin.get("/security/menu_menuManager.action");
        assertTrue(page, page.contains("模块菜单树") && page.contains("security.notice"));
        // Each comma-separated node has the form kind!…:parent:title; after this save the test
        // expects security.notice under office with the notice URL, and desk nested under office.
        assertEquals("success", admin.post("/security/menu_saveMenuSchema.action", "treeNodes4Save",
                "directory!office:ROOT:办公,menu!office.notices!security.notice:office:公告,menu!security.shortcutMenu:office:快捷,"
                + "directory!desk:office:桌面", "treeNodes4Delete", ""));
        Map<String, MenuItem> items = stored();
        assertEquals("office", items.get("security.notice").getParent());
        assertEquals("/security/notice_manager.action", items.get("security.notice").getUrl());
        assertTrue(items.get("office").isDirectory());
        // In the page the tree is script data with escaped quotes, and a folder's parent is
        // written with its "directory!" prefix, here pid directory!office.
        assertTrue("a nested folder shows under its parent",
                admin.get("/security/menu_menuManager.action").contains("{id:\\'directory!desk\\',pid:\\'directory!office\\'"));

        Map<String, String[]> grants = new HashMap<String, String[]>();
        grants.put("security.notice", new String[] {"view"});
        // Without this view grant, wendy's menu on the next lines would not show the office folder
        // or the notice link.
        WebAppServer.bean("menuItemManager", MenuItemManager.class).saveRoleMenuItem("ROLE_STAFF", grants);
        String menu = wendy.get("/security/main_menu.action");
        assertTrue(menu, menu.contains("办公") && menu.contains("/security/notice_manager.action"));

        // a move, a rename and a delete
        assertEquals("success", admin.post("/security/menu_saveMenuSchema.action", "treeNodes4Save",
                "directory!office:ROOT:办公室,menu!security.notice:ROOT:公告,menu!security.shortcutMenu:office:快捷",
                "treeNodes4Delete", "directory!office2,directory!desk"));
        // The second save renames office, moves security.notice to ROOT and lists
        // directory!office2, a node that was never created, for deletion, and the test still
        // expects "success".
        items = stored();
        assertEquals("办公室", items.get("office").getTitle());
        assertEquals("ROOT", items.get("security.notice").getParent());
        // The third save deletes security.notice and office, so the stored items and wendy's menu
        // both lose the notice link.
        assertEquals("success", admin.post("/security/menu_saveMenuSchema.action", "treeNodes4Save",
                "menu!security.shortcutMenu:ROOT:快捷", "treeNodes4Delete", "menu!security.notice,directory!office"));
        assertFalse(stored().containsKey("security.notice"));
        assertFalse(wendy.get("/security/main_menu.action").contains("notice_manager"));
    }

    @Test
    public void shortcutsAliasesAndTheMenuTag() throws Exception {
        WebAppServer.storeMenus(null, "security.password", "security.shortcutMenu");
        String page = wendy.get("/security/menu_shortcutMenuManager.action");
        assertTrue(page, page.contains("value=\"security.password\""));
        // The indexed field name shortcutMenus[0].menuID posts a list holding one shortcut.
        assertEquals("success", wendy.post("/security/menu_saveShortcutMenu.action", "shortcutMenus[0].menuID",
                "security.password"));
        String desktop = wendy.get("/security/main_desktop.action");
        // The saved shortcut must be the first list entry inside shortMenuItems, linked by its
        // URL.
        assertTrue(desktop, desktop.contains("id=\"shortMenuItems\"><li><a href=\"/security/user_enterEditPassword.action\">"));
        assertTrue("the tag links the menu found by its alias",
                desktop.contains("快捷菜单 <a href=\"/security/menu_shortcutMenuManager.action\">"));

        String aliases = admin.get("/security/menu_menuAliasManager.action");
        assertTrue(aliases, aliases.contains("value=\"editPassword\"") && aliases.contains("name=\"menuItems[0].id\""));
        // Gives security.shortcutMenu a different alias; the next two asserts show that only the
        // alias changes and the URL stays.
        assertEquals("success", admin.post("/security/menu_saveMenuAlias.action", "menuItems[0].id", "security.shortcutMenu",
                "menuItems[0].alias", "myShortcuts"));
        assertEquals("myShortcuts", stored().get("security.shortcutMenu").getAlias());
        assertEquals("/security/menu_shortcutMenuManager.action", stored().get("security.shortcutMenu").getUrl());
        // A new login gives a session apart from wendy's, and its desktop is rendered after the
        // alias change.
        WebClient fresh = new WebClient();
        assertTrue(fresh.login("wendy", "pw"));
        // The desktop tag looks the item up by the alias shortcutMenu, which no item carries now,
        // so no link is written.
        assertFalse("an unknown alias writes nothing", fresh.get("/security/main_desktop.action").contains("快捷菜单 <a"));
        // Restores the alias so that desktop checks in other tests find the shortcut link again.
        assertEquals("success", admin.post("/security/menu_saveMenuAlias.action", "menuItems[0].id", "security.shortcutMenu",
                "menuItems[0].alias", "shortcutMenu"));
    }

    @Test
    public void openingMenusCountsHitsAndTheBreadcrumb() throws Exception {
        WebAppServer.storeMenus("我的", "security.password", "security.shortcutMenu");
        WebClient reader = new WebClient();
        assertTrue(reader.login("wendy", "pw"));
        // Three visits to the shortcut page against one visit to the password page below give the
        // two items different hit counts, 3 and 1.
        for (int i = 0; i < 3; i++) {
            reader.get("/security/menu_shortcutMenuManager.action");
        }
        String page = reader.get("/security/user_enterEditPassword.action");
        // The breadcrumb is HTML-escaped, so the separator appears as &gt;.
        assertTrue("the breadcrumb of the current menu", page.contains("我的 &gt; 修改密码"));
        // Hits are held in memory until this flush, as SecurityDataTest shows, so the desktop
        // ordering below needs it.
        WebAppServer.bean("menuHitsManager", MenuHitsManager.class).addBatchUpdateMenuHits();
        String desktop = reader.get("/security/main_desktop.action");
        int shortcut = desktop.indexOf("menu_shortcutMenuManager.action\">快捷菜单");
        int password = desktop.indexOf("user_enterEditPassword.action\">修改密码");
        // Expects the commonly used list to show the item with 3 hits before the one with 1; if
        // either link were missing, indexOf would return -1 and the chained comparison would fail.
        assertTrue(desktop, desktop.indexOf("id=\"commonlyMenuItems\"") < shortcut && shortcut < password);
    }

    @Test
    public void noticesAddListViewEditDelete() throws Exception {
        assertTrue(admin.get("/security/notice_manager.action").contains("tigerList(document.filter, 'grid'"));
        // A notice with a title but empty content is refused with an "ajax:" message and nothing
        // is saved.
        assertEquals("ajax:请输入公告内容！", admin.post("/security/notice_add.action", "data.title", "empty", "content", ""));
        assertEquals("success", admin.post("/security/notice_add.action", "data.title", "春节放假", "content", "放七天"));
        assertEquals("success", admin.post("/security/notice_add.action", "data.title", "停电通知", "data.orgId", "1",
                "content", "周六停电"));
        // The title filter is URL-encoded as UTF-8 because it is Chinese; exactly one of the two
        // notices matches the fragment.
        JSONArray rows = JSON.parseObject(admin.get("/security/notice_list.action?data_title=" + java.net.URLEncoder.encode("春节", "UTF-8")))
                .getJSONArray("rows");
        assertEquals(1, rows.size());
        String id = rows.getJSONObject(0).getString("id");
        // A begin date far in the past returns both new notices, and ">= 2" allows for notices
        // that other tests add.
        assertTrue(JSON.parseObject(admin.get("/security/notice_list.action?data_begintime=2000-01-01&pageSize=50"))
                .getJSONArray("rows").size() >= 2);
        // An end date in the past excludes every notice, since all of them were created during the
        // run.
        assertEquals(0, JSON.parseObject(admin.get("/security/notice_list.action?data_endtime=2000-01-01"))
                .getJSONArray("rows").size());
        assertTrue(admin.get("/security/notice_view.action?dataid=" + id).contains("放七天"));
        assertTrue(admin.get("/security/notice_enterEdit.action?dataid=" + id).contains("放七天"));
        assertEquals("success", admin.post("/security/notice_edit.action", "data.id", id, "data.title", "春节放假安排",
                "content", "放八天"));
        assertTrue(admin.get("/security/notice_view.action?dataid=" + id).contains("放八天"));
        WebAppServer.storeMenus(null, "security.notice");
        Map<String, String[]> grants = new HashMap<String, String[]>();
        grants.put("security.notice", new String[] {"view", "edit"});
        WebAppServer.bean("menuItemManager", MenuItemManager.class).saveRoleMenuItem("ROLE_STAFF", grants);
        // Even with view and edit granted to ROLE_STAFF, wendy's edit is refused with the
        // organization message, and the next line confirms that the content did not change.
        assertEquals("ajax:只能修改本机构的公告！", wendy.post("/security/notice_edit.action", "data.id", id,
                "data.title", "改", "content", "放九天"));
        assertTrue(admin.get("/security/notice_view.action?dataid=" + id).contains("放八天"));
        // Deletion takes the ids in checkboxkeys; afterwards the title filter finds no rows.
        assertEquals("success", admin.post("/security/notice_delete.action", "checkboxkeys", id));
        assertEquals(0, JSON.parseObject(admin.get("/security/notice_list.action?data_title=" + java.net.URLEncoder.encode("春节", "UTF-8")))
                .getJSONArray("rows").size());
    }

    @Test
    public void modulePreferencesAndRoleModules() throws Exception {
        String page = admin.get("/security/preference_preferenceManager.action");
        assertTrue(page, page.contains("tiger-security-core"));
        String list = admin.get("/security/preference_listPreference.action?moduleID=tiger-security-core");
        // The module's list must show the commonly used menu count with the value 5.
        assertTrue(list, list.contains("tiger.security.commonlyUsedMenuCount") && list.contains("value=\"5\""));
        // A successful update replies with the stored value rather than "success".
        assertEquals("6", admin.post("/security/preference_updatePreference.action", "moduleID", "tiger-security-core",
                "preferenceKey", "tiger.security.commonlyUsedMenuCount", "preferenceValue", "6"));
        assertTrue(admin.get("/security/preference_listPreference.action?moduleID=tiger-security-core").contains("value=\"6\""));
        // A non-numeric value for a numeric preference is refused with an "ajax:" message.
        assertEquals("ajax:首选项值类型不匹配！", admin.post("/security/preference_updatePreference.action",
                "moduleID", "tiger-security-core", "preferenceKey", "tiger.security.commonlyUsedMenuCount", "preferenceValue", "six"));
        assertEquals("ajax:无法修改此参数！", admin.post("/security/preference_updatePreference.action",
                "moduleID", "tiger-security-core", "preferenceKey", "no.such.key", "preferenceValue", "1"));
        // Sets the count back to 5 so that other tests see the original value.
        assertEquals("5", admin.post("/security/preference_updatePreference.action", "moduleID", "tiger-security-core",
                "preferenceKey", "tiger.security.commonlyUsedMenuCount", "preferenceValue", "5"));

        Role staff = WebAppServer.bean("roleManager", RoleManager.class).getRolesByRoleName("ROLE_STAFF");
        assertTrue(admin.get("/security/preference_enterRoleModule.action").contains("value=\"tiger-security-core\""));
        assertEquals("success", admin.post("/security/preference_roleModule.action", "roleID", staff.getId().toString(),
                "moduleids", "tiger-security-core"));
        // The role's modules are returned as a JSON array of module ids.
        assertEquals("[\"tiger-security-core\"]", admin.get("/security/preference_listRoleModule.action?roleID=" + staff.getId()));
        assertTrue(admin.get("/security/preference_enterModuleRole.action").contains("staff"));
        assertEquals("success", admin.post("/security/preference_moduleRole.action", "moduleID", "tiger-security-core",
                "roleids", staff.getId().toString()));
        // The module-role list from the other side returns exactly the one role id that was just
        // posted.
        assertEquals("[" + staff.getId() + "]", admin.get("/security/preference_listModuleRole.action?moduleID=tiger-security-core"));
        // An empty roleids value clears every role of the module, leaving "[]".
        assertEquals("success", admin.post("/security/preference_moduleRole.action", "moduleID", "tiger-security-core",
                "roleids", ""));
        assertEquals("[]", admin.get("/security/preference_listModuleRole.action?moduleID=tiger-security-core"));
    }

    @Test
    public void transactionCheck() throws Exception {
        assertTrue(admin.get("/security/transactionTest_manager.action").contains("事务检查"));
        // Only the reply text is checked here; SecurityDataTest checks the rollback and read-only
        // behaviour through the manager.
        assertEquals("success", admin.post("/security/transactionTest_testReadonly.action"));
        assertEquals("success", admin.post("/security/transactionTest_testRollback.action"));
    }

    @Test
    public void userFormExtensionFields() throws Exception {
        UserModelExtFieldManager fields = WebAppServer.bean("userModelExtFieldManager", UserModelExtFieldManager.class);
        // Each row is name, field type and title; the loop uses the row index as the display
        // order.
        String[][] defined = {{"field01", "text", "工号"}, {"field02", "date", "入职"}, {"field03", "code", "学历"}};
        for (int i = 0; i < defined.length; i++) {
            UserModelExtField field = new UserModelExtField();
            field.setName(defined[i][0]);
            field.setFieldType(defined[i][1]);
            field.setTitle(defined[i][2]);
            field.setOrdernum((long) i);
            fields.save(field);
        }
        String form = admin.get("/security/user_enterAddUser.action");
        // The text field, the date field with its calendar script and the code field with its
        // selector script must all be rendered on the add-user form.
        assertTrue(form, form.contains("name='user.field01'"));
        assertTrue(form.contains("onclick='openCalendar(this)'") && form.contains("/pub/script/MyCalendar/Calendar.js"));
        assertTrue(form.contains("name='user.field03'") && form.contains("code_selector.js"));
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "xena", "user.name", "Xena",
                "user.enable", "true", "user.field01", "E-7", "user.field02", "2020-02-02"));
        // The extension value posted as user.field01 is stored on the user.
        assertEquals("E-7", WebAppServer.bean("userManager", UserManager.class).findUserByUsername("xena").getField01());
        // Removes every extension field, not only the three added here, so user forms in other
        // tests render without them.
        Collection<UserModelExtField> all = fields.findAll();
        for (UserModelExtField field : all) {
            fields.delete(field);
        }
    }
}
