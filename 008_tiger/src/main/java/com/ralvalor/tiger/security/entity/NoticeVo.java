/*
 * Serializable view object for a notice. It has the same id, title, org and creation time as
 * SysNotice, but carries the content as a String where SysNotice keeps only a Long. It is not a
 * JPA entity and is filled only through its setters.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告的显示对象，内容为文本
 */
public class NoticeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String title;

	private Long orgId;

	private String orgName;

	private Date createTime;

	private String content;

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
