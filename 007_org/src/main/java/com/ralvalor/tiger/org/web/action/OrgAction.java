/*
 * Web action behind the organization management screens: it renders the org tree, pages the child
 * list, and saves, enables, disables and deletes orgs and org types. Tree data comes from
 * OrgHelper's cache, while the paged list and all writes go through OrgBaseManager. Type titles
 * and subordinate types come from OrgTypeManager. The orgBase, orgType and orgTypeList fields are
 * filled through their setters before saveOrg, updateOrg or saveOrgType read them, and the
 * managers and security service are set by setter injection. Ajax methods write their result as
 * text or JSON instead of returning a view name.
 */
package com.ralvalor.tiger.org.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.org.CannotDeleteOrgTypeException;
import com.ralvalor.tiger.org.CannotModifyOrgTypeException;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.OrgType;
import com.ralvalor.tiger.org.manager.OrgBaseManager;
import com.ralvalor.tiger.org.manager.OrgTypeManager;
import com.ralvalor.tiger.org.utils.OrgHelper;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.service.SecurityService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrgAction extends BaseAction{
	private static final long serialVersionUID = 1L;
	private OrgBaseManager orgBaseManager;
	private OrgTypeManager orgTypeManager;
	private SecurityService securityService;
	private OrgBase orgBase;
	private List<OrgType> orgTypeList;
	private OrgType orgType;
	protected PlatformLogger platformLogger = PlatformLoggerFactory.getPlatformLogger(this.getClass());
	/**
	 * Labels for the status codes used throughout: 0 normal, 1 disabled, 2 deleted. listOrg shows
	 * these labels, and a code outside 0 to 2 maps to null.
	 */
	private static Map<Integer,String> statusMap = new Hashtable<Integer,String>();
	static{
		statusMap.put(0, "正常");
		statusMap.put(1, "禁用");
		statusMap.put(2, "已删除");
	}
	
	public String orgManager() throws Exception{
		Collection<OrgBase> orgBases = Collections.emptyList();
		boolean showDeleted = Boolean.parseBoolean(getParameter("showDeleted"));
		Operator operator = getOperator();
		User curUser = securityService.findUserById(operator.getOperatorId());
		JSONObject orgBaseRootJSONObj = new JSONObject();
		//最高管理员
		OrgBase orgBase = null;
		// Administrators see the whole tree from ORG_ROOT. Other users see only the level-one org
		// above their department, whose id the user record stores as a string.
		if(operator.isAdministrator()){
			orgBase = OrgHelper.searchById(OrgBase.ORG_ROOT);
		}
		else{
			String department = curUser.getDepartment();
			if(StringUtils.isNotBlank(department)){
				orgBase = OrgHelper.getLevelOneOrgById(Long.parseLong(department));
			}else{
				orgBaseRootJSONObj.put("id", "ORG_EMPTY");
				orgBaseRootJSONObj.put("text", "您不属于任何组织机构，请联系管理员！");
			}
		}
		// When no org was found, orgBases stays empty, so the child nodes become the single
		// placeholder node built by getOrgBaseJSONArray.
		if(orgBase!=null){
			orgBaseRootJSONObj.put("id", String.valueOf(orgBase.getId()));
			orgBaseRootJSONObj.put("text", orgBase.getFullName());
			orgBaseRootJSONObj.put("isexpand", true);
			orgBaseRootJSONObj.put("hasChildren", true);
			// findByParentId returns all cached children, of any status and unsorted; deleted ones
			// are dropped later unless showDeleted is set.
			orgBases = findByParentId(orgBase.getId());
			setAttribute("orgRoot", orgBase.getId());
		}
		orgBaseRootJSONObj.put("ChildNodes", getOrgBaseJSONArray(orgBases, showDeleted));
		setAttribute("orgTree", orgBaseRootJSONObj);
		return "success";
	}
	protected Collection<OrgBase> findByParentId(Long parentId){
		return OrgHelper.searchChildrenById(parentId);
	}
	public void loadOrgTree() throws IOException{
		boolean showDeleted = Boolean.parseBoolean(getParameter("showDeleted"));
		Collection<OrgBase> orgBases = Collections.emptyList();
		// Loads one level of the tree on demand, for the node id the client expands.
		Long orgId = getLongParameter("id");
		orgBases = findByParentId(orgId);
		getResponse().setContentType("text/plain");
		getResponse().setCharacterEncoding("UTF-8");
		getResponse().getWriter().write(getOrgBaseJSONArray(orgBases, showDeleted).toString());
		getResponse().getWriter().flush();			
	}
	
	private JSONArray getOrgBaseJSONArray(Collection<OrgBase> orgBases, boolean showDeleted) {
		JSONArray orgBaseJSONArray = new JSONArray();
		// An empty level gets one placeholder node, whose id joins ORG_EMPTY_ with the request's
		// id parameter. If every child is deleted and filtered out, the array comes back empty
		// with no placeholder.
		if(orgBases==null || orgBases.isEmpty()){
			JSONObject orgBaseJSONObj = new JSONObject();
			orgBaseJSONObj.put("id", "ORG_EMPTY_"+getParameter("id"));
			orgBaseJSONObj.put("parentId", getParameter("id"));
			orgBaseJSONObj.put("text", "暂无数据");
			orgBaseJSONArray.add(orgBaseJSONObj);
		}else{
			Map<Long,OrgType> orgTypes = orgTypeManager.fastloadAllTypes();
			for(OrgBase orgBase : orgBases){
				if(!showDeleted && orgBase.getStatus().equals(2)){
					continue;
				}
				OrgType type = orgBase.getType() == null ? null : orgTypes.get(orgBase.getType());
				// hasChildren depends on whether the org's type allows subordinate types, not on
				// existing children, so a node can show as expandable with nothing under it.
				boolean hasChildren =  (type == null)?false:type.getSubordinates().size()>0;
				JSONObject orgBaseJSONObj = new JSONObject();
				orgBaseJSONObj.put("id", String.valueOf(orgBase.getId()));
				orgBaseJSONObj.put("parentId", String.valueOf(orgBase.getParentId()));
				orgBaseJSONObj.put("text", orgBase.getFullName());
				orgBaseJSONObj.put("showDeleted", showDeleted);
				orgBaseJSONObj.put("hasChildren", hasChildren);
				orgBaseJSONArray.add(orgBaseJSONObj);
			}
		}
		return orgBaseJSONArray;
	}
	public void listOrg() throws Exception{
		Integer pageNum = getIntParameter("currPage");
		Integer pageSize = getIntParameter("pageSize");
		
		// Pages are 1-based: currPage 3 with pageSize 20 starts at row 40.
		int beginIndex = (pageNum-1)*pageSize;
		Collection<Condition> conditions = new ArrayList<Condition>();
		conditions.add(Conditions.eq("parentId",Long.valueOf(getParameter("id"))));
		// Rows whose id equals their own parentId are left out of the list.
		conditions.add(Conditions.neProperty("id", "parentId"));
		if(!Boolean.valueOf(getParameter("showDeleted"))){
			conditions.add(Conditions.ne("status", 2));
		}
		conditions.add(Conditions.asc("orderNum"));
		Pagination<OrgBase> pagination = orgBaseManager.findAll(beginIndex, pageSize, conditions.toArray(new Condition[conditions.size()]));
		Collection<OrgBase> orgBases = pagination.getResults();
		Long totalCount = pagination.getTotalCount();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("totalCount", totalCount);
		jsonObj.put("currPage", pageNum);
		
		Map<Long,OrgType> orgTypes = orgTypeManager.fastloadAllTypes();
		JSONArray jsonArray = new JSONArray();
		for(OrgBase orgBase : orgBases){
			OrgType type = orgBase.getType() == null ? null : orgTypes.get(orgBase.getType());
			JSONObject orgBaseJSObj = new JSONObject();
			orgBaseJSObj.put("id", orgBase.getId());
			// Falls back to the raw type id when the type is not in the type map.
			orgBaseJSObj.put("type", type==null?orgBase.getType():type.getTitle());
			orgBaseJSObj.put("fullName", orgBase.getFullName());
			orgBaseJSObj.put("simpleName", orgBase.getSimpleName());
			orgBaseJSObj.put("status", statusMap.get(orgBase.getStatus()));
			orgBaseJSObj.put("orderNum", orgBase.getOrderNum());
			jsonArray.add(orgBaseJSObj);
		}
		jsonObj.put("rows", jsonArray);
		ajaxOutPutJson(jsonObj.toString());
	}
	
	public String showAddOrgPage(){
		//设置当前添加组织机构的父级ID
		OrgBase orgBase = OrgHelper.searchById(Long.valueOf(getParameter("parentOrgId")));
		setAttribute("parentOrgId", orgBase.getId());
		
		//设置当前节点层级
		if(orgBase.getLevel()==null){
			platformLogger.info(PlatformSecurityContext.getCurrentOperator(),"添加组织机构", "父级组织机构的LEVEL_为空，所以其下级组织机构的LEVEL_也为空。");
		}else{
			setAttribute("orgLevel", orgBase.getLevel()+1);
		}
		
		//父级组织机构类型的下级组织机构类型
		setAttribute("orgTypes", orgTypeManager.fastloadTypeSubordinates(orgBase.getType()).values());
		
		return "success";
	}
	public String showEditOrgPage(){
		OrgBase orgBase = OrgHelper.searchById(Long.valueOf(getParameter("id")));
		setAttribute("orgBase", orgBase);
		
		//当前组织机构的父级组织机构类型的下级组织机构类型
		OrgBase parent = OrgHelper.getParent(orgBase);
		setAttribute("orgTypes", orgTypeManager.fastloadTypeSubordinates(parent.getType()).values());
		
		return "success";
	}
	
	public void refreshCache() throws Exception {
		orgBaseManager.refreshCache();
		ajaxOutPutText("success");
	}
	
	public void saveOrg() throws Exception{
		String parentOrgId = getParameter("parentOrgId");
		// A missing parentOrgId places the new org directly under ORG_ROOT.
		if(parentOrgId==null){
			orgBase.setParentId(OrgBase.ORG_ROOT);
		}else{
			orgBase.setParentId(Long.parseLong(parentOrgId));
		}
		// Defaulting orderNum to the current time in milliseconds sorts a new org after those
		// defaulted earlier, because OrgBaseComparator orders ascending.
		if(orgBase.getOrderNum() == null){
			orgBase.setOrderNum(System.currentTimeMillis());
		}
		// New orgs start as normal (status 0), whatever status the request sent.
		orgBase.setStatus(0);
		orgBaseManager.save(orgBase);
		ajaxOutPutText("success");
	}
	public void updateOrg() throws Exception{
		orgBaseManager.update(orgBase);
		ajaxOutPutText("success");
	}
	
	/**
	 * 禁用组织机构
	 * @throws Exception
	 */
	public void disableOrg() throws Exception{
		// Ids arrive comma-separated; a non-numeric entry makes Long.parseLong throw before any
		// status changes.
		String[] orgIDS = getParameter("orgBaseIds").split(",");
		Long[] orgIDS_L = new Long[orgIDS.length];
		int index = 0;
		for(String orgID : orgIDS){
			orgIDS_L[index++] = Long.parseLong(orgID);
		}
		//禁用组织机构
		orgBaseManager.execEnableOrDisableOrgBase(orgIDS_L,1);
		ajaxOutPutText("success");
	}
	/**
	 * 启用组织机构
	 * @throws Exception
	 */
	public void enableOrg() throws Exception{
		String[] orgIDS = getParameter("orgBaseIds").split(",");
		Long[] orgIDS_L = new Long[orgIDS.length];
		int index = 0;
		for(String orgID : orgIDS){
			orgIDS_L[index++] = Long.parseLong(orgID);
		}
		
		OrgBase orgBase = orgBaseManager.findById(orgIDS_L[0]);
		OrgBase parent = OrgHelper.getParent(orgBase);
		// Only the first id's parent is checked. Enabling goes ahead when that parent is ORG_ROOT
		// or is not disabled (status 1); otherwise nothing changes and the reason is returned.
		if(parent.getId().equals(OrgBase.ORG_ROOT) || parent.getStatus().intValue()!=1){
			//启用组织机构
			orgBaseManager.execEnableOrDisableOrgBase(orgIDS_L,0);
		}else{
			ajaxOutPutText("所选机构的上级机构处于禁用状态，所选机构不能被启用");
			return;
		}
		ajaxOutPutText("success");
	}
	
	/**
	 * 删除组织机构,若组织机构下已有下级机构或用户则无法删除
	 * @throws Exception
	 */
	public void deleteOrg() throws Exception{
		String message = "success";
		String[] orgIDS = getParameter("orgBaseIds").split(",");
		Long[] orgIDS_L = new Long[orgIDS.length];
		int index = 0;
		for(String orgID : orgIDS){
			orgIDS_L[index++] = Long.parseLong(orgID);
		}
		
		//验证该组织机构下是否含有用户，如果含有用户，则不能删除
		Collection<OrgBase> deleteOrgs = new ArrayList<OrgBase>();
		List<OrgBase> orgBases = orgBaseManager.findByCondition(Conditions.in("id", orgIDS_L));
		for(OrgBase orgBase : orgBases){
			// Passing 0, 1 and 2 counts children of all three known statuses, so even a deleted
			// child blocks the delete.
			Collection<OrgBase> children = OrgHelper.searchChildrenById(orgBase.getId(), 0, 1, 2);
			if(children!=null && !children.isEmpty()){
				message = "组织机构："+orgBase.getFullName()+"存在下级机构，不能删除";
				break;
			}
			// Users are matched by a department field that holds the org id as a string.
			int count = securityService.findUserCountByConditions(Conditions.eq("department", String.valueOf(orgBase.getId())));
			if(count!=0){
				message = "组织机构："+orgBase.getFullName()+"存在人员，不能删除";
				break;
			}
			deleteOrgs.add(orgBase);
		}
		
		// The first blocked org stops the loop, and then nothing is deleted, so a delete of
		// several orgs goes through fully or not at all.
		if(message.equals("success")){
			orgBaseManager.execDeleteOrgBase(deleteOrgs);
		}
		
		ajaxOutPutText(message);
	}
	public OrgBase getOrgBase() {
		return orgBase;
	}
	public void setOrgBase(OrgBase orgBase) {
		this.orgBase = orgBase;
	}
	public String orgTypeManager(){
		// Reloads the type cache before reading it, so the page shows the current types.
		orgTypeManager.refreshTypesCache();
		setAttribute("orgTypes", orgTypeManager.fastloadAllTypes());
		return "success";
	}
	public void saveOrgType() throws Exception{
		// If the type list is rejected, the exception message is returned and the single orgType
		// is not saved. Otherwise both can be saved in the same request.
		if(orgTypeList!=null){
			try {
				orgTypeManager.saveOrgTypes(orgTypeList);
			} catch (CannotModifyOrgTypeException e) {
				ajaxOutPutText(e.getMessage());
				return;
			}
		}
		if(orgType!= null){
			orgTypeManager.saveOrgType(orgType);
		}
		ajaxOutPutText("success");
	}
	public void delOrgType() throws Exception{
		// Type ids come from the orgTypeCK checkbox parameter.
		String[] ids = getParameterValues("orgTypeCK");
		if(ids!=null){
			try {
				orgTypeManager.deleteOrgType(ids);
			} catch (CannotDeleteOrgTypeException e) {
				ajaxOutPutText(e.getMessage());
				return;
			}
			ajaxOutPutText("success");
		}else{
			ajaxOutPutText("请选择要删除的组织机构类型");
		}
	}
	public void setOrgTypeList(List<OrgType> orgTypeList) {
		this.orgTypeList = orgTypeList;
	}
	public void setOrgType(OrgType orgType) {
		this.orgType = orgType;
	}
	public List<OrgType> getOrgTypeList() {
		return orgTypeList;
	}
	public OrgType getOrgType() {
		return orgType;
	}
	private Operator getOperator(){
		return PlatformSecurityContext.getCurrentOperator();
	}
	public void setOrgBaseManager(OrgBaseManager orgBaseManager) {
		this.orgBaseManager = orgBaseManager;
	}
	public void setOrgTypeManager(OrgTypeManager orgTypeManager) {
		this.orgTypeManager = orgTypeManager;
	}
	public void setSecurityService(SecurityService securityService) {
		this.securityService = securityService;
	}
}
