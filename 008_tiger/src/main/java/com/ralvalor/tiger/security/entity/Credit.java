/*
 * JPA entity for SEC_CREDIT tying a String id to a user, with a remaining use count and an
 * optional expiry. isInvalid combines both into one check computed from the current clock; the
 * result is never stored.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 用户的授权凭据：可用次数及有效期
 */
@Entity
@Table(name = "SEC_CREDIT")
public class Credit implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private String id;

	@Column(name = "USER_ID_")
	private Long userId;

	@Column(name = "COUNT_")
	private int count;

	/**
	 * indate is compared with System.currentTimeMillis, so it holds epoch milliseconds; null means
	 * the credit never expires.
	 */
	@Column(name = "INDATE_")
	private Long indate;

	@Column(name = "CREATE_DATE_")
	private Long createDate;
	/**
	 * 次数用完或过了有效期
	 */
	@Transient
	public boolean isInvalid() {
		// Example: a count of 2 with indate one hour ahead is valid. A count of 0, or any count
		// once indate has passed, is invalid.
		return count <= 0 || (indate != null && indate < System.currentTimeMillis());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	public Long getIndate() {
		return indate;
	}

	public void setIndate(Long indate) {
		this.indate = indate;
	}
	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
}
