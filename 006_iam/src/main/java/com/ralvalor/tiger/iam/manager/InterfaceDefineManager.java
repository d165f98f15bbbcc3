/*
 * Declares the manager for interface definitions: a field-by-field update, cached lookups by id or
 * by alias, and a batch rewrite of connection settings, on top of the generic BaseManager
 * operations.
 */
package com.ralvalor.tiger.iam.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.iam.entity.DefineBean;
import com.ralvalor.tiger.iam.entity.IfaceDefine;

import java.io.Serializable;

public interface InterfaceDefineManager extends BaseManager<IfaceDefine> {
	/**
	 * 更新接口定义
	 * 
	 * @param data
	 */
	void updateInterfaceDefine(IfaceDefine data);

   IfaceDefine fastLoadIfaceDefine(Serializable defineId);

   /**
    * Yields null when no definition has this alias.
    */
   IfaceDefine fastLoadIfaceDefineAlias(String defineAlias);
    /**
     * 批量更新接口
     *
     * @param ids
     * @param defineBean
     */
    void updateBatch(long[] ids, DefineBean defineBean);
}
