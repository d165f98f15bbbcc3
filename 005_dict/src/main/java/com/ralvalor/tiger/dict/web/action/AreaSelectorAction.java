/*
 * Serves AJAX requests for an area picker, writing dictionary entries as JSON objects with id,
 * name and flag. In these objects id holds the entry's code, not its database id. getChildren
 * returns one level below a given code. getInitData returns the first two levels under a root in a
 * single response.
 */
package com.ralvalor.tiger.dict.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.dict.cache.DictCacheElement;
import com.ralvalor.tiger.dict.utils.DictHelper;

import java.io.IOException;
import java.util.Collection;

/**
 * <区域选择器后台实现类>
 */
public class AreaSelectorAction extends BaseAction {

    private static final long serialVersionUID = 1L;

    /**
     * <获取下级区域>
     * @throws IOException 
     */
    public void getChildren() throws IOException {
        String root = this.getParameter("root");
        // The "id" parameter carries the parent's code, matching the code values this action sends
        // out as "id".
        String pcode = this.getParameter("id");
        // An unknown root makes DictHelper throw DictNotFoundException, so no JSON is written in
        // that case.
        Collection<IDict> codes = DictHelper.searchChildren(root, pcode);
        JSONArray jsonArray = new JSONArray();
        for (IDict code : codes) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", code.getCode());
            jsonObject.put("name", code.getTitle());
            jsonObject.put("flag", code.getFlag());
            jsonArray.add(jsonObject);
        }
        this.ajaxOutPutJson(jsonArray.toJSONString());
    }

    public void getInitData() throws IOException {
        String rootCode = this.getParameter("root");
        DictCacheElement cacheElement = DictHelper.getCacheByRoot(rootCode);
        IDict root = cacheElement.getRoot();

        // Children of the root entry form the first picker level.
        Collection<IDict> codes = cacheElement.searchChildren(root);
        JSONArray codes1 = new JSONArray();
        JSONObject codes2 = new JSONObject();
        for (IDict code : codes) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", code.getCode());
            jsonObject.put("name", code.getTitle());
            jsonObject.put("flag", code.getFlag());
            codes1.add(jsonObject);
            // A second lookup per first-level entry prefetches the second level, so the client can
            // fill two selectors without another request.
            Collection<IDict> children = DictHelper.searchChildren(code);
            JSONArray childArray = new JSONArray();
            for (IDict child : children) {
                JSONObject childJson = new JSONObject();
                childJson.put("id", child.getCode());
                childJson.put("name", child.getTitle());
                childJson.put("flag", child.getFlag());
                childArray.add(childJson);
            }
            // codes2 maps each first-level code to its children. For a root with child A whose
            // children are A1 and A2, the output is
            // {"codes1":[{"id":"A",...}],"codes2":{"A":[{"id":"A1",...},{"id":"A2",...}]}}.
            codes2.put(code.getCode(), childArray);
        }

        JSONObject data = new JSONObject();
        data.put("codes1", codes1);
        data.put("codes2", codes2);
        this.ajaxOutPutJson(data.toJSONString());
    }
}
