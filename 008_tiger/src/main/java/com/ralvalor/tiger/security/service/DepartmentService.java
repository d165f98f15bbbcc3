package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;

import java.util.Collection;

/**
 * 部门服务接口。
 */
public interface DepartmentService<T> extends PublicBean {
    
    /**
     * 获取所有部门信息。
     */
    Collection<T> getDepartments();
    
    /**
     * 获取根据父查找部门。
     * @param parentID 父部门ID
     */
    Collection<T> getDepartmentsByParentID(Long parentID);
    
    /**
     * 获取根据ID查找部门。
     * @param id 部门ID
     */
    T getDepartmentByID(Long id);
    
    /**
     * 获取根据Code查找部门。
     * @param code 部门Code
     * @return 返回满足的部门，如果找不到则返回{@code null}
     */
    T getDepartmentByCode(String code);
    
    /**
     * 获取根节点。
     */
    T getRootDepartment();
    
    /**
     * 获取部门的数据映射。
     */
    DepartmentObjectMapper<? super T> getDepartmentObjectMapper();
}
