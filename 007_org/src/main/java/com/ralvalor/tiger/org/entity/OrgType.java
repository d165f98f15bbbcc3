/*
 * Maps one ORG_TYPE row: an id, a title and a comma-separated list of subordinate type ids.
 * Whenever that list is assigned, it is parsed into a Long collection. Because the annotations sit
 * on the getters, JPA uses property access and calls setSubordinate on load, which keeps the
 * parsed collection in step with the column.
 */
package com.ralvalor.tiger.org.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

/**
 * OrgType实体对象为典型的树形结构（自下而上）；分为两部分：<br/>
 * <ol>
 * 	<li>类型自身的基础信息（名称、描述、代码、状态等等）；</li>
 *  <li>类型之间的支属关系；</li>
 * </ol>
 * 该对象属于业务简单、属性少的哪一类.另外属于不容易变的哪一类：建议优化为缓存条目映射.
 */
@Entity
@Table(name = "ORG_TYPE")
public class OrgType implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * 该类型的名称.
	 */
	private String title = null;
	/**
	 * 隶属关系.
	 */
	private String subordinate = null;

	/**
	 * 字符串符的机构类型转换为集合方便判断.
	 */
	private Collection<Long> subordinates = new ArrayList<Long>();

	/**
	 * Annotations on getters give property access, so the persistence layer goes through the
	 * setters.
	 */
	@Id
	@Column(name = "ID_")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "TITLE_")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 下级类型id，以逗号隔开（按属性读写，读出时解析为getSubordinates）
	 */
	@Column(name = "SUBORDINATE_")
	public String getSubordinate() {
		return subordinate;
	}

	public void setSubordinate(String subordinate) {
		this.subordinate = subordinate;
		// Rebuilds the parsed collection every time, so it never holds ids from an earlier value.
		createSubordinates();
	}

	@Transient
	public Collection<Long> getSubordinates() {
		return subordinates;
	}

	/**
	 * Example: " 3, 5,,7" splits into "3", " 5", "7" (adjacent commas count as one), trims, and
	 * yields [3, 5, 7]. A blank or null value leaves the collection empty. A non-numeric part
	 * makes Long.valueOf throw NumberFormatException.
	 */
	private void createSubordinates() {
		subordinates.clear();
		if (StringUtils.isNotBlank(subordinate)) {
			String[] parts = StringUtils.split(subordinate, ',');
			for (String type : parts) {
				String t = StringUtils.trim(type);
				if (StringUtils.isNotEmpty(t)) {
					subordinates.add(Long.valueOf(t));
				}
			}
		}
	}

}
