/*
 * Feeds a code-picker tree from the cached dictionary of one root code. loadCode answers the first
 * request with the start node, its direct children and, when initValue is given, the code and text
 * of the preselected value, while loadCodeTree answers later expansions with children only. Both
 * look up the cache for rootNode first and reply with a msg object when that root is unknown. Both
 * build children through getChildrenCode, which marks children whose flag appears in lastLevelFlag
 * as leaves.
 */
package com.ralvalor.tiger.code.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.dict.cache.CodeCacheElement;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.exception.CodeNotFoundException;
import com.ralvalor.tiger.code.utils.CodeHelper;
import com.ralvalor.tiger.core.web.action.BaseAction;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class CodeSelectorAction extends BaseAction {
    private static final long serialVersionUID = 1L;

    /**
     * 加载代码树结构所需数据的入口方法，供异步调用。 <br>
     * 当代码（codeCode）为空或等于根节点（rootNode）时，从根节点开始加载，否则从codeCode对应的节点开始加载，并返回其下一级子代码。 <br>
     * 子代码的flag存在于lastLevelFlag中时，视为末级节点，不再展开。 <br>
     * 若指定了initValue，则同时返回该初始值对应的代码和名称。
     *
     * @throws Exception
     */
    public void loadCode() throws Exception {
        String codeCode = getParameter("codeCode");
        String rootCode = getParameter("rootNode");
        String initValue = getParameter("initValue");
        String lastLevelFlag = getParameter("lastLevelFlag");

        JSONObject obj = new JSONObject();

        CodeCacheElement elem = null;

        // An unknown root is logged and answered with a msg object in place of the usual data, and
        // no tree is built.
        try {
            elem = CodeHelper.getCacheByCode(rootCode);
        } catch (CodeNotFoundException e) {
            log.warn(null, e);

            JSONObject warnObj = new JSONObject();
            warnObj.put("msg", "代码" + rootCode + "不存在，请联系系统管理员！");
            writeJsonDataToResponse(warnObj.toString());
            return;
        }

        Dict currCode = null;

        // A blank codeCode, or one equal to the root code, starts at the root itself; otherwise
        // the node is found by code value within this root's cache.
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
        objTmp.put("isexpand", true);

        if (StringUtils.isNotBlank(currCode.getTitle())) {
            objTmp.put("text", currCode.getTitle());
        } else {
            objTmp.put("text", currCode.getDescription());
        }

        // The start node's own hasChildren ignores lastLevelFlag, unlike the isParent value of
        // each child.
        objTmp.put("hasChildren", CodeHelper.hasChildren(currCode));
        objTmp.put("ChildNodes", getChildrenCode(currCode, lastLevelFlag));
        js.add(objTmp);
        obj.put("data", js);

        // initValue is looked up under the same root; without it the initValue object is still
        // sent with empty codeCode and text, so the client finds both keys either way.
        if (StringUtils.isNotBlank(initValue)) {
            objTmp = new JSONObject();

            Dict initCode = CodeHelper.searchCode(rootCode, initValue);
            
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
     * 供代码树组件异步调用的代码结构数据拉取入口，需要指定参数：代码root节点（rootNode）、代码末级标志（lastLevelFlag）、父节点的代码（codeCode）。
     *
     * @throws Exception
     */
    public void loadCodeTree() throws Exception {
        String codeCode = getParameter("codeCode");
        String rootCode = getParameter("rootNode");
        String lastLevelFlag = getParameter("lastLevelFlag");

        CodeCacheElement elem = null;

        try {
            elem = CodeHelper.getCacheByCode(rootCode);
        } catch (CodeNotFoundException e) {
            log.warn(null, e);

            JSONObject warnObj = new JSONObject();
            warnObj.put("msg", "代码" + rootCode + "不存在，请联系系统管理员！");
            writeJsonDataToResponse(warnObj.toString());
            return;
        }

        Dict currCode = null;

        // The start node is chosen by the same rule as in loadCode, and only its children are
        // written.
        if (StringUtils.isBlank(codeCode) || codeCode.equals(rootCode)) {
            currCode = elem.getRoot();
        } else {
            currCode = elem.searchCode(codeCode);
        }

        writeJsonDataToResponse(getChildrenCode(currCode, lastLevelFlag).toString());
    }

    /**
     * Each child node carries its code value as codeCode and its title, or its description when
     * the title is blank, as text. A lastLevelFlag of " 1, 3" splits and trims to "1" and "3", so
     * a child with flag 3 gets isParent false without any child lookup; a blank lastLevelFlag
     * leaves every child to the hasChildren check.
     */
    private JSONArray getChildrenCode(Dict parentCode, String lastLevelFlag) {
        JSONArray jsObj = new JSONArray();
        Collection<Dict> codes = CodeHelper.searchChildren(parentCode);

        for (Dict code : codes) {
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
            // flag在逗号分隔的lastLevelFlag中的代码视为末级，不再展开
            boolean isLastLevel = false;
            
            if(StringUtils.isNotBlank(lastLevelFlag)){
            	for (String flag : lastLevelFlag.split(",")) {
                    if (flag.trim().equals(code.getFlag())) {
                        isLastLevel = true;
                        break;
                    }
                }
            }
            
            boolean hasChildren = isLastLevel ? false:CodeHelper.hasChildren(code);
            objTmp.put("isParent", hasChildren);

            jsObj.add(objTmp);
        }

        return jsObj;
    }

    /**
     * Writes the string as text/plain in UTF-8 and flushes it, so JSON replies also go out with a
     * plain-text content type.
     */
    private void writeJsonDataToResponse(String resultStr) throws Exception {
        this.getResponse().setContentType("text/plain");
        this.getResponse().setCharacterEncoding("UTF-8");
        this.getResponse().getWriter().write(resultStr);
        this.getResponse().getWriter().flush();
    }
}
