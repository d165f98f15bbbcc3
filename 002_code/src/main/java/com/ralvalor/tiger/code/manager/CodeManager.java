package com.ralvalor.tiger.code.manager;

import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.exception.CodeHasChildException;
import com.ralvalor.tiger.code.exception.CodeNotFoundException;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.Collection;

/**
 * Operations on the code tree (root codes and their children) and on the roles linked to codes.
 */
public interface CodeManager extends BaseManager<Dict> {

	//根据起始位置和条数返回一页代码
	public Pagination<Dict> getCode(int begin, int pageSize);
	/**
	 * 返回roles角色所拥有的代码列表，并进行结果集分页
	 * 
	 * @param roleIds roles id集合
	 * @param begin 起始
	 * @param count  提取条数
	 * @return Pagination<Code> 分页结果实体 
	 */
	public Pagination<Dict> getCodeByRoleIds(Serializable[] roleIds,int begin,int count); 
	/**
	 * 返回roles角色所拥有的代码列表，并进行结果集分页
	 * 
	 * @param roleNames 角色名称集合
	 * @param begin 起始
	 * @param count  提取条数
	 * @return Pagination<Code> 分页结果实体 
	 */
	public Pagination<Dict> getCodeByRoleNames(String[] roleNames,int begin,int count);
	
	/**
	 * 根据角色id查询代码集合
	 * 
	 * @param roleIds 角色id集合
	 * 
	 * @return Collection<Code> 代码集合
	 */
	public Collection<Dict> getCodeByRoleIds(Serializable[] roleIds); 
	
	
	/**
	 * 根据角色名查询代码集合
	 * 
	 * @param roleNames 角色名称集合
	 * 
	 * @return Collection<Code> 代码集合
	 */
	public Collection<Dict> getCodeByRoleNames(String[] roleNames);
	
	/**
	 * 查询按照标题模糊查询，查询结果集绑定到Pagination上。
	 * 
	 * @param title,标题名称
	 * @return Pagination<Code> codes, 代码分页类
	 * @param begin 起始
	 * @param count  提取条数
	 */
	public Pagination<Dict> getCode(String title, int begin, int length);
	/**
	 * 查询某一节点的所有子节点
	 * 
	 * @param root,某一节点
	 * @return Collection<Code> 包含所有子节点的code集合
	 */
	public Collection<Dict> getChild (String root);
	/**
	 * 从缓存得到所有Code对象
	 * 
	 * @return Collection<Code> codes,code集合
	 */
    public Collection< Dict > getCodesFromCache();
    
	/**
	 * 重新装载缓冲区
	 */
    public void reload();
    
	/**
	 * 新增根节点代码
	 * 
	 * @param Code,code对象
	 * @return Code 新增根节点code对象
	 */
    public Dict insertRootCode( Dict code );
    
   /**
   * 新增子节点代码
   * 
   * @param Code,code对象
   * @return Code 新增子节点code对象
   */
    public Dict insertChildCode( Dict code );
    
    /**
     * 删除节点代码
     * @param Code
     */
    public void removeCode( Dict code );
    
  	/**
  	 * 删除节点代码,
     * id为选中项的id
     * @param Id, 为各个被选择项id的集合
  	 */
	public void removeCodeByIds(String Id) throws CodeNotFoundException, CodeHasChildException;
	
  	/**
  	 * 修改代码
  	 * @param Code,要修改的代码对象
  	 * @return 修改结果
  	 */
	public int modifyCode(Dict code);
	
	/**
	 * 获取全部代码
	 * @return Collection<Code>  代码实体集合
	 */
	public Collection<Dict> getCodes();

	/**
	 * 获取root下指定code的代码
	 * 
	 * @param root 根节点，code 叶节点
	 * @return Code 代码实体
	 */
	public Dict getCodeByRootAndCode(String root,final String code);
	

	/**
	 * 得到某一个代码的所有角色
	 *
	 * @param codeId 代码id
	 * @return Collection<Role> 角色集合
	 */
	public Collection<Role> getCodeRoles(Serializable codeId);
	
	/**
	 * <p>
	 * Description: 更新代码角色
	 * </p>
	 * 
	 * @param codeId 代码id
	 * 
	 * @param roleIds 角色id数组
	 */
	public void updateCodeRoles(Serializable codeId,Serializable... roleIds);

	/**
	 * <p>
	 * Description: 更新角色代码权限
	 * </p>
	 * 
	 * @param roleId 角色ID
	 * 
	 * @param codeIds 代码ID集合
	 */
	public void updateRoleCodes(Long roleId,String[] codeIds);

	/**
	 * 返回角色拥有的代码
	 * @param roleId 角色id
	 *
	 * @return 代码ID集合
	 */
	public Collection<String> getCodeIdsByRoleId(Long roleId);
	
	/**
	 * 查询用户可赋值的所有角色
	 * 
	 * @param operatorId 操作人ID
	 * @param manageAll 是否管理所有角色
	 * @return 角色标题集合
	 */
	Collection<TitleObject> getCanGrantRoles(Serializable operatorId,
			boolean manageAll);

}
