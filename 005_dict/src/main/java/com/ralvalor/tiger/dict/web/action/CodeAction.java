/*
 * Web actions for managing dictionary codes: a lazily loaded code tree, a paged table,
 * add/edit/delete, a duplicate check, and the assignment of codes to roles in both directions.
 * Visibility depends on the current operator: administrators get every code, and other operators
 * get only codes linked to their roles. All persistence goes through the injected CodeManager.
 * Tree nodes use the database id, while the table and duplicate check also work with the code
 * value. Most AJAX methods reply with "success", or with text prefixed "ajax:" that carries an
 * error message.
 */
package com.ralvalor.tiger.dict.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.common.utils.PinyingHelper;
import com.ralvalor.tiger.commons.lang.StrUtils;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeHasChildException;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.dict.manager.CodeManager;
import com.ralvalor.tiger.dict.utils.DictHelper;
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

/**
 * 代码（字典）管理
 */
public class CodeAction extends BaseAction
{

  private static final long serialVersionUID = 1L;

  protected PlatformLogger tigerLogger = PlatformLoggerFactory.getPlatformLogger(getClass());

  /**
   * Bound from the submitted form, and read by saveCode to insert or update a code.
   */
  private Dict code;

  private CodeManager codeManager;

  public void setCode(Dict code)
  {
    this.code = code;
  }

  public Dict getCode()
  {
    return this.code;
  }

  /**
   * Builds the initial tree, a synthetic node with id "root" whose children are the codes this
   * operator may see. The isAdmin flag is passed to the page as a string.
   */
  public String codeManager() throws Exception
  {
    JSONObject obj = new JSONObject();
    obj.put("id", "root");
    obj.put("text", "代码树");
    obj.put("isexpand", true);
    obj.put("hasChildren", true);
    obj.put("ChildNodes", getCodeJSONArray(getCodes()));
    setAttribute("codeTree", obj);
    setAttribute("isAdmin",
        String.valueOf(PlatformSecurityContext.getCurrentOperator().isAdministrator()));
    return "success";
  }

  public void loadCodeTree() throws Exception
  {
    // The client sends "root" for the synthetic top node and a database id for any real node. The
    // parameter must be present, because it is compared with equals directly.
    String codeID = getParameter("id");
    Collection<Dict> codes = Collections.emptyList();
    if (codeID.equals("root"))
      codes = getCodes();
    else {
      codes = this.codeManager.getChild(codeID);
    }
    getResponse().setContentType("text/plain");
    getResponse().setCharacterEncoding("UTF-8");
    getResponse().getWriter().write(getCodeJSONArray(codes).toString());
    getResponse().getWriter().flush();
  }

  /**
   * Administrators get all codes. Other operators get codes chosen by the names of their current
   * roles.
   */
  private Collection<Dict> getCodes() {
    Collection<Dict> codes = Collections.emptyList();
    if (PlatformSecurityContext.getCurrentOperator().isAdministrator()) {
      codes = this.codeManager.getCodes();
    }
    else {
      String[] userRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
      codes = this.codeManager.getCodeByRoleNames(userRoleNames);
    }
    return codes;
  }

  /**
   * Gets the roles the current operator may grant, with administrator status passed so the manager
   * can widen the set.
   */
  private Collection<TitleObject> getGrantRoles() {
    Operator operator = PlatformSecurityContext.getCurrentOperator();
    return this.codeManager.getCanGrantRoles(operator.getOperatorId(),
        operator.isAdministrator());
  }

  /**
   * Turns codes into tree nodes keyed by database id and parent id.
   */
  private JSONArray getCodeJSONArray(Collection<Dict> codes) {
    JSONArray codeJSONArray = new JSONArray();
    // An empty level still shows one placeholder node, whose id is "CODE_EMPTY_" followed by the
    // requested node id, so the expanded node is not left blank.
    if ((codes == null) || (codes.isEmpty())) {
      JSONObject emptyJSONObj = new JSONObject();
      emptyJSONObj.put("id", "CODE_EMPTY_" + getParameter("id"));
      emptyJSONObj.put("parentId", getParameter("id"));
      emptyJSONObj.put("text", "暂无数据");
      codeJSONArray.add(emptyJSONObj);
    } else {
      for (Dict code : codes) {
        JSONObject codeJSONObj = new JSONObject();
        codeJSONObj.put("id", code.getId());
        codeJSONObj.put("parentId", code.getParent());
        // A code with a blank title is shown by its description instead.
        if (StringUtils.isNotBlank(code.getTitle()))
          codeJSONObj.put("text", code.getTitle());
        else {
          codeJSONObj.put("text", code.getDescription());
        }
        try
        {
          // If the child check throws, the failure is logged and the node is still added, but
          // without a hasChildren key.
          codeJSONObj.put("hasChildren", DictHelper.hasChildren(code));
        } catch (Exception e) {
          this.tigerLogger.warn(PlatformSecurityContext.getCurrentOperator(), "代码列表", 
              "【" + codeJSONObj + "】获取子列表异常");
        }
        codeJSONArray.add(codeJSONObj);
      }
    }
    return codeJSONArray;
  }

  public String codeDemo() throws Exception {
    return "success";
  }

  public String areaDemo() throws Exception {
    return "success";
  }

  public String showAddCodePage() throws Exception {
    String parentCodeID = getParameter("parentCodeID");
    Dict parentCode = null;

    // "root", or a missing parent id, means the new code starts a new tree.
    if ((parentCodeID != null) && (!parentCodeID.equals("root"))) {
      parentCode = this.codeManager.get(parentCodeID);
    }

    if (parentCode != null) {
      setAttribute("codeRoot", parentCode.getRoot());
      setAttribute("parent", parentCode.getId());

      if (parentCode.getLevel() == null) {
        this.tigerLogger.info(PlatformSecurityContext.getCurrentOperator(), "添加代码", 
            "父级代码的LEVEL_为空，所以其下级代码的LEVEL_也为空。");
      }
      else {
        // A child sits one level below its parent; a parent at level 2 gives codeLevel 3.
        setAttribute("codeLevel", parentCode.getLevel().intValue() + 1);
      }
    }
    else {
      // A new top-level code gets an empty root and parent and level "0", given as a string here
      // but as a number in the child case.
      setAttribute("codeRoot", "");
      setAttribute("parent", "");
      setAttribute("codeLevel", "0");
    }

    return "success";
  }

  public String showModifyCodePage() throws Exception {
    String codeID = getParameter("codeID");
    Dict code = this.codeManager.get(codeID);
    setAttribute("ctx", getRequest().getContextPath());
    setAttribute("code", code);
    return "success";
  }

  public void saveCode()
    throws Exception
  {
    // A code without an order gets the current time in milliseconds as its order.
    if (this.code.getOrder() == null) {
      this.code.setOrder(System.currentTimeMillis());
    }
    // A blank id means a new code. It also having a blank root makes it a root code, and otherwise
    // it becomes a child of its root.
    if (StringUtils.isBlank(this.code.getId())) {
      if (StringUtils.isBlank(this.code.getRoot())) {
        this.codeManager.insertRootCode(this.code);
      }
      else {
        this.codeManager.insertChildCode(this.code);
      }
    } else {
      // An update loads the stored entity and copies over only the editable fields listed below.
      // The code, root, parent and level keep their stored values.
      Dict codeTmp = this.codeManager.get(this.code.getId());
      codeTmp.setDescription(this.code.getDescription());
      codeTmp.setFlag(this.code.getFlag());
      codeTmp.setSort(this.code.getSort());
      codeTmp.setTitle(this.code.getTitle());
      codeTmp.setOrder(this.code.getOrder());
      codeTmp.setAlias1(this.code.getAlias1());
      codeTmp.setAlias2(this.code.getAlias2());
      codeTmp.setAlias3(this.code.getAlias3());
      codeTmp.setAlias4(this.code.getAlias4());
      codeTmp.setAlias5(this.code.getAlias5());

      this.codeManager.modifyCode(codeTmp);
    }

    ajaxOutPutText("success");
  }

  public void deleteCode()
    throws Exception
  {
    String codeIDS = getParameter("codeIDS");
    if (StringUtils.isNotBlank(codeIDS)) {
      try {
        // The selected ids go to the manager as the raw comma-separated parameter.
        this.codeManager.removeCodeByIds(codeIDS);
      }
      catch (DictNotFoundException e)
      {
        ajaxOutPutText("ajax:要删除的代码不存在，请联系系统管理员！");
        return;
      }
      catch (CodeHasChildException e)
      {
        ajaxOutPutText("ajax:该节点下还有子结点，无法删除！");
        return;
      }
      catch (Exception e)
      {
        ajaxOutPutText("ajax:删除失败，失败原因" + e.toString());
        return;
      }
      ajaxOutPutText("success");
    } else {
      ajaxOutPutText("ajax:没有选择要删除的项");
    }
  }

  public void showTable()
    throws Exception
  {
    String codeID = getParameter("codeID");
    int page = getIntParameter("currPage");
    int pageSize = getIntParameter("pageSize");
    // Pages are numbered from 1, so page 3 with a page size of 20 gives an offset of 40.
    int begin = pageSize * (page - 1);
    Operator operator = PlatformSecurityContext.getCurrentOperator();

    Pagination<Dict> codePagination = null;
    // With no node selected, the table lists the top-level codes visible to this operator, the
    // same split as getCodes. Otherwise it lists the selected node's children.
    if ((StringUtils.isBlank(codeID)) || (codeID.equals("root"))) {
      if (operator.isAdministrator()) {
        codePagination = this.codeManager.getCode(begin, pageSize);
      }
      else {
        String[] userRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
        codePagination = this.codeManager.getCodeByRoleNames(userRoleNames, begin, pageSize);
      }
    }
    else codePagination = this.codeManager.getCode(codeID, begin, pageSize);

    Collection<Dict> codes = codePagination.getResults();

    JSONObject codesObj = new JSONObject();
    JSONArray codesArray = new JSONArray();

    for (Dict code : codes) {
      JSONObject codeObj = new JSONObject();
      codeObj.put("id", code.getId());
      codeObj.put("code", code.getCode());
      codeObj.put("title", code.getTitle());
      // A blank sort or flag is sent as "".
      codeObj.put("sort", StringUtils.isNotBlank(code.getSort()) ? code.getSort() : "");
      codeObj.put("flag", StringUtils.isNotBlank(code.getFlag()) ? code.getFlag() : "");
      codeObj.put("alias1", code.getAlias1());
      codeObj.put("alias2", code.getAlias2());

      codesArray.add(codeObj);
    }

    codesObj.put("rows", codesArray);
    codesObj.put("totalCount", codePagination.getTotalCount());
    codesObj.put("currPage", page);

    ajaxOutPutJson(codesObj.toString());
  }

  public void checkCode()
    throws Exception
  {
    String codeID = getParameter("code_code");
    String codeRoot = getParameter("code_root");
    if (StringUtils.isBlank(codeID)) {
      ajaxOutPutText("ajax:代码为空，无法完成校验！");
      return;
    }

    Dict codeValidator = null;
    // A new root code has no root yet, so it is checked as its own root, matching how a root code
    // is keyed.
    if (StringUtils.isBlank(codeRoot)) {
      codeRoot = codeID;
    }
    codeValidator = this.codeManager.getCodeByRootAndCode(codeRoot, codeID);

    // "error" means the code already exists under that root, and "success" means it is free.
    if (codeValidator != null)
      ajaxOutPutText("error");
    else
      ajaxOutPutText("success");
  }

  public String enterCodeRole()
    throws Exception
  {
    Collection<TitleObject> roleList = getGrantRoles();
    // Grantable roles are grouped by the leading character of their titles, as computed by
    // PinyingHelper, for display.
    Map<Character, Collection<TitleObject>> roles = PinyingHelper.groupByPinyingFontChar(roleList, new PinyingHelper.DataTitle<TitleObject>() {
      public String getTitle(TitleObject role) {
        return role.getTitle();
      }
    });
    String codeID = getParameter("codeID");
    Dict code = this.codeManager.findById(codeID);
    Collection<Role> codeRole = this.codeManager.getCodeRoles(codeID);
    setAttribute("roles", roles);
    setAttribute("code", code);
    setAttribute("codeRole", codeRole);
    return "success";
  }

  public void codeRole()
    throws Exception
  {
    String dataids = getParameter("dataids");
    // Role ids arrive as a comma-separated list and are converted by StrUtils.stringArrayToLong
    // before the code's role set is replaced.
    Serializable[] roleIds = StrUtils.stringArrayToLong(dataids, ',');
    String codeid = getParameter("codeid");
    this.codeManager.updateCodeRoles(codeid, roleIds);
    this.tigerLogger.info(PlatformSecurityContext.getCurrentOperator(), "代码指定角色", 
      "分配角色的代码ID是" + codeid + "，分配的角色ID是" + Arrays.toString(roleIds));
    ajaxOutPutText("success");
  }

  public String enterRoleCode() throws Exception {
    Collection<TitleObject> userRoles = getGrantRoles();
    // The array is typed Long[], so every role id stored into it must be a Long.
    Serializable[] roleIds = new Long[userRoles.size()];
    int index = 0;
    for (TitleObject role : userRoles) {
      roleIds[(index++)] = role.getId();
    }
    Collection<Dict> codeList = Collections.emptyList();
    // Administrators see every code. Other operators see the codes linked to the roles they may
    // grant.
    if (PlatformSecurityContext.getCurrentOperator().isAdministrator()) {
      codeList = this.codeManager.getCodes();
    }
    else {
      codeList = this.codeManager.getCodeByRoleIds(roleIds);
    }
    Map<Character, Collection<Dict>> codes = PinyingHelper.groupByPinyingFontChar(codeList, new PinyingHelper.DataTitle<Dict>() {
      public String getTitle(Dict code) {
        return code.getTitle();
      }
    });
    setAttribute("roles", userRoles);
    setAttribute("codes", codes);
    return "success";
  }

  public void queryCode() throws Exception {
    Long roleId = getLongParameter("roleID");
    // Returns the ids of the codes linked to one role as a JSON array, so the page can pre-select
    // them.
    Collection<String> codeIds = this.codeManager.getCodeIdsByRoleId(roleId);
    JSONArray resultJS = new JSONArray();
    for (String codeId : codeIds) {
      resultJS.add(codeId);
    }
    ajaxOutPutJson(resultJS.toString());
  }

  public void roleCode() throws Exception {
    Long roleId = getLongParameter("roleID");
    String dataids = getParameter("dataids");
    // StringUtils.split drops empty tokens, so "a,,b" gives ["a", "b"].
    String[] codeIds = StringUtils.split(dataids, ',');
    this.codeManager.updateRoleCodes(roleId, codeIds);
    ajaxOutPutText("success");
  }

  public CodeManager getCodeManager() {
    return this.codeManager;
  }

  public void setCodeManager(CodeManager codeManager) {
    this.codeManager = codeManager;
  }
}
