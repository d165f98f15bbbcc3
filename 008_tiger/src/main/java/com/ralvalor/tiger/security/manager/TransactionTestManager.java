/*
 * Extends the Group base manager with two no-argument operations, execTestRollback and
 * findTestReadonly.
 */
package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.Group;

/**
 * 服务接口 - 事务测试
 * 
 */
public interface TransactionTestManager extends BaseManager<Group> {
	
	void execTestRollback();

	void findTestReadonly();

}
