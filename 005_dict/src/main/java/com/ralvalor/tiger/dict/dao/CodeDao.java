package com.ralvalor.tiger.dict.dao;

import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeAlreadyExistException;
import com.ralvalor.tiger.dict.exception.CodeHasChildException;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.dao.BaseDao;

import java.io.Serializable;
import java.util.Collection;

/**
 * 字典在DAO操作的接口
 */
public interface CodeDao extends BaseDao<Dict> {
	
	/**
	 * 获取所有配置的字典 {@link Pagination}
	 * 
	 * @param beginIndex
	 * @param pageSize
	 * @return
	 */
	public Pagination<Dict> getCode(int beginIndex, int pageSize);
	
	/**
	 * @param codeIDS
	 * @param beginIndex
	 * @param pageSize
	 * @return
	 */
	public Pagination<Dict> getCodeByRoleIds(Serializable[] codeIDS, int beginIndex, int pageSize);
	
	/**
	 * 获得所有配置的字典根
	 * 
	 * @return
	 */
	public Collection<Dict> getCode();
	
	/**
	 * @param codeIDS
	 * @return
	 */
	public Collection<Dict> getCodeByRoleIds(Serializable[] codeIDS);
	
	/**
	 * 获得指定字典的子字典 {@link Pagination}
	 * 
	 * @param parentId
	 * @param beginIndex
	 * @param pageSize
	 * @return
	 */
	public Pagination<Dict> getCode(String parentId, int beginIndex, int pageSize);
	
	/**
	 * 获得可供动态修改的所有的字典树。
	 * 
	 * @return
	 */
	public Collection<Dict> getCodeByRootId(String rootId);
	
	/**
	 * 获取字典根下面某个字典
	 * 
	 * @param root
	 * @param code
	 * @return
	 */
	public Dict getCodeByRootAndCode(String root, String code);
	
	/**
	 * 获得指定字典的下一层子字典
	 * 
	 * @param parentId
	 * @return
	 */
	public Collection<Dict> getChild(String parentId);
	
	/**
	 * 插入子字典。
	 * 
	 * @param code
	 * @return
	 * @throws DictNotFoundException
	 * @throws CodeAlreadyExistException
	 */
	public Dict insertChildCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException;
	
	/**
	 * 新插入字典树
	 * 
	 * @param code
	 * @return
	 * @throws DictNotFoundException
	 * @throws CodeAlreadyExistException
	 */
	public Dict insertRootCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException;
	
	/**
	 * 修改字典。
	 * 
	 * @param code
	 * @return 修改影响的行数，如果修改的是字典树而且不是新编码，就会导致整个树下面的父节点和根节点也要同时更新，所以影响的行数就多了。
	 * @throws DictNotFoundException 指定编码未找到
	 * @throws CodeAlreadyExistException 指定编码已经存在
	 */
	public int modifyCode(Dict code) throws CodeAlreadyExistException;
	
	/**
	 * 删除字典
	 * @param code
	 */
	public void removeCode(Dict code) throws DictNotFoundException;
	
	/**
	 * 指定的字典ID以逗号分割，需要删除的字典下面需要没有子节点
	 * 
	 * @param codeIds
	 * @throws DictNotFoundException
	 * @throws CodeHasChildException 需要删除的字典下面有子节点
	 */
	public void removeCodeByIds(String codeIds) throws DictNotFoundException, CodeHasChildException;
	
	/**
	 * 获取内存中的字典树
	 * 
	 * @return
	 * @see Dict
	 */
	public Collection<Dict> getCodesFromCache();
	
	/**
	 * 系统所有的代码字典重新加载。
	 */
	public void reload();
	
	/**
	 * 修改包括子目录的DICT
	 * 
	 * @param targetRoot
	 * @param sourceRoot
	 * @return
	 */
	public int modifyChildCode(String targetRoot, String sourceRoot);
	
	/**
	 * 根据RoleID获取用户能够使用的code
	 * 
	 * @param roleID
	 */
	public Collection<String> getCodeIdsByRoleId(Long roleID);
	
	/**
	 * 更新role 字典中间表中的数据
	 * 
	 * @param roleID
	 * @param codeIds
	 */
	public void updateRoleCodes(Long roleID, String[] codeIds);
	
}
