/*
 * Stores a named, typed binary payload as an ordered list of byte blocks in a separate collection
 * table, keyed by the entity id and ordered by index. The constructors split incoming bytes with
 * ByteBlockChopper.chopItUp, and getBytes joins them back with glueChopsBackTogether. equals and
 * hashCode work on the joined content, so two instances with different ids or names but the same
 * bytes are equal.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

/**
 * 二进制数据，内容按字节块储存
 */
@Entity
@Table(name = "SEC_BYTEDATA")
public class ByteData implements Serializable {

	private static final long				serialVersionUID	= 1L;

	/**
	 * 数据主键
	 */
	@Id
	@Column(name = "ID_")
	protected long							id					= 0L;

	/**
	 * 文件名
	 */
	@Column(name = "NAME_")
	protected String						name				= null;

	/**
	 * 文件类型
	 */
	@Column(name = "TYPE_")
	protected String						type;

	/**
	 * 二进制内容
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "SEC_BYTEDATA_BLOCK", joinColumns = @JoinColumn(name = "DATA_ID_"))
	@OrderColumn(name = "INDEX_")
	@Column(name = "BLOCK_", length = ByteBlockChopper.BLOCK_SIZE)
	protected List<byte[]>					byteBlocks			= null;

	/**
	 * 创建时间戳
	 */
	@Column(name = "CREATE_STAMP_")
	protected long							createStamp			= 1;

	/**
	 * 更新时间戳
	 */
	@Column(name = "MODIFY_STAMP_")
	protected long							modifyStamp			= 1;

	/**
	 * No-argument constructor for JPA; it leaves byteBlocks null and both stamps at 1.
	 */
	public ByteData() {

	}

	public ByteData(byte[] bytes) {
		this.byteBlocks = ByteBlockChopper.chopItUp(bytes);
	}

	public ByteData(String name, byte[] bytes) {
		this(bytes);
		this.name = name;
	}

	/**
	 * Copies the block list into a new ArrayList, but the byte arrays inside are shared with the
	 * source; type, id and stamps are not copied, so the copy keeps id 0 and stamps of 1.
	 */
	public ByteData(ByteData other) {
		List<byte[]> otherByteBlocks = other.getByteBlocks();
		if (otherByteBlocks != null) {
			this.byteBlocks = new ArrayList<byte[]>(otherByteBlocks);
		}
		this.name = other.name;
	}

	public byte[] getBytes() {
		return ByteBlockChopper.glueChopsBackTogether(byteBlocks);
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof ByteData)) {
			return false;
		}

		ByteData other = (ByteData) o;
		// Compares the joined arrays rather than the blocks, so two lists that join to the same
		// bytes count as equal.
		return Arrays.equals(ByteBlockChopper.glueChopsBackTogether(byteBlocks),
				ByteBlockChopper.glueChopsBackTogether(other.byteBlocks));
	}

	@Override
	public int hashCode() {
		if (byteBlocks == null)
			return 0;
		// Hashes the joined bytes, as equals compares them.
		return Arrays.hashCode(ByteBlockChopper.glueChopsBackTogether(byteBlocks));
	}

	/**
	 * Returns the live list, not a copy; changes made through it alter this entity's stored
	 * blocks.
	 */
	public List<byte[]> getByteBlocks() {
		return byteBlocks;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCreateStamp() {
		return createStamp;
	}

	public void setCreateStamp(long createStamp) {
		this.createStamp = createStamp;
	}

	public long getModifyStamp() {
		return modifyStamp;
	}

	public void setModifyStamp(long modifyStamp) {
		this.modifyStamp = modifyStamp;
	}

	public void setId(long id) {
		this.id = id;
	}

}
