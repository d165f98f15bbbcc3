/*
 * JPA entity for SEC_NOTICE holding a notice's metadata: title, org id plus an org name column,
 * creation time, creator id and name, and a type code. The body is not stored as text here:
 * content is a Long, and NoticeVo is the form that carries the body as a String.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 公告，内容保存在ByteData中
 */
@Entity
@Table(name = "SEC_NOTICE")
public class SysNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "ORG_ID_")
	private Long orgId;

	/**
	 * orgName is its own column next to orgId, so renaming the org in ORG_BASE does not by itself
	 * change notices already saved.
	 */
	@Column(name = "ORG_NAME_")
	private String orgName;

	@Column(name = "CONTENT_")
	private Long content;

	@Column(name = "CREATE_TIME_")
	private Date createTime;

	@Column(name = "CREATOR_ID_")
	private Long creatorId;

	@Column(name = "CREATOR_")
	private String creator;

	/**
	 * type is an Integer code whose values are not defined in this class, and it can be null.
	 */
	@Column(name = "TYPE_")
	private Integer type;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public Long getContent() {
		return content;
	}

	public void setContent(Long content) {
		this.content = content;
	}
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
