/*
 * Serves data-dictionary code trees as JSON for a tree selector on the web page. loadCode returns
 * one node (the requested code or the dictionary root) with its first level of children and an
 * initial-selection entry, while loadCodeTree returns only a node's children so that deeper levels
 * load on demand. Both methods look up the dictionary cache from the rootNode parameter. Both
 * build child entries through getChildrenCode and send the result through writeJsonDataToResponse.
 */
package com.ralvalor.tiger.dict.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.dict.cache.DictCacheElement;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.dict.utils.DictHelper;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class CodeSelectorAction extends BaseAction{
    private static final long serialVersionUID = 1L;

  /**
   * 加载数据字典
   * 
   * @throws Exception
   */
  public void loadCode() throws Exception {

    String codeCode = getParameter("codeCode");
    String rootCode = getParameter("rootNode");
    String initValue = getParameter("initValue");
    String lastLevelFlag = getParameter("lastLevelFlag");

    JSONObject obj = new JSONObject();
    DictCacheElement elem = null;
    try {
      // An unknown root ends the request with an object holding only "msg", so the client gets no
      // "data" or "initValue" keys.
      elem = DictHelper.getCacheByRoot(rootCode);
    } catch (DictNotFoundException e) {
      log.warn(null,e);
      JSONObject warnObj = new JSONObject();
      warnObj.put("msg", "代码" + rootCode + "不存在，请联系系统管理员！");
      writeJsonDataToResponse(warnObj.toString());
      return;
    }

    IDict currCode = null;
    // A blank codeCode, or one equal to the root code, selects the dictionary root. Any other
    // value is searched inside this cache element.
    if (StringUtils.isBlank(codeCode) || rootCode.equals(codeCode)) {
      currCode = elem.getRoot();
    } else {
      currCode = elem.searchCode(codeCode);
    }
    JSONArray js = new JSONArray();
    JSONObject objTmp = new JSONObject();
    objTmp.put("id", currCode.getId());
    objTmp.put("codeCode", currCode.getCode());
    objTmp.put("rootNode", currCode.getRoot());
    objTmp.put("parentId", currCode.getParent());
    objTmp.put("flag", currCode.getFlag());
    // The top node is sent already expanded because its children are included inline under
    // "ChildNodes".
    objTmp.put("isexpand", true);
    if (StringUtils.isNotBlank(currCode.getTitle())) {
      objTmp.put("text", currCode.getTitle());
    } else {
      objTmp.put("text", currCode.getDescription());
    }
    // The top node's hasChildren comes straight from DictHelper. Unlike its children, it is not
    // limited by lastLevelFlag.
    objTmp.put("hasChildren", DictHelper.hasChildren(currCode));
    objTmp.put("ChildNodes", getChildrenCode(currCode, lastLevelFlag));
    js.add(objTmp);
    obj.put("data", js);

    // The initial value is looked up across the whole dictionary by root, not only under currCode.
    // A blank initValue still yields an object with empty codeCode and text, so the client always
    // gets an "initValue" key.
    if (StringUtils.isNotBlank(initValue)) {
      objTmp = new JSONObject();

      IDict initCode = DictHelper.search(rootCode, initValue);
      objTmp.put("codeCode", initCode.getCode());
      if (StringUtils.isNotBlank(initCode.getTitle())) {
        objTmp.put("text", initCode.getTitle());
      } else {
        objTmp.put("text", initCode.getDescription());
      }
    } else {
      objTmp = new JSONObject();
      objTmp.put("codeCode", "");
      objTmp.put("text", "");
    }
    obj.put("initValue", objTmp);

    writeJsonDataToResponse(obj.toString());
  }

  /**
   * 异步加载子节点
   * 
   * @throws Exception
   */
  public void loadCodeTree() throws Exception {
    String codeCode = getParameter("codeCode");
    String rootCode = getParameter("rootNode");
    String lastLevelFlag = getParameter("lastLevelFlag");
    DictCacheElement elem = null;
    try {
      elem = DictHelper.getCacheByRoot(rootCode);
    } catch (DictNotFoundException e) {
      log.warn(null,e);
      JSONObject warnObj = new JSONObject();
      warnObj.put("msg", "代码" + rootCode + "不存在，请联系系统管理员！");
      writeJsonDataToResponse(warnObj.toString());
      return;
    }
    IDict currCode = null;
    if (StringUtils.isBlank(codeCode) || codeCode.equals(rootCode)) {
      currCode = elem.getRoot();
    } else {
      currCode = elem.searchCode(codeCode);
    }
    // The reply is the bare children array, not wrapped in a "data" object as in loadCode.
    writeJsonDataToResponse(getChildrenCode(currCode, lastLevelFlag).toString());
  }

  /**
   * Builds one JSON entry per direct child of parentCode, in the order DictHelper.searchChildren
   * returns them. An empty collection gives an empty array.
   */
  private JSONArray getChildrenCode(IDict parentCode, String lastLevelFlag) {
    JSONArray jsObj = new JSONArray();

    Collection<IDict> codes = DictHelper.searchChildren(parentCode);
    for (IDict code : codes) {
      JSONObject objTmp = new JSONObject();
      objTmp.put("id", code.getId());
      objTmp.put("codeCode", code.getCode());
      objTmp.put("rootNode", code.getRoot());
      objTmp.put("parentId", code.getParent());
      objTmp.put("flag", code.getFlag());
      if (StringUtils.isNotBlank(code.getTitle())) {
        objTmp.put("text", code.getTitle());
      } else {
        objTmp.put("text", code.getDescription());
      }
      // 是否为要求设置的最后一级
      boolean isLastLevel = false;
      // For example, lastLevelFlag "1, 3" splits into "1" and " 3", which trim to "1" and "3", so
      // a child whose flag is "3" counts as a last-level node.
      if (StringUtils.isNotBlank(lastLevelFlag)) {
        String[] flags = lastLevelFlag.split(",");
        for (String flag : flags) {
          if (flag.trim().equals(code.getFlag())) {
            isLastLevel = true;
            break;
          }
        }
      }
      // 是否有子节点
      boolean hasChildren = isLastLevel ? false : DictHelper.hasChildren(code);
      objTmp.put("isParent", hasChildren);
      jsObj.add(objTmp);
    }
    return jsObj;
  }
  /**
   * 将数据输出到前台
   * 
   * @param resultStr
   * @throws Exception
   */
  private void writeJsonDataToResponse(String resultStr) throws Exception {
    // Every reply, including the "msg" warning, is sent as UTF-8 plain text, and the writer is
    // flushed after the single write.
    getResponse().setContentType("text/plain");
    getResponse().setCharacterEncoding("UTF-8");
    getResponse().getWriter().write(resultStr);
    getResponse().getWriter().flush();
  }
}
