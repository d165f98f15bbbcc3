package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.security.entity.UserModelExtField;
import com.ralvalor.tiger.security.manager.UserModelExtFieldManager;

/**
 * User扩展字段管理器实现
 */
public class UserModelExtFieldManagerImpl extends BaseManagerImpl<UserModelExtField> implements UserModelExtFieldManager {

}
