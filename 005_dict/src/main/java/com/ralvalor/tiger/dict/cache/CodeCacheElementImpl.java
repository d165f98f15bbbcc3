package com.ralvalor.tiger.dict.cache;

import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeNotFoundException;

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
 * Two indexes share the same node objects: idMap keyed by Code.id and codeMap keyed by Code.code.
 * Parents are looked up by id, since Code.parent holds a parent id.
 */
public class CodeCacheElementImpl implements CodeCacheElement, Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = -7829400450357229869L;
	protected final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * key : 此节点的code
	 * value : 此节点代表的code
	 */
	private HashMap<String, AVLNode> codeMap = new HashMap<String, AVLNode>();
	
	/**
	 * key : 标识符ID
	 * value : 节点
	 */
	private HashMap<String, AVLNode> idMap = new HashMap<String, AVLNode>();
	
	/**
	 * 代码的根
	 */
	private Dict root = null;
	
	/**
	 * create a CodeCacheElement for Root Code.
	 * @param root root Code
	 */
	public CodeCacheElementImpl(Dict root) {
		this(root, null);
	}
	
	/**
	 * Order matters: every code is indexed first, then linked to its parent, so a child listed
	 * before its parent still finds it. The passed collection has the root removed from it in
	 * place.
	 */
	public CodeCacheElementImpl(Dict root, Collection<Dict> codes) {
		this.root = root;
		//add root node for the tree.
		add(this.root);
		// A null list builds a tree holding only the root.
		if(codes == null) {
			codes = Collections.emptyList();
		} else {
			//remove root for codes
			codes.remove(this.root);
		}
			
		//add all children node for the tree.
		for(Dict code: codes) {
			add(code);
		}
		//add all children's children node for the tree.
		for(Dict code: codes) {
			addChildren(code);
		}
	}
	
	/**
	 * First code wins: a later code whose id or code is already indexed is logged and skipped, and
	 * null is returned.
	 */
	private AVLNode add(Dict code) {
		if(idMap.containsKey(code.getId()) 
				|| codeMap.containsKey(code.getCode())) {
			logger.warn("find out-of-date data :'{}', code id/code already exit.", code);
			return null;
		}
		AVLNode node = new AVLNode(code, new TreeSet<Dict>());
		//yes, idMap's key is 'code.getId', not 'code.getCode'.
		idMap.put(code.getId(), node);
		codeMap.put(code.getCode(), node);
		return node;
	}
	
	/**
	 * A code whose parent id is not indexed is logged and left out of the tree, though it stays in
	 * both indexes.
	 */
	private boolean addChildren(Dict code) {
		AVLNode node = idMap.get(code.getParent());
		if(node == null) {
			logger.warn("find out-of-date data :'{}', code root not found, lost it.", code);
			return false;
		}
		node.addChild(code);
		return true;
	}
	
	public boolean hasCode(String code){
		return codeMap.get(code) != null;
	}
	
	/**
	 * remove old code , add new one.
	 * @param code new code
	 */
	public void updateCode(Dict code) {
		// An unknown id is treated as an insert; a known id as a replacement of that node's code.
		Dict oldCode = searchCodeById(code.getId());
		if(oldCode == null) {
			//新增动作
			logger.debug("\u6839\u636eID\u6ca1\u6709\u627e\u5230\uff0c\u8868\u793a\u7f13\u5b58\u4e2d\u65e0\uff0c\u6267\u884c\u65b0\u589e");
			add(code);
			// A code whose parent is its own id is indexed but not attached as anyone's child.
			if(!code.getId().equals(code.getParent())) {
				AVLNode parent = idMap.get(code.getParent());
				if(parent == null) {
					logger.warn("cannot found parent '{}' code, lost code '{}'.", code.getParent(), code.getCode());
				} else {
					parent.addChild(code);
				}
			}
		}  else {
			//修改动作,根据ID查询并重新建立关联。
			logger.debug("\u627e\u5230\u4ee3\u7801id\u5339\u914d\uff0c\u4f7f\u7528ID\u6765\u66f4\u65b0");
			// The old code is read back from the node so that the codeMap entry under the old code
			// string is the one removed.
			AVLNode node = idMap.get(oldCode.getId());
			Dict mapOldCode = node.getCode();
			updateCodeMapParent(mapOldCode, code);
			//update code
			node.setCode(code);
			
			updateParent(oldCode, code);
			
		}
	}
	
	/**
	 * codeMap is re-keyed to the new code with the idMap node, so a lookup by code still finds the
	 * children. For a root code both indexes are left unchanged.
	 */
	private void updateCodeMapParent(Dict oldMapCode, Dict newCode) {
		//检查是否是根目录
		if(oldMapCode.getCode().equals(oldMapCode.getRoot())) {
			logger.warn("remove code is root, cannot update code.");
			return;
		}
		//更新索引
		AVLNode node = idMap.get(oldMapCode.getId());
		//移除索引
		codeMap.remove(oldMapCode.getCode());
		//更新索引
		codeMap.put(newCode.getCode(), node);
	}
	
	/**
	 * update old code 's parent node , set new code to the new parent.
	 * @param old old
	 * @param newCode new
	 */
	private void updateParent(Dict old, Dict newCode) {
		//检查是否是根目录
		if(old.getCode().equals(old.getRoot())) {
			logger.warn("remove code is root, cannot update code.");
			return;
		}
		//更新关系: 根据ID查询parent
		String parentId = old.getParent();
		// The code leaves its old parent's child set and joins its new parent's.
		AVLNode oldNode = idMap.get(parentId);
		if(oldNode == null) {
			logger.warn("find out-of-date data :'{}', code id/code disaccord, lost it.", parentId);
			throw new CodeNotFoundException(parentId);
		}
		oldNode.removeChild(old);
		AVLNode newNode = idMap.get(newCode.getParent());
		if(newNode == null) {
			logger.warn("cannot found parent '{}' code, lost code '{}'.", newCode.getParent(), newCode.getCode());
		} else {
			newNode.addChild(newCode);
		}
	}
	
	/**
	 * remove code and remove it in tree.
	 * @param code code
	 */
	public void removeCode(Dict code) {
		//检查是否是根目录
		if(code.getCode().equals(code.getRoot())) {
			logger.warn("remove code is root, cannot remove code:'{}'.", code);
			return;
		}
		//直接删除索引
		idMap.remove(code.getId());
		// Its children are not removed.
		codeMap.remove(code.getCode());
		
		//更新关系: 根据ID查询parent
		String parentId = code.getParent();
		// A missing parent throws instead of only logging, after the indexes have already been
		// updated.
		AVLNode oldNode = idMap.get(parentId);
		if(oldNode == null) {
			logger.warn("find out-of-date data :'{}', code root not found, lost it.", parentId);
			throw new CodeNotFoundException(parentId);
		}
		oldNode.removeChild(code);
	}
	
	public Collection<Dict> searchChildren(String code) {
		AVLNode node = codeMap.get(code);
		if(node == null) {
			return Collections.emptyList();
		}
		// Returns a read-only view that reflects later changes to the node.
		return node.getChildren();
	}
	
	public Collection<Dict> searchChildren(Dict code) {
		return searchChildren(code.getCode());
	}
	
	public Dict searchCode(String code) {
		AVLNode node = codeMap.get(code);
		// Never null: an unknown code yields a temporary code whose code and title both equal the
		// input.
		return (node == null) ? createBlankCode(code) : node.getCode();
	}
	
	/**
	 * 要求在属性中设置code，title和root
	 * @param code code
	 * @return tmp code
	 */
	private Dict createBlankCode(String code) {
		Dict tmp = new Dict();
		tmp.setCode(code);
		tmp.setRoot(this.root.getCode());
		tmp.setTitle(code);
		return tmp;
	}
	
	public Collection<Dict> searchChildrenById(String id) {
		AVLNode node = idMap.get(id);
		if(node == null) {
			return Collections.emptyList();
		}
		return node.getChildren();
	}

	public Dict searchCodeById(String id) {
		AVLNode node = idMap.get(id);
		return (node == null) ? null : node.getCode();
	}

	/**
	 * Linear scan over every indexed node; all codes with an equal title are returned. A code with
	 * a null title throws here.
	 */
	public Collection<Dict> searchCodeByTitle(String title) {
		List<Dict> list = new ArrayList<Dict>();
		Collection<AVLNode> nodes = codeMap.values();
		for(AVLNode avlNode: nodes) {
			Dict code = avlNode.getCode();
			if(code.getTitle().equals(title)) {
				list.add(code);
			}
		}
		return list;
	}
	
	public Dict getRoot() {
		return this.root;
	}
	
	/**
	 * AVL Node. 
	 * the node's id is Code.code.
	 */
	class AVLNode implements Serializable{
		/**
		 * UID
		 */
		private static final long serialVersionUID = 1958592370830150106L;

		//the entity Code.
		Dict code = null;
	
		Collection<Dict> childs = null;
		
		protected AVLNode(Dict code, Collection<Dict> childs){
			this.code = code;
			this.childs = childs;
		}
		
		protected void addChild(Dict code){
			this.childs.add(code);
		}
		
		protected void removeChild(Dict code) {
			childs.remove(code);
		}
		
		public Dict getCode(){
			return this.code;
		}
		
		public int getSize(){
			return this.childs.size();
		}
		
		public Collection<Dict> getChildren(){
			return Collections.unmodifiableCollection(childs);
		}
		
		protected void setCode(Dict code) {
			this.code = code;
		}
	}

	public String toString() {
		return toString(0, this.root, new StringBuffer()).toString();
	}
	
	/**
	 * Depth-first dump; each level adds one '+' before '-'. For example, a grandchild prints as
	 * "++-code".
	 */
	private StringBuffer toString(int level, Dict code, StringBuffer sb) {
		for(int i = 0; i < level; i++) {
			sb.append('+');
		}
		sb.append('-');
		sb.append(code.getCode());
		sb.append('\n');
		Collection<Dict> children = searchChildren(code);
		for(Dict child : children) {
			toString(level + 1, child, sb);
		}
		return sb;
	}

	@Override
	public boolean hasChildren(String code) {
		AVLNode node = codeMap.get(code);
		if(node == null) {
			return false;
		}
		return node.getSize() > 0;
	}
}
