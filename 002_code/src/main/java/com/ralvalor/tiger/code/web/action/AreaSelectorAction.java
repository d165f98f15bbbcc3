/*
 * Serves JSON for a two-level area picker built on cached dictionary codes. getChildren answers
 * one lazy request by writing a parent's children as an array of id/name/flag objects, where id is
 * the code value. getInitData preloads two levels in one response: codes1 lists the root's direct
 * children, and codes2 maps each of those code values to its own children in the same shape.
 */
package com.ralvalor.tiger.code.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.dict.cache.CodeCacheElement;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.utils.CodeHelper;
import com.ralvalor.tiger.core.web.action.BaseAction;

import java.io.IOException;
import java.util.Collection;

public class AreaSelectorAction extends BaseAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The id parameter carries a code value, the same value written as id for each child, so the
	 * client can send back an id it received to expand that node.
	 */
	public void getChildren() throws IOException {
		String root = this.getParameter("root");
		String pcode = this.getParameter("id");
		Collection<Dict> codes = CodeHelper.searchChildren(root, pcode);
		JSONArray jsonArray = new JSONArray();
		for(Dict code : codes) {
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
		CodeCacheElement cacheElement = CodeHelper.getCacheByCode(rootCode);
		Dict root = cacheElement.getRoot();
		Collection<Dict> codes = cacheElement.searchChildren(root);
		
		JSONArray codes1 = new JSONArray();
		JSONObject codes2 = new JSONObject();
		for(Dict code : codes) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", code.getCode());
			jsonObject.put("name", code.getTitle());
			jsonObject.put("flag", code.getFlag());
			codes1.add(jsonObject);
			
			// codes2 is keyed by the parent's code value, and a first-level code whose lookup
			// returns an empty collection still gets a key with an empty array.
			Collection<Dict> children = CodeHelper.searchChildren(code);
			JSONArray childArray = new JSONArray();
			for (Dict child : children) {
				JSONObject childJson = new JSONObject();
				childJson.put("id", child.getCode());
				childJson.put("name", child.getTitle());
				childJson.put("flag", child.getFlag());
				childArray.add(childJson);
			}
			codes2.put(code.getCode(), childArray);
		}
		
		JSONObject data = new JSONObject();
		data.put("codes1", codes1);
		data.put("codes2", codes2);
		this.ajaxOutPutJson(data.toJSONString());
	}
}
