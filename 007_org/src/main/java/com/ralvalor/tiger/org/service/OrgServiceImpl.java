/*
 * Adapts the organization tree to the security module's department interface, and reads every org
 * through OrgHelper's cache. The mapper turns an OrgBase into department fields. The lookup
 * methods build on getRootDepartment, which fetches the org with id OrgBase.ORG_ROOT.
 * getDepartments walks the tree down from that root, and getDepartmentByCode scans the result of
 * that walk.
 */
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
	/**
	 * Each call builds a new stateless mapper.
	 */
	public DepartmentObjectMapper<OrgBase> getDepartmentObjectMapper() {
		return new DepartmentObjectMapper<OrgBase>() {
			@Override
			public String getCode(OrgBase org) {
				return org.getOrgCode();
			}
			@Override
			public String getId(OrgBase org) {
				return String.valueOf(org.getId());
			}
			@Override
			public String getParentId(OrgBase org) {
				// String.valueOf turns a null parent id into the text "null" rather than throwing.
				return String.valueOf(org.getParentId());
			}
			@Override
			public String getTitle(OrgBase org) {
				return org.getFullName();
			}
			@Override
			public String getType(OrgBase org) {
				return String.valueOf(org.getType());
			}
			@Override
			public boolean isChoice(OrgBase org) {
				return true;
			}
			@Override
			public boolean isLeafage(OrgBase org) {
				// Only children with status 0 count, so an org whose children are all disabled or
				// deleted is reported as a leaf.
				return !OrgHelper.hasChildren(org.getId());
			}
			@Override
			public Integer getLevel(OrgBase org) {
				// A missing level is reported as 0.
				if(org.getLevel() == null) return 0;
				return org.getLevel();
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

	/**
	 * Depth-first pre-order: an org is added before its children. Children come from
	 * searchChildrenById(id, 0), which keeps status 0 only, drops ORG_ROOT and sorts by orderNum,
	 * so a disabled org is left out together with its whole subtree.
	 */
	private void addDepartments(Collection<OrgBase> departments, OrgBase department) {
		departments.add(department);
		for (OrgBase child : OrgHelper.searchChildrenById(department.getId(), 0)) {
			addDepartments(departments, child);
		}
	}

	@Override
	public OrgBase getDepartmentByID(Long id) {
		// A null id means the root.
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
        // Linear scan over the status-0 tree built by getDepartments. The first match in pre-order
        // wins, and an org outside that tree is not found.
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
