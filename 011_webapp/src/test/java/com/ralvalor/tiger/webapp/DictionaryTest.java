/*
 * Integration tests that drive the dictionary actions over HTTP as admin and as a second user,
 * then cross-check results through the codeManager bean and the DictHelper cache. One admin client
 * logs in once for the class and every test shares it, and most codes a test adds stay in place
 * afterwards, so the root codes used differ between tests. Helpers post the save action and read
 * back either the root list or the cache; one test exercises CodeCacheElementImpl directly on
 * hand-built entries.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.dict.cache.CodeCacheElementImpl;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.manager.CodeManager;
import com.ralvalor.tiger.dict.utils.DictHelper;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;

/** The code dictionary (005_dict): roots, entries, role rights, selectors and the cache. */
public class DictionaryTest {

    /**
     * Static so the login done in login() carries its session into every test.
     */
    private static WebClient admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new WebClient();
        assertTrue(admin.login("admin", "admin"));
        WebAppServer.storeMenus(null, "dict.code");
    }

    private static CodeManager codes() throws Exception {
        return WebAppServer.bean("codeManager", CodeManager.class);
    }

    private static JSONArray rows(String json) {
        return JSON.parseObject(json).getJSONArray("rows");
    }

    /**
     * Linear search over getCodes(); null when no root has the code, which is how a deletion is
     * checked.
     */
    private static Dict root(String code) throws Exception {
        for (Dict dict : codes().getCodes()) {
            if (dict.getCode().equals(code)) {
                return dict;
            }
        }
        return null;
    }

    private static Dict addRoot(String code, String title) throws Exception {
        // Empty root and parent with level 0 create a new root; the action answers the plain text
        // success.
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.code", code, "code.title", title,
                "code.root", "", "code.parent", "", "code.level", "0"));
        return root(code);
    }

    private static Dict child(Dict parent, String code, String title) throws Exception {
        // Level is one more than the parent's, a null parent level counting as 0, e.g. parent
        // level 1 gives 2; the new entry is read back from the cache by root and code, not from
        // the database.
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.code", code, "code.title", title,
                "code.root", parent.getRoot(), "code.parent", parent.getId(),
                "code.level", String.valueOf(parent.getLevel() == null ? 1 : parent.getLevel() + 1)));
        return (Dict) DictHelper.search(parent.getRoot(), code);
    }

    /**
     * Renders codes in iteration order as a list string, e.g. [TJ], or [] for none.
     */
    private static String codesOf(Iterable<? extends IDict> dicts) {
        List<String> codes = new ArrayList<String>();
        for (IDict dict : dicts) {
            codes.add(dict.getCode());
        }
        return codes.toString();
    }

    @Test
    public void rootsAddEditDelete() throws Exception {
        String page = admin.get("/dict/code_codeManager.action");
        assertTrue(page, page.contains("code_showTable.action"));
        assertTrue(admin.get("/dict/code_showAddCodePage.action").contains("name=\"code.code\""));
        Dict colors = addRoot("COLOR", "颜色");
        addRoot("SHAPE", "形状");
        // A blank code gets an ajax message, an existing code error and an unused code success.
        assertEquals("ajax:代码为空，无法完成校验！", admin.post("/dict/code_checkCode.action", "code_code", ""));
        assertEquals("error", admin.post("/dict/code_checkCode.action", "code_code", "COLOR"));
        assertEquals("success", admin.post("/dict/code_checkCode.action", "code_code", "SIZE"));
        // codeID=root lists the roots; pageSize 100 keeps every test root on one page.
        JSONArray roots = rows(admin.get("/dict/code_showTable.action?currPage=1&pageSize=100&codeID=root"));
        assertTrue(roots.toString(), roots.toString().contains("\"COLOR\"") && roots.toString().contains("\"SHAPE\""));
        assertTrue(admin.get("/dict/code_loadCodeTree.action?id=root").contains("颜色"));

        Dict red = child(colors, "RED", "红");
        assertTrue(admin.get("/dict/code_showModifyCodePage.action?codeID=" + colors.getId()).contains("颜色"));
        // Posting only id and title edits the entry, and the cached root title follows at once.
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.id", colors.getId(), "code.title", "色彩"));
        assertEquals("色彩", DictHelper.getCacheByRoot("COLOR").getRoot().getTitle());
        // Deletion refuses a node with children, an unknown id and an empty selection, each with
        // its own message.
        assertEquals("ajax:该节点下还有子结点，无法删除！", admin.post("/dict/code_deleteCode.action", "codeIDS", colors.getId()));
        assertEquals("ajax:要删除的代码不存在，请联系系统管理员！", admin.post("/dict/code_deleteCode.action", "codeIDS", "nope"));
        assertEquals("ajax:没有选择要删除的项", admin.post("/dict/code_deleteCode.action", "codeIDS", ""));

        // a root's new code keeps its children
        Dict renamed = codes().get(colors.getId());
        // Code and root both become COLOUR before modifyCode, which must carry RED over to the new
        // root.
        renamed.setCode("COLOUR");
        renamed.setRoot("COLOUR");
        codes().modifyCode(renamed);
        assertEquals("红", DictHelper.search("COLOUR", "RED").getTitle());
        // The child's stored root follows the rename, not just the cached copy.
        assertEquals("COLOUR", codes().get(red.getId()).getRoot());
        // Counts cached roots with the renamed id; exactly one means the rename replaced the entry
        // instead of adding a second.
        int renamedRoots = 0;
        for (Dict cached : codes().getCodesFromCache()) {
            renamedRoots += cached.getId().equals(colors.getId()) ? 1 : 0;
            assertFalse("the old root code is gone", cached.getCode().equals("COLOR"));
        }
        assertEquals(1, renamedRoots);

        // SHAPE has no children, so its delete succeeds and root() then finds nothing.
        String shape = root("SHAPE").getId();
        assertEquals("success", admin.post("/dict/code_deleteCode.action", "codeIDS", shape));
        assertEquals(null, root("SHAPE"));
    }

    @Test
    public void entriesAtSeveralLevels() throws Exception {
        Dict area = addRoot("AREA", "地区");
        Dict north = child(area, "N", "北方");
        Dict beijing = child(north, "BJ", "北京");
        child(north, "TJ", "天津");
        // Listing by a parent id returns its direct children only, here BJ and TJ under N.
        JSONArray children = rows(admin.get("/dict/code_showTable.action?currPage=1&pageSize=100&codeID=" + north.getId()));
        assertEquals(2, children.size());
        // A leaf's tree load answers with the empty-data text.
        assertTrue(admin.get("/dict/code_loadCodeTree.action?id=" + beijing.getId()).contains("暂无数据"));
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.id", beijing.getId(), "code.title", "北京市",
                "code.alias1", "Peking"));
        assertEquals("北京市", DictHelper.search("AREA", "BJ").getTitle());
        // AREA was posted at level 0 and N at 1, so BJ is stored at 2.
        assertEquals(Integer.valueOf(2), codes().get(beijing.getId()).getLevel());
        assertEquals("success", admin.post("/dict/code_deleteCode.action", "codeIDS", beijing.getId()));
        // After the delete, the AREA cache lacks BJ and N keeps one child, TJ.
        assertFalse(DictHelper.getCacheByRoot("AREA").hasCode("BJ"));
        assertEquals(1, rows(admin.get("/dict/code_showTable.action?currPage=1&pageSize=100&codeID=" + north.getId())).size());

        // Re-saving N must not detach its remaining child, which the refused delete then proves.
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.id", north.getId(), "code.title", "北方"));
        assertEquals("an edited entry keeps its children", "ajax:该节点下还有子结点，无法删除！",
                admin.post("/dict/code_deleteCode.action", "codeIDS", north.getId()));
        Dict south = child(area, "S", "南方");
        // The cache gives the id, and the manager then loads a full entity to edit.
        Dict tj = codes().get(((Dict) DictHelper.search("AREA", "TJ")).getId());
        tj.setParent(south.getId());
        codes().modifyCode(tj);
        // The cache must move TJ from N's children to S's.
        assertEquals("a moved entry is under its new parent", "[TJ]", codesOf(DictHelper.getCacheByRoot("AREA").searchChildren("S")));
        assertEquals("[]", codesOf(DictHelper.getCacheByRoot("AREA").searchChildren("N")));
        Dict sameEntry = codes().get(tj.getId());
        // Only order differs, so a set of size one shows that equality and hash ignore it.
        sameEntry.setOrder(tj.getOrder() + 1);
        assertEquals("equal entries hash alike", 1, new HashSet<Dict>(Arrays.asList(tj, sameEntry)).size());
        // TJ goes back under N, which the selector checks below rely on.
        tj.setParent(north.getId());
        codes().modifyCode(tj);

        // the selectors
        JSONObject loaded = JSON.parseObject(admin.get("/dict/codeSelector_loadCode.action?rootNode=AREA&initValue=TJ"));
        assertEquals("天津", loaded.getJSONObject("initValue").getString("text"));
        assertEquals("北方", loaded.getJSONArray("data").getJSONObject(0).getJSONArray("ChildNodes").getJSONObject(0).getString("text"));
        assertTrue(admin.get("/dict/codeSelector_loadCodeTree.action?rootNode=AREA&codeCode=N").contains("天津"));
        // An unknown root answers with a JSON msg naming the code.
        assertEquals("代码NONE不存在，请联系系统管理员！",
                JSON.parseObject(admin.get("/dict/codeSelector_loadCodeTree.action?rootNode=NONE")).getString("msg"));
        // areaSelector returns N's children with a name field; getInitData gives first-level
        // codes1 and codes2 keyed by parent code.
        JSONArray tianjin = JSON.parseArray(admin.get("/dict/areaSelector_getChildren.action?root=AREA&id=N"));
        assertEquals(1, tianjin.size());
        assertEquals("天津", tianjin.getJSONObject(0).getString("name"));
        JSONObject init = JSON.parseObject(admin.get("/dict/areaSelector_getInitData.action?root=AREA"));
        assertEquals("N", init.getJSONArray("codes1").getJSONObject(0).getString("id"));
        assertEquals("TJ", init.getJSONObject("codes2").getJSONArray("N").getJSONObject(0).getString("id"));
    }

    /**
     * Builds a detached entry under root R with order equal to the numeric id, e.g. id 3 gives
     * order 3; a non-numeric id makes Long.valueOf throw.
     */
    private static Dict dict(String id, String code, String parent) {
        Dict dict = new Dict();
        dict.setId(id);
        dict.setCode(code);
        dict.setParent(parent);
        dict.setRoot("R");
        dict.setOrder(Long.valueOf(id));
        return dict;
    }

    /** The leftover cache version, as the dictionary would feed it. */
    @Test
    public void leftoverCacheVersionKeepsChildrenAndMoves() throws Exception {
        // Root R (id 1, its own parent) with A and B under it and A1 under A.
        CodeCacheElementImpl cache = new CodeCacheElementImpl(dict("1", "R", "1"),
                new ArrayList<Dict>(Arrays.asList(dict("2", "A", "1"), dict("3", "B", "1"), dict("4", "A1", "2"))));
        // Re-sending A with an unchanged parent must leave A1 attached.
        cache.updateCode(dict("2", "A", "1"));
        assertTrue("an edited code keeps its children", cache.hasChildren("A"));
        // parent holds an id while searchChildren takes a code: parent 3 is B's id, so A1 shows up
        // under B.
        cache.updateCode(dict("4", "A1", "3"));
        assertEquals("a moved code is under its new parent", "[A1]", codesOf(cache.searchChildren("B")));
        assertFalse(cache.hasChildren("A"));
    }

    @Test
    public void roleRightsOnRoots() throws Exception {
        Dict fruit = addRoot("FRUIT", "水果");
        addRoot("VEG", "蔬菜");
        // The role, its dict.code grant of view and assign, and the second user are made through
        // the beans, bypassing the pages.
        Role cook = new Role();
        cook.setName("ROLE_COOK");
        cook.setTitle("厨师");
        cook = WebAppServer.bean("roleManager", RoleManager.class).save(cook);
        Map<String, String[]> grants = new HashMap<String, String[]>();
        grants.put("dict.code", new String[] {"view", "assign"});
        WebAppServer.bean("menuItemManager", MenuItemManager.class).saveRoleMenuItem("ROLE_COOK", grants);
        User yuri = new User();
        yuri.setUsername("yuri");
        yuri.setName("Yuri");
        yuri.setPassword("pw");
        yuri.setEnable(true);
        yuri = WebAppServer.bean("userManager", UserManager.class).addUser(yuri);
        WebAppServer.bean("userManager", UserManager.class).updateUserRoles(yuri.getId(), new Serializable[] {cook.getId()});

        assertTrue(admin.get("/dict/code_enterRoleCode.action").contains("水果"));
        // roleCode grants the FRUIT root to the role; queryCode then returns the granted root ids
        // as a JSON array.
        assertEquals("success", admin.post("/dict/code_roleCode.action", "roleID", cook.getId().toString(),
                "dataids", fruit.getId()));
        assertEquals("[\"" + fruit.getId() + "\"]", admin.get("/dict/code_queryCode.action?roleID=" + cook.getId()));
        // The code-side page shows the role as a checked box for FRUIT.
        assertTrue(admin.get("/dict/code_enterCodeRole.action?codeID=" + fruit.getId()).contains("value=\"" + cook.getId() + "\" checked"));

        WebClient yuriBrowser = new WebClient();
        // A separate client with its own session, so the second user's view is tested apart from
        // admin's.
        assertTrue(yuriBrowser.login("yuri", "pw"));
        JSONArray visible = rows(yuriBrowser.get("/dict/code_showTable.action?currPage=1&pageSize=100&codeID=root"));
        // Only granted roots are visible: one row, FRUIT, and the tree page lacks VEG's title.
        assertEquals(1, visible.size());
        assertEquals("FRUIT", visible.getJSONObject(0).getString("code"));
        String tree = yuriBrowser.get("/dict/code_codeManager.action");
        assertTrue(tree.contains("水果") && !tree.contains("蔬菜"));

        // codeRole grants from the code side; the second user's next listing, in the same session,
        // shows both roots.
        assertEquals("success", admin.post("/dict/code_codeRole.action", "codeid", root("VEG").getId(),
                "dataids", cook.getId().toString()));
        assertEquals(2, rows(yuriBrowser.get("/dict/code_showTable.action?currPage=1&pageSize=100&codeID=root")).size());
        yuriBrowser.get("/dict/code_enterRoleCode.action");
        assertEquals("a user who may grant no role sees no codes", 200, yuriBrowser.status);
        yuriBrowser.get("/dict/code_saveCode.action");
        // The grant above holds only view and assign, so this request is the denied case.
        assertEquals("a role without the edit function may not save", 403, yuriBrowser.status);
    }
}
