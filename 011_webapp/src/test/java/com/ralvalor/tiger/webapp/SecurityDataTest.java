/*
 * Exercises the security module's managers and DAOs directly against the running server's H2
 * database, without HTTP. Helpers fetch beans from WebAppServer and create users, roles and
 * groups; jdbc() reads tables directly to check what a manager wrote or removed, and inTransaction
 * wraps a read in one Hibernate transaction. The tests cover users and their props, role and group
 * assignment directly, through groups and as grant rights, passwords, credentials and credit
 * tickets, buffered menu hits, notice content kept in byte blocks, and transaction rollback and
 * read-only refusal. Each test uses its own user, role and group names, so tests can share the
 * database in any order.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityAppService;
import com.ralvalor.tiger.security.entity.ByteData;
import com.ralvalor.tiger.security.entity.Credit;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.MenuHits;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.ShortcutMenu;
import com.ralvalor.tiger.security.entity.SysNotice;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.entity.UserProp;
import com.ralvalor.tiger.security.manager.ByteDataManager;
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.security.manager.MenuHitsManager;
import com.ralvalor.tiger.security.manager.NoticeManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.ShortcutMenuManager;
import com.ralvalor.tiger.security.manager.TransactionTestManager;
import com.ralvalor.tiger.security.manager.UserManager;

/** The security part's data jobs through its own managers and DAOs on H2, as the program wires them. */
public class SecurityDataTest {

    private static <T> T bean(String name, Class<T> type) throws Exception {
        return WebAppServer.bean(name, type);
    }

    private static UserManager users() throws Exception {
        return bean("userManager", UserManager.class);
    }

    /**
     * Each call builds a new template on the same dataSource bean, so plain SQL sees the same
     * database as the managers.
     */
    private static JdbcTemplate jdbc() throws Exception {
        return new JdbcTemplate(bean("dataSource", javax.sql.DataSource.class));
    }

    /** Runs the callback in one transaction, so lazy collections can be read. */
    private static <T> T inTransaction(TransactionCallback<T> callback) throws Exception {
        return new TransactionTemplate(bean("transactionManager", HibernateTransactionManager.class)).execute(callback);
    }

    /**
     * The password is "pw-" plus the username, which passwordsChangeResetVerify relies on for
     * "pw-gina".
     */
    private static User newUser(String username) throws Exception {
        User user = new User();
        user.setUsername(username);
        user.setName(username);
        user.setPassword("pw-" + username);
        user.setEnable(true);
        return users().addUser(user);
    }

    private static Role newRole(String name) throws Exception {
        Role role = new Role();
        role.setName(name);
        role.setTitle(name);
        return bean("roleManager", RoleManager.class).save(role);
    }

    private static Group newGroup(String title) throws Exception {
        Group group = new Group();
        group.setTitle(title);
        return bean("groupManager", GroupManager.class).save(group);
    }

    /**
     * A TreeSet sorts and drops duplicates, so role lists compare as text in any order; {ROLE_PUB,
     * ROLE_AUDITOR} prints as "[ROLE_AUDITOR, ROLE_PUB]".
     */
    private static Collection<String> sorted(Collection<String> values) {
        return new TreeSet<String>(values);
    }

    @Test
    public void usersAddUpdateDeleteAndFind() throws Exception {
        UserProp phone = new UserProp();
        phone.setName("phone");
        phone.setValue("12345");
        User user = new User();
        user.setUsername("carol");
        user.setName("Carol");
        user.setEnable(true);
        user = users().addUser(user, phone);
        final Long id = user.getId();
        // The assertion relies on user ids starting at 1000 or higher.
        assertTrue("the id comes from SEC_USER_SEQ", id >= 1000);
        // the configured default role (tiger.security.defaultUserRole) and the prop were stored
        assertEquals("[ROLE_PUB]", users().searchAllUserRoles(id).toString());
        assertEquals("12345", users().getUserPropByUser(user).iterator().next().getValue());

        // The user is reloaded and updated without props, and the test expects the stored phone
        // prop to be removed.
        User stored = users().findUserByUsername("carol");
        stored.setMobile("555");
        users().updateUser(stored);
        assertEquals("555", users().get(id).getMobile());
        assertTrue("update without props clears them", users().getUserPropByUser(stored).isEmpty());

        newUser("dave");
        // Page 0 holds up to 10 users whose usernames match "a", sorted ascending, so carol must
        // come before dave.
        Pagination<User> page = users().findAll(0, 10, Conditions.like("username", "a"), Conditions.asc("username"));
        List<String> names = new ArrayList<String>();
        for (User u : page.getResults()) {
            names.add(u.getUsername());
        }
        assertTrue(names.indexOf("carol") < names.indexOf("dave"));
        // The page's total count must equal a separate count with the same condition.
        assertEquals(users().countByCondition(Conditions.like("username", "a")), page.getTotalCount());

        // A hit row and a shortcut are stored for carol so that deleting her must also remove
        // them.
        MenuHits hits = new MenuHits();
        hits.setUserID(id);
        hits.setMenuID("some.menu");
        hits.setHits(3L);
        bean("menuHitsDao", com.ralvalor.tiger.security.dao.MenuHitsDao.class).addMenuHits(hits);
        ShortcutMenu shortcut = new ShortcutMenu();
        shortcut.setMenuID("some.menu");
        Collection<ShortcutMenu> shortcuts = new ArrayList<ShortcutMenu>();
        shortcuts.add(shortcut);
        bean("shortcutMenuManager", ShortcutMenuManager.class).updateShortcutMenu(id, shortcuts);

        // The return value is the number of users deleted, here 1.
        assertEquals(1, users().deleteUserByIds(id));
        assertNull(users().findUserByUsername("carol"));
        for (String table : new String[] {"SEC_USER_PROP", "SEC_MENU_HITS", "SEC_SHORTCUT_MENU"}) {
            // The prop table names its user column USER_ID_, while the other two tables use
            // USERID_.
            String column = table.equals("SEC_USER_PROP") ? "USER_ID_" : "USERID_";
            assertEquals(table, 0, (int) jdbc().queryForObject("select count(*) from " + table + " where " + column + " = ?",
                    Integer.class, id));
        }
    }

    @Test
    public void rolesAndGroupsAssignments() throws Exception {
        final User erin = newUser("erin");
        final Role auditor = newRole("ROLE_AUDITOR");
        final Role clerk = newRole("ROLE_CLERK");
        final Group office = newGroup("office");
        GroupManager groups = bean("groupManager", GroupManager.class);
        RoleManager roles = bean("roleManager", RoleManager.class);

        // a role through a group, another directly
        groups.updateGroupRoles(office.getId(), new Serializable[] {auditor.getId()});
        users().updateUserGroups(erin.getId(), new Serializable[] {office.getId()});
        users().updateUserRoles(erin.getId(), new Serializable[] {clerk.getId()});
        // Erin has three roles: the auditor role through her group, the clerk role directly and
        // ROLE_PUB by default.
        assertEquals("[ROLE_AUDITOR, ROLE_CLERK, ROLE_PUB]", sorted(users().searchAllUserRoles(erin.getId())).toString());
        // Only the roles that come through groups are returned here.
        assertEquals("[ROLE_AUDITOR]", users().searchUserRoleByGroups(erin.getId()).toString());
        assertTrue(roles.searchRoleUserIdByGroups(auditor.getId()).contains(erin.getId()));

        // the group side of the same membership
        final User frank = newUser("frank");
        groups.updateGroupUsers(office.getId(), new Serializable[] {frank.getId()});
        assertTrue(users().searchAllUserRoles(frank.getId()).contains("ROLE_AUDITOR"));
        // With null and erin's id, erin leaves the group, and the next line shows that she loses
        // the group's role.
        groups.updateGroupUsers(office.getId(), null, erin.getId());
        assertFalse(users().searchAllUserRoles(erin.getId()).contains("ROLE_AUDITOR"));

        // grant variants: what frank may grant, directly and through a grant group
        users().updateGrantUserRoles(frank.getId(), new Serializable[] {clerk.getId()});
        groups.updateGrantGroupRoles(office.getId(), new Serializable[] {auditor.getId()});
        users().updateGrantUserGroups(frank.getId(), new Serializable[] {office.getId()});
        Collection<String> grantable = new TreeSet<String>();
        // Frank may grant the clerk role directly and the auditor role through his grant group,
        // giving two names.
        for (Role role : roles.searchGrantRoles(frank.getId(), 0, 10).getResults()) {
            grantable.add(role.getName());
        }
        assertEquals("[ROLE_AUDITOR, ROLE_CLERK]", grantable.toString());
        assertEquals(1, groups.searchGrantGroups(frank.getId(), 0, 10).getTotalCount());
        assertEquals(0, groups.searchGrantGroups(erin.getId(), 0, 10).getTotalCount());

        // the role side: users and groups of a role, update and delete
        roles.updateRoleUsers(auditor.getId(), new Serializable[] {erin.getId()});
        assertTrue(users().searchAllUserRoles(erin.getId()).contains("ROLE_AUDITOR"));
        // Updating by id renames the role, and the new name finds it afterwards.
        Role edited = new Role();
        edited.setId(clerk.getId());
        edited.setName("ROLE_CLERK2");
        edited.setTitle("Clerk");
        roles.updateRole(edited);
        assertEquals("Clerk", roles.getRolesByRoleName("ROLE_CLERK2").getTitle());
        // Deleting the role also removes it from frank, who had it through the group.
        roles.deleteRoleById(auditor.getId());
        assertNull(roles.getRolesByRoleName("ROLE_AUDITOR"));
        assertFalse(users().searchAllUserRoles(frank.getId()).contains("ROLE_AUDITOR"));
        // The group's users are read inside one transaction so the lazy collection can load; only
        // frank is left after erin was removed.
        assertEquals(Integer.valueOf(1), inTransaction(new TransactionCallback<Integer>() {
            public Integer doInTransaction(TransactionStatus status) {
                try {
                    return bean("groupManager", GroupManager.class).get(office.getId()).getUsers().size();
                } catch (Exception e) {
                    // The lookup declares Exception, but doInTransaction declares none, so the
                    // checked exception is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        }));
    }

    @Test
    public void passwordsChangeResetVerify() throws Exception {
        User gina = newUser("gina");
        // A wrong old password returns false and leaves the password as it was.
        assertFalse(users().updateUserPassword(gina.getId(), "wrong", "new1"));
        assertTrue(users().updateUserPassword(gina.getId(), "pw-gina", "new1"));
        assertTrue(users().verifyPassword(users().get(gina.getId()), "new1"));
        // Resetting sets the default password, "123456", which verification then accepts.
        assertTrue(users().updateToDefaultPassword(gina.getId()));
        assertEquals("123456", users().getDefaultPassword());
        assertTrue(users().verifyPassword(users().get(gina.getId()), "123456"));
        // A null user fails verification, and resetting an id that does not exist returns false.
        assertFalse(users().verifyPassword(null, "123456"));
        assertFalse(users().updateToDefaultPassword(-1L));
    }

    @Test
    public void credentialsAndCreditTickets() throws Exception {
        PlatformSecurityAppService app = bean("securityAppService", PlatformSecurityAppService.class);
        User hank = newUser("hank");
        // A credential string bound to a user finds that user again.
        app.execBindOperatorCredentials(hank.getId(), "cert-hank");
        assertEquals("hank", app.execGetOperatorByCredentials("cert-hank").getUsername());

        Credit credit = new Credit();
        // A count of 2 allows exactly two lookups by the ticket; the third is refused with
        // BadCredentialsException.
        credit.setCount(2);
        String ticket = app.execBindOperatorCredit(hank.getId(), credit);
        assertEquals("hank", app.execGetOperatorByCreditId(ticket).getUsername());
        assertEquals("hank", app.execGetOperatorByCreditId(ticket).getUsername());
        try {
            app.execGetOperatorByCreditId(ticket);
            fail("a used-up credit is refused");
        } catch (BadCredentialsException expected) {
        }
        Credit expired = new Credit();
        // An expiry one second in the past makes the ticket fail on its first lookup.
        expired.setIndate(System.currentTimeMillis() - 1000);
        String old = app.execBindOperatorCredit(hank.getId(), expired);
        try {
            app.execGetOperatorByCreditId(old);
            fail("an expired credit is refused");
        } catch (BadCredentialsException expected) {
        }
        try {
            app.execGetOperatorByCreditId("no-such-credit");
            fail();
        } catch (BadCredentialsException expected) {
        }
    }

    @Test
    public void menuHitsAreBufferedThenFlushed() throws Exception {
        MenuHitsManager hitsManager = bean("menuHitsManager", MenuHitsManager.class);
        User ivy = newUser("ivy");
        // Three hits for one menu are buffered in the manager, and the query below finds no row
        // before the flush.
        for (int i = 0; i < 3; i++) {
            MenuHits hit = new MenuHits();
            hit.setUserID(ivy.getId());
            hit.setMenuID("menu.a");
            hitsManager.addMenuHits(hit);
        }
        String sql = "select HITS_ from SEC_MENU_HITS where USERID_ = ? and MENUID_ = 'menu.a'";
        assertTrue("buffered until flushed", jdbc().queryForList(sql, Long.class, ivy.getId()).isEmpty());
        // The flush writes the buffered hits as one row with 3.
        hitsManager.addBatchUpdateMenuHits();
        assertEquals(Long.valueOf(3), jdbc().queryForObject(sql, Long.class, ivy.getId()));
        MenuHits again = new MenuHits();
        again.setUserID(ivy.getId());
        again.setMenuID("menu.a");
        hitsManager.addMenuHits(again);
        hitsManager.addBatchUpdateMenuHits();
        // A later flush of one more hit adds to the stored row, 3 + 1 = 4, instead of replacing
        // it.
        assertEquals("a flush adds to the stored row", Long.valueOf(4), jdbc().queryForObject(sql, Long.class, ivy.getId()));
    }

    @Test
    public void noticeContentIsStoredInByteData() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds text of about 13,900 UTF-8 bytes: 1500 pairs of 6 bytes plus 4,890 digit bytes,
        // which must spread over more than one block.
        for (int i = 0; i < 1500; i++) {
            text.append("公告").append(i);
        }
        SysNotice notice = new SysNotice();
        notice.setTitle("holiday");
        notice.setOrgId(1L);
        notice = bean("noticeManager", NoticeManager.class).save(notice, text.toString());
        SysNotice stored = bean("noticeManager", NoticeManager.class).findById(notice.getId());
        // The notice keeps only a reference to its content, which is loaded from the byte data
        // manager.
        ByteData content = bean("byteDataManager", ByteDataManager.class).get(stored.getContent());
        assertTrue("the content spans several blocks", content.getByteBlocks().size() > 1);
        // The blocks joined together must decode back to exactly the original text.
        assertEquals(text.toString(), new String(content.getBytes(), "UTF-8"));
        // A set holding the stored content and a new object built from the same bytes has one
        // element, so equality and hashing follow the bytes.
        assertEquals("equal contents hash alike", 1,
                new HashSet<ByteData>(Arrays.asList(content, new ByteData(content.getBytes()))).size());

    }

    @Test
    public void transactionsRollBackAndReadOnlyRefusesWrites() throws Exception {
        final TransactionTestManager manager = bean("transactionTestManager", TransactionTestManager.class);
        final Group group = new Group();
        group.setTitle("rolled back");
        try {
            // The handler saves a group and then throws, so the whole transaction must roll back.
            manager.execTransactionProcessingHandler(new TransactionProcessingHandler<Group>() {
                public Group executeHandler() {
                    manager.save(group);
                    throw new RuntimeException("testRollback");
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertEquals("testRollback", e.getMessage());
        }
        // Saving assigned an id, yet after the rollback no row with that id loads.
        assertNotNull(group.getId());
        assertNull(manager.get(group.getId()));
        try {
            // The read-only call is expected to throw because it writes.
            manager.findTestReadonly();
            fail("a write in a read-only transaction is refused");
        } catch (RuntimeException expected) {
        }
        Map<String, Object> none = jdbc().queryForMap("select count(*) C from SEC_GROUP where TITLE_ = 'testReadonly'");
        // Goes through Number because the type of the H2 count column is not fixed by the test.
        assertEquals(0L, ((Number) none.get("C")).longValue());
    }
}
