/*
 * Offers endpoints that check the transaction setup through TransactionTestManager. One checks
 * that a write inside a read-only transaction is rejected. The other checks that an exception
 * thrown inside a handler rolls back a Group saved there. Replies are AJAX text: "success" when
 * the expected behaviour is seen, otherwise an "ajax:"-prefixed message.
 */
package com.ralvalor.tiger.security.web.action;

import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.manager.TransactionTestManager;

/**
 * 事务配置测试Action
 */
public class TransactionTestAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	
	private TransactionTestManager transactionTestManager;
	
	protected PlatformLogger platformLogger = PlatformLoggerFactory.getPlatformLogger(this.getClass());
	

	/**
	 * 进入事务配置界面
	 * @throws Exception 
	 */
	public String manager() throws Exception {
		return "success";
	}	
	
	/**
	 * 测试只读事务里对任务进行修改数据，不允许
	 * @throws Exception 
	 */
	public void testReadonly() throws Exception {
		// Success is signalled by the RuntimeException; a normal return means the write inside the
		// read-only transaction went through.
		try {
			transactionTestManager.findTestReadonly();
			this.ajaxOutPutText("ajax:错误：在只读事务里对数据进行修改成功。");
		} catch (RuntimeException e) {
			log.debug("测试在只读事务里修改数据得到的异常:" + e.toString());
			this.ajaxOutPutText("success");
		}
	}	
	
	/**
	 * 测试事务回滚：抛出异常后，检查数据是否已回滚
	 * @throws Exception 
	 */
	public void testRollback() throws Exception {
		// Final locals let the anonymous handler use them. The same group object is read again
		// after the exception to look up whether its row survived.
		final Group group = new Group();
		final String exceptionId = "testRollback";
		try {			
			transactionTestManager.execTransactionProcessingHandler(new TransactionProcessingHandler<Group>() {
				
				public Group executeHandler() {
					group.setTitle("测试组名");
					group.setDescription("事务回滚测试组名");
					transactionTestManager.save(group);
					throw new RuntimeException(exceptionId);
				}
				
			});
			// Reached only if no exception came back out of execTransactionProcessingHandler.
			this.ajaxOutPutText("ajax:未知错误！");
		} catch (RuntimeException e) {
			// Matching the message separates the deliberate exception from any other runtime
			// failure.
			if (exceptionId.equals(e.getMessage())){
				log.info("测试事务回滚抛出的异常:" + e.toString());
				Long insertId = group.getId();
				Group newgroup = transactionTestManager.get(insertId);
				// No row means the save was rolled back. Otherwise the leftover row is deleted and
				// the failure is reported.
				if (newgroup == null){
					this.ajaxOutPutText("success");
				} else {
					//事务没有回滚，删除添加的记录
					transactionTestManager.delete(newgroup);
					this.ajaxOutPutText("ajax:事务未回滚!");
				}				
			} else {
				log.warn(null, e);
				this.ajaxOutPutText("ajax:出现其它错误：" + e.toString());
			}
		}
	}		

	/* ----------------------------------------------------------------
	 *   get / set methods
	 *   ----------------------------------------------------------------
	 */
	
	public void setTransactionTestManager(TransactionTestManager transactionTestManager) {
		this.transactionTestManager = transactionTestManager;
	}
	
}
