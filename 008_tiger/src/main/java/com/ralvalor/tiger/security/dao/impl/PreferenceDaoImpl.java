/*
 * Keeps the SEC_MODULE_ROLE link table between module ids and role ids through JdbcTemplate, next
 * to the Preference entity DAO it inherits. Lookups go from roles to module ids or from one module
 * to its role ids. Each update method first deletes every link on its own side and then
 * batch-inserts the new set, so a call replaces the links rather than merging them.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.PreferenceDao;
import com.ralvalor.tiger.security.entity.Preference;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * 用户偏好基础DAO操作
 * 
 */
public class PreferenceDaoImpl extends HibernateSequenceBaseDaoImpl<Preference>
		implements PreferenceDao {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<String> findModuleIdByRole(Serializable[] roleIds) {
		// Returning early keeps the statement from ending in an empty "in ()".
		if (roleIds == null || roleIds.length == 0) return Collections.emptyList();
		StringBuffer sql = new StringBuffer("SELECT MODULEID_ FROM SEC_MODULE_ROLE WHERE roleid_ in (");
		// Builds one placeholder per role id; three ids give "in (?,?,?)", bound in order from the
		// same array.
		sql.append(StringUtils.repeat("?", ",", roleIds.length));
		sql.append(')');
		Object[] ids = roleIds;
		List<?> tempResult = this.getJdbcTemplate().queryForList(sql.toString(), ids);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < tempResult.size(); i++) {
			Map map = (Map)tempResult.get(i);
			String moduleId = (String)map.get("MODULEID_");
			result.add(moduleId);
		}
		return result;
	}
	
	
	@Override
	public void updateRoleModule(final Serializable roleId, final String[] moduleids) {
		this.getJdbcTemplate().update("DELETE FROM SEC_MODULE_ROLE WHERE roleid_ = ?",new Object[]{roleId});
		// A null or empty module array leaves the role with no module links once the delete has
		// run.
		if(moduleids!=null&&moduleids.length>0){
			this.getJdbcTemplate().batchUpdate("INSERT INTO SEC_MODULE_ROLE(MODULEID_, ROLEID_) VALUES (?, ?)", new BatchPreparedStatementSetter() {
				
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setString(1, moduleids[i]);
					ps.setLong(2, (Long)roleId);
				}
				
				@Override
				public int getBatchSize() {
					return moduleids.length;
				}
			});
		}
	}

	@Override
	public void updateModuleRole(final String moduleid, final Serializable[] roleIds) {
		// Every role link of the module is removed first, so roles missing from the array lose the
		// module.
		this.getJdbcTemplate().update("DELETE FROM SEC_MODULE_ROLE WHERE moduleid_ = ?",new Object[]{moduleid});
		this.getJdbcTemplate().batchUpdate("INSERT INTO SEC_MODULE_ROLE(MODULEID_, ROLEID_) VALUES (?, ?)", new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, moduleid);
				// Each element is cast to Long, so the array must hold Long role ids.
				ps.setLong(2, (Long)roleIds[i]);
			}
			
			@Override
			public int getBatchSize() {
				return roleIds.length;
			}
		});
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<Long> findRoleIdByModule(String moduleid) {
		String sql="SELECT roleid_ FROM SEC_MODULE_ROLE WHERE moduleid_ = ?";
		List<?> tempResult=this.getJdbcTemplate().queryForList(sql,new Object[]{moduleid});
		List<Long> result = new ArrayList<Long>();
		for(int i=0;i<tempResult.size();i++){
			Map map=(Map) tempResult.get(i);
			Object roleIdObj = map.get("ROLEID_");
			// Values are turned into long as follows: numbers go through longValue and strings are
			// parsed, while nulls and other types are skipped.
			if(roleIdObj!=null){
				if(roleIdObj instanceof java.lang.Number){
					Number roleId=(Number) roleIdObj;
					result.add(roleId.longValue());
				}else if(roleIdObj instanceof java.lang.String){
					// NumberUtils.toLong returns 0 when parsing fails. So "abc" and "0" are both
					// logged and dropped, while "12" is added as 12.
					Long roleId = NumberUtils.toLong(roleIdObj.toString());
					if(roleId==0l){
						logger.warn("findRoleIdByModule get roleId is default value 0l, ignore it, source is:"+roleIdObj);
					}else{
						result.add(roleId);
					}
					
				}
			}else{
				logger.warn("findRoleIdByModule get roleId is null, ignore it.");
			}
			
		}
		return result;
	}
	
}
