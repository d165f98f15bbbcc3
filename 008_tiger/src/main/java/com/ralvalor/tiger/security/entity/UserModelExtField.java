/*
 * JPA entity for SEC_USER_EXTFIELD in which each row describes one of User's generic columns: the
 * column in name, its label in title, its kind in fieldType and its position in ordernum. Nothing
 * here checks that name matches a real field.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户模型的扩展字段：name为User的field01至field10之一，fieldType为ExtFieldHelper中的类型
 */
@Entity
@Table(name = "SEC_USER_EXTFIELD")
public class UserModelExtField implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "NAME_")
	private String name;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "FIELD_TYPE_")
	private String fieldType;

	/**
	 * ordernum is a Long wrapper and may be null, so sorting by it needs a rule for missing
	 * values.
	 */
	@Column(name = "ORDERNUM_")
	private Long ordernum;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public Long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(Long ordernum) {
		this.ordernum = ordernum;
	}
}
