/*
 * Keeps an in-memory id-to-OrgType map that mirrors the ORG_TYPE table. The map is loaded after
 * platform initialization and replaced whole on each refresh. Reads come from the map, while saves
 * and deletes write to the database before updating it. Modifying or deleting a type is refused
 * with an exception when organizations or other types still depend on it.
 */
package com.ralvalor.tiger.org.manager;

import com.ralvalor.tiger.core.context.PlatformBeanPostProcessor;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.org.CannotDeleteOrgTypeException;
import com.ralvalor.tiger.org.CannotModifyOrgTypeException;
import com.ralvalor.tiger.org.dao.OrgBaseDao;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.OrgType;
import com.ralvalor.tiger.org.utils.OrgHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OrgTypeManagerImpl extends BaseManagerImpl<OrgType> implements OrgTypeManager, PlatformBeanPostProcessor {

	private OrgBaseDao orgBaseDao;

	/**
	 * volatile makes the map swapped in by refreshTypesCache visible to all threads; Hashtable
	 * synchronizes each single operation.
	 */
	private volatile Map<Long, OrgType> types = new Hashtable<Long, OrgType>();

	@Override
	public Map<Long, OrgType> fastloadAllTypes() {
		// The view wraps the map current at call time and keeps pointing at it after a later
		// refresh swaps in a new one.
		return Collections.unmodifiableMap(types);
	}

	@Override
	public Map<Long, OrgType> fastloadTypeSubordinates(Long type) {
		Map<Long, OrgType> orgTypes = new HashMap<Long, OrgType>();
		// Subordinate ids missing from the map end up as keys with null values.
		for (Long orgTypeId : types.get(type).getSubordinates()) {
			orgTypes.put(orgTypeId, types.get(orgTypeId));
		}
		return orgTypes;
	}

	@Override
	public OrgType getOrgType(Long id) {
		OrgType orgType = types.get(id);
		if (orgType == null) {
			// An unknown id gets a placeholder with a null id; it is not stored in the map.
			orgType = new OrgType();
			orgType.setTitle("未知类型");
		}
		return orgType;
	}

	@Override
	public void saveOrgTypes(Collection<OrgType> orgTypes) throws CannotModifyOrgTypeException {

		for (OrgType orgType : orgTypes) {
			OrgType oldOrgType = types.get(orgType.getId());
			// Only subordinates removed since the cached version are checked. Example: type 1 goes
			// from "2,3" to "2", and then any organization of type 3 whose parent has type 1
			// blocks the save.
			for (Long orgTypeId : oldOrgType.getSubordinates()) {
				if (!orgType.getSubordinates().contains(orgTypeId)) {
					List<OrgBase> result = orgBaseDao.findByProperty("type", orgTypeId);
					for (OrgBase orgBase : result) {
						OrgBase parentOrgBase = OrgHelper.getParent(orgBase);
						if (parentOrgBase.getType().equals(orgType.getId())) {
							throw new CannotModifyOrgTypeException("类型“" + this.types.get(orgTypeId).getTitle()
									+ "”正在被使用，该次保存操作失效！");
						}
					}
				}
			}

			this.update(orgType);
		}

		// The map changes only after every type passes, so an exception leaves it untouched.
		for (OrgType orgType : orgTypes) {
			types.put(orgType.getId(), orgType);
		}
	}

	@Override
	public void saveOrgType(OrgType orgType) {
		this.save(orgType);
		types.put(orgType.getId(), orgType);
	}

	@Override
	public void deleteOrgType(String[] ids) throws CannotDeleteOrgTypeException {

		Long[] orgTypeIDS = new Long[ids.length];
		int index = 0;
		for (String id : ids) {
			// A non-numeric id throws NumberFormatException before anything is deleted.
			Long orgTypeID = Long.parseLong(id);
			orgTypeIDS[index++] = orgTypeID;
			OrgType orgType = types.get(orgTypeID);
			if (checkOrgTypeIsUsed(orgType)) {
				throw new CannotDeleteOrgTypeException("组织机构类型“" + orgType.getTitle() + "”正在使用，不允许删除");
			}
		}
		// Deletion runs only after every id has passed the usage check.
		this.deleteById(orgTypeIDS);

		for (Long id : orgTypeIDS) {
			types.remove(id);
		}
	}

	/**
	 * A type counts as used if any organization has it, or if any cached type, itself included,
	 * lists it as a subordinate.
	 */
	private boolean checkOrgTypeIsUsed(OrgType orgType) {
		int result;
		boolean isUsed = false;
		result = orgBaseDao.countByProperty("type", orgType.getId());
		if (result <= 0) {
			for (OrgType otherType : types.values()) {
				if (otherType.getSubordinates().contains(orgType.getId())) {
					isUsed = true;
					break;
				}
			}
		} else {
			isUsed = true;
		}
		return isUsed;
	}

	public void postProcessAfterPlatformInitialization() throws Exception {
		refreshTypesCache();
	}

	public void postProcessBeforePlatformInitialization() throws Exception {
	}

	public void setOrgBaseDao(OrgBaseDao orgBaseDao) {
		this.orgBaseDao = orgBaseDao;
	}

	@Override
	public void refreshTypesCache() {
		// Filled aside and then swapped in, so readers never see an empty or partial map.
		Map<Long, OrgType> loaded = new Hashtable<Long, OrgType>();
		// All types, in ascending id order.
		Collection<OrgType> orgTypes = findByCondition(Conditions.asc("id"));
		for (OrgType orgType : orgTypes) {
			loaded.put(orgType.getId(), orgType);
		}
		types = loaded;
	}
}
