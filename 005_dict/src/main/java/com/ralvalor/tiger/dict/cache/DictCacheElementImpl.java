/*
 * Keeps one dictionary tree in memory for lookup by code, by id or by title. Each entry gets one
 * node holding the entry and an ordered set of its direct children, and two maps, one keyed by
 * code and one by id, point to that same node, so a change made through either map shows through
 * the other. The constructor creates all nodes first and links children second; updateCode and
 * removeCode then keep both maps and the child sets in step as single entries change. A root is
 * the entry whose code equals its root field, and the re-keying and parent-moving steps and
 * removeCode all skip it.
 */
package com.ralvalor.tiger.dict.cache;

import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 保存字典树
 */
public class DictCacheElementImpl implements DictCacheElement, Serializable {
	
	private static final long serialVersionUID = -7829400450357229869L;

	// Static, so a tree read back from a cache that holds copies (memcached) still has its logger.
	protected static final Logger logger = LoggerFactory.getLogger(DictCacheElementImpl.class);
	
	/**
	 * One node per entry, keyed by code; it shares its node objects with idMap, so both maps must
	 * gain and lose an entry together.
	 */
	private HashMap<String, AVLNode> dictMap = new HashMap<String, AVLNode>();
	/**
	 * The same nodes keyed by id; parents are found here, because an entry's parent field holds
	 * its parent's id.
	 */
	private HashMap<String, AVLNode> idMap = new HashMap<String, AVLNode>();
	
	/**
	 * 字典的根
	 */
	private IDict root = null;
	
	/**
	 * @param root
	 */
	public DictCacheElementImpl(IDict root) {
		// Tree holding only the root; further entries arrive through updateCode.
		this(root, null);
	}

	/**
	 * @param root
	 * @param dicts
	 */
	public DictCacheElementImpl(IDict root, Collection<? extends IDict> dicts) {
		this.root = root;
		this.add(this.root);
		if (dicts == null) {
			dicts = Collections.emptyList();
		} else {
			// The root is removed from the caller's own collection, so the collection passed in is
			// changed by this constructor.
			dicts.remove(this.root);
		}
		
		for (IDict dict : dicts) {
			this.add(dict);
		}
		
		// Linking runs only after every node exists, because a child may come before its parent in
		// dicts; in one pass it would find no parent node yet and be left unlinked.
		for (IDict dict : dicts) {
			this.addChildren(dict);
		}
	}
	
	/**
	 * @param dict
	 * @return 添加了dict节点的AVLNode
	 */
	private AVLNode add(final IDict dict) {
		// An entry whose id or code is already present gets no node and null is returned; the
		// first one seen stays in both maps.
		if (idMap.containsKey(dict.getId()) || dictMap.containsKey(dict.getCode())) {
			logger.warn("find out-of-date data :'{}', dict id/dict already exit.", dict);
			return null;
		}
		// Children sit in a TreeSet, so they are ordered and de-duplicated by the entries' natural
		// ordering rather than by equals.
		AVLNode node = new AVLNode(dict, new TreeSet<IDict>());
		idMap.put(dict.getId(), node);
		dictMap.put(dict.getCode(), node);
		return node;
	}
	
	private boolean addChildren(final IDict dict) {
		// An entry whose parent id is absent keeps its node, so it is still found by code and id,
		// but it appears under no parent.
		AVLNode node = idMap.get(dict.getParent());
		if (node == null) {
			logger.warn("find out-of-date data :'{}', dict root not found, lost it.", dict);
			return false;
		}
		
		node.addChild(dict);
		return true;
	}
	
	/**
	 * @param code
	 * @return
	 */
	@Override
	public boolean hasCode(String code) {
		return dictMap.get(code) != null;
	}
	
	/**
	 * @param dict
	 */
	public void updateCode(final Dict dict) {
		// 首先判断是否存在ID
		
		IDict oldDict = this.searchCodeById(dict.getId());
		// An unknown id means a new entry: it gets its own node and is linked to its parent unless
		// it is its own parent, as a root is.
		if (oldDict == null) {
			logger.debug("\u6839\u636eID\u6ca1\u6709\u627e\u5230\uff0c\u8868\u793a\u7f13\u5b58\u4e2d\u65e0\uff0c\u6267\u884c\u65b0\u589e");
			this.add(dict);
			// 加入到父节点上。
			if (!dict.getId().equals(dict.getParent())) {
				AVLNode parent = idMap.get(dict.getParent());
				if (parent == null) {
					logger.warn("cannot found parent '{}' dict, lost dict '{}'.", dict.getParent(), dict.getCode());
				} else {
					parent.addChild(dict);
				}
			}
		} else {
			logger.debug("\u627e\u5230\u4ee3\u7801id\u5339\u914d\uff0c\u4f7f\u7528ID\u6765\u66f4\u65b0");
			// Known id: re-key the code map, swap the node's value, then move the entry between
			// child sets. The node keeps its child set, so the entry's own children stay attached
			// across a code change. For the root both helpers return at once and only the value is
			// replaced, so the code map keeps the root's former code as key.
			AVLNode node = idMap.get(oldDict.getId());
			IDict mapOldDict = node.getValue();
			this.updateDictMapParent(mapOldDict, dict);
			node.setValue(dict);
			this.updateParent(oldDict, dict);
		}
	}
	
	/**
	 * dictMap is re-keyed to the new code with the id map's node, so a lookup by code still finds
	 * the children.
	 */
	private void updateDictMapParent(IDict oldMapDict, IDict newDict) {
		if (oldMapDict.getCode().equals(oldMapDict.getRoot())) {
			logger.warn("remove dict is root, cannot update dict.");
			return;
		}
		
		AVLNode node = idMap.get(oldMapDict.getId());
		// Example: a child whose code goes from M to MALE has its node moved from key M to key
		// MALE.
		dictMap.remove(oldMapDict.getCode());
		dictMap.put(newDict.getCode(), node);
	}
	
	private void updateParent(IDict oldDict, IDict newDict) {
		if (oldDict.getCode().equals(oldDict.getRoot())) {
			logger.warn("remove dict is root, cannot update dict.");
			return;
		}
		
		String parentId = oldDict.getParent();
		// The entry leaves the child set of the parent it had before; if that parent is absent the
		// exception comes after updateCode has already replaced the node's value.
		AVLNode oldNode = idMap.get(parentId);
		if (oldNode == null) {
			logger.warn("find out-of-date data :'{}', dict id/dict disaccord, lost it.", parentId);
			throw new DictNotFoundException(parentId);
		}
		// TreeSet removal goes by compareTo on the old entry, so it only finds the element if the
		// old value still compares as it did when added.
		oldNode.removeChild(oldDict);
		// The entry joins its new parent, the old one unless it moved.
		AVLNode newNode = idMap.get(newDict.getParent());
		if (newNode == null) {
			logger.warn("cannot found parent '{}' dict, lost dict '{}'.", newDict.getParent(), newDict.getCode());
		} else {
			newNode.addChild(newDict);
		}
	}
	
	/**
	 * 只会删除跟节点下的一个节点，而且此节点不包括其子节点，所以只有没有子节点的节点才能删除。
	 * 
	 * @param dict
	 * @see DictCacheElementImpl#hasChildren(String)
	 */
	public void removeCode(final IDict dict) {
		if (dict.getCode().equals(dict.getRoot())) {
			logger.warn("remove dict is root, cannot remove dict:'{}'.", dict);
			return;
		}
		// Both maps drop the entry before its parent is looked up, so an absent parent throws with
		// the entry already gone from the maps. The entry's own children keep their nodes.
		idMap.remove(dict.getId());
		dictMap.remove(dict.getCode());
		
		
		String parentId = dict.getParent();
		AVLNode oldNode = idMap.get(parentId);
		if (oldNode == null) {
			logger.warn("find out-of-date data :'{}', dict root not found, lost it.", parentId);
			throw new DictNotFoundException(parentId);
		}
		
		oldNode.removeChild(dict);
	}
	
	@Override
	public Collection<IDict> searchChildren(String code) {
		AVLNode node = dictMap.get(code);
		if (node == null) {
			return Collections.emptyList();
		}
		
		return node.getChildren();
	}
	
	@Override
	public Collection<IDict> searchChildren(IDict dict) {
		return this.searchChildren(dict.getCode());
	}
	
	@Override
	public IDict searchCode(String code) {
		AVLNode node = dictMap.get(code);
		
		// Never null: an unknown code yields a new unsaved Dict whose code and title are that code
		// and whose root is this tree's root code; hasCode tells the two cases apart.
		return node == null ? this.createBlankDict(code) : node.getValue();
	}
	
	/**
	 * 创建空对象
	 * @param code
	 * @return
	 */
	private IDict createBlankDict(String code) {
		Dict tmp = new Dict();
		tmp.setCode(code);
		tmp.setRoot(root.getCode());
		tmp.setTitle(code);
		return tmp;
	}
	
	@Override
	public Collection<IDict> searchChildrenById(String id) {
		AVLNode node = idMap.get(id);
		if (node == null) {
			return Collections.emptyList();
		}
		
		return node.getChildren();
	}
	
	@Override
	public IDict searchCodeById(String id) {
		// Unlike searchCode, an unknown id gives null, which updateCode uses to tell a new entry
		// from an existing one.
		AVLNode node = idMap.get(id);
		
		// 该方法调用不允许返回空节点，如果空应该由调用方处理
		return node == null ? null : node.getValue();
	}
	
	@Override
	public Collection<IDict> searchCodeByTitle(String title) {
		List<IDict> list = new ArrayList<IDict>();
		Collection<AVLNode> nodes = dictMap.values();
		// Linear scan over every node with an exact, case-sensitive match; result order follows
		// the HashMap and is not fixed.
		for (AVLNode avlNode : nodes) {
			IDict dict = avlNode.getValue();
			if (dict.getTitle().equals(title)) {
				list.add(dict);
			}
		}
		return list;
	}
	
	@Override
	public IDict getRoot() {
		return root;
	}
	
	/**
	 * One tree entry plus the live set of its direct children; both maps hold the same instance.
	 */
	class AVLNode implements Serializable {
		
		private static final long serialVersionUID = 1958592370830150106L;
		IDict dict = null;
		Collection<IDict> childs = null;
		
		protected AVLNode(IDict dict, Collection<IDict> childs) {
			this.dict = dict;
			this.childs = childs;
		}
		
		protected void addChild(IDict dict) {
			this.childs.add(dict);
		}
		
		protected void removeChild(IDict dict) {
			this.childs.remove(dict);
		}
		
		public IDict getValue() {
			return dict;
		}
		
		public int getSize() {
			return this.childs.size();
		}
		
		/**
		 * A read-only view, not a copy: it reflects later additions and removals, and callers
		 * cannot change the set through it.
		 */
		public Collection<IDict> getChildren() {
			return Collections.unmodifiableCollection(childs);
		}
		
		/**
		 * 设置树的节点
		 * 
		 * @param dict
		 */
		protected void setValue(IDict dict) {
			this.dict = dict;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString(0, root, new StringBuffer()).toString();
	}
	
	/**
	 * Depth-first: each line has one '+' per level below the root, then '-' and the code. A root A
	 * with child B, which has child C, prints the lines -A, +-B and ++-C.
	 */
	private StringBuffer toString(int level, IDict dict, StringBuffer sb) {
		for (int i = 0; i < level; i++) {
			sb.append('+');
		}
		sb.append('-');
		sb.append(dict.getCode());
		sb.append('\n');
		
		Collection<IDict> dicts = this.searchChildren(dict);
		for (IDict child : dicts) {
			this.toString((level + 1), child, sb);
		}
		
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.dict.cache.DictCacheElement#hasChildren(java.lang.String)
	 */
	@Override
	public boolean hasChildren(String code) {
		// An unknown code and a known code with an empty child set both give false.
		AVLNode node = dictMap.get(code);
		if (node == null) {
			return false;
		}
		
		return node.getSize() > 0;
	}
}
