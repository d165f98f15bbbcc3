/*
 * Serves organization-tree JSON to a client tree widget. loadOrg returns a starting node (orgRoot,
 * or OrgBase.ORG_ROOT when blank), expanded with its first level of children, plus the initial
 * selected value and text. loadOrgTree returns only the children of one node, so deeper levels
 * load lazily when a node is expanded. Both build child lists through getChildrenOrg and send
 * every reply through writeJsonDataToResponse.
 */
package com.ralvalor.tiger.org.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.utils.OrgHelper;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class OrgSelectorAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    /**
     * 加载树形组织机构（初始化组织机构树形,异步加载顶级ID和初始化下拉框值）
     * @throws Exception
     */
    public void loadOrg() throws Exception {
        String orgRoot = getParameter("orgRoot");// 从属机构或TOP机构ID
        String initValue = getParameter("initValue");// 初始值（ID）
        String lastLevelFlag = getParameter("lastLevelFlag");// 树形叶子（最后一层）的级别

        JSONObject obj = new JSONObject();
        OrgBase orgBase = null;
        if (StringUtils.isNotBlank(orgRoot)) {
            orgBase = OrgHelper.searchById(Long.parseLong(orgRoot)); // 无法转化为Long,抛异常
        } else {
            orgBase = OrgHelper.searchById(OrgBase.ORG_ROOT); // 根节点
        }

        // When orgRoot was blank, this message shows the raw parameter, so it reads "null" or
        // empty rather than the default root ID.
        if (orgBase == null) {
            JSONObject warnObj = new JSONObject();
            warnObj.put("msg", "组织机构（ID=" + orgRoot + "）不存在，请联系系统管理员");
            writeJsonDataToResponse(warnObj.toString());
            return;
        }
        JSONArray js = new JSONArray();
        JSONObject objTmp = new JSONObject();
        objTmp.put("id", String.valueOf(orgBase.getId()));
        objTmp.put("parentId", String.valueOf(orgBase.getParentId()));
        objTmp.put("isexpand", true);
        objTmp.put("text", orgBase.getFullName());
        objTmp.put("hasChildren", OrgHelper.hasChildren(orgBase.getId()));
        // Only the direct children are embedded here; their own children come later through
        // loadOrgTree, guided by each child's hasChildren flag.
        objTmp.put("ChildNodes", getChildrenOrg(orgBase, lastLevelFlag));
        js.add(objTmp);
        obj.put("data", js);

        // The client always receives an initValue object, with empty value and text when nothing
        // is preselected or found.
        if (StringUtils.isNotBlank(initValue)) {
            objTmp = new JSONObject();
            // initValue must parse as a Long or the call throws; a missing record is sent empty.
            OrgBase initOrgBase = OrgHelper.searchById(Long.valueOf(initValue));
            objTmp.put("value", initOrgBase == null ? "" : initOrgBase.getId());
            objTmp.put("text", initOrgBase == null ? "" : initOrgBase.getFullName());
        } else {
            objTmp = new JSONObject();
            objTmp.put("value", "");
            objTmp.put("text", "");
        }
        obj.put("initValue", objTmp);

        writeJsonDataToResponse(obj.toString());
    }

    /**
     * 异步加载组织机构树形,主要用于树形结构
     * @throws Exception
     */
    public void loadOrgTree() throws Exception {
        String id = getParameter("id");// 父组织机构ID
        String lastLevelFlag = getParameter("lastLevelFlag");// 树形叶子（最后一层）的级别

        // A missing or non-numeric id makes Long.valueOf throw before any lookup.
        OrgBase orgBase = OrgHelper.searchById(Long.valueOf(id));
        // An unknown organization has no children.
        writeJsonDataToResponse(orgBase == null ? "[]" : getChildrenOrg(orgBase, lastLevelFlag).toString());
    }

    private JSONArray getChildrenOrg(final OrgBase parentOrg, final String lastLevelFlag) {

        JSONArray jsObj = new JSONArray();
        Collection<OrgBase> orgBases = OrgHelper.searchChildrenById(parentOrg.getId(), 0);
        for (OrgBase orgBase : orgBases) {
            // The root is skipped so it never appears as its own descendant.
            if (!orgBase.getId().equals(OrgBase.ORG_ROOT)) {// 不是根节点才做添加操作
                JSONObject objTmp = new JSONObject();
                objTmp.put("id", String.valueOf(orgBase.getId()));
                objTmp.put("parentId", String.valueOf(orgBase.getParentId()));
                objTmp.put("text", orgBase.getFullName());
                // 该组织机构是否最后一层树形
                boolean exists = false;
                // lastLevelFlag is a comma-separated list of type values. For example, with "2,3"
                // a child of type 3 is marked as a leaf, and a child of type 1 is checked for real
                // children.
                if (StringUtils.isNotBlank(lastLevelFlag)) {
                    String[] lastLevelFlags = lastLevelFlag.split(",");
                    for (String flag : lastLevelFlags) {
                        if (flag.equals(String.valueOf(orgBase.getType()))) {
                            exists = true;
                            break;
                        }
                    }
                }
                // The short-circuit skips the hasChildren lookup for last-level types, so the tree
                // stops expanding there even if children exist.
                objTmp.put("hasChildren", !exists && OrgHelper.hasChildren(orgBase.getId()));
                jsObj.add(objTmp);
            }
        }
        return jsObj;
    }

    /**
     * Sets the content type and encoding before writing, then flushes so the JSON reaches the
     * client.
     */
    private void writeJsonDataToResponse(String resultStr) throws Exception {
        getResponse().setContentType("text/plain");
        getResponse().setCharacterEncoding("UTF-8");
        getResponse().getWriter().write(resultStr);
        getResponse().getWriter().flush();
    }

}
