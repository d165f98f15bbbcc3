/*
 * Stores dictionary entries through Hibernate and, beside the database, keeps one
 * DictCacheElementImpl tree per root in the injected cache, keyed by root code, plus a set of the
 * root entries themselves. A root is a row whose id equals its parent; other rows carry their
 * root's code in the root field. Inserts and removals write the database and then patch the cached
 * tree, putting it back; modifyCode reworks a root's cached tree before saving the row. At
 * initialisation reload rebuilds every tree from the database. Links between roles and roots live
 * in a separate table handled with plain JDBC.
 */
package com.ralvalor.tiger.dict.dao.impl;

import com.ralvalor.tiger.dict.cache.DictCacheElement;
import com.ralvalor.tiger.dict.cache.DictCacheElementImpl;
import com.ralvalor.tiger.dict.dao.CodeDao;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeAlreadyExistException;
import com.ralvalor.tiger.dict.exception.CodeHasChildException;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.dict.utils.DictHelper;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.IElement;
import com.ralvalor.tiger.extend.cache.SimpleElement;
import com.ralvalor.tiger.extend.jdbc.incrementer.DataSequenceIdIncrementer;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.orm.hibernate.HibernateBaseDaoImpl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.util.Assert;

/**
 * 字典数据库操作实现
 */
public class CodeDaoImpl extends HibernateBaseDaoImpl<Dict> implements CodeDao, InitializingBean {

	/**
	 * Link table pairing role ids with dictionary ids, read and written with JDBC rather than
	 * Hibernate.
	 */
	public static final String TABLE_NAME = "SYS_DICT_ROLE";
	private ICache dictCache = null;
	
	/**
	 * Created here, not injected; it supplies the string ids for both insert paths.
	 */
	private DataSequenceIdIncrementer idGenerator = new DataSequenceIdIncrementer();
	
	/**
	 * @param dictCache the dictCache to set
	 */
	public void setDictCache(ICache dictCache) {
		this.dictCache = dictCache;
	}
	
	/**
	 * Root entries known to the cache; a TreeSet, so membership and removal go by Dict's natural
	 * ordering. getCodesFromCache hands out this live set.
	 */
	private Set<Dict> codes = new TreeSet<Dict>();
	
	@Override
	public Collection<Dict> getChild(String parentId) throws DictNotFoundException {
		// Excluding rows whose id equals their parent keeps a root out of its own child list,
		// since a root is its own parent.
		return findByCondition(Conditions.neProperty("id", "parent"),
								Conditions.eq("parent", parentId),
								Conditions.asc("order"));
	}

	@Override
	public Collection<Dict> getCode() {
		// Roots only, ordered by their order field.
		return findByCondition(Conditions.eqProperty("id", "parent"),
				Conditions.asc("order"));
	}
	
	@Override
	public Collection<Dict> getCodeByRoleIds(Serializable[] roleIds) {
		// 没有角色，没有代码
		if (roleIds.length == 0) {
			// Without this return the loop adds no comma, lastIndexOf gives -1 and deleteCharAt
			// throws.
			return Collections.emptyList();
		}
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT CODEID_ FROM ");
		sbSQL.append(TABLE_NAME);
		sbSQL.append(" WHERE ROLEID_ IN (");
		
		// 角色ID作为绑定参数传入
		for (int i = 0; i < roleIds.length; i++) {
			sbSQL.append("?");
			sbSQL.append(",");
		}
		
		// One "?," per role with the last comma dropped: three roles give WHERE ROLEID_ IN
		// (?,?,?).
		sbSQL.deleteCharAt(sbSQL.lastIndexOf(","));
		sbSQL.append(")");
		
		Collection<String> codeIDS = new ArrayList<String>();		
		// Role ids are bound in array order to match the placeholders; each row's CODEID_ is
		// collected.
		List<Map<String, Object>> codeRoles =  getJdbcTemplate().queryForList(sbSQL.toString(), (Object[]) roleIds);
		Iterator<Map<String, Object>> iter = codeRoles.iterator();
		while(iter.hasNext()){
			Map<String, Object> codeRole = iter.next();
			codeIDS.add((String)codeRole.get("CODEID_"));
		}

		// Only roots among the linked ids are returned; when no link exists the method returns
		// early instead of building an empty IN condition.
		if (!codeIDS.isEmpty()) {
			Collection<Condition> conditions = new ArrayList<Condition>();
			conditions.add(Conditions.eqProperty("id", "parent"));
			conditions.add(Conditions.asc("order"));
			conditions.add(Conditions.in("id", codeIDS));
			
			return findByCondition(conditions.toArray(new Condition[conditions.size()]));
		} else {
			return Collections.emptyList();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.dict.dao.CodeDao#getCodesFromCache()
	 */
	@Override
	public Collection<Dict> getCodesFromCache() {
		return this.codes;
	}

	@Override
	public Collection<Dict> getCodeByRootId(String rootId) {
		// Every non-root entry whose root field equals the given value, which is the root's code,
		// ordered by order; this is the whole tree below the root, not only its direct children.
		return findByCondition(Conditions.neProperty("id", "parent"),
				Conditions.eq("root", rootId),
				Conditions.asc("order"));
	}

	@Override
	public Pagination<Dict> getCode(int begin, int count) {
		// Id as second sort key gives entries with equal order a fixed sequence, so pages neither
		// overlap nor skip rows.
		Condition[] conditions = new Condition[]{Conditions.eqProperty("id", "parent"),
												Conditions.asc("order"),
												Conditions.asc("id")};
		return findAll(begin, count, conditions);
	}
	
	@Override
	public Pagination<Dict> getCodeByRoleIds(Serializable[] roleIds, int begin, int count) {
		// 没有角色，没有代码
		if (roleIds.length == 0) {
			// Same early return as the list version, here as an empty page.
			return SimplePagination.emptySplitPageResult();
		}
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("SELECT CODEID_ FROM ");
		sbSQL.append(TABLE_NAME);
		sbSQL.append(" WHERE ROLEID_ IN (");
		
		// 角色ID作为绑定参数传入
		for (int i = 0; i < roleIds.length; i++) {
			sbSQL.append("?");
			sbSQL.append(",");
		}
		
		sbSQL.deleteCharAt(sbSQL.lastIndexOf(","));
		sbSQL.append(")");
		
		Collection<String> codeIDS = new ArrayList<String>();
		List<Map<String, Object>> codeRoles =  getJdbcTemplate().queryForList(sbSQL.toString(), (Object[]) roleIds);
		Iterator<Map<String, Object>> iter = codeRoles.iterator();
		while(iter.hasNext()){
			Map<String, Object> codeRole = iter.next();
			codeIDS.add((String)codeRole.get("CODEID_"));
		}

		if (codeIDS.isEmpty()) {
			return SimplePagination.emptySplitPageResult();
		}
		
		Collection<Condition> conditions = new ArrayList<Condition>();
		conditions.add(Conditions.eqProperty("id", "parent"));
		conditions.add(Conditions.asc("order"));
		conditions.add(Conditions.asc("id"));
		conditions.add(Conditions.in("id", codeIDS));

		return findAll(begin, count, conditions.toArray(new Condition[conditions.size()]));
	}

	@Override
	public Pagination<Dict> getCode(String parentCode, int begin, int count) {
		// Matches on the parent field, which holds the parent's id.
		Condition[] conditions = new Condition[]{Conditions.neProperty("id", "parent"),
												Conditions.eq("parent", parentCode),
												Conditions.asc("order"),
												Conditions.asc("id")};
		return findAll(begin, count, conditions);
	}

	@Override
	public Dict insertChildCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException {
		// Only the id is assigned here; the caller must set parent and root.
		code.setId(this.idGenerator.nextStringValue());
		return this.insertCode(code);
	}
	
	private Dict insertCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException {
		// Database first, then cache; if save throws, the cached tree is left untouched.
		this.getHibernateTemplate().save(code);
		this.updateDictCache(code);
		return code;
	}
	
	@Override
	public Dict insertRootCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException {
		// The entry is made its own parent and takes its own code as root, which is what getCode()
		// and the tree's root checks test for.
		code.setId(this.idGenerator.nextStringValue());
		code.setParent(code.getId());
		code.setRoot(code.getCode());
		
		return this.insertCode(code);
	}

	@Override
	public int modifyCode(Dict code) throws DictNotFoundException, CodeAlreadyExistException {
		// Stays 1 unless a root's code changes, in which case it becomes the count of child rows
		// moved to the new code.
		int result = 1;
		
		// 该有的验证
		if (StringUtils.equals(code.getId(), code.getParent())) {
			Dict oldCode = this.get(code.getId());
			
			if (oldCode == null) {
				throw new DictNotFoundException(code.getId());
			}
			
			// Only roots reach here. Example: root renamed SEX to GENDER with root field also set
			// to GENDER: children are moved in the database first, so updateCodeTree, seeing SEX
			// differ from GENDER, rebuilds the tree from rows that already carry GENDER and drops
			// the SEX entry. With the code unchanged only the display fields are copied onto the
			// cached root.
			if (!StringUtils.equals(oldCode.getCode(), code.getCode())) {
				result = this.modifyChildCode(code.getCode(), oldCode.getCode());
			}
			
			// 用新的代码来更新树
			this.updateCodeTree(code, oldCode.getRoot());
		}
		
		// For a child entry, updateDictCache then re-keys or moves it within its cached tree.
		this.getHibernateTemplate().update(code);
		this.updateDictCache(code);
		
		return result;
	}

	@Override
	public Dict getCodeByRootAndCode(String root, String code) throws DictNotFoundException {
		Collection<Dict> codes = this.findByCondition(
									Conditions.eq("root", root),
									Conditions.eq("code", code));
		
		// Root field plus code identify an entry; the first match is returned, or null.
		return codes.size() == 0 ? null : codes.iterator().next();
	}

	@Override
	public void reload() {
		// Only the root set is emptied, not the cache; each current root's tree is removed and
		// re-put, so a cache key for a root no longer in the database stays as it was.
		this.codes.clear();
		
		Collection<Dict> roots = this.getCode();
		if (roots == null) {
			return;
		}
		
		for (Dict code : roots) {
			// A null old root code always takes the rebuild branch.
			updateCodeTree(code, null);
		}
	}
	
	/**
	 * 更新字典数
	 * 
	 * @param rootCode
	 *            需要更新的字典点。
	 * @param oldRootCode
	 *            字典原还节点编码
	 */
	private void updateCodeTree(Dict rootCode, String oldRootCode) {
		String newRootCode = rootCode.getRoot();
		
		// Same non-blank old and new root code keeps the tree and copies only flag, sort, title
		// and description onto the cached root; any other case, including the null from reload,
		// rebuilds the tree from the database.
		if (StringUtils.isNotBlank(oldRootCode) && oldRootCode.equals(newRootCode)) {
			IElement cachedElem = dictCache.get(newRootCode);
			if (cachedElem != null) {
				DictCacheElement elem = (DictCacheElement)cachedElem.getValue();
				Dict newRootCodeObject = (Dict)elem.getRoot();
				newRootCodeObject.setFlag(rootCode.getFlag());
				newRootCodeObject.setSort(rootCode.getSort());
				newRootCodeObject.setTitle(rootCode.getTitle());
				newRootCodeObject.setDescription(rootCode.getDescription());
				// Put back, so a cache that holds copies (memcached) keeps the change too.
				dictCache.put(cachedElem.getKey(), elem);
			}
		} else {
			// 获取代码树
			Collection<Dict> childCodes = getCodeByRootId(newRootCode);
			
			// 新的字典树
			DictCacheElement element = new DictCacheElementImpl(rootCode, childCodes);
			if (logger.isDebugEnabled()) {
				logger.debug(element.toString());
			}
			
			// 更新缓存中的字典树
			dictCache.remove(newRootCode);
			dictCache.put(new SimpleElement(newRootCode, element));
			
			// 更新集合中的字典树: the root's former entry, under its old code, leaves the set first
			for (Iterator<Dict> it = this.codes.iterator(); it.hasNext();) {
				// Removed through the iterator, which is allowed during iteration, unlike calling
				// codes.remove inside the loop.
				if (it.next().getId().equals(rootCode.getId())) {
					it.remove();
				}
			}
			this.codes.add(rootCode);
			
			// The tree stored under the former root code is dropped, so a lookup by the old code
			// finds nothing.
			if (StringUtils.isNotBlank(oldRootCode)) {
				// oldRootCode != newRootCode
				dictCache.remove(oldRootCode);
			}
		}
	}

	@Override
	public void removeCode(Dict code) throws DictNotFoundException {
		// Existence is checked by id, but the cache step uses the caller's object, so its code,
		// root and parent fields decide which tree and node are touched.
		Dict storedCode = this.get(code.getId());
		if (storedCode == null) {
			throw new DictNotFoundException(code.getCode());
		}
		
		this.delete(storedCode);
		this.removeCodeFromCache(code);
	}
	
	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.dict.dao.CodeDao#removeCodeByIds(java.lang.String)
	 */
	@Override
	public void removeCodeByIds(String codeIds) throws DictNotFoundException, CodeHasChildException {
		List<Dict> codes = new ArrayList<Dict>();
		// Every id is checked before anything is deleted, so one unknown id or one entry with
		// children throws with nothing removed. Example "7,8" where 8 has a child: both are
		// loaded, 8 throws, 7 stays.
		for (String codeId : codeIds.split(",")) {
			Dict storedCode = this.get(codeId);
			if (storedCode == null) {
				throw new DictNotFoundException(codeId);
			}
			
			if (DictHelper.hasChildren(storedCode)) {
				throw new CodeHasChildException(storedCode.getRoot(), storedCode.getCode());
			}
			
			codes.add(storedCode);
		}
		
		for (Dict code : codes) {
			// Each row is deleted and then taken out of its cached tree, one at a time in the
			// order given.
			this.getHibernateTemplate().delete(code);
			this.removeCodeFromCache(code);
		}
	}
	
	@Override
	public int modifyChildCode(String targetRoot, String sourceRoot) {
		// Only non-root rows change, so the root's own row keeps its root value here. The session
		// is cleared first because a bulk update runs in the database and does not touch entities
		// already loaded; the result is the number of rows changed.
		StringBuffer hqlUpdate = new StringBuffer("update Dict set root = ? where root = ? and id <> parent");
		
		// 首先清空
		this.getHibernateTemplate().clear();
		// 然后更新
		return this.getHibernateTemplate().bulkUpdate(hqlUpdate.toString(), 
				new Object[] {targetRoot, sourceRoot});
	}
	
	/**
	 * 更新代码树中的数据
	 * 
	 * @param code
	 */
	private void updateDictCache(Dict code) {
		// Tree looked up by the entry's root code. With none cached, a new tree is made with this
		// entry as its root and the entry joins the root set, which is the path a new root takes;
		// otherwise the tree adds or updates the entry by id and is put back.
		IElement el = this.dictCache.get(code.getRoot());
		DictCacheElementImpl element = null;
		if (el == null) {
			element = new DictCacheElementImpl(code);
			this.dictCache.put(new SimpleElement(code.getRoot(), element));
			this.codes.add(code);
		} else {
			element = (DictCacheElementImpl)el.getValue();
			element.updateCode(code);
			// Put back, so a cache that holds copies (memcached) keeps the change too.
			this.dictCache.put(el.getKey(), element);
		}
	}
	
	private void removeCodeFromCache(Dict code) {
		String root = code.getRoot();
		// A root takes its whole tree out of the cache and leaves the root set, whose removal goes
		// by Dict's ordering; any other entry leaves its tree, and only if that tree is cached.
		if (root.equals(code.getCode())) {
			// 根节点，移除集合中跟code相同的节点
			this.codes.remove(code);
			this.dictCache.remove(root);
		} else {
			IElement el = this.dictCache.get(code.getRoot());
			DictCacheElementImpl element = null;
			if (el != null) {
				element = (DictCacheElementImpl)el.getValue();
				element.removeCode(code);
				this.dictCache.put(el.getKey(), element);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.extend.orm.dao.loader.AbstractLoaderInitialization#afterLoadertigerInit()
	 */
	@Override
	public void afterLoadertigerInit()
			throws Exception {
		// The parent's setup runs first and the cache must be set before reload; reload runs
		// inside a Hibernate callback so its queries have a session.
		super.afterLoadertigerInit();
		
		Assert.notNull(dictCache, "'dictCache' is required");
		
		this.getHibernateTemplate().execute(new HibernateCallback<Object>() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				CodeDaoImpl.this.reload();
				return null;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.dict.dao.CodeDao#getCodeIdsByRoleId(java.lang.Long)
	 */
	@Override
	public Collection<String> getCodeIdsByRoleId(Long roleId) {
		// Ids linked to one role, in the order the database returns them; empty when there are
		// none.
		Collection<String> codeIDS = new ArrayList<String>();
		
		StringBuffer sbSQL = new StringBuffer("SELECT CODEID_ FROM ");
		sbSQL.append(TABLE_NAME);
		sbSQL.append(" WHERE ROLEID_ = ?");
		List<Map<String, Object>> codeRoles = this.getJdbcTemplate().queryForList(sbSQL.toString(), new Object[] {roleId});
		Iterator<Map<String, Object>> iter = codeRoles.iterator();
		while(iter.hasNext()){
			Map<String, Object> codeRole = iter.next();
			codeIDS.add((String)codeRole.get("CODEID_"));
		}
		return codeIDS;
	}

	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.dict.dao.CodeDao#updateRoleCodes(java.lang.Long, java.lang.String[])
	 */
	@Override
	public void updateRoleCodes(final Long roleId, final String[] codeIds) {
		// 首先删掉原有的，保证能够删全
		StringBuffer sbSQL = new StringBuffer("DELETE FROM ");
		sbSQL.append(TABLE_NAME);
		sbSQL.append("  WHERE ROLEID_ = ?");
		// Replaces the role's links: all old rows go first, so a null or empty codeIds leaves the
		// role with none.
		this.getJdbcTemplate().update(sbSQL.toString(), new Object[] {roleId});
		
		if ((codeIds == null) ||(codeIds.length == 0)) {
			return;
		}
		
		// 插入
		StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
		insertSQL.append(TABLE_NAME);
		insertSQL.append(" (CODEID_, ROLEID_) VALUES(?, ?)");
		// One insert per code id; the setter is called with i from 0 to codeIds.length - 1,
		// binding the code id and then the role id.
		this.getJdbcTemplate().batchUpdate(insertSQL.toString(), new BatchPreparedStatementSetter() {
			public int getBatchSize() {
				return codeIds.length;
			}

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, codeIds[i]);
				ps.setLong(2, roleId);
			}
		});
	}
	
}
