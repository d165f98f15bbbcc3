package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.UserModelExtField;

/**
 * <p>Title: 用户扩展用户模型</p>
 */
public interface UserModelExtFieldManager extends BaseManager<UserModelExtField> {

	
}
