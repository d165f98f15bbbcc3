/*
 * Bean for a JDBC interface definition. It adds the driver class, connection URL, credentials,
 * query and row limits to the common parameter settings.
 */
package com.ralvalor.tiger.iam.utils.jdbc;

import com.ralvalor.tiger.iam.utils.AbstractIfaceBodyDefine;

/**
 * JDBC接口的定义：连接、查询语句及返回行数（single为只取一行，selectCount不大于0为全部）
 */
public class Jdbc extends AbstractIfaceBodyDefine {

	private String driverclass;

	private String jdbcUrl;

	private String username;

	private String password;

	/**
	 * Query run for the call, with the row limits below applied to its result.
	 */
	private String selectSql;

	/**
	 * Defaults to 0, which, per the class comment, means all rows.
	 */
	private int selectCount;

	/**
	 * Defaults to false, so unless set, rows are taken as limited by selectCount.
	 */
	private boolean single;

	public String getDriverclass() {
		return driverclass;
	}

	public void setDriverclass(String driverclass) {
		this.driverclass = driverclass;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSelectSql() {
		return selectSql;
	}

	public void setSelectSql(String selectSql) {
		this.selectSql = selectSql;
	}

	public int getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
}
