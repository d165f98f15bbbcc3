/*
 * Backs a menu-editing screen. menuManager renders two trees into request attributes as
 * '#'-separated object-literal strings: the stored menu tree from menuItemManager, and the
 * module-defined menus that are not stored yet. saveMenuSchema takes the edited tree back as
 * comma-separated node strings. It rebuilds MenuItem entities, ordered by their submitted position
 * and filled from module definitions, and saves them with the deleted ids in one manager call.
 * Other actions list and save the operator's shortcut menus and menu aliases, reading the
 * shortcutMenus and menuItems fields that only their setters assign.
 */
package com.ralvalor.tiger.security.web.action;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.extend.jdbc.incrementer.LongOrderNumberIncrementer;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.entity.ShortcutMenu;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.manager.ShortcutMenuManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ZtreeMenuAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only by menuManager to record the operator's visit; the other methods write through the
	 * inherited log.
	 */
	protected PlatformLogger PlatformLogger = PlatformLoggerFactory.getPlatformLogger(getClass());
	
	private MenuItemManager menuItemManager;
	
	private ShortcutMenuManager shortcutMenuManager;

	private List<ShortcutMenu> shortcutMenus;
	
	private List<MenuItem> menuItems;
	
	/**
	 * Supplies order numbers for submitted shortcut menus that arrive without one.
	 */
	private LongOrderNumberIncrementer orderNumberIncrementer = new LongOrderNumberIncrementer();
	
	/**
	 * Node strings may carry a prefix ending in '!', cut at the last '!', so
	 * "menu!user.action!m5:dir1:Report" becomes "m5:dir1:Report", matching the ids that
	 * getAllTreeNodesFromDB emits. Replies "success", or an "ajax:"-prefixed text when saving
	 * fails.
	 */
	public void saveMenuSchema() throws Exception {
		String treeNodes4SaveStr = getParameter("treeNodes4Save");
		log.debug("待保存菜单信息：{}", treeNodes4SaveStr);
		
		// StringUtils.split returns null for a null parameter, which the check before the save
		// loop handles.
		String[] treeNodes4Save = StringUtils.split(treeNodes4SaveStr, ',');
		// Keeps the delete argument non-null when nothing is submitted for deletion.
		Serializable[] deleteTreeNodesIds = new String[0];
		
        String treeNodes4DeleteStr = getParameterUTF8("treeNodes4Delete");
		log.debug("待删除菜单信息：{}", treeNodes4DeleteStr);
		// tiger_1!!menuid:pid:title
		String[] treeNodes4Delete = StringUtils.split(treeNodes4DeleteStr, "\\,");
		// The separator argument is a set of characters, so both backslash and comma split
		// entries; a null parameter yields null and leaves the empty delete array.
		if(treeNodes4Delete != null) {
			deleteTreeNodesIds = new String[treeNodes4Delete.length];
			for (int i = 0; i < treeNodes4Delete.length; i++) {
				String deleteNode = treeNodes4Delete[i];
				int index = deleteNode.lastIndexOf('!');
				// A '!' at position 0 is not treated as a prefix end.
				if(index>0) {
					deleteNode = deleteNode.substring(index+1);
				}
				// The id is the text before the first ':', or the whole entry when it has no ':'.
				deleteTreeNodesIds[i] = deleteNode.split(":")[0];
			}
		}
		
		Collection<MenuItem> treeNodeMenuItems = new ArrayList<MenuItem>();
		// Module definitions keyed by id, used to fill properties the tree string does not carry.
		Map<String,IMenuItem> iMenuItems = getMenuItemDefined();
		
		if(treeNodes4Save != null) {
			for (int count = 0; count < treeNodes4Save.length; count++) {
				String treeNodeInfo = treeNodes4Save[count];
				int index = treeNodeInfo.lastIndexOf('!');
				if(index>0) {
					treeNodeInfo = treeNodeInfo.substring(index+1);
				}
				// Catches entries that were only a prefix, such as "directory!".
				if(treeNodeInfo.isEmpty()) {
					continue;
				}
				// Each node must have at least three ':'-separated fields, or indexing throws; the
				// title is the rest, ':' included, and may be empty.
				String[] singleTreeNode = treeNodeInfo.split(":", 3);
				String treeNodeId = singleTreeNode[0];
				String treeNodeParent = singleTreeNode[1];
				String treeNodeTitle = singleTreeNode[2];
				if(treeNodeId.equals("ROOT")) {		// 不保存树的根节点
					continue;
				}
				
				MenuItem menuItem = new MenuItem();
				menuItem.setId(treeNodeId);
				menuItem.setParent(treeNodeParent);
				menuItem.setTitle(treeNodeTitle);
				// count indexes the whole submitted array, skipped entries included, so a ROOT
				// entry at index 0 makes the first saved item's order number 1.
				menuItem.setOrdernum(Long.valueOf(count));			// 顺序编号采用提交节点的顺序
				IMenuItem iMenuItem = iMenuItems.get(treeNodeId);
				// Items with no module definition, such as directories, keep only id, parent,
				// title and order number.
				if(iMenuItem!=null) {
					menuItem.setDescription(iMenuItem.getDescription());
					menuItem.setUrl(iMenuItem.getUrl());
					menuItem.setImage(iMenuItem.getImage());
					menuItem.setAdmin(iMenuItem.isAdmin());
					menuItem.setCommonable(iMenuItem.isCommonable());
					menuItem.setVirtual(iMenuItem.isVirtual());
					menuItem.setExternal(iMenuItem.isExternal());
					menuItem.setModule(iMenuItem.getModule());
					
					String alias = iMenuItem.getAlias();
					// A blank alias leaves the item's alias unset.
					if(StringUtils.isNotBlank(alias)) {
						menuItem.setAlias(alias);
					}
				}
				treeNodeMenuItems.add(menuItem);
			}
		}
			
		try {
			menuItemManager.saveMenuItemSchema(treeNodeMenuItems, deleteTreeNodesIds);
			ajaxOutPutText("success");
		} catch (Exception e) {
			ajaxOutPutText("ajax:保存失败，失败原因" + e.toString());
			log.warn(null, e);
		}
	}	
	
	/**
	 * The ROOT node is written first and every later node ends in '#', so one trailing '#' is
	 * dropped before each string is stored.
	 */
	public String menuManager() throws Exception {
		PlatformLogger.info(PlatformSecurityContext.getCurrentOperator(), "菜单调整", "");
		
		Collection<MenuItem> dbMenuItems = menuItemManager.searchAllMenuItem();
		
		// 输出 zTree 模型
		StringBuffer dbCompositeTree = getAllTreeNodesFromDB("ROOT", dbMenuItems);
		StringBuffer dbCompositeZtree = new StringBuffer();
		dbCompositeZtree.append("{")
			.append("id:'").append("ROOT").append("',")
			.append("name:'定义菜单树',isParent:true,open:true,drag:false,protoModule:'directory'}#");
		
		// With no stored nodes, a placeholder directory under ROOT is added, so the deleteCharAt
		// below always has a '#' to remove.
		if (dbCompositeTree.toString().isEmpty()) {
			dbCompositeTree.append("{")
				.append("id:'directory!").append("otherMenuFolderKey").append("',")
				.append("name:'隐藏菜单',")
				.append("pid:'").append("ROOT").append("',")
				.append("isParent:true,open:true}#");
		}
		dbCompositeZtree.append(dbCompositeTree.deleteCharAt(dbCompositeTree.length()-1));
		getRequest().setAttribute("dbCompositeZtree", dbCompositeZtree.toString());
		
		StringBuffer xmlCompositeTree = getAllTreeNodesFromXML("ROOT");
		StringBuffer xmlCompositeZtree = new StringBuffer();
		xmlCompositeZtree.append("{id:'nodexml_root',name:'模块菜单树',isParent:true,open:true}#");
		// Removes the trailing '#', the root node's own when no module yields any node.
		xmlCompositeZtree.append(xmlCompositeTree);
		xmlCompositeZtree.deleteCharAt(xmlCompositeZtree.length()-1);
		
		getRequest().setAttribute("xmlCompositeZtree", xmlCompositeZtree.toString());
		return SUCCESS;
	}
	
	/**
	 * Emits one node per module under 'nodexml_root', each followed by its unstored menus. Every
	 * module id from getModules needs an entry in the definitions map, because isEmpty is called
	 * on it directly.
	 */
	private StringBuffer getAllTreeNodesFromXML(String parent) throws Exception {
		StringBuffer compositeString = new StringBuffer();
		
		Map<String, Collection<? extends IMenuItem>> prototypeXmlMenuItems = menuItemManager.getModuleMenuItemsDefine();
		Map<String, String> prototypeModules = menuItemManager.getModules();
		Collection<MenuItem> dbMenuItems = menuItemManager.searchAllMenuItem();
		
		for (Map.Entry<String, String> entry : prototypeModules.entrySet()) {
			String moduleId = entry.getKey();
			Collection<? extends IMenuItem> iMenuItems = prototypeXmlMenuItems.get(moduleId);

			// A module with no defined menus gets no node.
			if(iMenuItems.isEmpty()) {
				continue;
			}
			
			compositeString.append("{id:'module!").append(moduleId).append("',")
				.append("name:'").append(entry.getValue()).append("',")
				.append("pid:'nodexml_root',open:true,isParent:true,dropInner:true,protoModule:'directory'}#");
			
			StringBuffer subTreeNodes = getSubTreeNodesFromXML(parent, iMenuItems, dbMenuItems);
			if(subTreeNodes.length()!=0) {
				compositeString.append(subTreeNodes);
			}
		}
		return compositeString;
	}
	
	/**
	 * Recursively emits the non-virtual items whose parent equals parent and which the stored
	 * collection does not contain. Starting from "ROOT", items under a virtual or stored item are
	 * never reached. Nested items are given the module node as pid, so they show flat under it,
	 * each after its parent.
	 */
	private StringBuffer getSubTreeNodesFromXML (String parent,Collection<? extends IMenuItem> iMenuItems,Collection<MenuItem> dbMenuItems) throws Exception {
		StringBuffer compositeString = new StringBuffer();
		for (IMenuItem iMenuItem : iMenuItems) {
			if(iMenuItem.isVirtual()) { // 跳过虚拟菜单
				continue;
			}
			String menuId = iMenuItem.getId();
			MenuItem menuItem = new MenuItem();
			menuItem.setId(menuId);
			
			// contains gets a MenuItem carrying only the id, so this test depends on MenuItem
			// equality matching by id.
			if(!dbMenuItems.contains(menuItem) && iMenuItem.getParent().equals(parent)) {
				compositeString.append("{id:'menu!").append(StringEscapeUtils.escapeJavaScript(menuId)).append("',")
					.append("name:'").append(StringEscapeUtils.escapeJavaScript(iMenuItem.getTitle())).append("',")
					.append("pid:'module!").append(iMenuItem.getModule()).append("',")
					.append("dropInner:false,protoModule:'module!").append(iMenuItem.getModule()).append("'}#");
				// Menus nested under this one follow it.
				compositeString.append(getSubTreeNodesFromXML(menuId, iMenuItems, dbMenuItems));
			}
		}
		return compositeString;
	}
	
	/**
	 * Depth-first walk: each call scans the whole collection for children of parent, emitting each
	 * child and then its subtree, so a stored item appears right after its parent.
	 */
	private StringBuffer getAllTreeNodesFromDB(String parent, Collection<MenuItem> menuItems) throws Exception {
		StringBuffer compositeString = new StringBuffer();
		for (IMenuItem menuItem : menuItems) {
			String menuId = menuItem.getId();
			// The stored ROOT row is not emitted; menuManager writes the ROOT node itself.
			if(menuId.equals("ROOT")) {
				continue;
			}
			if(!menuItem.getParent().equals(parent)) {
				continue;
			}
			if(menuItem.isDirectory()) {
				// Directory nodes are attached to their stored parent: ROOT, or the parent directory.
				compositeString.append("{id:'directory!").append(StringEscapeUtils.escapeJavaScript(menuId)).append("',")
					.append("pid:'").append(parent.equals("ROOT") ? "ROOT" : "directory!" + StringEscapeUtils.escapeJavaScript(parent)).append("',")
					.append("name:'").append(StringEscapeUtils.escapeJavaScript(menuItem.getTitle())).append("',")
					.append("isParent:true,open:true,dropInner:true,protoModule:'directory'}#");
			} else {
				// The node id joins url and menuId with '!', e.g. url "user.action" and id "m5"
				// give 'menu!user.action!m5'.
				String url = menuItem.getUrl();
				String actionUrl = url + "!";
				// One module lookup per non-directory item.
				String protoModule = menuItemManager.searchModuleIdByMenu(menuId);
				
				compositeString.append("{id:'menu!").append(StringEscapeUtils.escapeJavaScript(actionUrl)).append(StringEscapeUtils.escapeJavaScript(menuId)).append("',")
					.append("name:'").append(StringEscapeUtils.escapeJavaScript(menuItem.getTitle())).append("',")
					.append("pid:'directory!").append(StringEscapeUtils.escapeJavaScript(parent)).append("',")
					.append("dropInner:false,protoModule:'module!").append(protoModule).append("'}#");
			}
			// Non-directory items are recursed into too, so items stored under a menu are listed.
			StringBuffer allTreeNodes = getAllTreeNodesFromDB(menuId, menuItems);
			if(!allTreeNodes.toString().isEmpty()) {
				compositeString.append(allTreeNodes);
			}
		}
		return compositeString;
	}
	
	/**
	 * Flattens all module definitions into one map by id; when two modules define the same id, the
	 * one iterated last wins.
	 */
	private Map<String, IMenuItem> getMenuItemDefined() throws Exception {
		Map<String, Collection <? extends IMenuItem>> prototypeXmlMenuItems = menuItemManager.getModuleMenuItemsDefine();
		Map<String, IMenuItem> allMenuItemDefinedMap = new HashMap<String, IMenuItem>();
		for (Collection<? extends IMenuItem> iMenuItems : prototypeXmlMenuItems.values()) {
			for (IMenuItem iMenuItem : iMenuItems) {
				allMenuItemDefinedMap.put(iMenuItem.getId(), iMenuItem);
			}
		}
		return allMenuItemDefinedMap;
	}	
	
	/**
	 * Lists every tree menu item from the security context in one collection, plus the current
	 * operator's shortcut menus found by userID.
	 */
	public String shortcutMenuManager() throws Exception {
		Collection<IMenuItem> menuItems = new ArrayList<IMenuItem>();
		setAttribute("rootId", "ROOT");
		
		for (Collection<IMenuItem> ci : PlatformSecurityContext.getTreeMenuItems().values()) {
			menuItems.addAll(ci);
		}
		setAttribute("menuItems", menuItems);
		Collection<ShortcutMenu> shortcutMenus = shortcutMenuManager.findByCondition(new Condition[]{Conditions.eq("userID", PlatformSecurityContext.getCurrentOperator().getOperatorId())});
		setAttribute("shortcutMenus", shortcutMenus);
		return SUCCESS;
	}
	
	public void saveShortcutMenu() throws Exception {
		// The operator id must be a Long, or this cast throws.
		Long userID = (Long) PlatformSecurityContext.getCurrentOperator().getOperatorId();
		List<ShortcutMenu> shortcutMenusTemp = new ArrayList<ShortcutMenu>();
		if (shortcutMenus != null) {
			for (ShortcutMenu menu : shortcutMenus) {
				// Null entries in the submitted list are dropped.
				if (menu != null) {
					menu.setUserID(userID);
					Long ordernum = menu.getOrdernum();
					if(ordernum == null) {
						menu.setOrdernum(orderNumberIncrementer.nextLongValue());
					}
					shortcutMenusTemp.add(menu);
				}
			}
		}
		// An empty list is still passed when nothing was submitted.
		shortcutMenuManager.updateShortcutMenu(userID, shortcutMenusTemp);
		ajaxOutPutText("success");
	}

	public List<ShortcutMenu> getShortcutMenus() {
		return shortcutMenus;
	}

	public void setShortcutMenus(List<ShortcutMenu> shortcutMenus) {
		this.shortcutMenus = shortcutMenus;
	}
	
	/**
	 * Shows every stored menu item for alias editing, with "ROOT" as the tree root id.
	 */
	public String menuAliasManager() throws Exception {
		setAttribute("rootId", "ROOT");
		setAttribute("menuItems", menuItemManager.searchAllMenuItem());
		return SUCCESS;
	}
	
	public void saveMenuAlias() throws Exception {
		// A missing or empty submission skips the update but still replies "success".
		if(menuItems != null && !menuItems.isEmpty()) {
			menuItemManager.updateMenuItemAlias(menuItems);
		}
		ajaxOutPutText("success");
	}
	
	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Both managers are set through these setters and are needed before any action method runs.
	 */
	public void setMenuItemManager(MenuItemManager menuItemManager) {
		this.menuItemManager = menuItemManager;
	}

	public void setShortcutMenuManager(ShortcutMenuManager shortcutMenuManager) {
		this.shortcutMenuManager = shortcutMenuManager;
	}
	
	
}
