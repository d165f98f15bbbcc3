/*
 * JPA entity for SEC_GROUP with four many-to-many links. roles and grantRoles point to Role
 * through their own join tables, users goes through SEC_USER_GROUP, and grantUsers is the inverse
 * of User.grantGroups. Equality and hashing use only id.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 用户组。成员关系由User.groups和Group.users两边共同维护（同一张表）。
 */
@Entity
@Table(name = "SEC_GROUP")
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "DESCRIPTION_")
	private String description;

	/**
	 * This is the owning side of SEC_GROUP_ROLE, with Role.groups as its mappedBy inverse, so a
	 * group's role membership is written from here.
	 */
	@ManyToMany
	@JoinTable(name = "SEC_GROUP_ROLE", joinColumns = @JoinColumn(name = "GROUP_ID_"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID_"))
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * grantRoles is kept apart from roles in its own table, SEC_GROUP_GRANTROLE, and
	 * Role.grantGroups is its inverse.
	 */
	@ManyToMany
	@JoinTable(name = "SEC_GROUP_GRANTROLE", joinColumns = @JoinColumn(name = "GROUP_ID_"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID_"))
	private Set<Role> grantRoles = new HashSet<Role>();

	@ManyToMany
	@JoinTable(name = "SEC_USER_GROUP", joinColumns = @JoinColumn(name = "GROUP_ID_"), inverseJoinColumns = @JoinColumn(name = "USER_ID_"))
	private Set<User> users = new HashSet<User>();

	/**
	 * This is the inverse side: rows in SEC_USER_GRANTGROUP are written only through
	 * User.grantGroups, so changing this set alone is not persisted.
	 */
	@ManyToMany(mappedBy = "grantGroups")
	private Set<User> grantUsers = new HashSet<User>();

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

	public Set<User> getUsers() {
		return users;
	}

	public void setUsers(Set<User> users) {
		this.users = users;
	}

	public Set<User> getGrantUsers() {
		return grantUsers;
	}

	public void setGrantUsers(Set<User> grantUsers) {
		this.grantUsers = grantUsers;
	}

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
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public boolean equals(Object o) {
		return o instanceof Group && id != null && id.equals(((Group) o).getId());
	}

	/**
	 * The hash is 0 while id is null and changes once id is set, so assign the id before putting a
	 * group into a HashSet such as User.groups.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
