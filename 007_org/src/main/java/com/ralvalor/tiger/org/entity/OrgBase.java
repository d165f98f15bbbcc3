/*
 * JPA entity mapping one row of ORG_BASE, keyed by a Long id and linked to its parent only through
 * parentId, so the hierarchy is held as an adjacency list. Instances sort by orderNum and then id
 * through compareTo. Equality and hashing use only id, so two loaded copies of the same row are
 * equal.
 */
package com.ralvalor.tiger.org.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 组织机构。根机构的id为ORG_ROOT，其parentId等于自身id。status：0正常，1停用，2已删除。
 */
@Entity
@Table(name = "ORG_BASE")
public class OrgBase implements Organization, Serializable, Comparable<OrgBase> {

	private static final long serialVersionUID = 1L;

	/**
	 * 根机构的id
	 */
	public static final Long ORG_ROOT = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	/**
	 * parentId holds the parent row's id, not an object reference, so reaching the parent means
	 * loading it by this id.
	 */
	@Column(name = "PARENT_ID_")
	private Long parentId;

	@Column(name = "TYPE_")
	private Long type;

	@Column(name = "STATUS_")
	private Integer status;

	@Column(name = "LEVEL_")
	private Integer level;

	@Column(name = "ORDER_NUM_")
	private Long orderNum;

	@Column(name = "FULL_NAME_")
	private String fullName;

	@Column(name = "SIMPLE_NAME_")
	private String simpleName;

	@Column(name = "ORG_CODE_")
	private String orgCode;

	@Column(name = "ADDRESS_")
	private String address;

	@Column(name = "PHONE_")
	private String phone;

	@Column(name = "DESCRIPTION_")
	private String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 按排序号，再按id
	 */
	public int compareTo(OrgBase other) {
		// A null orderNum counts as 0, so an org without an order number sorts among those
		// numbered 0; for example, null against 5 gives -1.
		long a = orderNum == null ? 0 : orderNum;
		long b = other.orderNum == null ? 0 : other.orderNum;
		// The values are compared directly rather than subtracted, because casting a - b to int
		// could overflow for large Long values.
		if (a != b) {
			return a < b ? -1 : 1;
		}
		// Ties fall back to id; for example, orderNum 3 on both sides with ids 7 and 9 gives a
		// negative result. If either id is null, the two count as equal.
		return id == null || other.id == null ? 0 : id.compareTo(other.id);
	}

	/**
	 * Equality rests on id alone; while id is null this returns false, so unsaved instances are
	 * never equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof OrgBase && id != null && id.equals(((OrgBase) o).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
