/*
 * JPA entity for SEC_USER holding login data, profile columns, ten generic columns (field01 to
 * field10) and four many-to-many sets. roles and groups hold what the user has, while grantRoles
 * and grantGroups are kept in their own join tables. All four sets are owning sides, so changes
 * made here reach SEC_USER_ROLE, SEC_USER_GRANTROLE, SEC_USER_GROUP and SEC_USER_GRANTGROUP.
 * Equality and hashing use only id.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 用户
 */
@Entity
@Table(name = "SEC_USER")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "USERNAME_")
	private String username;

	/**
	 * password is a plain String column; nothing in this class transforms it, so whatever form the
	 * caller sets is what gets stored.
	 */
	@Column(name = "PASSWORD_")
	private String password;

	@Column(name = "NAME_")
	private String name;

	@Column(name = "STYLE_")
	private String style;

	/**
	 * enable is a Boolean wrapper, so it can be null as well as true or false. Checks should not
	 * unbox it directly, because a null would throw NullPointerException.
	 */
	@Column(name = "ENABLE_")
	private Boolean enable;

	@Column(name = "ORDERNUM_")
	private Long ordernum;

	/**
	 * credentials is a String column separate from password and from the Credit entity, which
	 * links to users by a Long userId instead.
	 */
	@Column(name = "CREDENTIALS_")
	private String credentials;

	@Column(name = "DEPARTMENT_")
	private String department;

	@Column(name = "MOBILE_")
	private String mobile;

	@Column(name = "SEX_")
	private String sex;

	@Column(name = "EMAIL_")
	private String email;

	@Column(name = "DESCRIPTION_")
	private String description;

	/**
	 * sysroles is a single String column, separate from the roles set and its join table.
	 */
	@Column(name = "SYSROLES_")
	private String sysroles;

	@Column(name = "CREATOR_")
	private String creator;

	@Column(name = "MODIFIER_")
	private String modifier;

	/**
	 * The two stamps are Long columns set by callers; nothing here fills them on save.
	 */
	@Column(name = "CREATE_STAMP_")
	private Long createStamp;

	@Column(name = "MODIFY_STAMP_")
	private Long modifyStamp;

	/**
	 * field01 to field10 are generic String columns. UserModelExtField rows name one of them and
	 * give it a title, type and order, so their meaning comes from those rows.
	 */
	@Column(name = "FIELD01_")
	private String field01;

	@Column(name = "FIELD02_")
	private String field02;

	@Column(name = "FIELD03_")
	private String field03;

	@Column(name = "FIELD04_")
	private String field04;

	@Column(name = "FIELD05_")
	private String field05;

	@Column(name = "FIELD06_")
	private String field06;

	@Column(name = "FIELD07_")
	private String field07;

	@Column(name = "FIELD08_")
	private String field08;

	@Column(name = "FIELD09_")
	private String field09;

	@Column(name = "FIELD10_")
	private String field10;
	/**
	 * 性别代码 → 名称
	 */
	public static final Map<String, String> SEX_CODE;
	static {
		// LinkedHashMap keeps insertion order, so iterating SEX_CODE always yields "1" before "2".
		Map<String, String> sexCode = new LinkedHashMap<String, String>();
		sexCode.put("1", "男");
		sexCode.put("2", "女");
		// Wrapping makes SEX_CODE read-only, so put or remove throws
		// UnsupportedOperationException; because sexCode is local, nothing else can change the map
		// behind it.
		SEX_CODE = Collections.unmodifiableMap(sexCode);
	}

	/**
	 * This is the owning side for SEC_USER_ROLE, with Role.users as its inverse.
	 */
	@ManyToMany
	@JoinTable(name = "SEC_USER_ROLE", joinColumns = @JoinColumn(name = "USER_ID_"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID_"))
	private Set<Role> roles = new HashSet<Role>();

	@ManyToMany
	@JoinTable(name = "SEC_USER_GRANTROLE", joinColumns = @JoinColumn(name = "USER_ID_"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID_"))
	private Set<Role> grantRoles = new HashSet<Role>();

	/**
	 * Maps the same SEC_USER_GROUP table as Group.users, with the user id in USER_ID_ and the
	 * group id in GROUP_ID_.
	 */
	@ManyToMany
	@JoinTable(name = "SEC_USER_GROUP", joinColumns = @JoinColumn(name = "USER_ID_"), inverseJoinColumns = @JoinColumn(name = "GROUP_ID_"))
	private Set<Group> groups = new HashSet<Group>();

	/**
	 * This is the owning side of SEC_USER_GRANTGROUP; Group.grantUsers is the inverse and is not
	 * written.
	 */
	@ManyToMany
	@JoinTable(name = "SEC_USER_GRANTGROUP", joinColumns = @JoinColumn(name = "USER_ID_"), inverseJoinColumns = @JoinColumn(name = "GROUP_ID_"))
	private Set<Group> grantGroups = new HashSet<Group>();

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public Set<Role> getGrantRoles() {
		return grantRoles;
	}

	public void setGrantRoles(Set<Role> grantRoles) {
		this.grantRoles = grantRoles;
	}

	public Set<Group> getGroups() {
		return groups;
	}

	public void setGroups(Set<Group> groups) {
		this.groups = groups;
	}

	public Set<Group> getGrantGroups() {
		return grantGroups;
	}

	public void setGrantGroups(Set<Group> grantGroups) {
		this.grantGroups = grantGroups;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
	public Long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(Long ordernum) {
		this.ordernum = ordernum;
	}
	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Returns the raw code; look it up in SEX_CODE to get its name, which is null for a code such
	 * as "3" that is not in the map.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getSysroles() {
		return sysroles;
	}

	public void setSysroles(String sysroles) {
		this.sysroles = sysroles;
	}
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	public Long getCreateStamp() {
		return createStamp;
	}

	public void setCreateStamp(Long createStamp) {
		this.createStamp = createStamp;
	}
	public Long getModifyStamp() {
		return modifyStamp;
	}

	public void setModifyStamp(Long modifyStamp) {
		this.modifyStamp = modifyStamp;
	}
	public String getField01() {
		return field01;
	}

	public void setField01(String field01) {
		this.field01 = field01;
	}
	public String getField02() {
		return field02;
	}

	public void setField02(String field02) {
		this.field02 = field02;
	}
	public String getField03() {
		return field03;
	}

	public void setField03(String field03) {
		this.field03 = field03;
	}
	public String getField04() {
		return field04;
	}

	public void setField04(String field04) {
		this.field04 = field04;
	}
	public String getField05() {
		return field05;
	}

	public void setField05(String field05) {
		this.field05 = field05;
	}
	public String getField06() {
		return field06;
	}

	public void setField06(String field06) {
		this.field06 = field06;
	}
	public String getField07() {
		return field07;
	}

	public void setField07(String field07) {
		this.field07 = field07;
	}
	public String getField08() {
		return field08;
	}

	public void setField08(String field08) {
		this.field08 = field08;
	}
	public String getField09() {
		return field09;
	}

	public void setField09(String field09) {
		this.field09 = field09;
	}
	public String getField10() {
		return field10;
	}

	public void setField10(String field10) {
		this.field10 = field10;
	}
	/**
	 * Two users are equal only when both have the same non-null id; a user whose id is null equals
	 * no object.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof User && id != null && id.equals(((User) o).getId());
	}

	/**
	 * The hash is 0 before id is set and id's hash after, so set the id before adding a user to
	 * Group.users or Role.users.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
