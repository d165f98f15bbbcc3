/*
 * JPA entity for SEC_PREFERENCE in which each row pairs a module name and a key with a string
 * value. The id, not the pair, is the primary key, so nothing here stops two rows from sharing a
 * pair.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 修改过的模块参数值
 */
@Entity
@Table(name = "SEC_PREFERENCE")
public class Preference implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "MODULE_")
	private String module;

	@Column(name = "KEY_")
	private String key;

	/**
	 * The column is sized at 2000 characters, so longer values must be shortened or split before
	 * saving.
	 */
	@Column(name = "VALUE_", length = 2000)
	private String value;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
