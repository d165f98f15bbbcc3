/*
 * Two probes that save a throwaway Group titled after the test, one inside an exec method and one
 * inside a find method, so transaction settings can be judged by whether the row remains.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.manager.TransactionTestManager;

/**
 * 事务配置的检查：find开头的方法在只读事务中执行，exec开头的在读写事务中执行
 */
public class TransactionTestManagerImpl extends BaseManagerImpl<Group> implements TransactionTestManager {

	/**
	 * 保存一个组后抛出异常，事务应回滚
	 */
	@Override
	public void execTestRollback() {
		Group group = new Group();
		group.setTitle("testRollback");
		save(group);
		// Thrown after save, so the saved group is part of the work the failure undoes.
		throw new RuntimeException("testRollback");
	}

	/**
	 * 在只读事务中保存一个组，应被拒绝
	 */
	@Override
	public void findTestReadonly() {
		Group group = new Group();
		group.setTitle("testReadonly");
		save(group);
	}
}
