/*
 * Backs the menu designer, the per-user shortcut list and menu aliases. menuManager renders two
 * HTML list trees for a tree widget: the saved menu from the database and, per module, the
 * XML-defined items not yet in the database. Node ids in these trees carry a type prefix before
 * '!'. saveMenuSchema takes the designer's result back as comma-separated node strings, strips
 * those prefixes, merges XML metadata by id, and hands the save and delete lists to the manager in
 * one call. shortcutMenus and menuItems are request-bound through their setters and read by
 * saveShortcutMenu and saveMenuAlias.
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

/**
 * 菜单相关操作action
 */
public class MenuAction extends BaseAction {
	private static final long serialVersionUID = 1L;
	protected PlatformLogger platformLogger = PlatformLoggerFactory.getPlatformLogger(getClass());
	private MenuItemManager menuItemManager;
	private ShortcutMenuManager shortcutMenuManager;
	private List<ShortcutMenu> shortcutMenus;
	private List<MenuItem> menuItems;
	/**
	 * One incrementer per action instance. It supplies order numbers only for shortcuts submitted
	 * without one.
	 */
	private LongOrderNumberIncrementer orderNumberIncrementer = new LongOrderNumberIncrementer();

	/**
	 * 保存菜单设计的结构，并删除待删除的菜单
	 * @throws Exception
	 */
	public void saveMenuSchema() throws Exception {
		String treeNodes4SaveStr = getParameter("treeNodes4Save");
		log.debug("待保存菜单信息：{}", treeNodes4SaveStr);
		// StringUtils.split returns null for a null parameter and drops empty tokens, which is why
		// the loops below check for null.
		String[] treeNodes4Save = StringUtils.split(treeNodes4SaveStr, ',');

		String treeNodes4DeleteStr = getParameterUTF8("treeNodes4Delete");
		log.debug("待删除菜单信息：{}", treeNodes4DeleteStr);
		Serializable[] deleteTreeNodesIds = new String[0];
		// The two-character string is a set of separator characters, so both backslash and comma
		// split the delete list.
		String[] treeNodes4Delete = StringUtils.split(treeNodes4DeleteStr, "\\,");
		if (treeNodes4Delete != null) {
			deleteTreeNodesIds = new String[treeNodes4Delete.length];
			for (int i = 0; i < treeNodes4Delete.length; i++) {
				String deleteNode = treeNodes4Delete[i];
				// The prefix is cut at the last '!', and only when that '!' is past position 0.
				// The id is then the text before the first ':'. For example, a database leaf id
				// "menu!/sys/user.do!m12" gives "m12", and "menu!m12:ROOT:Users" also gives "m12".
				int index = deleteNode.lastIndexOf('!');
				if (index > 0) {
					deleteNode = deleteNode.substring(index + 1);
				}
				deleteTreeNodesIds[i] = deleteNode.split(":")[0];

			}
		}

		//处理待保存菜单
		Collection<MenuItem> treeNodeMenuItems = new ArrayList<MenuItem>();
		Map<String, IMenuItem> iMenuItems = getMenuItemDefined();
		if (treeNodes4Save != null) {
			for (int count = 0; count < treeNodes4Save.length; count++) {
				//节点信息格式：[前缀!]id:parent:title
				String treeNodeInfo = treeNodes4Save[count];
				int index = treeNodeInfo.lastIndexOf('!');
				if (index > 0) {
					treeNodeInfo = treeNodeInfo.substring(index + 1);
				}
				if (!treeNodeInfo.isEmpty()) {
					// The limit of 3 lets the title keep any further colons: "m1:ROOT:A:B" gives
					// id m1, parent ROOT and title "A:B". An entry with fewer than two colons
					// makes the array too short and throws.
					String[] singleTreeNode = treeNodeInfo.split(":", 3);
					String treeNodeId = singleTreeNode[0];
					String treeNodeParent = singleTreeNode[1];
					String treeNodeTitle = singleTreeNode[2];

					//ROOT节点，不进行保存操作
					if (!treeNodeId.equals("ROOT")) {
						MenuItem menuItem = new MenuItem();
						menuItem.setId(treeNodeId);
						menuItem.setParent(treeNodeParent);
						menuItem.setTitle(treeNodeTitle);
						// The order number is the entry's position in the submitted array. Skipped
						// ROOT or empty entries still use up a position, so numbers can have gaps.
						menuItem.setOrdernum(Long.valueOf(count));

						// Descriptive fields come from the XML definition with the same id. Items
						// with no XML match are saved with only id, parent, title and order.
						IMenuItem iMenuItem = iMenuItems.get(treeNodeId);
						if (iMenuItem != null) {
							menuItem.setDescription(iMenuItem.getDescription());
							menuItem.setUrl(iMenuItem.getUrl());
							menuItem.setImage(iMenuItem.getImage());
							menuItem.setAdmin(iMenuItem.isAdmin());
							menuItem.setCommonable(iMenuItem.isCommonable());
							menuItem.setVirtual(iMenuItem.isVirtual());
							menuItem.setExternal(iMenuItem.isExternal());
							menuItem.setModule(iMenuItem.getModule());
							//如果别名字段不为空，则为这个字段赋值
							String alias = iMenuItem.getAlias();
							// A blank alias is never written, so the item keeps whatever alias it
							// would otherwise have.
							if (StringUtils.isNotBlank(alias)) {
								menuItem.setAlias(alias);
							}
						}
						treeNodeMenuItems.add(menuItem);
					}
				}
			}
		}

		try {
			// Saving and deleting go to the manager together. Any exception is turned into an
			// "ajax:" reply carrying its text, and then logged.
			menuItemManager.saveMenuItemSchema(treeNodeMenuItems, deleteTreeNodesIds);
			ajaxOutPutText("success");
		} catch (Exception e) {
			ajaxOutPutText("ajax:保存失败，失败原因" + e.toString());
			log.warn(null, e);
		}
	}

	/**
	 * 获取DB中存在的配置菜单树和本地存在的xml配置菜单树，并转向菜单调整视图
	 * @throws Exception
	 */
	public String menuManager() throws Exception {

		platformLogger.info(PlatformSecurityContext.getCurrentOperator(), "菜单调整", "");

		//1、准备DB中存在的菜单项
		Collection<MenuItem> dbMenuItems = menuItemManager.searchAllMenuItem(); //获取存在数据库中的菜单
		StringBuffer dbCompositeTree = getAllTreeNodesFromDB("ROOT", dbMenuItems);
		// An empty database tree still gets one placeholder directory node, so the widget has a
		// folder to drop items into.
		if (dbCompositeTree.toString().isEmpty()) {
			dbCompositeTree.append("<li id='directory!").append("otherMenuFolderKey").append("'>").append("<a href='#'>").append("【隐藏菜单】").append("</a>").append("</li>");
		}

		//2、准备xml配置文件中存在的节点
		StringBuffer xmlCompositeTree = getAllTreeNodesFromXML("ROOT");

		getRequest().setAttribute("dbCompositeTree", dbCompositeTree.toString());
		getRequest().setAttribute("ROOT_MENU_ID", "ROOT");
		getRequest().setAttribute("xmlCompositeTree", xmlCompositeTree.toString());
		return "success";
	}

	/**
	 * 从xml配置文件中获取菜单树
	 * @param parent
	 * @return
	 * @throws Exception
	 */
	private StringBuffer getAllTreeNodesFromXML(String parent) throws Exception {
		StringBuffer compositeString = new StringBuffer();
		Map<String, Collection<? extends IMenuItem>> prototypeXmlMenuItems = menuItemManager.getModuleMenuItemsDefine(); // 从文件中获取菜单信息
		Map<String, String> prototypeModules = menuItemManager.getModules(); // 本地配置的模块信息数据(id name)
		Collection<MenuItem> dbMenuItems = menuItemManager.searchAllMenuItem(); // 获取存在数据库中的菜单

		//遍历所有模块,准备每一个模块下的树
		for (Map.Entry<String, String> entry : prototypeModules.entrySet()) {
			String moduleId = entry.getKey();
			// Modules are taken from getModules. Each must have an entry in the definition map,
			// because a missing one is null and isEmpty() then throws.
			Collection<? extends IMenuItem> iMenuItems = prototypeXmlMenuItems.get(moduleId);
			if (!iMenuItems.isEmpty()) {
				// The "module!" id here matches the protoModule attribute written on database
				// leaves, which links each saved menu to its source module.
				compositeString.append("<li id='module!").append(escapeMarkup(moduleId)).append("'>");
				compositeString.append("<a href='#'>").append(escapeMarkup(entry.getValue())).append("</a>");
				StringBuffer subTreeNodes = getSubTreeNodesFromXML(parent, iMenuItems, dbMenuItems);
				if (subTreeNodes.length() != 0) {
					compositeString.append("<ul>");
					compositeString.append(subTreeNodes);
					compositeString.append("</ul>");
				}
				compositeString.append("</li>");
			}
		}
		return compositeString;
	}

	/**
	 * 获取children树
	 * @param parent
	 * @param iMenuItems
	 * @param dbMenuItems
	 * @return
	 * @throws Exception
	 */
	private StringBuffer getSubTreeNodesFromXML(String parent, Collection<? extends IMenuItem> iMenuItems, Collection<MenuItem> dbMenuItems) throws Exception {
		StringBuffer compositeString = new StringBuffer();

		for (IMenuItem iMenuItem : iMenuItems) {
			//不输出"虚拟菜单和已经存在配置表中的菜单
			if (iMenuItem.isVirtual()) {
				continue;
			}
			String menuId = iMenuItem.getId();
			MenuItem menuItem = new MenuItem();
			menuItem.setId(menuId);
			// Membership is tested with a MenuItem that carries only the id, so the result depends
			// on how MenuItem defines equality. Only items whose parent equals the given parent
			// are emitted.
			if (!dbMenuItems.contains(menuItem) && iMenuItem.getParent().equals(parent)) {
				compositeString.append("<li id='menu!").append(escapeMarkup(menuId)).append("'>");
				compositeString.append("<a href='#' style='background-image:url(").append(getRequest().getContextPath()).append("/r/w/pub/security/jsTree/media/images/ok.png)'>").append(escapeMarkup(iMenuItem.getTitle())).append("</a>");
				getSubTreeNodesFromXML(menuId, iMenuItems, dbMenuItems); //递归调用，暂时不用子节点
				compositeString.append("</li>");
			}
		}
		return compositeString;
	}

	/**
	 * 从DB中获取菜单树,返回树结构的字符串
	 * @param parent
	 * @return
	 * @throws Exception
	 */
	private StringBuffer getAllTreeNodesFromDB(String parent, Collection<MenuItem> menuItems) throws Exception {
		StringBuffer compositeString = new StringBuffer();
		for (IMenuItem menuItem : menuItems) {
			String menuId = menuItem.getId();
			// Each level scans the whole collection for children of parent and recurses into each
			// match, so the nesting of the markup follows the parent links from ROOT down.
			if (!menuId.equals("ROOT") && menuItem.getParent().equals(parent)) {

				if (menuItem.isDirectory()) {
					compositeString.append("<li id='directory!").append(escapeMarkup(menuId)).append("'>");
					compositeString.append("<a href='#'>").append(escapeMarkup(menuItem.getTitle())).append("</a>");
				} else {
					//获取menuId对应的模块
					String url = menuItem.getUrl();

					// Leaf ids become "menu!" + url + "!" + menuId; saveMenuSchema recovers menuId
					// by cutting at the last '!'.
					String actionUrl = url + "!";
					// Looks up the module once per leaf node, so building the tree issues one
					// manager call for each saved menu.
					String protoModule = menuItemManager.searchModuleIdByMenu(menuId);

					compositeString.append("<li id='menu!").append(escapeMarkup(actionUrl)).append(escapeMarkup(menuId)).append("' protoModule='module!").append(escapeMarkup(protoModule)).append("'>");
					compositeString.append("<a href='#' style='background-image:url(").append(getRequest().getContextPath()).append("/r/w/pub/security/jsTree/media/images/ok.png)'>").append(escapeMarkup(menuItem.getTitle())).append("</a>");
				}

				StringBuffer allTreeNodes = getAllTreeNodesFromDB(menuId, menuItems);
				if (!allTreeNodes.toString().isEmpty()) {
					compositeString.append("<ul>");
					compositeString.append(allTreeNodes);
					compositeString.append("</ul>");
				}
				compositeString.append("</li>");
			}

		}
		return compositeString;
	}

	/**
	 * 将文本转换为可放入HTML内容及单引号属性的形式
	 * @param text
	 * @return
	 */
	private static String escapeMarkup(String text) {
		// escapeHtml leaves apostrophes as they are, so they are replaced with &#39; because this
		// class quotes attributes with single quotes.
		return StringUtils.replace(StringEscapeUtils.escapeHtml(text), "'", "&#39;");
	}

	/**
	 * 获取所有的在模块中定义的菜单项
	 * @return key value=id:value
	 * @throws Exception
	 */
	private Map<String, IMenuItem> getMenuItemDefined() throws Exception {
		Map<String, Collection<? extends IMenuItem>> prototypeXmlMenuItems = menuItemManager.getModuleMenuItemsDefine();
		Map<String, IMenuItem> allMenuItemDefinedMap = new HashMap<String, IMenuItem>();
		for (Collection<? extends IMenuItem> iMenuItems : prototypeXmlMenuItems.values()) {
			for (IMenuItem iMenuItem : iMenuItems) {
				// Ids are unique keys: if two modules define the same id, the one iterated last
				// replaces the earlier entry.
				allMenuItemDefinedMap.put(iMenuItem.getId(), iMenuItem);
			}
		}
		return allMenuItemDefinedMap;
	}

	/**
	 * 快捷命令管理，菜单管理入口
	 * @throws Exception
	 */
	public String shortcutMenuManager() throws Exception {
		Collection<IMenuItem> menuItems = new ArrayList<IMenuItem>();
		setAttribute("rootId", "ROOT");
		// The tree map is keyed by parent, so joining its values gives every menu item once per
		// parent list.
		for (Collection<IMenuItem> treeMenuItemCollection : PlatformSecurityContext.getTreeMenuItems().values()) {
			menuItems.addAll(treeMenuItemCollection);
		}
		setAttribute("menuItems",menuItems);
		// Only shortcuts whose userID equals the current operator id are shown.
		Collection<ShortcutMenu> shortcutMenus = shortcutMenuManager.findByCondition(new Condition[]{Conditions.eq("userID", PlatformSecurityContext.getCurrentOperator().getOperatorId())});
		setAttribute("shortcutMenus",shortcutMenus);
		return "success";
	}

	/**
	 * 快捷命令保存 更新方法
	 * @throws Exception
	 */
	public void saveShortcutMenu() throws Exception {
		// The cast requires the operator id to be a Long, or a ClassCastException is thrown.
		Long userID = (Long) PlatformSecurityContext.getCurrentOperator().getOperatorId();
		//保存菜单
		List<ShortcutMenu> shortcutMenusTemp = new ArrayList<ShortcutMenu>();
		if (shortcutMenus != null) {
			for (ShortcutMenu menu : shortcutMenus) {
				if (menu != null) {
					// The user id is always taken from the current operator, replacing whatever
					// came with the request. Null list slots are dropped.
					menu.setUserID(userID);
					Long ordernum = menu.getOrdernum();
					if (ordernum == null) {
						menu.setOrdernum(orderNumberIncrementer.nextLongValue());
					}
					shortcutMenusTemp.add(menu);
				}
			}
		}
		// Called even with an empty list, so the manager receives the complete submitted set for
		// this user.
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
	 * 菜单别名业务入口
	 * @throws Exception
	 */
	public String menuAliasManager() throws Exception {
		setAttribute("rootId", "ROOT");
		setAttribute("menuItems",menuItemManager.searchAllMenuItem());
		return "success";
	}

	/**
	 * 保存菜单别名更新到数据库
	 * @throws Exception
	 */
	public void saveMenuAlias() throws Exception {
		// With nothing bound there is no update, but the reply is still "success".
		if (menuItems != null && !menuItems.isEmpty()) {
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
	 public void setMenuItemManager(MenuItemManager menuItemManager) {
		this.menuItemManager = menuItemManager;
	}

	public void setShortcutMenuManager(ShortcutMenuManager shortcutMenuManager) {
		this.shortcutMenuManager = shortcutMenuManager;
	}

}
