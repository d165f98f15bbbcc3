/*
 * Runs with the program's dict and org caches set to memcached and checks that dictionary and
 * organization edits made through the web actions are seen both by the helper classes and by the
 * pages. A dictionary root is created under a fresh code, and a child is added under it and
 * renamed. Deleting the root while it has a child is then refused. An organization saved under
 * parent 1 must then appear among the root's children, in the manager page and in the JSON list.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.ralvalor.tiger.dict.utils.DictHelper;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.utils.OrgHelper;

/** The program started with the memcached setting: the dictionary and organization screens with their caches there. */
public class MemcachedProgramTest {

    @Test
    public void dictionaryAndOrganizationsWorkWithTheirCachesInMemcached() throws Exception {
        assertEquals("memcached", WebAppServer.bean("dictCache", ICache.class).getCacheType());
        assertEquals("memcached", WebAppServer.bean("orgCache", ICache.class).getCacheType());
        WebClient admin = new WebClient();
        assertTrue(admin.login("admin", "admin"));

        // System.nanoTime gives a root code not already stored, so the save can succeed on every
        // run.
        String root = "MC" + System.nanoTime();
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.code", root, "code.title", "缓存",
                "code.root", "", "code.parent", "", "code.level", "0"));
        // The root's id is read back through DictHelper and used as the child's parent.
        String rootId = DictHelper.getCacheByRoot(root).getRoot().getId();
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.code", "A", "code.title", "甲",
                "code.root", root, "code.parent", rootId, "code.level", "1"));
        assertEquals("甲", DictHelper.search(root, "A").getTitle());
        String childId = DictHelper.search(root, "A").getId();
        // The edit posts only id and title; the search afterwards shows the cached tree holds the
        // new title.
        assertEquals("success", admin.post("/dict/code_saveCode.action", "code.id", childId, "code.title", "乙"));
        assertEquals("the edit reaches the cached tree", "乙", DictHelper.search(root, "A").getTitle());
        assertTrue(admin.get("/dict/codeSelector_loadCodeTree.action?rootNode=" + root).contains("乙"));
        // The root still has child A, so the delete is refused with an ajax: message.
        assertEquals("ajax:该节点下还有子结点，无法删除！", admin.post("/dict/code_deleteCode.action", "codeIDS", rootId));

        assertEquals("success", admin.post("/org/org_saveOrg.action", "parentOrgId", "1", "orgBase.fullName", "Cached Co",
                "orgBase.type", "1"));
        boolean found = false;
        for (OrgBase org : OrgHelper.searchChildrenById(OrgBase.ORG_ROOT)) {
            found |= "Cached Co".equals(org.getFullName());
        }
        assertTrue(found);
        assertTrue(admin.get("/org/org_orgManager.action").contains("Cached Co"));
        // Parsing the list reply with fastjson also checks that it is valid JSON.
        assertTrue(JSON.parseObject(admin.get("/org/org_listOrg.action?currPage=1&pageSize=50&id=1")).toString().contains("Cached Co"));
    }
}
