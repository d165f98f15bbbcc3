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
			
			Collection<Dict> codes3 = CodeHelper.searchChildren(code);
			JSONArray code2Array = new JSONArray();
			for (Dict code2 : codes3) {
				JSONObject json2 = new JSONObject();
				json2.put("id", code2.getCode());
				json2.put("name", code2.getTitle());
				json2.put("flag", code2.getFlag());
				code2Array.add(json2);
			}
			codes2.put(code.getCode(), code2Array);
		}
		
		JSONObject data = new JSONObject();
		data.put("codes1", codes1);
		data.put("codes2", codes2);
		this.ajaxOutPutJson(data.toJSONString());
	}
}
