package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.core.adapter.ModuleInfo;
import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.Preference;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 扩展参数</p>
 */
public interface PreferenceManager extends BaseManager<Preference> {

	/**
	 * 获取所有的模块参数
	 */
	Collection<ModuleInfo> searchModuleInfos();

	/**
	 * 获取指定模块的参数键名定义<br />
	 * 该方法在指定父模块的情况下，能自动获取所有下级模块的界面定义
	 * @param moduleIds 模块标识列表
	 */
	Collection<ModuleInfo> searchModuleInfos(Serializable... moduleIds);

	/**
	 * 获得参数定义的角色列表
	 */
	List<Long> searchRoleIdByModuleId(String moduleId);

	/**
	 * 指定角色允许修改的模块参数
	 * @param roleId 角色ID
	 * @param moduleIds 模块ID集合
	 */
	void updateRoleModule(Serializable roleId, String[] moduleIds);

	/**
	 * 指定模块允许修改的角色列表
	 * @param moduleId 模块ID
	 * @param roleIds 角色ID集合
	 */
	void updateModuleRole(String moduleId, Serializable[] roleIds);

	/**
	 * 读取模块的参数定义
	 * @param moduleId 模块标识
	 */
	Map<String, IPreference> searchModulePreference(String moduleId);

	/**
	 * 用户修改自定义的系统参数
	 * @param userId 用户的帐号
	 * @param moduleId 模块标识
	 * @param password 用户提供的密码
	 * @return boolean 验证通过，或是否允许通过model方式修改参数
	 */
	boolean execUserModifyPreference(String userId, String moduleId, String password);

	/**
	 * 更新或添加一个系统参数
	 * @param userId 用户ID
	 * @param moduleId 模块标识
	 * @param value 参数键值
	 */
	void updatePreference(String userId, String moduleId, String value);

	/**
	 * 求角色可操作的角色定义
	 */
	Collection<Serializable> getCanOperatorRoleIds(String[] shows, boolean admin);

	/**
	 * 求角色可以授权的角色定义
	 */
	Collection<TitleObject> getCanGrantRoles(Serializable userId, boolean admin);

}
