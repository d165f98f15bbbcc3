/*
 * JPA entity for one interface definition stored in IAM_IFACE_DEFINE, each field mapped to a
 * column whose name ends in an underscore. It is a plain bean whose fields are null until set.
 */
package com.ralvalor.tiger.iam.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 接口定义：type为IfaceType的名称，define为该类型的定义JSON（连接、地址、参数等）
 */
@Entity
@Table(name = "IAM_IFACE_DEFINE")
public class IfaceDefine implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator annotation is present, so the id must be set before the entity is persisted.
	 */
	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "ALIAS_")
	private String alias;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "TYPE_")
	private String type;

	@Column(name = "IFACE_TYPE_")
	private String ifaceType;

	/**
	 * The column allows up to 8000 characters, which bounds the size of the stored definition
	 * JSON.
	 */
	@Column(name = "DEFINE_", length = 8000)
	private String define;

	@Column(name = "DESCRIPTION_")
	private String description;

	/**
	 * Neither the mender nor modifyDate is filled in by this class; callers set them when saving
	 * changes.
	 */
	@Column(name = "MENDER_")
	private String mender;

	@Column(name = "MODIFY_DATE_")
	private Date modifyDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIfaceType() {
		return ifaceType;
	}

	public void setIfaceType(String ifaceType) {
		this.ifaceType = ifaceType;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMender() {
		return mender;
	}

	public void setMender(String mender) {
		this.mender = mender;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
