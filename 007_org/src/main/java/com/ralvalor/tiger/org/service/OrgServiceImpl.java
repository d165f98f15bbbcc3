package com.ralvalor.tiger.org.service;

import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.utils.OrgHelper;
import com.ralvalor.tiger.security.entity.DepartmentObjectMapper;
import com.ralvalor.tiger.security.service.DepartmentService;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 组织机构服务对接实现
 */
public class OrgServiceImpl implements DepartmentService<OrgBase> {
	public DepartmentObjectMapper<OrgBase> getDepartmentObjectMapper() {
		return new DepartmentObjectMapper<OrgBase>() {
			@Override
			public String getCode(OrgBase arg0) {
				return arg0.getOrgCode();
			}
			@Override
			public String getId(OrgBase arg0) {
				return String.valueOf(arg0.getId());
			}
			@Override
			public String getParentId(OrgBase arg0) {
				return String.valueOf(arg0.getParentId());
			}
			@Override
			public String getTitle(OrgBase arg0) {
				return arg0.getFullName();
			}
			@Override
			public String getType(OrgBase arg0) {
				return String.valueOf(arg0.getType());
			}
			@Override
			public boolean isChoice(OrgBase arg0) {
				return true;
			}
			@Override
			public boolean isLeafage(OrgBase arg0) {
				return !OrgHelper.hasChildren(arg0.getId());
			}
			@Override
			public Integer getLevel(OrgBase arg0) {
				if(arg0.getLevel() == null) return 0;
				return arg0.getLevel();
			}
		};
	}
	
	/**
	 * 根机构及其下所有正常状态的机构
	 */
	public Collection<OrgBase> getDepartments() {
		Collection<OrgBase> departments = new ArrayList<OrgBase>();
		addDepartments(departments, getRootDepartment());
		return departments;
	}

	private void addDepartments(Collection<OrgBase> departments, OrgBase department) {
		departments.add(department);
		for (OrgBase child : OrgHelper.searchChildrenById(department.getId(), 0)) {
			addDepartments(departments, child);
		}
	}

	@Override
	public OrgBase getDepartmentByID(Long id) {
		if(id == null) {
			return getRootDepartment();
		} else {
			return OrgHelper.searchById(id);
		}
	}

	public Collection<OrgBase> getDepartmentsByParentID(Long parentID) {
		return OrgHelper.searchChildrenById(parentID, 0);
	}

	@Override
	public OrgBase getRootDepartment() {
		return OrgHelper.searchById(OrgBase.ORG_ROOT);
	}

    @Override
    public OrgBase getDepartmentByCode(String code) {
        Collection<OrgBase> departments = this.getDepartments();
        if (departments == null) {
            return null;
        }
        for (OrgBase depart : departments) {
            if (depart.getOrgCode().equals(code)) {
                return depart;
            }
        }
        return null;
    }
}
