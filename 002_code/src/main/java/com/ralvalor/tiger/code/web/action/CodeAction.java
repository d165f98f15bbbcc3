/*
 * Backs the code-dictionary maintenance screens: browsing the code tree, paging a table of codes,
 * adding, editing, deleting and duplicate-checking codes, and linking codes to roles in both
 * directions. Page methods put data into request attributes and return "success", while the ajax
 * methods write text or JSON straight to the response. The current operator decides what is
 * visible: administrators get every code, others only codes tied to their roles. Reads and writes
 * go through the injected CodeManager, and the bound code field carries the form that saveCode
 * stores.
 */
package com.ralvalor.tiger.code.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.exception.CodeHasChildException;
import com.ralvalor.tiger.code.exception.CodeNotFoundException;
import com.ralvalor.tiger.code.manager.CodeManager;
import com.ralvalor.tiger.code.utils.CodeHelper;
import com.ralvalor.tiger.common.utils.PinyingHelper;
import com.ralvalor.tiger.commons.lang.StrUtils;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CodeAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    protected PlatformLogger tigerLogger = PlatformLoggerFactory.getPlatformLogger(this.getClass());
    /**
     * Holds the submitted code form, and saveCode reads every value it stores from here, so it
     * must be set through setCode before that call.
     */
    private Dict              code;

    public void setCode(Dict code) {
        this.code = code;
    }

    public Dict getCode() {
        return code;
    }

    /**
     * 进入到代码管理首页面
     */
    public String codeManager() throws Exception {
        // Wraps the visible top-level codes in one synthetic node whose id "root" is the value
        // loadCodeTree, showAddCodePage and showTable treat as the top of the tree.
        JSONObject obj = new JSONObject();
        obj.put("id", "root");
        obj.put("text", "代码树");
        obj.put("isexpand", true);
        obj.put("hasChildren", true);
        obj.put("ChildNodes", getCodeJSONArray(getCodes()));
        setAttribute("codeTree", obj);
        // isAdmin is stored as the string "true" or "false", not as a boolean.
        setAttribute("isAdmin", String
                .valueOf(PlatformSecurityContext.getCurrentOperator().isAdministrator()));
        return "success";
    }

    /**
     * 加载代码树
     */
    public void loadCodeTree() throws Exception {
        String codeID = this.getParameter("id");
        Collection<Dict> codes = Collections.emptyList();

        // "root" stands for the synthetic top node; any other id is a record id whose children
        // come from codeManager.getChild.
        if (codeID.equals("root")) {
            codes = getCodes();
        } else {
            codes = codeManager.getChild(codeID);
        }

        // The array is written as text/plain in UTF-8 and flushed at once, rather than through
        // ajaxOutPutJson.
        getResponse().setContentType("text/plain");
        getResponse().setCharacterEncoding("UTF-8");
        getResponse().getWriter().write(getCodeJSONArray(codes).toString());
        getResponse().getWriter().flush();
    }

    /**
     * Picks the top-level codes the current operator may see: every code for an administrator,
     * otherwise only codes tied to the operator's role names.
     */
    private Collection<Dict> getCodes() {
        Collection<Dict> codes = Collections.emptyList();
        if (PlatformSecurityContext.getCurrentOperator().isAdministrator()) {
            codes = codeManager.getCodes();
        } else {
            String[] userRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
            codes = codeManager.getCodeByRoleNames(userRoleNames);
        }

        return codes;
    }

    /**
     * Asks codeManager for the roles the current operator may grant, from the operator id and
     * administrator flag; both role-assignment pages use this list.
     */
    private Collection<TitleObject> getGrantRoles() {
        Operator operator = PlatformSecurityContext.getCurrentOperator();
        return codeManager.getCanGrantRoles(operator.getOperatorId(), operator.isAdministrator());
    }

    /**
     * Turns codes into tree nodes with id, parentId, text and hasChildren. A null or empty
     * collection still yields one placeholder node whose id is "CODE_EMPTY_" plus the request's id
     * parameter and whose parent is that id, so expanding node 42 with no children gives a node
     * CODE_EMPTY_42 showing "暂无数据" instead of nothing.
     */
    private JSONArray getCodeJSONArray(Collection<Dict> codes) {
        JSONArray codeJSONArray = new JSONArray();

        if (codes == null || codes.isEmpty()) {
            JSONObject emptyJSONObj = new JSONObject();
            emptyJSONObj.put("id", "CODE_EMPTY_" + this.getParameter("id"));
            emptyJSONObj.put("parentId", this.getParameter("id"));
            emptyJSONObj.put("text", "暂无数据");
            codeJSONArray.add(emptyJSONObj);
        } else {
            for (Dict code : codes) {
                JSONObject codeJSONObj = new JSONObject();
                // Tree nodes carry the record id, while the table in showTable also carries the
                // code value.
                codeJSONObj.put("id", code.getId());
                codeJSONObj.put("parentId", code.getParent());

                // The node text falls back to the description when the title is blank.
                if (StringUtils.isNotBlank(code.getTitle())) {
                    codeJSONObj.put("text", code.getTitle());
                } else {
                    codeJSONObj.put("text", code.getDescription());
                }

                // A failing child check is only logged; the node is still added, just without a
                // hasChildren key.
                try {
                    codeJSONObj.put("hasChildren", CodeHelper.hasChildren(code));
                } catch (Exception e) {
                    tigerLogger.warn(PlatformSecurityContext.getCurrentOperator(), "代码列表", "【"
                            + codeJSONObj + "】获取子列表异常");
                }

                codeJSONArray.add(codeJSONObj);
            }
        }

        return codeJSONArray;
    }

    /**
     * 代码解析样例页面
     */
    public String codeDemo() throws Exception {
        return "success";
    }

    /**
     * 行政区域解析样例页面
     */
    public String areaDemo() throws Exception {
        return "success";
    }

    /**
     * 进入代码添加页面
     */
    public String showAddCodePage() throws Exception {
        Dict parentCode = null;
        String parentCodeID = this.getParameter("parentCodeID");

        // No parentCodeID or "root" means a new top-level code with blank root and parent and
        // level "0". Otherwise the child inherits the parent's root, takes the parent's id as
        // parent, and gets the parent's level plus one, so a level-1 parent gives level 2.
        if (parentCodeID != null && !parentCodeID.equals("root")) {
            parentCode = codeManager.get(parentCodeID);
        }

        if (parentCode != null) {
            setAttribute("codeRoot", parentCode.getRoot());
            setAttribute("parent", parentCode.getId());

            // When the parent has no level, codeLevel is not set at all, and an info log records
            // that the child's level stays empty.
            if (parentCode.getLevel() == null) {
                tigerLogger.info(PlatformSecurityContext.getCurrentOperator(), "添加代码", "父级代码的LEVEL_为空，所以其下级代码的LEVEL_也为空。");
            } else {
                setAttribute("codeLevel", parentCode.getLevel() + 1);
            }
        } else {
            setAttribute("codeRoot", "");
            setAttribute("parent", "");
            setAttribute("codeLevel", "0");
        }

        return "success";
    }

    /**
     * 进入代码修改页面
     */
    public String showModifyCodePage() throws Exception {
        String codeID = getParameter("codeID");
        Dict code = codeManager.get(codeID);

        // The context path is passed as ctx for the page to build its URLs.
        setAttribute("ctx", getRequest().getContextPath());
        setAttribute("code", code);

        return "success";
    }

    /**
     * 保存修改或者新建的代码，新建代码时，存在两种需求： 1、没有root时，将新建一个顶级的代码； 2、有root时，将要新增一个子代码；
     */
    public void saveCode() throws Exception {
        // A missing order defaults to the current time in milliseconds, so codes saved later get
        // larger order values.
        if (code.getOrder() == null) {
            code.setOrder(System.currentTimeMillis());
        }

        // A blank id means a new record: a blank root makes it a top-level code, otherwise a child
        // under that root. With an id, the stored record is loaded and only the listed fields are
        // copied onto it, so values not copied here, such as code, root, parent and level, keep
        // what is stored.
        if (StringUtils.isBlank(code.getId())) {
            if (StringUtils.isBlank(code.getRoot())) {
                // 添加一个顶级节点
                codeManager.insertRootCode(code);
            } else {
                // 添加一个子节点
                codeManager.insertChildCode(code);
            }
        } else {
            // 更新当前节点
            Dict codeTmp = codeManager.get(code.getId());
            codeTmp.setDescription(code.getDescription());
            codeTmp.setFlag(code.getFlag());
            codeTmp.setSort(code.getSort());
            codeTmp.setTitle(code.getTitle());
            codeTmp.setOrder(code.getOrder());
            codeTmp.setAlias1(code.getAlias1());
            codeTmp.setAlias2(code.getAlias2());
            codeTmp.setAlias3(code.getAlias3());
            codeTmp.setAlias4(code.getAlias4());
            codeTmp.setAlias5(code.getAlias5());
            codeManager.modifyCode(codeTmp);
        }
        ajaxOutPutText("success");
    }

    /**
     * 删除代码信息
     */
    public void deleteCode() throws Exception {
        String codeIDS = this.getParameter("codeIDS");

        // Every failure answers with text prefixed "ajax:", and only a full removal answers
        // "success"; a missing code and a code that still has children get their own messages, and
        // any other exception its toString.
        if (StringUtils.isNotBlank(codeIDS)) {
            try {
                codeManager.removeCodeByIds(codeIDS);
            } catch (CodeNotFoundException e) {
                ajaxOutPutText("ajax:要删除的代码不存在，请联系系统管理员！");
                return;
            } catch (CodeHasChildException e) {
                ajaxOutPutText("ajax:该节点下还有子结点，无法删除！");
                return;
            } catch (Exception e) {
                ajaxOutPutText("ajax:删除失败，失败原因" + e.toString());
                return;
            }

            ajaxOutPutText("success");
        } else {
            ajaxOutPutText("ajax:没有选择要删除的项");
        }
    }

    /**
     * 获得代码JSON数据
     */
    public void showTable() throws Exception {
        String codeID = getParameter("codeID");
        int page = getIntParameter("currPage");
        int pageSize = getIntParameter("pageSize");
        // Pages count from 1: currPage 3 with pageSize 20 gives begin 40, the offset of the first
        // row on that page.
        int begin = pageSize * (page - 1);

        Operator operator = PlatformSecurityContext.getCurrentOperator();
        Pagination<Dict> codePagination;

        // A blank id or "root" pages the top-level codes, filtered by operator as getCodes does;
        // any other id pages through getCode for that id.
        if (StringUtils.isBlank(codeID) || codeID.equals("root")) {
            if (operator.isAdministrator()) {
                codePagination = codeManager.getCode(begin, pageSize);
            } else {
                String[] userRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
                codePagination = codeManager.getCodeByRoleNames(userRoleNames, begin, pageSize);
            }
        } else {
            codePagination = codeManager.getCode(codeID, begin, pageSize);
        }

        Collection<Dict> codes = codePagination.getResults();
        JSONObject codesObj = new JSONObject();
        JSONArray codesArray = new JSONArray();

        for (Dict code : codes) {
            JSONObject codeObj = new JSONObject();
            codeObj.put("id", code.getId());
            codeObj.put("code", code.getCode());
            codeObj.put("title", code.getTitle());
            // A blank sort or flag is sent as an empty string, while title and aliases are sent as
            // they are.
            codeObj.put("sort", StringUtils.isNotBlank(code.getSort()) ? code.getSort() : "");
            codeObj.put("flag", StringUtils.isNotBlank(code.getFlag()) ? code.getFlag() : "");
            codeObj.put("alias1", code.getAlias1());
            codeObj.put("alias2", code.getAlias2());
            codesArray.add(codeObj);
        }

        codesObj.put("rows", codesArray);
        // totalCount with the requested currPage lets the client draw its pager.
        codesObj.put("totalCount", codePagination.getTotalCount());
        codesObj.put("currPage", page);
        ajaxOutPutJson(codesObj.toString());
    }

    /**
     * 验证要添加或修改的代码是否已经存在， 验证的条件是代码和代码的根节点。
     */
    public void checkCode() throws Exception {
        String codeID = getParameter("code_code");
        String codeRoot = getParameter("code_root");

        // A blank code answers an "ajax:" message. A blank root makes the code its own root, so a
        // new top-level code is checked against an existing one with the same value; any match
        // answers "error", no match "success".
        if (StringUtils.isBlank(codeID)) {
            ajaxOutPutText("ajax:代码为空，无法完成校验！");
        } else {
            Dict codeValidator = null;

            if (StringUtils.isBlank(codeRoot)) {
                codeRoot = codeID;
            }

            codeValidator = codeManager.getCodeByRootAndCode(codeRoot, codeID);

            if (codeValidator != null) {
                ajaxOutPutText("error");
            } else {
                ajaxOutPutText("success");
            }
        }
    }

    /**
     * 进入为代码添加角色的页面
     */
    public String enterCodeRole() throws Exception {
        Collection<TitleObject> roleList = getGrantRoles();

        // Grantable roles are grouped by the pinyin initial of their titles, and codeRole holds
        // the roles already linked to this code so the page can mark them.
        Map<Character, Collection<TitleObject>> roles = PinyingHelper.groupByPinyingFontChar(
                roleList, new PinyingHelper.DataTitle<TitleObject>() {

                    public String getTitle(TitleObject role) {
                        return role.getTitle();
                    }
                });

        String codeID = this.getParameter("codeID");
        Dict code = codeManager.findById(codeID);
        Collection<Role> codeRole = codeManager.getCodeRoles(codeID);

        setAttribute("roles", roles);
        setAttribute("code", code);
        setAttribute("codeRole", codeRole);
        return "success";
    }

    /**
     * 代码与角色建立关系
     */
    public void codeRole() throws Exception {
        String dataids = getParameter("dataids");
        // dataids is a comma-separated list of role ids converted to numbers, and updateCodeRoles
        // receives the whole list for the one code.
        Serializable[] roleIds = StrUtils.stringArrayToLong(dataids, ',');
        String codeid = this.getParameter("codeid");

        codeManager.updateCodeRoles(codeid, roleIds);

        tigerLogger.info(PlatformSecurityContext.getCurrentOperator(), "代码指定角色", "分配角色的代码ID是"
                + codeid + "，分配的角色ID是" + Arrays.toString(roleIds));

        ajaxOutPutText("success");
    }

    /**
     * 进入角色指定代码的页面
     */
    public String enterRoleCode() throws Exception {
        Collection<TitleObject> userRoles = getGrantRoles();
        // Collects the ids of the grantable roles so a non-administrator sees only codes linked to
        // those roles, while an administrator sees every code; the codes are then grouped by the
        // pinyin initial of their titles.
        Serializable[] roleIds = new Long[userRoles.size()];
        int index = 0;

        for (TitleObject role : userRoles) {
            roleIds[index++] = role.getId();
        }

        Collection<Dict> codeList = Collections.emptyList();
        if (PlatformSecurityContext.getCurrentOperator().isAdministrator()) {
            codeList = codeManager.getCodes();
        } else {
            codeList = codeManager.getCodeByRoleIds(roleIds);
        }

        Map<Character, Collection<Dict>> codes = PinyingHelper.groupByPinyingFontChar(codeList,
                new PinyingHelper.DataTitle<Dict>() {

                    public String getTitle(Dict code) {
                        return code.getTitle();
                    }
                });
        setAttribute("roles", userRoles);
        setAttribute("codes", codes);
        return "success";
    }

    /**
     * 查询角色对应的代码
     */
    public void queryCode() throws Exception {
        Long roleId = getLongParameter("roleID");
        Collection<String> codeIds = codeManager.getCodeIdsByRoleId(roleId);

        JSONArray resultJS = new JSONArray();

        // The role's linked code ids go out as a plain JSON array of strings so the page can tick
        // them.
        for (String codeId : codeIds) {
            resultJS.add(codeId);
        }

        ajaxOutPutJson(resultJS.toString());
    }

    /**
     * 为角色指定代码
     */
    public void roleCode() throws Exception {
        Long roleId = getLongParameter("roleID");
        String dataids = getParameter("dataids");
        // StringUtils.split skips empty tokens, so "a,,b" yields a and b, an empty string yields
        // an empty array, and null stays null.
        String[] codeIds = StringUtils.split(dataids, ',');
        codeManager.updateRoleCodes(roleId, codeIds);
        ajaxOutPutText("success");
    }

    public CodeManager getCodeManager() {
        return codeManager;
    }

    public void setCodeManager(CodeManager codeManager) {
        this.codeManager = codeManager;
    }

    /**
     * Injected through setCodeManager; it serves every read and write here except the child checks
     * made through CodeHelper.
     */
    private CodeManager codeManager;
}
