/*
 * Handles the web requests for managing groups: listing them a page at a time as JSON, adding,
 * editing and deleting them, checking that titles are unique, and editing which roles, grantable
 * roles and users belong to a group. The enter* methods load data into request attributes and
 * return a view name. The other handlers read ids from request parameters, call GroupManager, log
 * the operation and answer with text. Administrators see and assign any role, while other
 * operators are limited to the roles UserManager says they may grant. The member editor can also
 * arrange users by department by walking the department tree through DepartmentService and its
 * object mapper.
 */
package com.ralvalor.tiger.security.web.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.common.utils.PinyingHelper;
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
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.DepartmentService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupAction extends BaseAction {
	private static final long serialVersionUID = 1L;
	private DepartmentService<? super Object> departmentService;
	/**
	 * Not set on its own; setDepartmentService derives it from the service.
	 */
	DepartmentObjectMapper<? super Object> departmentObjectMapper;// 部门对象操作接口
	private GroupManager groupManager;
	private RoleManager roleManager;
	private UserManager userManager;
	/**
	 * Filled in through setGroup from the request; addGroup and editGroup read it.
	 */
	private Group group = null;
	protected PlatformLogger platformLogger = PlatformLoggerFactory.getPlatformLogger(this.getClass());

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * 功能描述：返回组操作页面
	 * 
	 * @throws Exception
	 */
	public String groupManager() throws Exception {
		// Same JSON as listGroup, but stored as a string attribute so the page can render it on
		// first load.
		setAttribute("groups", getGroupsJS().toString());
		return "success";
	}

	private JSONObject getGroupsJS() throws Exception {
		Integer currPage = getIntParameter("currPage");
		Integer pageSize = getIntParameter("pageSize");
		// Missing paging parameters default to page 1 with 10 rows.
		currPage = currPage == null ? 1 : currPage;
		pageSize = pageSize == null ? 10 : pageSize;
		// beginIndex is one-based and used only in the log; the managers receive beginIndex - 1.
		// For example, page 3 with 10 rows logs 21 and requests offset 20.
		Integer beginIndex = (currPage - 1) * pageSize + 1;
		platformLogger
				.info(PlatformSecurityContext.getCurrentOperator(), "组列表", "用户打开组管理列表页面，开始位置：" + beginIndex + " 请求数量：" + pageSize);
		String group_title = StringUtils.trimToEmpty(getParameter("group_title"));

		Group tempGroup = new Group();
		tempGroup.setTitle(group_title);
		Pagination<Group> pagination = null;
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		// Administrators page over all groups matching the title through findByEntity; other
		// operators get only the groups granted to them, filtered with a like condition on title.
		if (operator.isAdministrator()) {
			pagination = groupManager.findByEntity(tempGroup, true, beginIndex - 1, pageSize);
		} else {
			pagination = groupManager.searchGrantGroups(operator.getOperatorId(), beginIndex - 1, pageSize,
					Conditions.like("title", group_title));
		}
		Collection<Group> groups = pagination.getResults();

		JSONObject groupsObj = new JSONObject();
		JSONArray groupsArray = new JSONArray();
		JSONObject groupObj = null;
		for (Group group : groups) {
			groupObj = new JSONObject();
			groupObj.put("id", group.getId());
			groupObj.put("groupTitle", group.getTitle());
			// The description passes through StrUtils.txt2htm before it goes into the row.
			groupObj.put("groupDesc", StrUtils.txt2htm(group.getDescription()));
			groupsArray.add(groupObj);
		}
		// Result shape: rows holding id, groupTitle and groupDesc, plus totalCount and the echoed
		// currPage.
		groupsObj.put("rows", groupsArray);
		groupsObj.put("totalCount", pagination.getTotalCount());
		groupsObj.put("currPage", currPage);

		return groupsObj;
	}

	public void listGroup() throws Exception {
		ajaxOutPutJson(getGroupsJS().toString());
	}

	/**
	 * 功能描述：处理插入组的请求
	 * 
	 * @throws Exception
	 */
	public void addGroup() throws Exception {
		groupManager.save(group);
		// The log follows save and reads the id from the same group object.
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "组列表", "用户添加组：" + group.getTitle() + "["
				+ group.getId() + "]");
		ajaxOutPutText("success");
	}

	/**
	 * 功能描述：进入修改组页面，获得该id对应的组信息
	 * 
	 * @throws Exception
	 */
	public String enterEditGroup() throws Exception {
		String groupid = getParameter("groupid");
		if (StringUtils.isNotBlank(groupid)) {
			// A blank groupid leaves the group attribute unset, and the page is still shown.
			Group group = groupManager.findById(Long.parseLong(groupid));
			setAttribute("group", group);
		}
		return "success";
	}

	/**
	 * 功能描述：处理更新组请求
	 * 
	 * @throws Exception
	 */
	public void editGroup() throws Exception {
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "修改组", "用户修改组：" + group.getTitle() + "["
				+ group.getId() + "]");
		groupManager.updateGroup(group);
		ajaxOutPutText("success");
	}

	/**
	 * 功能描述：校验组名不能重复
	 * 
	 * @throws Exception
	 */
	public void checkGroupTitle() throws Exception {
		String group_title = getParameter("group_title");

		if (StringUtils.isBlank(group_title)) {
			ajaxOutPutText("ajax:用户名为空，无法完成校验！");
			return;
		}
		String groupid = getParameter("groupid");
		@SuppressWarnings("rawtypes")
		List groupList = groupManager.findByProperty("title", group_title);
		Group group = null;
		// Only the first group with this title is compared.
		if (groupList.size() > 0) {
			group = (Group) groupList.iterator().next();
		}

		// A match is accepted only when it is the group being edited. For example, editing group 5
		// with its own title gives success, while a new group, which sends no groupid, fails on
		// any existing title.
		if (group != null && !group.getId().toString().equals(groupid)) {
			ajaxOutPutText("error");
		} else {
			ajaxOutPutText("success");
		}
	}

	/**
	 * 功能描述：删除组,传递过来的是id号
	 * 
	 * @throws Exception
	 */
	public void deleteGroups() throws Exception {
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "删除组", "");
		String checkboxkeys = getParameter("checkboxkeys");
		// checkboxkeys is a comma-separated id list, such as 3,7.
		Serializable[] groupIds = StrUtils.stringArrayToLong(checkboxkeys, ',');
		groupManager.deleteEntryById(groupIds);
		ajaxOutPutText("success");
	}

	public String enterGroupRole() throws Exception {
		Collection<Role> roleList = Collections.emptyList();
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		// The selectable roles are all roles for an administrator, or else the roles the operator
		// may grant.
		if (operator.isAdministrator()) {
			roleList = roleManager.findAll();
		} else {
			Long loginUserId = Long.valueOf(operator.getOperatorId().toString());
			roleList = userManager.searchAllGrantUserRoles(loginUserId);
		}
		// Roles are bucketed by the first pinyin letter of their title for the picker.
		Map<Character, Collection<Role>> roles = PinyingHelper.groupByPinyingFontChar(roleList,
				new PinyingHelper.DataTitle<Role>() {
					@Override
					public String getTitle(Role role) {
						return role.getTitle();
					}
				});
		setAttribute("roles", roles);
		// The groupid parameter is read twice, once for the group and once for its roles.
		Group group = groupManager.findById(getLongParameter("groupid"));
		setAttribute("group", group);
		Collection<Role> groupRole = groupManager.getGroupRoles(getLongParameter("groupid"));
		setAttribute("groupRole", groupRole);
		return "success";
	}

	/**
	 * 功能描述：更新组角色关联
	 * 
	 * @throws Exception
	 */
	public void groupRole() throws Exception {
		String delDataids = getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		// Non-administrators may add only roles they can grant themselves: every role loaded for
		// addIds must be in their grantable set. Removed ids are not checked.
		if (!operator.isAdministrator()
				&& !userManager.searchAllGrantUserRoles(operator.getOperatorId()).containsAll(roleManager.findById(addIds))) {
			ajaxOutPutText("ajax:不能授予您无权授予的角色！");
			return;
		}

		Long groupId = getLongParameter("groupid");
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "组分角色", "\ufffd\ue26a\u9587" + groupId + "]分配角色，加入["
				+ addDataids + "]，移除[" + delDataids + "]");
		groupManager.updateGroupRoles(groupId, addIds, delIds);
		ajaxOutPutText("success");
	}

	public String enterGrantGroupRole() throws Exception {
		Collection<Role> roleList = Collections.emptyList();
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		if (operator.isAdministrator()) {
			roleList = roleManager.findAll();
		} else {
			Long loginUserId = Long.valueOf(operator.getOperatorId().toString());
			roleList = userManager.searchAllGrantUserRoles(loginUserId);
		}
		Map<Character, Collection<Role>> roles = PinyingHelper.groupByPinyingFontChar(roleList,
				new PinyingHelper.DataTitle<Role>() {
					@Override
					public String getTitle(Role role) {
						return role.getTitle();
					}
				});
		setAttribute("roles", roles);
		Long groupid = getLongParameter("groupid");
		Group group = groupManager.findById(groupid);
		setAttribute("group", group);
		// Shows the roles this group may grant instead of the roles it holds.
		Collection<Role> groupRole = groupManager.getGrantGroupRoles(groupid);
		setAttribute("groupRole", groupRole);
		return "success";
	}

	/**
	 * 功能描述：更新组可授予角色关联
	 * 
	 * @throws Exception
	 */
	public void grantGroupRole() throws Exception {
		String delDataids = getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		// Same grant check as groupRole, but the change applies to the roles this group may grant
		// rather than the roles it holds.
		if (!operator.isAdministrator()
				&& !userManager.searchAllGrantUserRoles(operator.getOperatorId()).containsAll(roleManager.findById(addIds))) {
			ajaxOutPutText("ajax:不能授予您无权授予的角色！");
			return;
		}

		Long groupId = getLongParameter("groupid");
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "组指定可授予角色", "给组[" + groupId + "]分配角色，加入["
				+ addDataids + "]，移除[" + delDataids + "]");
		groupManager.updateGrantGroupRoles(groupId, addIds, delIds);
		ajaxOutPutText("success");
	}

	/**
	 * 功能描述：进入组员编辑界面，按配置返回 success_0 或 success_1 页面
	 * 
	 * @throws Exception
	 */
	public String enterGroupUser() throws Exception {

		@SuppressWarnings("unchecked")
		Collection<User> userList = (Collection<User>) userManager.findByCondition(
				Conditions.asc("ordernum"), Conditions.ne("username", "admin"), Conditions.eq("enable",true));

		Map<Character, Collection<User>> users = PinyingHelper.groupByPinyingFontChar(userList,
				new PinyingHelper.DataTitle<User>() {
					@Override
					public String getTitle(User user) {
						return user.getName();
					}
				});
		setAttribute("users", users);
		Group group = groupManager.findById(getLongParameter("groupid"));
		setAttribute("group", group);
		Collection<User> groupUser = groupManager.getGroupUsers(getLongParameter("groupid"));
		setAttribute("groupUser", groupUser);
		//按配置选择指定用户的处理界面，目前仅0和1可用
		int resultType  = SecurityPreferenceUtils.getAssignUser();
		// Only values above 1 are reset to 0 and logged; the value selects the view success_0 or
		// success_1.
		if(resultType>1){
			resultType=0;
			platformLogger
					.info(PlatformSecurityContext.getCurrentOperator(), "给组指定用户", "配置的指定用户处理界面不正确，目前仅0和1可用，请重新配置");
		}
		//树形数据
		if(resultType ==1){
			Map<String, Collection<User>> userMaps = new HashMap<String, Collection<User>>();
			// otherDepart is created up front so users with a blank department always have a list
			// to join.
			userMaps.put("otherDepart", new ArrayList<User>());
			for (User user : userList) {
				// Users are keyed by their department string, which processChildDepartments
				// compares with department ids from the mapper.
				String department = user.getDepartment();
				if (StringUtils.isNotBlank(department)){
					Collection<User> userCollection = userMaps.get(department);
					if (userCollection == null){
						userCollection = new ArrayList<User>();
						userMaps.put(department, userCollection);
					}

					userCollection.add(user);
				} else {
					Collection<User> userCollection = userMaps.get("otherDepart");
					userCollection.add(user);
				}
			}
			
			setAttribute("userMaps", userMaps);
			
			Collection<Object> departments = new ArrayList<Object>();
			Object rootDepartment = departmentService.getRootDepartment();
			// With no root department the departments attribute stays an empty list.
			if (rootDepartment != null){
				processChildDepartments(departmentObjectMapper.getId(rootDepartment), departments, userMaps); 
			}	
			setAttribute("departments", departments);
			setAttribute("departmentObjectMapper", departmentObjectMapper);
		}	
		//使用返回结果渲染
		return "success_"+resultType;
	}

	/**
	 * 功能描述：处理子部门、子科室信息，跳过没有用户的叶子部门。
	 */
	private void processChildDepartments(
			String parentID, 
			Collection<Object> departments, 
			Map<String, Collection<User>> userMaps)
	{
		// Walks the tree depth first, adding each kept department before its own children, so the
		// list comes out in pre-order. parentID must parse as a long.
		Collection<?> childDepartments = departmentService.getDepartmentsByParentID(Long.parseLong(parentID));

		for (Object departObj : childDepartments)
		{
			if (departObj != null)
			{
				String departID = departmentObjectMapper.getId(departObj);
				// A leaf is dropped when no user lists its id; a non-leaf is kept and descended
				// into even when no user is under it.
				if (departmentObjectMapper.isLeafage(departObj) && !userMaps.containsKey(departID))
				{
					continue;
				}
				
				departments.add(departObj);
				
				processChildDepartments(departID, departments, userMaps);
			}
		}
	}

	/**
	 * 方法功能：组员修改
	 * @throws Exception
	 */
	public void groupUser() throws Exception {
		String delDataids = getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');
		String addDataids = getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');

		Long groupId = getLongParameter("groupid");
		// Unlike the role updates, no grant check is made before changing members.
		groupManager.updateGroupUsers(groupId, addIds, delIds);
		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "组分用户", "给组[" + groupId + "]分配用户，加入["
				+ addDataids + "]，移除[" + delDataids + "]");
		ajaxOutPutText("success");
	}
	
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
		// Setting the service also replaces the mapper, so both come from the same service; this
		// must happen before enterGroupUser builds the department view.
		departmentObjectMapper=this.departmentService.getDepartmentObjectMapper();
	}

}
