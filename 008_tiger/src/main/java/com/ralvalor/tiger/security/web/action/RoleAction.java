/*
 * Serves the role administration screens: it lists roles as paged JSON, adds, edits and deletes
 * roles, and assigns menu-item functions, groups and users to a role. Each handler reads request
 * parameters through the BaseAction helpers and calls the injected managers. It then either writes
 * an AJAX text or JSON reply or returns a view name after setting request attributes. Most changes
 * are logged through the platform logger with the current operator. addRole and editRole read the
 * role field, so it must be set through setRole first. setDepartmentService also fills
 * departmentObjectMapper, which the department tree in enterRoleUser relies on.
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
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.DepartmentService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class RoleAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one lock is shared by every instance of this action; it serialises
	 * saveRoleMenuItem calls within this JVM.
	 */
	private static final Object SAVE_ROLE_MENUITEM_LOCK = new Object();
	private DepartmentService<? super Object> departmentService;
	/**
	 * Not injected on its own: setDepartmentService fills it from the department service.
	 */
	DepartmentObjectMapper<? super Object> departmentObjectMapper;
	private GroupManager groupManager;
	private RoleManager roleManager;
	private UserManager userManager;
	private MenuItemManager menuItemManager;
	/**
	 * The field has the same name as its type, so the PlatformLogger.info(...) calls below go
	 * through this instance field.
	 */
	protected PlatformLogger PlatformLogger = PlatformLoggerFactory
			.getPlatformLogger(this.getClass());

	/**
	 * Input for addRole and editRole; enterAuthorization also overwrites it with the role it
	 * loads.
	 */
	private Role role;

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Builds one page of roles as {rows, totalCount, currPage}. Missing paging parameters default
	 * to page 1 of 10 rows. The offset passed on is zero-based: currPage 3 and pageSize 10 give
	 * beginIndex 21, so offset 20. Administrators get every role matched by example on the title.
	 * Other operators get only the roles granted to them, filtered with a like on title.
	 */
	private JSONObject getRolesJS() throws Exception {
		// 获取 分页信息
		Integer currPage = this.getIntParameter("currPage");
		Integer pageSize = this.getIntParameter("pageSize");
		currPage = currPage == null ? 1 : currPage;
		pageSize = pageSize == null ? 10 : pageSize;
		// 起始记录行序号
		Integer beginIndex = (currPage - 1) * pageSize + 1;

		// 获取查询条件
		String role_title = this.getParameter("role_title");
		// Null is replaced so both setTitle and the like condition receive a non-null value.
		role_title = role_title == null ? "" : role_title;

		Role temprole = new Role();
		temprole.setTitle(role_title);
		Pagination<Role> pagination = null;
		Operator operator = PlatformSecurityContext.getCurrentOperator();
		if (operator.isAdministrator()) {
			pagination = roleManager.findByEntity(temprole, true,
					beginIndex - 1, pageSize);
		} else {
			pagination = roleManager.searchGrantRoles(operator.getOperatorId(),
					beginIndex - 1, pageSize,
					Conditions.like("title", role_title));
		}
		Collection<Role> roles = pagination.getResults();
		JSONObject rolesObj = new JSONObject();
		JSONArray rolesArray = new JSONArray();
		for (Role role : roles) {
			JSONObject roleObj = new JSONObject();
			roleObj.put("id", role.getId());
			roleObj.put("name", role.getName());
			roleObj.put("title", role.getTitle());
			// The description is passed through txt2htm before it goes into the JSON row.
			roleObj.put("desc", StrUtils.txt2htm(role.getDescription()));
			rolesArray.add(roleObj);
		}
		rolesObj.put("rows", rolesArray);
		rolesObj.put("totalCount", pagination.getTotalCount());
		// Echoes the page number actually used, including the default of 1.
		rolesObj.put("currPage", currPage);

		return rolesObj;
	}

	public void listRole() throws Exception {
		this.ajaxOutPutJson(this.getRolesJS().toString());
	}

	/**
	 * Prepares the management page. The admin flag is stored as the string "true" or "false", the
	 * group-auth switch as the char 'T' or 'F', and the first page of roles as a JSON string for
	 * the initial render.
	 */
	public String roleManager() throws Exception {
		this.setAttribute("isAdmin", String.valueOf(PlatformSecurityContext
				.getCurrentOperator().isAdministrator()));

		// 存放角色状态列表
		this.setAttribute("roleState", SecurityPreferenceUtils.getRoleState());

		// 是否启用组织授权
		this.setAttribute("allowUseGroup",
				SecurityPreferenceUtils.allowUseGroupAuth() ? 'T' : 'F');

		// 获取角色列表
		this.setAttribute("roles", getRolesJS().toString());

		return "success";
	}

	/**
	 * 删除选择的角色
	 * 
	 * @throws Exception
	 */
	public void deleteRoles() throws Exception {
		// checkboxkeys is a comma-separated id list, for example "5,7" becomes [5, 7]. A
		// non-numeric entry becomes 0 through NumberUtils.toLong. The Long[] is typed as
		// Serializable[] to match deleteRoleById.
		String[] checkboxkeys = this.getParameter("checkboxkeys").split("\\,");
		Serializable[] roleIds = new Long[checkboxkeys.length];
		int i = 0;
		for (String id : checkboxkeys) {
			roleIds[i++] = NumberUtils.toLong(id);
		}
		roleManager.deleteRoleById(roleIds);
		PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
				"删除角色", "删除的角色ID分别是" + Arrays.toString(roleIds));
		this.ajaxOutPutText("success");
	}

	/**
	 * 添加角色
	 * 
	 * @throws Exception
	 */
	public void addRole() throws Exception {
		// Reserved names are refused before saving. The check is exact and case-sensitive, and the
		// "ajax:" prefix marks a message for the client to show.
		if ("ROLE_ADMIN".equals(role.getName())
				|| "ROLE_PUB".equals(role.getName())) {
			ajaxOutPutText("ajax:角色名为系统保留，请选择其它角色名！");
			return;
		}
		// The id is logged from the entity returned by save rather than from the role field.
		Role tempRole = roleManager.save(role);
		PlatformLogger
				.info(PlatformSecurityContext.getCurrentOperator(), "增加角色",
						"增加的角色ID是" + tempRole.getId() + "角色名是"
								+ tempRole.getName());
		this.ajaxOutPutText("success");
	}

	/**
	 * 进入编辑角色界面
	 * 
	 * @return
	 * @throws Exception
	 */
	public String enterEditRole() throws Exception {
		String roleId = this.getParameter("roleid");
		// With a blank roleid no role attributes are set, so the view renders without a role.
		if (StringUtils.isNotBlank(roleId)) {
			Role role = roleManager.findById(Long.parseLong(roleId));

			// The result of searchCheck for the role name is exposed to the view as a string.
			this.setAttribute("checked", String.valueOf(roleManager
					.searchCheck(role.getName())));
			this.setAttribute("role", role);
		}
		return "success";
	}

	/**
	 * 编辑角色内容
	 * 
	 * @throws Exception
	 */
	public void editRole() throws Exception {
		// Same reserved-name guard as addRole, applied before updateRole.
		if ("ROLE_ADMIN".equals(role.getName())
				|| "ROLE_PUB".equals(role.getName())) {
			this.ajaxOutPutText("ajax:角色名为系统保留，请选择其它角色名！");
			return;
		}
		roleManager.updateRole(role);
		PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
				"修改角色", "修改的角色ID是" + role.getId() + "角色名是" + role.getName());
		this.ajaxOutPutText("success");
	}

	/**
	 * 角色名验证
	 * 
	 * @throws Exception
	 */
	public void checkRoleName() throws Exception {
		String roleName = this.getParameter("role_name");
		if (StringUtils.isBlank(roleName)) {
			ajaxOutPutText("ajax:角色为空，无法校验！");
			return;
		}
		String roleid = this.getParameter("roleid");
		Role role = roleManager.getRolesByRoleName(roleName);
		// A name counts as taken only when it belongs to a different role. For example, while
		// editing role 4 named "X", the lookup finds role 4 and the reply is success. Without
		// roleid, any existing role with that name gives "error".
		if (role != null && !role.getId().toString().equals(roleid)) {
			this.ajaxOutPutText("error");
		} else {
			this.ajaxOutPutText("success");
		}
	}

	/**
	 * 进入角色授权界面
	 * 
	 * @return
	 * @throws Exception
	 */
	public String enterAuthorization() throws Exception {
		// Loads the role into the role field, and its name selects the already-granted menu items
		// below.
		role = roleManager.findById(this.getLongParameter("roleid"));
		log.debug("进入给角色‘" + role.getTitle() + "’授权页面。");

		// 获取菜单项
		Collection<MenuItem> menuItems = menuItemManager.searchAllMenuItem(true);
		// 获取已经授权的菜单项
		Map<String, String[]> roleMenuItem = menuItemManager
				.getRoleMenuItem(role.getName());
		// "ROOT" is the tree root id; grantAuthorization drops entries with this id when saving.
		this.setAttribute("rootId", "ROOT");
		this.setAttribute("menuItems", menuItems);
		this.setAttribute("roleMenuItem", roleMenuItem);

		return "success";
	}

	/**
	 * 用户角色授权
	 * 
	 * @throws Exception
	 */
	public void grantAuthorization() throws Exception {
		// checkedData has the form "menuId:fun1,fun2;menuId2:fun3". For example
		// "M1:add,del;ROOT:x" saves {M1: [add, del]}. A segment without ':' aborts the whole save.
		// A repeated menu id keeps its last function list, and StringUtils.split skips empty
		// tokens.
		String roleName = this.getParameter("roleName");
		String checkedData = this.getParameter("checkedData");

		if (StringUtils.isNotBlank(roleName)) {
			Map<String, String[]> roleMenuItem = new HashMap<String, String[]>();
			String[] menuItems = StringUtils.split(checkedData, ';');
			for (String menuItem : menuItems) {
				int index = menuItem.indexOf(':');
				if (index < 0) {
					this.ajaxOutPutText("数据错误。");
					return;
				}
				String menuItemId = menuItem.substring(0, index).trim();
				// 过滤ROOT菜单下的功能
				if (!menuItemId.equals("ROOT")) {
					String functions = menuItem.substring(index + 1).trim();
					String[] funs = StringUtils.split(functions, ',');
					roleMenuItem.put(menuItemId, funs);
				}
			}

			// Only the save is inside the lock; parsing and logging happen outside it.
			synchronized (SAVE_ROLE_MENUITEM_LOCK) {
				menuItemManager.saveRoleMenuItem(roleName, roleMenuItem);
			}
			PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
					"角色授权", "授权的角色是" + roleName + "授权的菜单功能ID别是"
							+ checkedData);
			this.ajaxOutPutText("success");
		} else {
			this.ajaxOutPutText("系统错误，角色名为空无法保存！");
		}
	}

	/**
	 * 进入角色组织设置界面
	 * 
	 * @return
	 * @throws Exception
	 */
	public String enterRoleGroup() throws Exception {
		// All groups are bucketed by the pinyin first letter of their title for the selection
		// list.
		Collection<Group> groupList = groupManager.findAll();
		Map<Character, Collection<Group>> groups = PinyingHelper
				.groupByPinyingFontChar(groupList,
						new PinyingHelper.DataTitle<Group>() {
							public String getTitle(Group group) {
								return group.getTitle();
							}
						});
		this.setAttribute("groups", groups);

		// roleid is read twice, once for the role and once for its groups.
		Role role = roleManager.findById(this.getLongParameter("roleid"));
		this.setAttribute("role", role);
		// 获取角色所属组
		Collection<Group> roleGroup = roleManager.getRoleGroups(this
				.getLongParameter("roleid"));
		this.setAttribute("roleGroup", roleGroup);

		return "success";
	}

	/**
	 * 角色分组
	 * 
	 * @throws Exception
	 */
	public void roleGroup() throws Exception {
		String delDataids = this.getParameter("delDataids");
		// Both id lists are comma-separated strings converted by StrUtils; updateRoleGroups
		// receives the ids to add and the ids to remove together.
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');

		String addDataids = this.getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');

		Long roleid = this.getLongParameter("roleid");

		roleManager.updateRoleGroups(roleid, addIds, delIds);
		PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
				"角色分组", "分组的角色ID是" + roleid + "， 加入[" + Arrays.toString(addIds)
						+ "]，移除[" + Arrays.toString(delIds) + "]");
		this.ajaxOutPutText("success");
	}

	/**
	 * 进入角色用户设置界面
	 * 
	 * @return
	 * @throws Exception
	 */
	public String enterRoleUser() throws Exception {
		// 获取用户，以及用户按拼音分组
		Collection<User> userList = userManager.findByCondition(new Condition[] {
				Conditions.asc("ordernum"), Conditions.ne("username", "admin"),
				Conditions.eq("enable", true) });
		// 按名字拼音分类
		Map<Character, Collection<User>> users = PinyingHelper
				.groupByPinyingFontChar(userList,
						new PinyingHelper.DataTitle<User>() {
							// Users are bucketed by the pinyin first letter of their display name.
							public String getTitle(User user) {
								return user.getName();
							}
						});
		// 获取角色
		Long roleId = this.getLongParameter("roleid");
		Role role = roleManager.findById(roleId);

		// 获取已授权用户
		Collection<User> roleUser = roleManager.getRoleUsers(roleId);

		// 获取隶属于已授权机构群组下的用户
		Collection<Serializable> groupUserIds = roleManager
				.searchRoleUserIdByGroups(roleId);
		this.setAttribute("role", role);
		this.setAttribute("users", users);
		this.setAttribute("roleUser", roleUser);
		this.setAttribute("groupUserIds", groupUserIds);
		// The assign-user preference chooses the view, "success_0" or "success_1". Values above 1
		// are logged and fall back to 0.
		int resultType = SecurityPreferenceUtils.getAssignUser();
		// 目前只支持0和1
		if (resultType > 1) {
			resultType = 0;
			PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
					"给角色指定用户", "配置的指定用户处理界面不正确，目前仅0和1可用，请重新配置");
		}

		// 依据机构获取用户列表
		if (resultType == 1) {
			// Mode 1 also groups users by department key. "otherDepart" is created up front, so
			// users with a blank department always find a bucket.
			Map<String, Collection<User>> userMaps = new HashMap<String, Collection<User>>();
			// 保存其他机构用户，有些用户没有分配机构
			userMaps.put("otherDepart", new ArrayList<User>());

			// userList already excludes "admin" and disabled users and is ordered by ordernum, so
			// each bucket keeps that order.
			for (User user : userList) {
				String department = user.getDepartment();
				if (StringUtils.isNotBlank(department)) {
					Collection<User> userCollection = userMaps.get(department);
					if (userCollection == null) {
						userCollection = new ArrayList<User>();
						userMaps.put(department, userCollection);
					}
					userCollection.add(user);
				} else {
					Collection<User> userCollection = userMaps
							.get("otherDepart");
					userCollection.add(user);
				}
			}
			this.setAttribute("userMaps", userMaps);
			Collection<Object> departments = new ArrayList<Object>();
			// The root department itself is never added; only its descendants are collected.
			Object rootDepartment = departmentService.getRootDepartment();
			if (rootDepartment != null) {
				// 根机构不存放在组织树中，去处理子节点
				this.processChildDepartments(departmentObjectMapper.getId(rootDepartment), departments, userMaps);
			}
			this.setAttribute("departments", departments);
			this.setAttribute("departmentObjectMapper", departmentObjectMapper);
	
		}
		return "success_" + resultType;
	}

	/**
	 * Collects departments depth-first in pre-order, each kept department followed by its subtree.
	 * A non-leaf department is always kept, even when it has no users. A leaf is kept only if
	 * userMaps holds its id, and a skipped leaf is not descended into. parentID goes through
	 * Long.parseLong, so ids must be numeric strings.
	 */
	private void processChildDepartments(String parentID , Collection<Object> departments , Map<String, Collection<User>> userMaps){
		Collection<?> childDepartments = departmentService.getDepartmentsByParentID(Long.parseLong(parentID));
		for(Object departObj : childDepartments){
			if(departObj==null){
				continue;
			}
			String departID = departmentObjectMapper.getId(departObj);
			if(!departmentObjectMapper.isLeafage(departObj) || userMaps.containsKey(departID) ){
				departments.add(departObj);
			}else{
				//若为叶子节点，则无用户时，不需要添加该节点
				continue;
			}
			// Each kept child's id becomes the parent id for the next level.
			this.processChildDepartments(departID, departments, userMaps);
		}
		
	}
	
	/**
	 * 角色用户授权
	 * 
	 * @throws Exception
	 */
	public void roleUser() throws Exception {
		String delDataids = this.getParameter("delDataids");
		Serializable[] delIds = StrUtils.stringArrayToLong(delDataids, ',');

		String addDataids = this.getParameter("addDataids");
		Serializable[] addIds = StrUtils.stringArrayToLong(addDataids, ',');

		Long roleid = this.getLongParameter("roleid");

		// Same add/remove protocol as roleGroup, but the log records the raw id strings instead of
		// the parsed arrays.
		roleManager.updateRoleUsers(roleid, addIds, delIds);
		PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(),
				"给角色指定用户", "选定的角色ID是" + roleid + "，加入[" + addDataids + "]，移除["
						+ delDataids + "]");
		this.ajaxOutPutText("success");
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
		// The mapper is taken from the newly set service, so this setter must run before any
		// department handling.
		departmentObjectMapper = this.departmentService.getDepartmentObjectMapper();
	}
	
	public void setMenuItemManager(MenuItemManager menuItemManager) {
		this.menuItemManager = menuItemManager;
	}

}
