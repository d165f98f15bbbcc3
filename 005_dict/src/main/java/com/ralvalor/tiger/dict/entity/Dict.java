/*
 * Maps one row of SYS_DICT as a dictionary entry with a code, root, parent, display fields and
 * five alias columns. It also links to Role through the SYS_DICT_ROLE join table. Plain getters
 * and setters expose each column. CodeManagerImpl reads the roles set and rewrites it in place.
 * Equality, hashing and ordering each use a different set of fields: equals checks six columns,
 * hashCode only the id, and compareTo the order and then the id.
 */
package com.ralvalor.tiger.dict.entity;

import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity
@Table(name = "SYS_DICT")
public final class Dict implements IDict, Serializable,Comparable<Dict>
{

    private static final long serialVersionUID = -1808944350882795540L;

    @Id
	@Column(name = "ID_")
	private String id = null;

	@Column(name = "CODE_")
	private String code = null;

	@Column(name = "ROOT_")
	private String root = null;

	@Column(name = "FLAG_")
	private String flag = null;

	/**
	 * Sort key for compareTo; it must be non-null there, because it is unboxed to a primitive
	 * long.
	 */
	@Column(name = "ORDER_")
	private Long order = null;

	@Column(name = "SORT_")
	private String sort = null;

	@Column(name = "TITLE_")
	private String title = null;

	@Column(name = "PARENT_")
	private String parent = null;

	@Column(name = "DESCRIPTION_")
	private String description = null;

	/**
	 * Column precision is 2, so stored levels are limited to two digits.
	 */
	@Column(name = "LEVEL_", precision = 2)
	private Integer level;

	@Column(name = "ALIAS1_")
    private String alias1;

    @Column(name = "ALIAS2_")
    private String alias2;

    @Column(name = "ALIAS3_")
    private String alias3;

    @Column(name = "ALIAS4_")
    private String alias4;

    @Column(name = "ALIAS5_")
    private String alias5;

	/**
	 * Persisting a Dict also persists any new Role objects in this set; the join table holds one
	 * row per entry and role pair.
	 */
	@ManyToMany(cascade = CascadeType.PERSIST)
	@JoinTable( 
		name = "SYS_DICT_ROLE", 
		joinColumns = @JoinColumn(name = "CODEID_"), 
		inverseJoinColumns = @JoinColumn(name = "ROLEID_"))
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * No-argument constructor for the persistence provider; all fields start null except an empty
	 * roles set.
	 */
	public Dict()
	{
	}

	public Dict(String code)
	{
		this.code = code;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
	}

	public Long getOrder()
	{
		return order;
	}

	public void setOrder(Long order)
	{
		this.order = order;
	}

	public String getSort()
	{
		return sort;
	}

	public void setSort(String sort)
	{
		this.sort = sort;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getParent()
	{
		return parent;
	}

	public void setParent(String parent)
	{
		this.parent = parent;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// The instanceof test already rejects null, so the explicit null check only makes that
		// case plain.
		if (null == obj || !(obj instanceof Dict))
		{
			return false;
		}

		Dict code = (Dict) obj;

		// Title, parent, order, level, aliases and roles are left out, so two entries that differ
		// only in those fields still compare equal.
		return ((id == null) ? code.id == null : id.equals(code.id))
				&& ((this.code == null) ? code.code == null : this.code
						.equals(code.code))
				&& ((root == null) ? code.root == null : root
						.equals(code.root))
				&& ((flag == null) ? code.flag == null : flag
						.equals(code.flag))
				&& ((sort == null) ? code.sort == null : sort
						.equals(code.sort))
				&& ((description == null) ? code.description == null : description
						.equals(code.description));
	}

	@Override
	public String toString()
	{
		// Leaves out order, level, aliases and roles.
		return new StringBuffer("id=").append(this.id).append(",code=").append(
				this.code).append(",title=").append(this.title).append(
				",parent=").append(this.parent).append(",root=").append(
				this.root).append(",flag=").append(this.flag).append(",sort=")
				.append(this.sort).append(",description=")
				.append(this.description).toString();

	}

	public String getRoot()
	{
		return root;
	}

	public void setRoot(String root)
	{
		this.root = root;
	}

	/**
	 * Hashes the id, which equals compares, so equal entries hash alike whatever their order.
	 */
	@Override
	public int hashCode()
	{
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public int compareTo(Dict o)
	{
		// Both orders are unboxed, so a null order on either side throws NullPointerException.
		long thisVal = this.order;
		long anotherVal = o.order;
        
		// Example: order 3 against 5 gives -1. With both orders at 3, the ids "a" and "b" decide
		// the result and give a negative value, so ids must be non-null whenever the orders tie.
		return (thisVal < anotherVal ? -1
                : (thisVal == anotherVal ? id
                        .compareTo(o.id) : 1));
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getLevel()
	{
		return level;
	}

	public void setLevel(Integer level)
	{
		this.level = level;
	}

	/**
	 * Returns the live set rather than a copy, so callers can change the persisted links through
	 * it.
	 */
	public Set<Role> getRoles()
	{
		return roles;
	}

	public void setRoles(Set<Role> roles)
	{
		this.roles = roles;
	}

    public String getAlias1() {
        return alias1;
    }

    public void setAlias1(String alias1) {
        this.alias1 = alias1;
    }

    public String getAlias2() {
        return alias2;
    }

    public void setAlias2(String alias2) {
        this.alias2 = alias2;
    }

    public String getAlias3() {
        return alias3;
    }

    public void setAlias3(String alias3) {
        this.alias3 = alias3;
    }

    public String getAlias4() {
        return alias4;
    }

    public void setAlias4(String alias4) {
        this.alias4 = alias4;
    }

    public String getAlias5() {
        return alias5;
    }

    public void setAlias5(String alias5) {
        this.alias5 = alias5;
    }
	
}
