/*
 * Exercises the user, role and group screens end to end: each test logs in as an administrator
 * through a WebClient and drives the `.action` URLs of the running WebAppServer. It then checks
 * two things: the plain answers (`success`, `error`, `ajax:` messages, JSON list pages with `rows`
 * and `totalCount`), and the stored state, read back through the manager beans. All tests share
 * one server and its data, so each creates records under its own names. Preferences changed by a
 * test are set back to `0` before it ends.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.security.manager.PreferenceManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;

/** The user, role and group screens (UserAction, RoleAction, GroupAction) as an administrator uses them. */
public class SecurityScreensTest {

    /** The screens' menus stored under ROOT, as the menu design would store them. */
    @BeforeClass
    public static void storeMenus() throws Exception {
        // Runs once before any test, because the authorization pages and `checkedData` grants
        // below refer to these menu keys (for example `data-menu="security.user"`).
        WebAppServer.storeMenus(null, "security.user", "security.role", "security.group");
    }

    /**
     * Each call opens a new session; the assert fails the test at once if the admin login is
     * refused, so no screen call runs anonymously.
     */
    private static WebClient admin() throws Exception {
        WebClient admin = new WebClient();
        assertTrue(admin.login("admin", "admin"));
        return admin;
    }

    /**
     * Fetches the manager bean from the running server, so assertions read what was stored rather
     * than what a screen shows.
     */
    private static UserManager users() throws Exception {
        return WebAppServer.bean("userManager", UserManager.class);
    }

    /**
     * List actions answer a JSON object whose `rows` array holds one object per record on the
     * requested page.
     */
    private static JSONArray rows(String json) {
        return JSON.parseObject(json).getJSONArray("rows");
    }

    /**
     * Linear scan that returns the `id` of the first row whose field equals `value`, or null when
     * none matches. For example, rows `[{name:ROLE_A,id:5},{name:ROLE_CASHIERS,id:7}]` searched on
     * `name` for `ROLE_CASHIERS` give `"7"`. Calling `equals` on `value` keeps rows lacking the
     * field from throwing. Callers pass `pageSize=100` so the wanted row falls on the first page.
     */
    private static String idOf(JSONArray rows, String field, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(field))) {
                return rows.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    /** The list screen's 查询 refreshes its grid on the page, with the page number as currPage. */
    private static boolean listsInPlace(String page) {
        // Both markers must be present: the script call that fills `grid` from the filter form,
        // and a `currPage` input.
        return page.contains("tigerList(document.filter, 'grid'") && page.contains("name=\"currPage\"");
    }

    /**
     * Creates an enabled user with password `pw` and name `<username>-name`; later checks look for
     * that suffix (`rita-name`, `sam-name`). The action only answers `success`, so the id is read
     * back by username.
     */
    private static Long addUser(WebClient admin, String username) throws Exception {
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", username, "user.name",
                username + "-name", "user.password", "pw", "user.sex", "1", "user.enable", "true"));
        return users().findUserByUsername(username).getId();
    }

    @Test
    public void usersManagerListAddEditDelete() throws Exception {
        WebClient admin = admin();
        // With the default `userManagerPage` preference the list has no organization tree; setting
        // it to `1` adds one, and it is set back to `0` so later pages use the default layout.
        String page = admin.get("/security/user_userManager.action");
        assertEquals(200, admin.status);
        assertTrue(page, listsInPlace(page) && !page.contains("id=\"orgTree\""));
        assertTrue("a reset link per row", page.contains("/security/user_resetPassword.action?checkboxkeys="));
        PreferenceManager preferences = WebAppServer.bean("preferenceManager", PreferenceManager.class);
        preferences.updatePreference("tiger-security-core", "tiger.security.userManagerPage", "1");
        assertTrue(admin.get("/security/user_userManager.action").contains("id=\"orgTree\""));
        preferences.updatePreference("tiger-security-core", "tiger.security.userManagerPage", "0");

        String addForm = admin.get("/security/user_enterAddUser.action");
        assertTrue(addForm, addForm.contains("name=\"user.username\"") && addForm.contains("tigerCheckPost('/security/user_checkUserName.action"));
        // The `propertyName`/`propertyValue` pair is stored as a user property, which the next
        // lines read back and the edit form shows.
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "uma", "user.name", "Uma",
                "user.password", "pw", "user.sex", "2", "user.mobile", "13900000000", "user.enable", "true",
                "user.department", "1", "propertyName", "skype", "propertyValue", "uma.s"));
        User uma = users().findUserByUsername("uma");
        assertEquals("uma.s", users().getUserPropByUser(uma).iterator().next().getValue());
        // Three users now match `um`: `uma` (sex 2, department 1), `umberto` (sex 1, no
        // department) and `umbra` (no sex, empty department).
        addUser(admin, "umberto");
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "umbra", "user.name", "umbra",
                "user.password", "pw", "user.enable", "true", "user.department", ""));

        // The `um` filter matches all three users and `user_sex=2` leaves only `uma`. Department 1
        // is shown by its organization title, the same text the organization tree gives its root.
        JSONArray found = rows(admin.get("/security/user_listUser.action?user_username=um&user_sex=2"));
        assertEquals(1, found.size());
        assertEquals("Uma", found.getJSONObject(0).getString("userName"));
        assertEquals("组织机构", found.getJSONObject(0).getString("department"));
        // The `otherOrg` filter picks users without an organization; `umberto` sent none and
        // `umbra` sent an empty value.
        assertEquals(1, rows(admin.get("/security/user_listUser.action?user_name=umberto&user_department=otherOrg")).size());
        assertEquals("an empty organization is 其他 too", 1,
                rows(admin.get("/security/user_listUser.action?user_name=umbra&user_department=otherOrg")).size());
        // All three were added enabled, so filtering on `enable=false` finds none.
        assertEquals(0, rows(admin.get("/security/user_listUser.action?user_username=um&user_enable=false")).size());
        // With three matches and `pageSize=1`, page 2 holds exactly one row while `totalCount`
        // still counts all three.
        JSONObject secondPage = JSON.parseObject(admin.get("/security/user_listUser.action?user_username=um&currPage=2&pageSize=1"));
        assertEquals(3, secondPage.getIntValue("totalCount"));
        assertEquals(1, secondPage.getJSONArray("rows").size());
        assertEquals("admin is never listed", 0, rows(admin.get("/security/user_listUser.action?user_username=admin")).size());

        // The edit form shows the stored user property as a field value.
        String form = admin.get("/security/user_enterEditUser.action?userid=" + uma.getId());
        assertTrue(form, form.contains("value=\"uma.s\""));
        assertEquals("success", admin.post("/security/user_editUser.action", "user.id", uma.getId().toString(),
                "user.username", "uma", "user.name", "Uma B", "user.enable", "true", "user.sex", "2"));
        assertEquals("Uma B", users().get(uma.getId()).getName());
        // An unknown id answers with an `ajax:` message rather than an error page.
        assertEquals("ajax:用户已经不存在，可能已经被删除！", admin.post("/security/user_editUser.action", "user.id", "99999",
                "user.username", "ghost"));

        // Uniqueness check: an empty name gets a message, a taken name gives `error`, and the same
        // name with its owner's `userid` gives `success`, since a user may keep its own name.
        assertEquals("ajax:用户名为空，无法完成校验！", admin.post("/security/user_checkUserName.action", "user_username", ""));
        assertEquals("error", admin.post("/security/user_checkUserName.action", "user_username", "uma"));
        assertEquals("success", admin.post("/security/user_checkUserName.action", "user_username", "uma",
                "userid", uma.getId().toString()));
        // The reset answer names the new password in its message.
        assertEquals("ajax:密码重置成功，重置为：123456", admin.post("/security/user_resetPassword.action", "checkboxkeys",
                uma.getId().toString()));
        // An unknown id in `checkboxkeys` gets a failure message instead of `success`.
        assertEquals("ajax:密码重置失败，用户不存在或已经删除！", admin.post("/security/user_resetPassword.action",
                "checkboxkeys", "99999"));
        // Deletion takes ids in `checkboxkeys`; afterwards the lookup by username returns null.
        assertEquals("success", admin.post("/security/user_deleteUsers.action", "checkboxkeys",
                users().findUserByUsername("umberto").getId().toString()));
        assertEquals(null, users().findUserByUsername("umberto"));
    }

    @Test
    public void ownPasswordEncryptedAndPlain() throws Exception {
        WebClient admin = admin();
        addUser(admin, "pat");
        // The stored password differs from what was posted, so it is not kept as plain text.
        assertFalse("stored hashed", "pw".equals(users().findUserByUsername("pat").getPassword()));
        WebClient pat = new WebClient();
        assertTrue(pat.login("pat", "pw"));
        String page = pat.get("/security/user_enterEditPassword.action");
        // The password page prints an RSA public key as lowercase hex modulus and exponent, which
        // the test parses as base-16 BigIntegers.
        Matcher modulus = Pattern.compile("id=\"modulus\">([0-9a-f]+)<").matcher(page);
        Matcher exponent = Pattern.compile("id=\"exponent\">([0-9a-f]+)<").matcher(page);
        assertTrue(page, modulus.find() && exponent.find());
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulus.group(1), 16), new BigInteger(exponent.group(1), 16)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding is randomized, and `doFinal` resets the cipher to its initialized state,
        // so one instance encrypts both values. Each ciphertext is sent Base64-encoded.
        String oldCipher = Base64.getEncoder().encodeToString(rsa.doFinal("pw".getBytes("UTF-8")));
        String newCipher = Base64.getEncoder().encodeToString(rsa.doFinal("pw2".getBytes("UTF-8")));
        // The encrypted fields are `j_old_password` and `j_new_password`; after this the password
        // is `pw2`.
        assertEquals("success", pat.post("/security/user_editPassword.action", "j_old_password", oldCipher,
                "j_new_password", newCipher));
        // Plain fields are accepted too, but `pw` is no longer the current password, so this
        // change fails.
        assertEquals("ajax:密码修改失败！", pat.post("/security/user_editPassword.action", "old_password", "pw",
                "new_password", "x"));
        // With the correct old password `pw2`, the plain path succeeds and sets `pw3`, which the
        // next line proves by logging in.
        assertEquals("success", pat.post("/security/user_editPassword.action", "old_password", "pw2",
                "new_password", "pw3"));
        assertTrue(new WebClient().login("pat", "pw3"));
    }

    @Test
    public void organizationPicker() throws Exception {
        WebClient admin = admin();
        // The organization loader answers a JSON object whose `data` array starts with the root
        // node.
        JSONObject tree = JSON.parseObject(admin.get("/security/user_loadOrg.action"));
        assertEquals("组织机构", tree.getJSONArray("data").getJSONObject(0).getString("text"));
        // Organization 1 has no child nodes here, so its subtree is an empty JSON array.
        assertEquals("[]", admin.get("/security/user_loadOrgTree.action?id=1"));
    }

    @Test
    public void usersGroupsAndRoles() throws Exception {
        WebClient admin = admin();
        Long quinn = addUser(admin, "quinn");
        // The group and role are saved straight through the managers, apart from the screens, and
        // `save` returns the stored entity with its id.
        Group staff = new Group();
        staff.setTitle("staff");
        staff = WebAppServer.bean("groupManager", GroupManager.class).save(staff);
        Role editor = new Role();
        editor.setName("ROLE_EDITOR");
        editor.setTitle("编辑");
        editor = WebAppServer.bean("roleManager", RoleManager.class).save(editor);

        // The membership form offers each group as an option carrying its id.
        assertTrue(admin.get("/security/user_enterUserGroup.action?userid=" + quinn).contains("value=\"" + staff.getId() + "\""));
        // Assignment posts take the ids to add in `addDataids` and those to remove in
        // `delDataids`.
        assertEquals("success", admin.post("/security/user_userGroup.action", "userid", quinn.toString(),
                "addDataids", staff.getId().toString(), "delDataids", ""));
        assertEquals(1, users().getUserGroups(quinn).size());
        // Granting is a separate relation from membership: it records which groups this user may
        // hand out, and the grant form then shows them checked.
        assertEquals("success", admin.post("/security/user_grantUserGroup.action", "userid", quinn.toString(),
                "addDataids", staff.getId().toString(), "delDataids", ""));
        assertEquals(1, users().getGrantUserGroups(quinn).size());
        assertTrue(admin.get("/security/user_enterGrantUserGroup.action?userid=" + quinn).contains("checked"));

        String rolesForm = admin.get("/security/user_enterUserRole.action?userid=" + quinn);
        assertTrue(rolesForm, rolesForm.contains("编辑"));
        // Adding the role here puts its name among all the user's roles.
        assertEquals("success", admin.post("/security/user_userRole.action", "userid", quinn.toString(),
                "addDataids", editor.getId().toString(), "delDataids", ""));
        assertTrue(users().searchAllUserRoles(quinn).contains("ROLE_EDITOR"));
        assertEquals("success", admin.post("/security/user_grantUserRole.action", "userid", quinn.toString(),
                "addDataids", editor.getId().toString(), "delDataids", ""));
        assertEquals(1, users().getGrantUserRoles(quinn).size());
        assertTrue(admin.get("/security/user_enterGrantUserRole.action?userid=" + quinn).contains("checked"));
        // Sending the role id only in `delDataids` removes it.
        assertEquals("success", admin.post("/security/user_userRole.action", "userid", quinn.toString(),
                "addDataids", "", "delDataids", editor.getId().toString()));
        assertFalse(users().searchAllUserRoles(quinn).contains("ROLE_EDITOR"));
    }

    @Test
    public void rolesManagerGrantsGroupsAndUsers() throws Exception {
        WebClient admin = admin();
        assertTrue(listsInPlace(admin.get("/security/role_roleManager.action")));
        // `ROLE_ADMIN` is refused as a reserved role name.
        assertEquals("ajax:角色名为系统保留，请选择其它角色名！", admin.post("/security/role_addRole.action",
                "role.name", "ROLE_ADMIN", "role.title", "x"));
        assertEquals("success", admin.post("/security/role_addRole.action", "role.name", "ROLE_CLERKS",
                "role.title", "文员", "role.description", "a\nb"));
        assertEquals("success", admin.post("/security/role_addRole.action", "role.name", "ROLE_CASHIERS", "role.title", "出纳"));
        // The Chinese title must be URL-encoded as UTF-8 to be sent in the query string.
        JSONArray listed = rows(admin.get("/security/role_listRole.action?role_title=" + java.net.URLEncoder.encode("文员", "UTF-8")));
        assertEquals(1, listed.size());
        // The list column `desc` shows the description with its newline turned into `<br/>`.
        assertEquals("a<br/>b", listed.getJSONObject(0).getString("desc"));
        String clerksId = listed.getJSONObject(0).getString("id");
        assertTrue(admin.get("/security/role_enterEditRole.action?roleid=" + clerksId).contains("ROLE_CLERKS"));
        // Reserved names are refused on edit as well as on add.
        assertEquals("ajax:角色名为系统保留，请选择其它角色名！", admin.post("/security/role_editRole.action",
                "role.id", clerksId, "role.name", "ROLE_PUB"));
        assertEquals("success", admin.post("/security/role_editRole.action", "role.id", clerksId,
                "role.name", "ROLE_CLERKS", "role.title", "文员组"));
        assertEquals("error", admin.post("/security/role_checkRoleName.action", "role_name", "ROLE_CASHIERS"));
        assertEquals("success", admin.post("/security/role_checkRoleName.action", "role_name", "ROLE_CLERKS", "roleid", clerksId));

        String grants = admin.get("/security/role_enterAuthorization.action?roleid=" + clerksId);
        assertTrue(grants, grants.contains("data-menu=\"security.user\""));
        // `checkedData` must be entries joined by `;`, each of the form `menu:operations`; a bare
        // menu key is rejected. `ROOT:` stands with an empty operation list.
        assertEquals("数据错误。", admin.post("/security/role_grantAuthorization.action", "roleName", "ROLE_CLERKS",
                "checkedData", "security.user"));
        assertEquals("success", admin.post("/security/role_grantAuthorization.action", "roleName", "ROLE_CLERKS",
                "checkedData", "ROOT:;security.user:view,edit"));
        assertTrue(admin.get("/security/role_enterAuthorization.action?roleid=" + clerksId).contains("value=\"edit\" checked"));

        Group tellers = new Group();
        tellers.setTitle("tellers");
        tellers = WebAppServer.bean("groupManager", GroupManager.class).save(tellers);
        assertTrue(admin.get("/security/role_enterRoleGroup.action?roleid=" + clerksId).contains("tellers"));
        assertEquals("success", admin.post("/security/role_roleGroup.action", "roleid", clerksId,
                "addDataids", tellers.getId().toString(), "delDataids", ""));
        // The candidate list for a role shows users by name.
        Long rita = addUser(admin, "rita");
        assertTrue(admin.get("/security/role_enterRoleUser.action?roleid=" + clerksId).contains("rita-name"));
        PreferenceManager preferences = WebAppServer.bean("preferenceManager", PreferenceManager.class);
        // With `assignUser` set to `1`, candidates are listed by organization, and `rita`, who has
        // none, appears under 其他. The preference is then set back to `0`.
        preferences.updatePreference("tiger-security-core", "tiger.security.assignUser", "1");
        String byOrgPage = admin.get("/security/role_enterRoleUser.action?roleid=" + clerksId);
        assertTrue(byOrgPage, byOrgPage.contains("其他"));
        preferences.updatePreference("tiger-security-core", "tiger.security.assignUser", "0");
        assertEquals("success", admin.post("/security/role_roleUser.action", "roleid", clerksId,
                "addDataids", rita.toString(), "delDataids", ""));
        assertTrue(users().searchAllUserRoles(rita).contains("ROLE_CLERKS"));
        WebClient ritaBrowser = new WebClient();
        // Rita logs in before the rename so the check below concerns a session opened under the
        // old role name.
        assertTrue(ritaBrowser.login("rita", "pw"));
        // Renaming the role keeps its id, and the grants follow the role rather than its old name.
        assertEquals("success", admin.post("/security/role_editRole.action", "role.id", clerksId,
                "role.name", "ROLE_CLERKS2", "role.title", "文员组"));
        assertTrue("a renamed role keeps its grants",
                admin.get("/security/role_enterAuthorization.action?roleid=" + clerksId).contains("value=\"edit\" checked"));
        // Rita's role grants view and edit on `security.user`, so her existing session still
        // reaches the user list.
        ritaBrowser.get("/security/user_listUser.action");
        assertEquals("and its users keep the urls", 200, ritaBrowser.status);

        String cashiersId = idOf(rows(admin.get("/security/role_listRole.action?pageSize=100")), "name", "ROLE_CASHIERS");
        assertEquals("success", admin.post("/security/role_deleteRoles.action", "checkboxkeys", cashiersId));
        // After deletion, the lookup by name returns null.
        assertEquals(null, WebAppServer.bean("roleManager", RoleManager.class).getRolesByRoleName("ROLE_CASHIERS"));
    }

    @Test
    public void groupsManagerRolesAndMembers() throws Exception {
        WebClient admin = admin();
        assertTrue(listsInPlace(admin.get("/security/group_groupManager.action")));
        // Two groups are added; the title filter `audit` then matches only the first.
        assertEquals("success", admin.post("/security/group_addGroup.action", "group.title", "auditors"));
        assertEquals("success", admin.post("/security/group_addGroup.action", "group.title", "drivers"));
        JSONArray listed = rows(admin.get("/security/group_listGroup.action?group_title=audit"));
        assertEquals(1, listed.size());
        String auditors = listed.getJSONObject(0).getString("id");
        assertTrue(admin.get("/security/group_enterEditGroup.action?groupid=" + auditors).contains("auditors"));
        assertEquals("success", admin.post("/security/group_editGroup.action", "group.id", auditors,
                "group.title", "auditors", "group.description", "checks"));
        assertEquals("checks", WebAppServer.bean("groupManager", GroupManager.class).get(Long.valueOf(auditors)).getDescription());
        // Title check: a taken title gives `error`, and a group keeping its own title gives
        // `success`.
        assertEquals("error", admin.post("/security/group_checkGroupTitle.action", "group_title", "drivers"));
        assertEquals("success", admin.post("/security/group_checkGroupTitle.action", "group_title", "auditors", "groupid", auditors));

        Role auditor = new Role();
        auditor.setName("ROLE_GROUP_AUDITOR");
        auditor.setTitle("审计");
        auditor = WebAppServer.bean("roleManager", RoleManager.class).save(auditor);
        assertTrue(admin.get("/security/group_enterGroupRole.action?groupid=" + auditors).contains("审计"));
        assertEquals("success", admin.post("/security/group_groupRole.action", "groupid", auditors,
                "addDataids", auditor.getId().toString(), "delDataids", ""));
        // Like users, a group has separate role memberships and role grants; the grant form marks
        // granted roles as checked.
        assertEquals("success", admin.post("/security/group_grantGroupRole.action", "groupid", auditors,
                "addDataids", auditor.getId().toString(), "delDataids", ""));
        assertTrue(admin.get("/security/group_enterGrantGroupRole.action?groupid=" + auditors).contains("checked"));
        Long sam = addUser(admin, "sam");
        assertTrue(admin.get("/security/group_enterGroupUser.action?groupid=" + auditors).contains("sam-name"));
        assertEquals("success", admin.post("/security/group_groupUser.action", "groupid", auditors,
                "addDataids", sam.toString(), "delDataids", ""));
        // Roles given to a group reach its members.
        assertTrue("a member gets the group's roles", users().searchAllUserRoles(sam).contains("ROLE_GROUP_AUDITOR"));
        // Viewing the group screen now rests on the role Sam holds only through the group.
        assertEquals("success", admin.post("/security/role_grantAuthorization.action", "roleName", "ROLE_GROUP_AUDITOR",
                "checkedData", "security.group:view"));
        WebClient samBrowser = new WebClient();
        assertTrue(samBrowser.login("sam", "pw"));
        samBrowser.get("/security/group_listGroup.action");
        assertEquals(200, samBrowser.status);
        // Sam is removed from the group, and his open session is refused on the next request.
        assertEquals("success", admin.post("/security/group_groupUser.action", "groupid", auditors,
                "addDataids", "", "delDataids", sam.toString()));
        samBrowser.get("/security/group_listGroup.action");
        assertEquals("a removed member loses the group's roles at once", 403, samBrowser.status);

        // The unfiltered list is enough to find `drivers` here, since `idOf` scans every row of
        // the default page.
        String drivers = idOf(rows(admin.get("/security/group_listGroup.action")), "groupTitle", "drivers");
        assertEquals("success", admin.post("/security/group_deleteGroups.action", "checkboxkeys", drivers));
        assertEquals(0, rows(admin.get("/security/group_listGroup.action?group_title=drivers")).size());
    }

    @Test
    public void nonAdminSeesOnlyWhatItMayGrant() throws Exception {
        WebClient admin = admin();
        // Tess gets `ROLE_MANAGERS` as her own role and also as a role she may grant, plus the
        // `tess-team` group to grant. That role may view roles, view and assign groups, and assign
        // users.
        Long tess = addUser(admin, "tess");
        assertEquals("success", admin.post("/security/role_addRole.action", "role.name", "ROLE_MANAGERS", "role.title", "经理"));
        assertEquals("success", admin.post("/security/role_addRole.action", "role.name", "ROLE_OTHERS", "role.title", "其他人"));
        String managers = idOf(rows(admin.get("/security/role_listRole.action?pageSize=100")), "name", "ROLE_MANAGERS");
        assertEquals("success", admin.post("/security/role_grantAuthorization.action", "roleName", "ROLE_MANAGERS",
                "checkedData", "security.role:view;security.group:view,assign;security.user:assign"));
        assertEquals("success", admin.post("/security/user_userRole.action", "userid", tess.toString(),
                "addDataids", managers, "delDataids", ""));
        assertEquals("success", admin.post("/security/user_grantUserRole.action", "userid", tess.toString(),
                "addDataids", managers, "delDataids", ""));
        assertEquals("success", admin.post("/security/group_addGroup.action", "group.title", "tess-team"));
        String team = idOf(rows(admin.get("/security/group_listGroup.action?group_title=tess-team")), "groupTitle", "tess-team");
        assertEquals("success", admin.post("/security/user_grantUserGroup.action", "userid", tess.toString(),
                "addDataids", team, "delDataids", ""));

        WebClient tessBrowser = new WebClient();
        assertTrue(tessBrowser.login("tess", "pw"));
        // Tess sees only what she may grant: her one grantable role and her one grantable group.
        JSONArray roles = rows(tessBrowser.get("/security/role_listRole.action"));
        assertEquals(1, roles.size());
        assertEquals("ROLE_MANAGERS", roles.getJSONObject(0).getString("name"));
        JSONArray groups = rows(tessBrowser.get("/security/group_listGroup.action"));
        assertEquals(1, groups.size());
        assertEquals("tess-team", groups.getJSONObject(0).getString("groupTitle"));
        String others = idOf(rows(admin.get("/security/role_listRole.action?pageSize=100")), "name", "ROLE_OTHERS");
        // Tess may not grant `ROLE_OTHERS`, and the refusal holds both when giving it to a group
        // and when giving it to herself.
        assertEquals("ajax:不能授予您无权授予的角色！", tessBrowser.post("/security/group_groupRole.action", "groupid", team,
                "addDataids", others, "delDataids", ""));
        assertEquals("ajax:不能授予您无权授予的角色！", tessBrowser.post("/security/user_userRole.action", "userid", tess.toString(),
                "addDataids", others, "delDataids", ""));
        // Giving her grantable role to her grantable group succeeds, and `ROLE_OTHERS` never
        // reaches her.
        assertEquals("success", tessBrowser.post("/security/group_groupRole.action", "groupid", team,
                "addDataids", managers, "delDataids", ""));
        assertFalse(users().searchAllUserRoles(tess).contains("ROLE_OTHERS"));
    }

    @Test
    public void onlineUserFollowsRoleChangesInEverySession() throws Exception {
        WebClient admin = admin();
        Long lu = addUser(admin, "lu");
        // The role name lacks the `ROLE_` prefix used elsewhere; the checks below hold for it just
        // the same.
        assertEquals("success", admin.post("/security/role_addRole.action", "role.name", "LR_PLAIN", "role.title", "plain"));
        String plain = idOf(rows(admin.get("/security/role_listRole.action?pageSize=100")), "name", "LR_PLAIN");
        assertEquals("success", admin.post("/security/role_grantAuthorization.action", "roleName", "LR_PLAIN",
                "checkedData", "security.group:view"));
        WebClient first = new WebClient();
        WebClient second = new WebClient();
        // Two sessions for the same user; without the role, both are refused the group list.
        assertTrue(first.login("lu", "pw") && second.login("lu", "pw"));
        second.get("/security/group_listGroup.action");
        assertEquals(403, second.status);

        // After the role is added, both open sessions gain access and the main menu lists the
        // group screen, with no new login.
        assertEquals("success", admin.post("/security/user_userRole.action", "userid", lu.toString(),
                "addDataids", plain, "delDataids", ""));
        for (WebClient session : new WebClient[] {first, second}) {
            session.get("/security/group_listGroup.action");
            assertEquals("a role granted while logged in, whatever its name", 200, session.status);
            assertTrue(session.get("/security/main_menu.action").contains("group_groupManager"));
        }
        // After the role is removed, both sessions lose access and the menu entry at once.
        assertEquals("success", admin.post("/security/user_userRole.action", "userid", lu.toString(),
                "addDataids", "", "delDataids", plain));
        for (WebClient session : new WebClient[] {first, second}) {
            session.get("/security/group_listGroup.action");
            assertEquals("a removed role is gone at once", 403, session.status);
            assertFalse(session.get("/security/main_menu.action").contains("group_groupManager"));
        }

        // The user is edited before a third login, and a grant made to the role later still holds
        // in that newer session.
        assertEquals("success", admin.post("/security/user_editUser.action", "user.id", lu.toString(),
                "user.username", "lu", "user.name", "Lu", "user.enable", "true", "user.sex", "1"));
        WebClient third = new WebClient();
        assertTrue(third.login("lu", "pw"));
        // The posted `checkedData` gives the role only `security.role:view`, and the third session
        // can still reach the top page.
        assertEquals("success", admin.post("/security/role_grantAuthorization.action", "roleName", "LR_PLAIN",
                "checkedData", "security.role:view"));
        third.get("/security/main_top.action");
        assertEquals("a later grant keeps the new login", 200, third.status);
        // Deleting the user ends every open session, so each request answers 302.
        assertEquals("success", admin.post("/security/user_deleteUsers.action", "checkboxkeys", lu.toString()));
        for (WebClient session : new WebClient[] {first, second, third}) {
            session.get("/security/main_top.action");
            assertEquals("a deleted user's sessions all end", 302, session.status);
        }
    }
}
