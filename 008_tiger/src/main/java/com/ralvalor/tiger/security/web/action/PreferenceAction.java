/*
 * Web action for module preferences and for granting modules to roles. getCanOperatorModules
 * decides which modules the current operator sees: all of them for an administrator, otherwise
 * those found through the role names held by the security context. The page entry methods put
 * these modules and the grantable roles into request attributes. The list and update methods read
 * request parameters, pass the work to preferenceManager, and answer with JSON, plain text or a
 * FreeMarker fragment. preferenceManager is injected by setter, and every other method uses it.
 */
package com.ralvalor.tiger.security.web.action;

import com.alibaba.fastjson.JSONArray;
import com.ralvalor.tiger.common.utils.PinyingHelper;
import com.ralvalor.tiger.core.ModuleNotFoundException;
import com.ralvalor.tiger.core.adapter.ModuleInfo;
import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.security.manager.PreferenceManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class PreferenceAction extends BaseAction {
	private static final long serialVersionUID = 1L;
	
	
	private PreferenceManager preferenceManager;
	
    /**
     * <p>方法简述</p>：获得当前操作员的可访问模块信息集合
     * <p>方法详述</p>：当操作员是管理员的时候，返回的为系统所有的模块信息；
     * 当操作员不是管理员的时候，返回的是此操作员所拥有角色模块信息的并集
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：Collection<ModuleInfo>
     */
    private Collection<ModuleInfo> getCanOperatorModules() {
    	boolean isAdmin = PlatformSecurityContext.getCurrentOperator().isAdministrator();
    	// Starts as an empty list, so a non-administrator with no roles, or with a null role id
    	// collection, gets an empty result instead of null.
    	Collection<ModuleInfo> result = Collections.emptyList();
    	if(isAdmin) {
    		result = preferenceManager.searchModuleInfos();
    	} else {
    		String[] userRoleNames = PlatformSecurityContext.getCurrentOperatorRoles();
    		if (userRoleNames != null) {
    			// Role names from the security context are turned into role ids, and modules are
    			// then searched for that id array.
    			Collection<Serializable> roleIds = preferenceManager.getCanOperatorRoleIds(userRoleNames, false);
    			if (roleIds != null) {
    				result = preferenceManager.searchModuleInfos(roleIds.toArray(new Serializable[] {}));
    			}
    		}
        }
		return result;
    }
    
    /**
     * 
     * <p>方法简述</p>：偏好设置模块主跳转页
     * <p>方法详述</p>：无
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：String
     */
    public String preferenceManager() {
    	setAttribute("moduleInfos", getCanOperatorModules()); 
        return "success";
    }
    
    /**
     * 
     * <p>方法简述</p>：加载偏好设置列表
     * <p>方法详述</p>：用于模块选择后加载模块下偏好设置
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：void
     * @throws Exception
     */
    public void listPreference() throws Exception {
        String moduleID = this.getParameter("moduleID");
    	Map<String, Object> data = new HashMap<String, Object>();
    	// The context path goes into the template data next to the preferences, for the template
    	// to use.
    	data.put("ctx", this.getRequest().getContextPath());
    	
        Collection<IPreference> preferences = Collections.emptyList();
        // A module with no preference map gives an empty collection, so the template always
        // receives a non-null list.
        Map<String, IPreference> modulePreferences = preferenceManager.searchModulePreference(moduleID);
        if(modulePreferences != null) {
            preferences = modulePreferences.values();
        }
        data.put("preferences", preferences);
        processTemplate("/template/security/preference/preferenceList.ftl", data);
    }
    
    /**
     * 
     * <p>方法简述</p>：修改模块偏好设置
     * <p>方法详述</p>：无
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：void
     * @throws Exception
     */
    public void updatePreference() throws Exception {
        String moduleID = this.getParameter("moduleID");
        String preferenceKey = this.getParameter("preferenceKey");
        String preferenceValue = this.getParameter("preferenceValue");
        try {
			// On success the new value is written back HTML-escaped, for the page to show
			// directly. A false result is answered with an ajax: message instead.
			boolean result = preferenceManager.execUserModifyPreference(moduleID, preferenceKey, preferenceValue);
			if(result) {
				this.getResponse().setContentType("text/html; charset=utf-8");
				this.getResponse().getWriter().write(StringEscapeUtils.escapeHtml(preferenceValue));
			} else {
				this.ajaxOutPutText("ajax:无法修改此参数！");
			}
		} catch (ModuleNotFoundException e) {
			log.warn(null, e);
			this.ajaxOutPutText("ajax:模块"+moduleID+"未找到！");
		} catch (NumberFormatException e) {
			log.warn(null, e);
			this.ajaxOutPutText("ajax:首选项值类型不匹配！");
		}
    }
    
    @SuppressWarnings("unchecked")
	public String enterRoleModule() throws Exception {
    	Operator operator = PlatformSecurityContext.getCurrentOperator();
    	// Both entry pages offer the roles this operator may grant, based on their id and whether
    	// they are an administrator, together with the modules they can see.
    	Collection<TitleObject> userRoles = preferenceManager.getCanGrantRoles(operator.getOperatorId(), operator.isAdministrator());
        setAttribute("roles", userRoles);
    	setAttribute("moduleInfos", getCanOperatorModules());        
        return "success";
    }
    
    /**
     * 
     * <p>方法简述</p>：进入模块授权页
     * <p>方法详述</p>：无
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：String
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public String enterModuleRole() throws Exception {
    	Operator operator = PlatformSecurityContext.getCurrentOperator();
    	Collection<TitleObject> roleList = preferenceManager.getCanGrantRoles(operator.getOperatorId(), operator.isAdministrator());
        // Roles are grouped by the first pinyin letter of their title, which gives the page a
        // Character-keyed map for an index.
        Map<Character, Collection<TitleObject>> roles = PinyingHelper.groupByPinyingFontChar(roleList, new PinyingHelper.DataTitle<TitleObject>(){
			@Override
			public String getTitle(TitleObject role) {
				return role.getTitle();
			}
        });
        setAttribute("roles", roles);
    	setAttribute("moduleInfos", getCanOperatorModules()); 
        return "success";
    }
    
    /**
     * 
     * <p>方法简述</p>：模块授权界面加载已授权模块列表
     * <p>方法详述</p>：无
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：void
     * @throws Exception
     */
    public void listRoleModule() throws Exception {
    	String roleId = this.getParameter("roleID");
    	// Commons-lang createLong returns null for a null roleID and throws NumberFormatException
    	// for text that is not a number. The reply is a JSON array holding only the granted module
    	// ids.
    	Long ids = NumberUtils.createLong(roleId);
    	Collection<ModuleInfo> listModule = preferenceManager.searchModuleInfos(ids);
		JSONArray resultJS = new JSONArray();
		for(ModuleInfo m : listModule){
			resultJS.add(m.getModuleId());
		}
    	this.ajaxOutPutJson(resultJS.toString());
    }
    public void listModuleRole() throws Exception {
    	String moduleId = this.getParameter("moduleID");
    	// A null role list is answered as an empty JSON array.
    	List<Long> listRole = preferenceManager.searchRoleIdByModuleId(moduleId);
		JSONArray resultJS = new JSONArray();
		if(listRole!=null){
			for(int i=0;i<listRole.size();i++){
				resultJS.add(listRole.get(i));
			}			
		}
    	this.ajaxOutPutJson(resultJS.toString());
    }
    /**
     * 
     * <p>方法简述</p>：角色授权模块
     * <p>方法详述</p>：无
     * <p>输入</p>：无
     * <p>输出</p>：无
     * <p>返回</p>：void
     * @throws Exception
     */
    public void roleModule() throws Exception {
    	String roleID = this.getParameter("roleID");
    	String ids = this.getParameter("moduleids");
    	// moduleids is split on commas and passed on as raw strings; an empty parameter yields a
    	// single empty element, not an empty array.
    	String [] moduleIds = ids.split(",");
    	preferenceManager.updateRoleModule(NumberUtils.createLong(roleID), moduleIds);
    	this.ajaxOutPutText("success");
    }
    
    
    public void moduleRole() throws Exception {
    	String moduleId = this.getParameter("moduleID");
    	String [] roleids = this.getParameter("roleids").split(",");
    	// Blank entries are skipped and the array is trimmed to the count kept. For example,
    	// "3,,5," splits to "3", "" and "5" (split drops the trailing empty string), fills roleid
    	// with 3 and 5, leaves i at 2, and passes a copy of length 2.
    	Long[] roleid = new Long[roleids.length];
    	int i = 0;
    	for(String id : roleids) {
    		if(!StringUtils.isEmpty(id)) {
    			roleid[i] = NumberUtils.createLong(id);
    			i++;
    		}
    	}
    	if (i < roleid.length){
    		roleid = Arrays.copyOf(roleid, i);
    	}
    	preferenceManager.updateModuleRole(moduleId, roleid);
    	this.ajaxOutPutText("success");
    }
    
    public void setPreferenceManager(PreferenceManager preferenceManager) {
		this.preferenceManager = preferenceManager;
	}
}
