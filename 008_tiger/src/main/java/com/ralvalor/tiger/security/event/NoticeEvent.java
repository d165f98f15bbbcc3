package com.ralvalor.tiger.security.event;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * <p>Title: 公告事件</p>
 */
public class NoticeEvent extends PlatformEvent {
	private static final long	serialVersionUID	= 1L;
	private long	orgId;
	private long	version;

	public NoticeEvent(Object source) {
		super(source);
	}
	
	/**
	 * Carries the organisation id and a version number; the one-argument constructor leaves both
	 * at zero.
	 */
	public NoticeEvent(Object source, long orgId, long version) {
		super(source);
		this.orgId = orgId;
		this.version = version;
	}

	/**
	 * @return the orgId
	 */
	public long getOrgId() {
		return orgId;
	}

	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/**
	 * @return the version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(long version) {
		this.version = version;
	}
	
}
