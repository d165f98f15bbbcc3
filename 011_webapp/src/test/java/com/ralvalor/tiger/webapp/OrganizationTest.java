/*
 * Checks the organization module through its pages and its cache: organization types and which
 * type may sit under which, adding, editing, disabling and deleting organizations in the tree, the
 * tree a user sees, the organization selector, and the department service of the security part.
 * The class setup creates a company type and a department type and chains them below the root
 * type. Because the save actions only reply "success", the helpers addOrg and typeId read the
 * generated ids back through OrgHelper or OrgTypeManager, and rows reads one page of children as
 * JSON. The tests share the database and the admin session, so each test counts only under
 * organizations it creates itself.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.extend.cache.MemoryCache;
import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.cache.OrgCacheElement2Impl;
import com.ralvalor.tiger.org.cache.OrgCacheElementImpl;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.OrgType;
import com.ralvalor.tiger.org.manager.OrgBaseManager;
import com.ralvalor.tiger.org.manager.OrgTypeManager;
import com.ralvalor.tiger.org.utils.OrgHelper;
import com.ralvalor.tiger.security.service.DepartmentService;

/** Organizations (007_org): the tree, its types, the selector, and the departments of the security part. */
public class OrganizationTest {

    private static WebClient admin;

    /**
     * Type ids are kept as strings because they are posted as form values; both are looked up by
     * title after creation.
     */
    private static String companyType;

    private static String deptType;

    @BeforeClass
    public static void types() throws Exception {
        admin = new WebClient();
        assertTrue(admin.login("admin", "admin"));
        // A single orgType.title field adds a new type.
        assertEquals("success", admin.post("/org/org_saveOrgType.action", "orgType.title", "公司"));
        assertEquals("success", admin.post("/org/org_saveOrgType.action", "orgType.title", "部门"));
        companyType = typeId("公司");
        deptType = typeId("部门");
        // The orgTypeList form updates existing types: type 1 gets the company type as its
        // subordinate, and the company type gets the department type, which matches the later
        // tests placing companies under organization 1 and departments under companies.
        assertEquals("success", admin.post("/org/org_saveOrgType.action",
                "orgTypeList[0].id", "1", "orgTypeList[0].title", "根机构", "orgTypeList[0].subordinate", companyType,
                "orgTypeList[1].id", companyType, "orgTypeList[1].title", "公司", "orgTypeList[1].subordinate", deptType));
    }

    /**
     * Scans every type and returns the id of the first whose title matches, or null when none
     * does; typesSaveAndDelete relies on the null to confirm a deletion.
     */
    private static String typeId(String title) throws Exception {
        for (Map.Entry<Long, OrgType> type : WebAppServer.bean("orgTypeManager", OrgTypeManager.class).fastloadAllTypes().entrySet()) {
            if (title.equals(type.getValue().getTitle())) {
                return type.getKey().toString();
            }
        }
        return null;
    }

    /**
     * Opens the add page for the parent before saving, then finds the new id by scanning the
     * parent's children for the full name, returning null if none matches. The code "C-" + name is
     * what selectorAndDepartments later looks up, for example C-Umbrella.
     */
    private static String addOrg(String parentId, String name, String type) throws Exception {
        assertTrue(admin.get("/org/org_showAddOrgPage.action?parentOrgId=" + parentId).contains("name=\"orgBase.fullName\""));
        assertEquals("success", admin.post("/org/org_saveOrg.action", "parentOrgId", parentId, "orgBase.fullName", name,
                "orgBase.simpleName", name, "orgBase.type", type, "orgBase.orgCode", "C-" + name, "orgBase.level", "1"));
        for (OrgBase org : OrgHelper.searchChildrenById(Long.valueOf(parentId))) {
            if (name.equals(org.getFullName())) {
                return org.getId().toString();
            }
        }
        return null;
    }

    /**
     * Reads page 1 with up to 10 children of the parent; showDeleted decides whether organizations
     * marked deleted are included.
     */
    private static JSONArray rows(String parentId, boolean showDeleted) throws Exception {
        return JSON.parseObject(admin.get("/org/org_listOrg.action?currPage=1&pageSize=10&id=" + parentId
                + "&showDeleted=" + showDeleted)).getJSONArray("rows");
    }

    @Test
    public void treeAddEditDisableDelete() throws Exception {
        String acme = addOrg("1", "Acme", companyType);
        String sales = addOrg(acme, "Sales", deptType);
        addOrg(acme, "Support", deptType);
        // An organization saved with no type is still accepted and shows in the page and the list.
        assertEquals("success", admin.post("/org/org_saveOrg.action", "parentOrgId", "1", "orgBase.fullName", "Typeless"));
        String page = admin.get("/org/org_orgManager.action");
        assertTrue(page, page.contains("组织机构") && page.contains("Acme") && page.contains("Typeless"));
        assertTrue(rows("1", false).toString().contains("Typeless"));
        assertTrue(admin.get("/org/org_loadOrgTree.action?id=" + acme).contains("Sales"));
        assertEquals(2, rows(acme, false).size());
        // With pageSize 1, page 2 holds exactly the second of Acme's two children.
        assertEquals(1, JSON.parseObject(admin.get("/org/org_listOrg.action?currPage=2&pageSize=1&id=" + acme)).getJSONArray("rows").size());

        assertTrue(admin.get("/org/org_showEditOrgPage.action?id=" + sales).contains("Sales"));
        // The stored orderNum is resent unchanged in both updates below.
        OrgBase stored = OrgHelper.searchById(Long.valueOf(sales));
        assertEquals("success", admin.post("/org/org_updateOrg.action", "orgBase.id", sales, "orgBase.parentId", acme,
                "orgBase.status", "0", "orgBase.level", "1", "orgBase.fullName", "Sales Dept", "orgBase.type", deptType,
                "orgBase.orderNum", stored.getOrderNum().toString()));
        assertEquals("Sales Dept", OrgHelper.searchById(Long.valueOf(sales)).getFullName());

        // Disabling Acme also sets its child Sales to status 1.
        assertEquals("success", admin.post("/org/org_disableOrg.action", "orgBaseIds", acme));
        assertEquals("disabling cascades", Integer.valueOf(1), OrgHelper.searchById(Long.valueOf(sales)).getStatus());
        // A child cannot be enabled while its parent is disabled; enabling Acme then sets Sales
        // back to 0.
        assertEquals("所选机构的上级机构处于禁用状态，所选机构不能被启用", admin.post("/org/org_enableOrg.action", "orgBaseIds", sales));
        assertEquals("success", admin.post("/org/org_enableOrg.action", "orgBaseIds", acme));
        assertEquals(Integer.valueOf(0), OrgHelper.searchById(Long.valueOf(sales)).getStatus());

        // Deletion is refused while the organization has children.
        assertEquals("组织机构：Acme存在下级机构，不能删除", admin.post("/org/org_deleteOrg.action", "orgBaseIds", acme));
        // Zoe is placed in Sales so that deleting Sales is refused for having people.
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "zoe", "user.name", "Zoe",
                "user.enable", "true", "user.department", sales));
        assertEquals("组织机构：Sales Dept存在人员，不能删除", admin.post("/org/org_deleteOrg.action", "orgBaseIds", sales));
        // Relies on the list order putting Support second among Acme's children.
        String support = rows(acme, false).getJSONObject(1).getString("id");
        assertEquals("success", admin.post("/org/org_deleteOrg.action", "orgBaseIds", support));
        // The first delete only sets status 2: the row still loads, the default list hides it and
        // the showDeleted list still counts it.
        assertEquals("first marked deleted", Integer.valueOf(2),
                WebAppServer.bean("orgBaseManager", OrgBaseManager.class).get(Long.valueOf(support)).getStatus());
        assertEquals(1, rows(acme, false).size());
        assertEquals(2, rows(acme, true).size());
        // A second delete of an organization already marked deleted removes the row, so the
        // manager returns null.
        assertEquals("success", admin.post("/org/org_deleteOrg.action", "orgBaseIds", support));
        assertNull("then removed", WebAppServer.bean("orgBaseManager", OrgBaseManager.class).get(Long.valueOf(support)));
        assertEquals("success", admin.post("/org/org_refreshCache.action"));
        assertEquals("Sales Dept", OrgHelper.searchById(Long.valueOf(sales)).getFullName());
        assertEquals(1, OrgHelper.searchChildrenById(Long.valueOf(acme)).size());
        assertEquals("success", admin.post("/org/org_updateOrg.action", "orgBase.id", sales, "orgBase.parentId", "1",
                "orgBase.status", "0", "orgBase.level", "1", "orgBase.fullName", "Sales Dept", "orgBase.type", deptType,
                "orgBase.orderNum", stored.getOrderNum().toString()));
        // After Sales is moved under organization 1, Acme has no children left in the cached tree.
        assertEquals("a moved organization leaves its old parent", 0, OrgHelper.searchChildrenById(Long.valueOf(acme)).size());
    }

    /**
     * Builds a detached organization whose orderNum equals its id and whose name is "org" plus the
     * id, so results can be compared as names.
     */
    private static OrgBase org(long id, long parentId) {
        OrgBase org = new OrgBase();
        org.setId(id);
        org.setParentId(parentId);
        org.setOrderNum(id);
        org.setFullName("org" + id);
        return org;
    }

    /** The leftover cache versions, as the organization manager would feed them. */
    @Test
    public void leftoverCacheVersionsKeepEachOrganizationUnderItsParent() throws Exception {
        // Runs the same checks against both cache implementations.
        for (int version = 1; version <= 2; version++) {
            // Organization 1 is its own parent, 2 and 3 sit under 1, and 4 sits under 2.
            List<OrgBase> orgs = Arrays.asList(org(1, 1), org(2, 1), org(3, 1), org(4, 2));
            OrgCacheElement cache = version == 1 ? new OrgCacheElementImpl(new MemoryCache("orgs", 0), orgs)
                    : new OrgCacheElement2Impl(new MemoryCache("orgs", 0), orgs);
            assertEquals("a child is found by its own id", "org4", cache.searchById(4L).getFullName());
            // Moving org4 from parent 2 to parent 3 must move it between the two children lists,
            // not leave a copy under 2.
            cache.updateOrgBase(org(4, 3));
            assertEquals("a moved organization is under its new parent", "[org4]", names(cache.searchChildrenById(3L)));
            assertEquals("[]", names(cache.searchChildrenById(2L)));
            // An id the cache has not seen is added through updateOrgBase as well.
            cache.updateOrgBase(org(5, 3));
            assertEquals("a new organization is found by its id", "org5", cache.searchById(5L).getFullName());
        }
    }

    /**
     * Joins the full names in the collection's iteration order, giving text such as "[org4]" to
     * compare.
     */
    private static String names(Collection<OrgBase> orgs) {
        List<String> names = new ArrayList<String>();
        for (OrgBase org : orgs) {
            names.add(org.getFullName());
        }
        return names.toString();
    }

    @Test
    public void usersSeeTheirLevelOneOrganization() throws Exception {
        String globex = addOrg("1", "Globex", companyType);
        String lab = addOrg(globex, "Lab", deptType);
        // Ada is placed in Lab, while Nomad below gets no department.
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "ada", "user.name", "Ada",
                "user.password", "pw", "user.enable", "true", "user.department", lab));
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "nomad", "user.name", "Nomad",
                "user.password", "pw", "user.enable", "true"));
        // The grants go to ROLE_PUB, the role new users receive by default, so both users get
        // them.
        WebAppServer.storeMenus(null, "org.orgManager", "org.orgTypeManager");
        java.util.Map<String, String[]> grants = new java.util.HashMap<String, String[]>();
        grants.put("org.orgManager", new String[] {"view"});
        grants.put("org.orgTypeManager", new String[] {"edit"});
        WebAppServer.bean("menuItemManager", com.ralvalor.tiger.security.manager.MenuItemManager.class)
                .saveRoleMenuItem("ROLE_PUB", grants);
        WebClient ada = new WebClient();
        assertTrue(ada.login("ada", "pw"));
        String tree = ada.get("/org/org_orgManager.action");
        // Ada's tree is limited to her own company: Globex and Lab appear, but Acme from another
        // test does not.
        assertTrue(tree, tree.contains("Globex") && tree.contains("Lab") && !tree.contains("Acme"));
        // The current organization is Globex, the level-one ancestor of her department Lab, not
        // Lab itself.
        assertTrue(tree, tree.contains("var tigerCurrent = '" + globex + "'"));
        // The reply is the "select a type" message rather than a refusal, which shows that the
        // edit grant reaches the delete action.
        assertEquals("the type screen's edit function grants its actions", "请选择要删除的组织机构类型", ada.post("/org/org_delOrgType.action"));
        assertEquals("success", ada.post("/org/org_saveOrgType.action"));
        WebClient nomad = new WebClient();
        assertTrue(nomad.login("nomad", "pw"));
        // A user without a department gets a message instead of a tree.
        assertTrue(nomad.get("/org/org_orgManager.action").contains("您不属于任何组织机构，请联系管理员！"));
    }

    @Test
    public void typesSaveAndDelete() throws Exception {
        assertTrue(admin.get("/org/org_orgTypeManager.action").contains("部门"));
        assertEquals("success", admin.post("/org/org_saveOrgType.action", "orgType.title", "小组"));
        String team = typeId("小组");
        // Without any orgTypeCK value the delete replies with the "select a type" message.
        assertEquals("请选择要删除的组织机构类型", admin.post("/org/org_delOrgType.action"));
        // The department type is in use, so it cannot be deleted.
        assertEquals("组织机构类型“部门”正在使用，不允许删除", admin.post("/org/org_delOrgType.action", "orgTypeCK", deptType));
        // Initech puts a company directly under organization 1, so clearing the root type's
        // subordinate types is refused below.
        addOrg("1", "Initech", companyType);
        assertEquals("类型“公司”正在被使用，该次保存操作失效！", admin.post("/org/org_saveOrgType.action",
                "orgTypeList[0].id", "1", "orgTypeList[0].title", "根机构", "orgTypeList[0].subordinate", ""));
        assertEquals("success", admin.post("/org/org_delOrgType.action", "orgTypeCK", team));
        assertNull(typeId("小组"));
    }

    @Test
    public void selectorAndDepartments() throws Exception {
        String umbrella = addOrg("1", "Umbrella", companyType);
        // The reply carries the text of the initial value and a tree whose first node lists its
        // children, among them Umbrella.
        JSONObject loaded = JSON.parseObject(admin.get("/org/orgSelector_loadOrg.action?initValue=" + umbrella));
        assertEquals("Umbrella", loaded.getJSONObject("initValue").getString("text"));
        assertTrue(loaded.getJSONArray("data").getJSONObject(0).getJSONArray("ChildNodes").toString().contains("Umbrella"));
        assertEquals("组织机构（ID=999）不存在，请联系系统管理员",
                JSON.parseObject(admin.get("/org/orgSelector_loadOrg.action?orgRoot=999")).getString("msg"));
        assertTrue(admin.get("/org/orgSelector_loadOrgTree.action?id=1").contains("Umbrella"));
        // An unknown initial value gives empty text rather than an error, and an unknown tree id
        // gives an empty array.
        assertEquals("an unknown organization", "",
                JSON.parseObject(admin.get("/org/orgSelector_loadOrg.action?initValue=999")).getJSONObject("initValue").getString("text"));
        assertEquals("[]", admin.get("/org/orgSelector_loadOrgTree.action?id=999"));

        // The cast is unchecked because the bean is fetched with the raw class.
        @SuppressWarnings("unchecked")
        DepartmentService<OrgBase> departments = WebAppServer.bean("departmentService", DepartmentService.class);
        boolean found = false;
        for (OrgBase department : departments.getDepartments()) {
            // |= keeps found true once any department matches.
            found |= "Umbrella".equals(department.getFullName());
        }
        assertTrue(found);
        assertEquals("Umbrella", departments.getDepartmentByCode("C-Umbrella").getFullName());
        // the user list's department filter and the notices' organization
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "alice2", "user.name", "Alice",
                "user.enable", "true", "user.department", umbrella));
        // Filters the user list by department id; the department column then shows the
        // organization's name.
        JSONArray users = JSON.parseObject(admin.get("/security/user_listUser.action?user_department=" + umbrella))
                .getJSONArray("rows");
        assertEquals(1, users.size());
        assertEquals("Umbrella", users.getJSONObject(0).getString("department"));
        assertTrue(admin.get("/security/user_loadOrgTree.action?id=1").contains("Umbrella"));
        assertEquals("success", admin.post("/security/notice_add.action", "data.title", "Umbrella news", "data.orgId", umbrella,
                "content", "x"));
        assertTrue(admin.get("/security/notice_list.action?data_title=Umbrella").contains("\"orgName\":\"Umbrella\""));
        // Matches the exact JSON text, so it depends on hasChildren being written just before id;
        // with the company type as the last level, Umbrella must not be offered as having
        // children.
        assertFalse(admin.get("/org/orgSelector_loadOrg.action?lastLevelFlag=" + companyType).contains("\"hasChildren\":true,\"id\":\"" + umbrella));
    }
}
