/*
 * JPA entity for SEC_ROLE carrying a name and a display title, and it implements TitleObject. All
 * four relation sets are inverse mappedBy sides, so role assignments are persisted only through
 * User.roles, User.grantRoles, Group.roles and Group.grantRoles.
 */
package com.ralvalor.tiger.security.entity;

import com.ralvalor.tiger.core.common.TitleObject;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 角色
 */
@Entity
@Table(name = "SEC_ROLE")
public class Role implements Serializable, TitleObject {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "NAME_")
	private String name;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "DESCRIPTION_")
	private String description;

	/**
	 * Filled from SEC_USER_ROLE; adding a user here without also adding the role to that user's
	 * roles leaves the database unchanged.
	 */
	@ManyToMany(mappedBy = "roles")
	private Set<User> users = new HashSet<User>();

	@ManyToMany(mappedBy = "grantRoles")
	private Set<User> grantUsers = new HashSet<User>();

	/**
	 * Here the same mappedBy name "roles" resolves against Group, so this set reads
	 * SEC_GROUP_ROLE.
	 */
	@ManyToMany(mappedBy = "roles")
	private Set<Group> groups = new HashSet<Group>();

	@ManyToMany(mappedBy = "grantRoles")
	private Set<Group> grantGroups = new HashSet<Group>();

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
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public boolean equals(Object o) {
		return o instanceof Role && id != null && id.equals(((Role) o).getId());
	}

	/**
	 * The hash follows id and is 0 until id is set, so assign the id before placing a role into
	 * HashSet fields such as User.roles.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
