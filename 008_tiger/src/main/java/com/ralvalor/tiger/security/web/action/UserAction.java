/*
 * Handles the administrator screens for user accounts: a paged and filtered user list, creating
 * and editing users with name/value properties, deleting users, and assigning groups, roles and
 * grantable groups and roles. It also serves department trees, checks login names and changes
 * passwords. Request parameters are turned into ORM conditions or ID arrays and passed to
 * UserManager, GroupManager and RoleManager, and results go back as JSON or text through the base
 * action's output helpers. Department lookups go through DepartmentService and the mapper derived
 * from it, so setDepartmentService must run before any tree or list method. Password changes
 * expect enterEditPassword to have put a key pair in the session first.
 */
package com.ralvalor.tiger.security.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.common.utils.PinyingHelper;
import com.ralvalor.tiger.commons.lang.DateFormatUtils;
import com.ralvalor.tiger.commons.lang.StrUtils;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.entity.UserModelExtField;
import com.ralvalor.tiger.security.entity.UserProp;
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.manager.UserModelExtFieldManager;
import com.ralvalor.tiger.security.service.DepartmentService;
import com.ralvalor.tiger.security.web.tag.extfiled.ExtField;
import com.ralvalor.tiger.security.web.tag.extfiled.ExtFieldHelper;
import com.ralvalor.tiger.springsecurity.authentication.PlatformLoginRequestSecurityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Each public method is one request entry: a method returning a String names the view result, and
 * a void method writes the response itself.
 */
public class UserAction extends BaseAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Log entries always carry the current operator, an action title and a detail text.
	 */
	protected PlatformLogger platformLogger  = PlatformLoggerFactory.getPlatformLogger(getClass());

	/**
	 * Bound form data for addUser and editUser; editUser copies only selected fields from it onto
	 * the stored user.
	 */
	private User user;

	private UserManager userManager;
	private GroupManager groupManager;
	private RoleManager roleManager;
	private UserModelExtFieldManager userModelExtFieldManager;
	/**
	 * Untyped department service; department objects are read only through departmentObjectMapper.
	 */
	private DepartmentService<? super Object> departmentService;
	/**
	 * Set only by setDepartmentService, which takes it from the service, so the two always match.
	 */
	DepartmentObjectMapper<? super Object> departmentObjectMapper;
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Walks the department tree depth first and appends every descendant ID as a String, children
	 * before grandchildren. Each ID is parsed back to a long to recurse, so a non-numeric ID
	 * throws NumberFormatException. A parent with no children adds nothing.
	 */
	private void addChildOrgID(List<Object> childOrgIDS, Long parentID) {
		Collection<?> childOrgs = departmentService.getDepartmentsByParentID(parentID);
		for (Object childOrg : childOrgs) {
			String childOrgID = departmentObjectMapper.getId(childOrg);
			childOrgIDS.add(childOrgID);
			addChildOrgID(childOrgIDS, Long.parseLong(childOrgID));
		}
	}
	
	/**
	 * Builds the JSON page for the user grid: the filters come from request parameters, and the
	 * result holds rows, totalCount and currPage. It is shared by listUser and the initial render
	 * in userManager.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes"})
	private JSONObject getUsersJS() throws Exception {
		// A missing currPage or pageSize falls back to page 1 and 10 rows.
		Integer currPage = getIntParameter("currPage");
        Integer pageSize = getIntParameter("pageSize");
		currPage = currPage == null ? 1 : currPage; 
		pageSize = pageSize == null ? 10 : pageSize;
		
		// One-based index of the first row: page 3 of 10 gives (3 - 1) * 10 + 1 = 21, and the
		// query below subtracts 1 to pass the zero-based offset 20.
		Integer beginIndex = (currPage - 1) * pageSize + 1;
		
		Collection<Condition> conditions = new ArrayList<Condition>();

		// 精确查询： 组织机构，性别，启用状态。
		// 模糊查询:  登录名，姓名，手机，邮箱
        String user_username = getParameterUTF8("user_username");
        // The account named admin is always excluded, whatever filters follow. The login name is
        // read with getParameterUTF8 while the other filters use getParameter.
        conditions.add(Conditions.ne("username", "admin"));
        if (StringUtils.isNotBlank(user_username)) {
	        conditions.add(Conditions.like("username", user_username));
        }

        String user_sex = getParameter("user_sex");
        if (StringUtils.isNotBlank(user_sex)) {
        		conditions.add(Conditions.eq("sex", user_sex));
        }
        
        String user_name = getParameter("user_name");
        if (StringUtils.isNotBlank(user_name)) {
        		conditions.add(Conditions.like("name", user_name));
        }       
        String user_mobile = getParameter("user_mobile");
        if (StringUtils.isNotBlank(user_mobile)) {
        		conditions.add(Conditions.like("mobile", user_mobile));
        }

        String user_email = getParameter("user_email");
        if (StringUtils.isNotBlank(user_email)) {
        		conditions.add(Conditions.like("email", user_email));
        }

        // otherOrg is the synthetic tree node added in userManager; it selects users whose
        // department is null or empty.
        String user_department = getParameter("user_department");
        if (StringUtils.isNotBlank(user_department)) {
        	if (user_department.equals("otherOrg")) {
        		conditions.add(Conditions.or(Conditions.isNull("department"), Conditions.eq("department", "")));
        	} else {
        		// With the show-all preference on, a department matches itself and all its
        		// descendants. Selecting 5 with children 7 and 9 (and 12 under 7) yields in(5, 7,
        		// 12, 9).
        		if (SecurityPreferenceUtils.getShowOrgAllUser()) {
        			List<Object> childOrgIDS = new ArrayList<Object>();
        			childOrgIDS.add(user_department);
        			addChildOrgID(childOrgIDS, Long.parseLong(user_department));
        			conditions.add(Conditions.in("department", childOrgIDS.toArray()));
        		} else {
        			conditions.add(Conditions.eq("department", user_department));
        		}
        	}
        }
        // Only the exact words true or false, after trimming, add a filter; any other value leaves
        // enable unfiltered.
        String user_enable = getParameter("user_enable");
        if (StringUtils.isNotBlank(user_enable)) {
        	user_enable = user_enable.trim();
        	if(user_enable.equals("true")){
        		conditions.add(Conditions.eq("enable", true));
        	} else if (user_enable.equals("false")) {
        		conditions.add(Conditions.eq("enable", false));
        	}
        }
        // Rows are always sorted by ordernum ascending.
        conditions.add(Conditions.asc("ordernum"));
        
		Pagination<User> pagination = userManager.findAll(beginIndex - 1, pageSize, conditions.toArray(new Condition[conditions.size()]));
		Collection<User> users = pagination.getResults();
		JSONObject usersObj = new JSONObject();
		JSONArray usersArray = new JSONArray();
		// The loop variable shadows the user field, which stays unchanged.
		for (User user : users) {
			JSONObject userObj = new JSONObject();
			userObj.put("id", user.getId());
			userObj.put("loginName", user.getUsername());
			// Sex codes are shown through User.SEX_CODE; a code with no mapping, or one mapped to
			// a blank label, is shown as the raw code.
			String sex = User.SEX_CODE.get(user.getSex());
			sex = StringUtils.isBlank(sex) ? user.getSex() : sex;
			userObj.put("sex", sex);
			userObj.put("userName", user.getName());
			userObj.put("mobile", user.getMobile());
			userObj.put("email", user.getEmail());
			// Only presence is reported for credentials: null shows 未绑定 (unbound), anything else
			// 已绑定 (bound).
			userObj.put("credentials", user.getCredentials() == null ? "未绑定" : "已绑定");
			String depart = user.getDepartment();
			// The department title is added only when the stored ID resolves; otherwise the row
			// has no department key. A non-numeric stored ID throws.
			if (StringUtils.isNotBlank(depart)) {
				Object orgObj = departmentService.getDepartmentByID(Long.parseLong(depart));
				if (orgObj != null) {
					userObj.put("department", departmentObjectMapper.getTitle(orgObj));
				}
			}
			userObj.put("enable",  user.getEnable() ?"启用" : "不启用");
			usersArray.add(userObj);
		}
		
		// currPage echoes the defaulted value, so a request with no page gets 1.
		usersObj.put("rows", usersArray);
		usersObj.put("totalCount", pagination.getTotalCount());
		usersObj.put("currPage", currPage);
		
		return usersObj;
	}
	
    /**
     * Logs the view, then writes the same JSON that getUsersJS builds.
     */
    public void listUser() throws Exception {
    		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户列表", "");
		ajaxOutPutJson(getUsersJS().toString());
    }
       
    /**
     * 根据配置返回用户管理主界面，目前仅 0 和 1 可用，其它值按 0 处理。
     * 1 时额外提供组织机构树。
     * @return
     * @throws Exception
     */
    public String userManager() throws Exception {
    	// allowUseGroup is stored as the character T or F.
    	setAttribute("allowUseGroup", SecurityPreferenceUtils.allowUseGroupAuth() ? 'T' : 'F');
    	int resultType = SecurityPreferenceUtils.getUserManagerPage();
    	if (resultType > 1) {
    		resultType = 0;
    		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户管理主界面", "用户管理主界面不存在，目前仅0和1可用，请重新配置");
    	}
    	// The first grid page is embedded in the view so that it can render before any ajax call.
    	setAttribute("users", getUsersJS().toString());
    	
    	// The full department tree is built recursively from the root; with no root department the
    	// tree holds only the otherOrg node.
    	if (resultType == 1) {
    		Object orgObj = departmentService.getRootDepartment();
    		JSONArray jsObj = new JSONArray();
    		if (orgObj != null) {
    			jsObj = getChildrenOrg(Long.valueOf(Long.parseLong(departmentObjectMapper.getId(orgObj))));
    		}
			//加入无组织机构节点
			JSONObject otherOrg = new JSONObject();
			// This ID is what getUsersJS recognises in user_department to find users without a
			// department.
			otherOrg.put("id", "otherOrg");
			otherOrg.put("text", "其他");
			jsObj.add(otherOrg);
    		setAttribute("orgTree", jsObj);
    	}
       	setAttribute("sexCode", User.SEX_CODE);
    	setAttribute("allowUseDepartment", SecurityPreferenceUtils.allowUseDepartment());
    	// The view result name carries the type, giving success_0 or success_1.
    	return "success_" + resultType;
    }
    
    /**
     * Builds the complete subtree under parentID by recursing into every child, so each node
     * carries its ChildNodes array; a leaf gets an empty array. The cost grows with the size of
     * the whole tree.
     */
    private JSONArray getChildrenOrg(Long parentID) {
		JSONArray jsObj = new JSONArray();
		Collection<?> orgObjs = departmentService.getDepartmentsByParentID(parentID);
		for(Object orgObj : orgObjs){
			JSONObject objTmp = new JSONObject();
			objTmp.put("id", departmentObjectMapper.getId(orgObj));
			objTmp.put("parentId", departmentObjectMapper.getParentId(orgObj));
			objTmp.put("text", departmentObjectMapper.getTitle(orgObj));
			objTmp.put("complete", true);
			objTmp.put("hasChildren", !departmentObjectMapper.isLeafage(orgObj));
			objTmp.put("ChildNodes", getChildrenOrg(Long.parseLong(departmentObjectMapper.getId(orgObj))));
			jsObj.add(objTmp);
		}
		
		return jsObj;
	}

	/* 准备添加用户 */
    @SuppressWarnings("unchecked")
	public String enterAddUser() throws Exception {
    	//按排序号获取用户模型中的扩展字段
    	List<UserModelExtField> userModelExtFields = userModelExtFieldManager.findByCondition(Conditions.asc("ordernum"));
    	
    	setAttribute("extFields", userModelExtFields);
    	
    	//获取扩展字段的js和css相对路径
    	Set<String> jsPath = new HashSet<String>();
    	Set<String> cssPath = new HashSet<String>();
   	// Extension field types that have no registered ExtField are skipped. The HashSets merge
   	// shared script and style paths so each is included once.
   	for(UserModelExtField userModelExtField : userModelExtFields){
   		ExtField extField = ExtFieldHelper.getExtField(userModelExtField.getFieldType());
   		if (extField != null){
   			jsPath.addAll(extField.getJSPath());
   			cssPath.addAll(extField.getCSSPath());
   		}
    	}

    	setAttribute("jsPath", jsPath);
    	setAttribute("cssPath", cssPath);
    	setAttribute("sexCode", User.SEX_CODE);
    	setAttribute("allowUseDepartment", SecurityPreferenceUtils.allowUseDepartment());
        return "success";
    }

    /* 添加用户 */
    public void addUser() throws Exception {
		// 获取用户名
    	String creator = PlatformSecurityContext.getCurrentOperator().getUsername();
    	// Creator and modifier are the same operator and share one timestamp, so a new user starts
    	// with equal create and modify stamps.
    	Long creator_stamp = DateFormatUtils.getLongDate();
		String modifier = creator;
		Long modify_stamp = creator_stamp;
		
		user.setCreator(creator);
		user.setCreateStamp(creator_stamp);
		user.setModifier(modifier);
		user.setModifyStamp(modify_stamp);
		
    	// propertyName and propertyValue are paired by index, so the two arrays must line up and
    	// be equally long.
    	String[] propertyNames = getParameterValues("propertyName");;
    	String[] propertyValues = getParameterValues("propertyValue");;
    	UserProp[] userProps = null;
    	// Without any propertyName parameter, userProps stays null and is passed as null.
    	// Otherwise the array has one slot per name, and slots whose name or value is empty stay
    	// null.
    	if(propertyNames != null){
	    	userProps = new UserProp[propertyNames.length];
	    	for(int count = 0; count < propertyNames.length; count++){
	    		if(!propertyNames[count].isEmpty() && !propertyValues[count].isEmpty()){
	    			UserProp userProp = new UserProp();
	    			userProp.setName(propertyNames[count]);
	    			userProp.setValue(propertyValues[count]);
	    			userProp.setUserId(user.getId());
		
	    			userProps[count] = userProp;
	    		}
	    	}
    	}
	
    	// Logging uses the returned user, which holds the ID of the stored record.
    	User tempUser = userManager.addUser(user, userProps);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "添加用户", "添加的用户ID是" + tempUser.getId() +"用户名是" + tempUser.getName());
        ajaxOutPutText("success");
    }

    /* 准备修改用户 */
    @SuppressWarnings("unchecked")
	public String enterEditUser() throws Exception {
		// With a blank userid, only the extension-field attributes are set and no user or
		// properties go to the view.
		String userid = getParameter("userid");
	
		if(StringUtils.isNotBlank(userid)){
			User user = userManager.findById(Long.parseLong(userid));
			setAttribute("user", user);
	
			UserProp userProp = new UserProp();
			userProp.setUserId(getLongParameter("userid"));
			Collection<UserProp> userProps = userManager.getUserPropByUser(user);
			setAttribute("userProps", userProps);
		}
		
	    	//按排序号获取用户模型中的扩展字段
		List<UserModelExtField> userModelExtFields = userModelExtFieldManager.findByCondition(Conditions.asc("ordernum"));
			
		setAttribute("extFields", userModelExtFields);

		//获取扩展字段的js和css相对路径
		Set<String> jsPath = new HashSet<String>();
		Set<String> cssPath = new HashSet<String>();
	    	for (UserModelExtField userModelExtField : userModelExtFields) {
	    		ExtField extField = ExtFieldHelper.getExtField(userModelExtField.getFieldType());
	    		if (extField != null) {
	    			jsPath.addAll(extField.getJSPath());
	    			cssPath.addAll(extField.getCSSPath());
	    		}
	    }
		
	    setAttribute("jsPath", jsPath);
	    setAttribute("cssPath", cssPath);
	    setAttribute("sexCode", User.SEX_CODE);
		setAttribute("allowUseDepartment", SecurityPreferenceUtils.allowUseDepartment());
        return "success";
    }

    /* 修改用户 */
    public void editUser() throws Exception {
    	// 获取用户名
    	String modifier = PlatformSecurityContext.getCurrentOperator().getUsername();
    	Long modify_stamp = DateFormatUtils.getLongDate();
	
    	// The stored user is loaded by the submitted ID and updated in place, so any field not
    	// copied below, such as the password and the creator data, keeps its stored value.
    	User persistenceUser = userManager.get(user.getId());
    	// 被更新用户可能已经被删除
    	if(persistenceUser == null){
    		ajaxOutPutText("ajax:用户已经不存在，可能已经被删除！");
    		return;
    	}
	
		// Only the modifier and modify stamp change on edit; the creator fields stay as stored.
		persistenceUser.setModifier(modifier);
		persistenceUser.setModifyStamp(modify_stamp);
	
		// 基本属性(username, sex, name, mobile, email, enable, sysroles, ordernum, description, department)
		persistenceUser.setUsername(user.getUsername());
	
		// 设置用户信息，但是不能包括密码信息
		persistenceUser.setSex(user.getSex());
		persistenceUser.setName(user.getName());
	
		persistenceUser.setMobile(user.getMobile());
		persistenceUser.setEmail(user.getEmail());
	
		persistenceUser.setEnable(user.getEnable());
	
		persistenceUser.setSysroles(user.getSysroles());
	
		persistenceUser.setOrdernum(user.getOrdernum());
		persistenceUser.setDescription(user.getDescription());
		persistenceUser.setDepartment(user.getDepartment());
	
		// 用户扩展属性
		persistenceUser.setField01(user.getField01());
		persistenceUser.setField02(user.getField02());
		persistenceUser.setField03(user.getField03());
		persistenceUser.setField04(user.getField04());
		persistenceUser.setField05(user.getField05());
		persistenceUser.setField06(user.getField06());
		persistenceUser.setField07(user.getField07());
		persistenceUser.setField08(user.getField08());
		persistenceUser.setField09(user.getField09());
		persistenceUser.setField10(user.getField10());
		
		// Same index pairing as in addUser, but the properties are tied to the stored user's ID.
		String[] propertyNames = getParameterValues("propertyName");
		String[] propertyValues = getParameterValues("propertyValue");;
		UserProp[] userProps = null;
		if(propertyNames != null){
			userProps = new UserProp[propertyNames.length];
			for(int count = 0; count < propertyNames.length; count++){
				//一个属性名称，一个属性值，都不为空的时候，加入到userProps。否则就去掉为空的属性
				if(!propertyNames[count].isEmpty() && !propertyValues[count].isEmpty()){
					UserProp userProp = new UserProp();
					userProp.setName(propertyNames[count]);
					userProp.setValue(propertyValues[count]);
					userProp.setUserId(persistenceUser.getId());
	
					userProps[count] = userProp;
				}
			}
		}
	
		// The log entry reads the ID and name from the submitted form user, not from
		// persistenceUser.
		userManager.updateUser(persistenceUser, userProps);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "修改用户", "修改的用户ID是" + user.getId() + "用户名是" + user.getName());
		ajaxOutPutText("success");
    }

    /* 删除用户 */
    public void deleteUsers() throws Exception {
	
		// checkboxkeys must be present because split runs on it directly; an input such as 3,8,15
		// deletes three users in one call.
		String[] checkboxkeys = getParameter("checkboxkeys").split("\\,");
		Serializable[] ids = new Long[checkboxkeys.length];
		for (int count = 0; count < ids.length; count++) {
			// Long.decode also accepts 0x or # hex and leading-zero octal, so 010 becomes 8; a
			// non-numeric key throws before anything is deleted.
			ids[count] = Long.decode(checkboxkeys[count]);
		}
	
		userManager.deleteUserByIds(ids);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "删除用户", "删除的用户ID分别是" + Arrays.toString(ids));
		ajaxOutPutText("success");
    }

	
	/**
	 * Serves the department picker: one root node with its direct children, plus the initially
	 * selected value. Deeper levels load later through loadOrgTree.
	 */
	public void loadOrg() throws Exception {
		//orgRoot 组织机构根节点，组织机构数据展开根节点,根组织机构by default
		String orgRoot = getParameter("orgRoot");
		//网格中显示的初始化值
		String initValue = getParameter("initValue");
		//最末级组织机构，不查下级节点
		String lastLevelFlag = getParameter("lastLevelFlag");
		JSONObject obj = new JSONObject();
		Object orgObj = null;
		// orgRoot picks the starting department; when it is blank, the service's root department
		// is used.
		if(StringUtils.isNotBlank(orgRoot)){
			orgObj = departmentService.getDepartmentByID(Long.parseLong(orgRoot));
		} else {
			orgObj = departmentService.getRootDepartment();
		}
		// An unknown root is only logged, and nothing is written to the response.
		if(orgObj == null){
			platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "组织机构选择组件", "组织机构（ID="+orgRoot+"）不存在，请联系系统管理员！");
			return;
		}
		JSONArray js = new JSONArray();
		JSONObject objTmp = new JSONObject();
		objTmp.put("id", departmentObjectMapper.getId(orgObj));
		objTmp.put("parentId", departmentObjectMapper.getParentId(orgObj));
		objTmp.put("isexpand", true);
		objTmp.put("text", departmentObjectMapper.getTitle(orgObj));
		objTmp.put("type", departmentObjectMapper.getType(orgObj));
		objTmp.put("hasChildren", !departmentObjectMapper.isLeafage(orgObj));
		// Children here come from the two-argument getChildrenOrg, so the root gets only one level
		// and the lastLevelFlag types are honoured.
		objTmp.put("ChildNodes", getChildrenOrg(Long.parseLong(departmentObjectMapper.getId(orgObj)), lastLevelFlag));
		js.add(objTmp);
		obj.put("data",js);
		// initValue is resolved to an ID and title for the picker; a blank or unknown value gives
		// empty strings. A non-numeric value makes Long.valueOf throw.
		if(StringUtils.isNotBlank(initValue)){
			objTmp = new JSONObject();
			Object initOrgObj = departmentService.getDepartmentByID(Long.valueOf(initValue));
			if(initOrgObj != null){
				objTmp.put("value", departmentObjectMapper.getId(initOrgObj));
				objTmp.put("text", departmentObjectMapper.getTitle(initOrgObj));
			}else{
				objTmp = new JSONObject();
				objTmp.put("value", "");
				objTmp.put("text", "");
			}
		}else{
			objTmp = new JSONObject();
			objTmp.put("value", "");
			objTmp.put("text", "");
		}
		obj.put("initValue",objTmp);
		writeJsonDataToResponse(obj.toString());
	}
	
	/**
	 * Lazy-load endpoint for one tree level; a blank id writes nothing.
	 */
	public void loadOrgTree() throws Exception {
		String id = getParameter("id");
		if(StringUtils.isNotBlank(id)){
			//最末级组织机构，不查下级节点
			String lastLevelFlag = getParameter("lastLevelFlag");
			writeJsonDataToResponse(getChildrenOrg(Long.valueOf(id), lastLevelFlag).toString());
		}
	}
	
	/**
	 * Returns only the direct children of parentID, without recursion; hasChildren tells the
	 * client whether to request the next level.
	 */
	private JSONArray getChildrenOrg(Long parentID, String lastLevelFlag) {
		JSONArray jsObj = new JSONArray();
		Collection<?> orgObjs = departmentService.getDepartmentsByParentID(parentID);
		for(Object orgObj : orgObjs){
			JSONObject objTmp = new JSONObject();
			objTmp.put("id", departmentObjectMapper.getId(orgObj));
			objTmp.put("parentId", departmentObjectMapper.getParentId(orgObj));
			objTmp.put("text", departmentObjectMapper.getTitle(orgObj));
			objTmp.put("type", departmentObjectMapper.getType(orgObj));
			//类型属于最末级标志的节点，不再显示下级节点
			boolean exists = false;
			// lastLevelFlag is a comma-separated list of department types. With A,B, a node of
			// type B reports no children even if it is not a leaf, so the tree stops there.
			if(StringUtils.isNotBlank(lastLevelFlag)){
				String[] lastLevelFlags = lastLevelFlag.split(",");
				for(String flag : lastLevelFlags){
					if(flag.equals(departmentObjectMapper.getType(orgObj))){
						exists = true;
						break;
					}
				}
			}
			// A node shows children only if its type is not a last-level type and the mapper says
			// it is not a leaf.
			objTmp.put("hasChildren", (!exists && !departmentObjectMapper.isLeafage(orgObj)));
			jsObj.add(objTmp);
		}
		
		return jsObj;
	}
	
    /**
	 * 直接将 resultStr 写入 response, 不进行排除和过滤属性.
	 * @param resultStr
	 * @throws Exception
	 */
    private void writeJsonDataToResponse(String resultStr) throws Exception {
    	// Both the content type and the encoding are set before getWriter is first called, since
    	// an encoding set after the writer has been obtained has no effect.
    	getResponse().setContentType("text/plain");
    	getResponse().setCharacterEncoding("UTF-8");
    	getResponse().getWriter().write(resultStr);
    	getResponse().getWriter().flush();
    }
    
    /* 校验登录用户名 */
    public void checkUserName() throws Exception {
	
		// A blank name is rejected with a message rather than reported as free.
		String user_username = getParameter("user_username");
		if(StringUtils.isBlank(user_username)){
			ajaxOutPutText("ajax:用户名为空，无法完成校验！");
			return ;
		}
	
		String userid = getParameter("userid");
	
    	// Only the first match is checked, in whatever order findByProperty returns the list.
    	List<User> userList = userManager.findByProperty("username", user_username);
    	User user = null;
    	if(userList.size() > 0){
    		user = userList.iterator().next();
    	}
    	// The name is free if nobody has it or if the holder is the user being edited. When userid
    	// is absent, any existing holder makes the result error.
    	if(user != null && !user.getId().toString().equals(userid)){
    		ajaxOutPutText("error");
    	}else{
    		ajaxOutPutText("success");
    	}
    }
    
	/* 编辑用户所属分组 */
    @SuppressWarnings("unchecked")
	public String enterUserGroup() throws Exception {
    	Collection<Group> groupList = groupManager.findAll();
    	// Groups are bucketed by the pinyin first letter of their title for the picker.
    	Map<Character, Collection<Group>> groups = PinyingHelper.groupByPinyingFontChar(groupList, new PinyingHelper.DataTitle<Group>() {
		@Override
		public String getTitle(Group group) {
			return group.getTitle();
		}});
    	setAttribute("groups", groups);
	
    	// Both lookups read the same userid parameter; a missing one gives null to the managers.
    	User user = userManager.findById(getLongParameter("userid"));
    	setAttribute("user", user);
	
		Collection<Group> userGroup = userManager.getUserGroups(getLongParameter("userid"));
		setAttribute("userGroup", userGroup);
	
        return "success";
    }

    /* 编辑用户所属分组保存结果 */
    public void userGroup() throws Exception {
    	String delDataids = getParameter("delDataids");
    	Serializable[] delGroupIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
    	Serializable[] addGroupIds = StrUtils.stringArrayToLong(addDataids, ',');
		Long userid = getLongParameter("userid");
	
		userManager.updateUserGroups(userid, addGroupIds, delGroupIds);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户分组", "分组的用户ID是" + userid + "，加入组[" + Arrays.toString(addGroupIds) + "]，移除组[" + Arrays.toString(delGroupIds) + "]。");
		ajaxOutPutText("success");
    }
    
    /* 编辑用户可授予分组 */
    @SuppressWarnings("unchecked")
	public String enterGrantUserGroup() throws Exception {
    	
    	// Administrators may pick from all groups; other operators only from the groups they may
    	// grant themselves.
    	Collection<Group> groupList = Collections.<Group>emptyList();;
    	Operator operator = PlatformSecurityContext.getCurrentOperator();
    	if (operator.isAdministrator()) {
    		groupList = groupManager.findAll();
    	} else {
    		Long loginUserId = Long.valueOf(operator.getOperatorId().toString());
    		groupList = userManager.getGrantUserGroups(loginUserId);
    	}
    	
    	Map<Character, Collection<Group>> groups = PinyingHelper.groupByPinyingFontChar(groupList, new PinyingHelper.DataTitle<Group>() {
		@Override
		public String getTitle(Group group) {
			return group.getTitle();
		}});
    	
    	Long userId = getLongParameter("userid");
    	User user = userManager.findById(userId);
    	// For the target user, this loads the groups they may grant, not the groups they belong
    	// to.
    	Collection<Group> userGroup = userManager.getGrantUserGroups(userId);
    	
    	setAttribute("groups", groups);
    	setAttribute("user", user);
		setAttribute("userGroup", userGroup);
    	
        return "success";
    }

    /* 编辑用户可授予分组保存结果 */
    public void grantUserGroup() throws Exception {
    	String delDataids = getParameter("delDataids");
    	Serializable[] delGroupIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
    	Serializable[] addGroupIds = StrUtils.stringArrayToLong(addDataids, ',');
		Long userid = getLongParameter("userid");
	
		userManager.updateGrantUserGroups(userid, addGroupIds, delGroupIds);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户可授予分组", "分组的用户ID是" + userid + "，加入组[" + Arrays.toString(addGroupIds) + "]，移除组[" + Arrays.toString(delGroupIds) + "]。");
		ajaxOutPutText("success");
    }

	/* 编辑用户所属角色 */
    @SuppressWarnings("unchecked")
	public String enterUserRole() throws Exception {
    	// Administrators may pick from every role; other operators only from the roles they may
    	// grant.
    	Collection<Role> roleList = Collections.<Role>emptyList(); 
    	Operator operator = PlatformSecurityContext.getCurrentOperator();
    	if (operator.isAdministrator()) {
    		roleList = roleManager.findAll();
    	} else {
    		Long loginUserId = Long.valueOf(operator.getOperatorId().toString());
    		roleList = userManager.searchAllGrantUserRoles(loginUserId); 
    	}
    	
    	Map<Character, Collection<Role>> roles = PinyingHelper.groupByPinyingFontChar(roleList, new PinyingHelper.DataTitle<Role>() {
    		@Override
    		public String getTitle(Role role) {
    			return role.getTitle();
    		}});
    	
    	Long userId = getLongParameter("userid");
    	User user = userManager.findById(userId);
    	Collection<Role> userRole = userManager.getUserRoles(userId);
    	
    	// 用户所属的组继承授予给用户的角色列表
    	Collection<String> groupRoleIds = userManager.searchUserRoleByGroups(userId);
    	
    	setAttribute("roles", roles);
    	setAttribute("user", user);
    	setAttribute("userRole", userRole);
    	setAttribute("groupRoleIds", groupRoleIds);
    	
    	return "success";
    }

    /* 编辑用户所属角色保存结果 */
    public void userRole() throws Exception {
		String delDataids = getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');
		// A non-administrator may add a role only if every role looked up for the added IDs is
		// among the roles they may grant; otherwise nothing is changed.
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		if (!operator.isAdministrator()
				&& !userManager.searchAllGrantUserRoles(operator.getOperatorId()).containsAll(roleManager.findById(addIds))) {
			ajaxOutPutText("ajax:不能授予您无权授予的角色！");
			return;
		}
		Long userid = getLongParameter("userid");
		
		userManager.updateUserRoles(userid, addIds, delIds);
		
		// The log keeps the raw comma-separated ID strings rather than the parsed arrays.
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户分角色", "分配角色的用户ID是" + userid + ",加入[" + addDataids + "],移除[" + delDataids + "]。");
		ajaxOutPutText("success");
    }
    
    /* 编辑用户可授予角色 */
    @SuppressWarnings("unchecked")
   	public String enterGrantUserRole() throws Exception {
       	Collection<Role> roleList = Collections.<Role>emptyList();
       	Operator operator = PlatformSecurityContext.getCurrentOperator();
       	if (operator.isAdministrator()) {
       		roleList = roleManager.findAll();
       	} else {
       		Long loginUserId = Long.valueOf(operator.getOperatorId().toString());
       		roleList = userManager.searchAllGrantUserRoles(loginUserId);
       	}
       	
       	Map<Character, Collection<Role>> roles = PinyingHelper.groupByPinyingFontChar(roleList, new PinyingHelper.DataTitle<Role>() {
       		@Override
			public String getTitle(Role role) {
       			return role.getTitle();
       		}});
       	
       	Long userId = getLongParameter("userid");
       	User user = userManager.findById(userId);
       	// For the target user, this loads the roles they may grant; the group-derived role IDs
       	// below are Longs here, unlike the Strings in enterUserRole.
       	Collection<Role> userRole = userManager.getGrantUserRoles(userId);
       	
       	// 用户所属的组继承授予给用户的角色列表
       	Collection<Long> groupRoleIds = userManager.searchGrantUserRoleByGroups(userId);
       	
    	setAttribute("roles", roles);
    	setAttribute("user", user);
    	setAttribute("userRole", userRole);
    	setAttribute("groupRoleIds", groupRoleIds);
       	
       	return "success";
    }

    /* 编辑用户可授予角色保存结果 */
    public void grantUserRole() throws Exception {
		String delDataids = getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');
		// Same grant check as userRole, applied before updating the target's grantable roles.
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		if (!operator.isAdministrator()
				&& !userManager.searchAllGrantUserRoles(operator.getOperatorId()).containsAll(roleManager.findById(addIds))) {
			ajaxOutPutText("ajax:不能授予您无权授予的角色！");
			return;
		}
		Long userid = getLongParameter("userid");
		
		userManager.updateGrantUserRoles(userid, addIds, delIds);
		
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户角色可授予授权", "分配角色的用户ID是" + userid + ",加入[" + addDataids + "],移除[" + delDataids + "]。");
		ajaxOutPutText("success");
    }

    /* 管理员重置密码 */
    public void resetPassword() throws Exception 
    {
	
    	// The single user ID arrives in the checkboxkeys parameter, parsed as one long.
    	Long userId = getLongParameter("checkboxkeys");
	
		// A false result means no user was updated, and the reply then reports that the user does
		// not exist.
		boolean result = userManager.updateToDefaultPassword(userId);
		if(!result){
			ajaxOutPutText("ajax:密码重置失败，用户不存在或已经删除！");
			return;
		}
	
    	platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "管理员重置用户密码", "管理员重置密码的用户ID是" + userId);
    	// The reply text includes the default password that the user was reset to.
    	ajaxOutPutText("ajax:密码重置成功，重置为：" + userManager.getDefaultPassword());
    }


    /* 编辑个人密码 */
    public String enterEditPassword() throws Exception 
    {
	    	/*
	    	 * 初始化生成客户登录的属主相关信息，用户登录认证属主信息
	    	 */
	    	PlatformLoginRequestSecurityUtils.createHttpSessionKeyPair(getRequest());
	    	// The key pair created in the session here lets editPassword decrypt the encrypted
	    	// password fields, so this view must be entered before editPassword.
	    	return "success";
    }

    /* 修改用户密码 */
    public void editPassword() throws Exception {
    	// 当前操作
    	String oldPassword = this.getParameter("j_old_password");
    	String newPassword = this.getParameter("j_new_password");
    	
    	// Decryption is used only when both j_ fields are non-blank; otherwise the values come
    	// from old_password and new_password.
    	if (StringUtils.isNotBlank(oldPassword) && StringUtils.isNotBlank(newPassword)) {
			oldPassword = PlatformLoginRequestSecurityUtils.decryptByHttpSessionPrivateKey(getRequest(), oldPassword);
	    	newPassword = PlatformLoginRequestSecurityUtils.decryptByHttpSessionPrivateKey(getRequest(), newPassword);
    	} else {
	    	oldPassword = this.getParameter("old_password");
	    	newPassword = this.getParameter("new_password");
    	}

    	// The password changed is always the current operator's own, never one named in the
    	// request.
    	Serializable userId = PlatformSecurityContext.getCurrentOperator().getOperatorId();
    	
    	boolean result = userManager.updateUserPassword(userId, oldPassword, newPassword);
    	// The session key pair is removed only after a successful change; after a failure it
    	// stays, so the same page can submit again.
    	if (result) {
    		// 日志记录
    		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "用户修改密码", "修改密码的用户ID是" + userId);
    		ajaxOutPutText("success");
			
			/*
			 * 清除用户属主的认证的相关信息.用户认证依靠属主密钥对信息
			 */
			PlatformLoginRequestSecurityUtils.removeHttpSessionKeyPair(getRequest());
    	} else {
			ajaxOutPutText("ajax:密码修改失败！");
    	}
    }

	/**
	 * Setters used for dependency wiring; every request method needs its managers to be set first.
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	
	public void setGroupManager(GroupManager groupManager) {
		this.groupManager = groupManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}
	
	public void setDepartmentService(DepartmentService<? super Object> departmentService) {
		this.departmentService = departmentService;
		// The mapper is taken here from the service so that ID, title, type and leaf lookups match
		// the service's department objects.
		departmentObjectMapper = this.departmentService.getDepartmentObjectMapper();
	}
	
	public void setUserModelExtFieldManager(UserModelExtFieldManager userModelExtFieldManager) {
		this.userModelExtFieldManager = userModelExtFieldManager;
	}
}
