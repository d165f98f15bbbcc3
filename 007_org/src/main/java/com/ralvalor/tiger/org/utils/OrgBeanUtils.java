/*
 * Gives OrgHelper's static methods access to the manager beans through a module context that
 * setModuleContext stores in a static field. Each getter looks its bean up again by id. Calling a
 * getter before the context is set fails with a NullPointerException.
 */
package com.ralvalor.tiger.org.utils;

import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;
import com.ralvalor.tiger.org.manager.OrgBaseManager;
import com.ralvalor.tiger.org.manager.OrgTypeManager;

import org.springframework.beans.BeansException;

public class OrgBeanUtils implements ModuleContextAware {
	private static ModuleContext moduleContext=null;
	
	public void setModuleContext(ModuleContext moduleContext)
			throws BeansException {
		OrgBeanUtils.moduleContext = moduleContext;
	}
	
	protected static Object getBean(String beanId){
		return moduleContext.getBean(beanId);
	}
	
	static OrgBaseManager getOrgBaseManager(){
		return (OrgBaseManager)getBean("orgBaseManager");
	}
	static OrgTypeManager getOrgTypeManager(){
		return (OrgTypeManager)getBean("orgTypeManager");
	}
}
