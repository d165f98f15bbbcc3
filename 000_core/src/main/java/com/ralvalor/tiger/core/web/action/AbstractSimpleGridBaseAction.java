/*
 * Base for Struts grid actions over one entity type, all working through the injected BaseManager.
 * manager renders the page, list answers the grid's paging request with JSON built by the
 * subclass, and delete removes the selected rows. Subclasses supply each entity's id and JSON, and
 * may add page attributes and query conditions.
 */
package com.ralvalor.tiger.core.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.commons.lang.StrUtils;
import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 表格页面的Action：管理页面、分页的JSON列表及删除
 */
public abstract class AbstractSimpleGridBaseAction<T> extends BaseAction {

	private static final long serialVersionUID = 1L;

	protected T data;

	private BaseManager<T> manager;

	public BaseManager<T> getManager() {
		return manager;
	}

	public void setManager(BaseManager<T> manager) {
		this.manager = manager;
	}

	protected abstract Serializable getObjectId(T data);

	protected abstract JSONObject dataToJSONObject(T data);

	/**
	 * 管理页面需要的请求属性
	 */
	protected void setAttributeOnManager() throws Exception {
	}

	/**
	 * 列表的查询条件
	 */
	protected Collection<Condition> createConditions() throws Exception {
		return new ArrayList<Condition>();
	}

	/**
	 * 管理页面
	 */
	public String manager() throws Exception {
		setAttributeOnManager();
		return SUCCESS;
	}

	/**
	 * 分页列表：{rows, totalCount, currPage}
	 */
	public void list() throws Exception {
		Integer currPage = getIntParameter("currPage");
		Integer pageSize = getIntParameter("pageSize");
		// Missing paging parameters default to page 1 with 10 rows. The offset is (page - 1) *
		// size, so page 3 of 10 starts at row 20.
		currPage = currPage == null ? 1 : currPage;
		pageSize = pageSize == null ? 10 : pageSize;
		Collection<Condition> conditions = createConditions();
		Pagination<T> pagination = manager.findAll((currPage - 1) * pageSize, pageSize,
				conditions.toArray(new Condition[conditions.size()]));
		JSONArray rows = new JSONArray();
		for (T row : pagination.getResults()) {
			JSONObject json = dataToJSONObject(row);
			// Put after the subclass's JSON, so this id replaces any "id" the subclass set.
			json.put("id", getObjectId(row));
			rows.add(json);
		}
		JSONObject result = new JSONObject();
		result.put("rows", rows);
		result.put("totalCount", pagination.getTotalCount());
		result.put("currPage", currPage);
		ajaxOutPutJson(result.toString());
	}

	/**
	 * 删除checkboxkeys中逗号隔开的id
	 */
	public void delete() throws Exception {
		// A missing or empty checkboxkeys gives an empty id array. The Long[] passes as
		// Serializable[] because Java arrays are covariant.
		manager.deleteById((Serializable[]) StrUtils.stringArrayToLong(getParameter("checkboxkeys"), ','));
		ajaxOutPutText("success");
	}
}
