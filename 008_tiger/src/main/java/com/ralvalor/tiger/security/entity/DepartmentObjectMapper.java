/*
 * Reads standard department fields and flags from any department type T, so callers can handle
 * different department objects the same way.
 */
package com.ralvalor.tiger.security.entity;

/**
 * 部门对象到标准对象的转换器
 * 
 */
public interface DepartmentObjectMapper<T> {

	public String getId(T department);

	public String getCode(T department);

	public String getTitle(T department);

	public Integer getLevel(T department);

	public String getParentId(T department);
	
	public String getType(T department);

	public boolean isChoice(T department);

	public boolean isLeafage(T department);
	
}
