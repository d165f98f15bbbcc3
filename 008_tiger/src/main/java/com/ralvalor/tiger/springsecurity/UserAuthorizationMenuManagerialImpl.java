/*
 * Caches, per user, the menu tree and the function ids bound to each menu, both limited to what
 * the user's roles grant. init loads the menu items matching those roles and builds three
 * read-only maps: children by parent id, non-directory items by alias or id, and all items by id.
 * The accessors that read these maps call init when the tree map is empty, and
 * clearMenuItemFunctionsCache empties it so the next such access rebuilds it. Function ids are
 * cached per menu in a separate map filled by refreshFunctions. currentMenuId, set by the caller,
 * drives the current-function lookups and the breadcrumb path.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.IMenuItemImpl;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;
import com.ralvalor.tiger.security.SecurityBeanUtils;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.manager.MenuItemManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:UserAuthorizationMenuManagerialImpl.java<br>
 * Description:用户授权菜单及菜单功能权限控制管理器实现类<br>
 * 1、初始化在线用户的菜单层级结构<br>
 */
public class UserAuthorizationMenuManagerialImpl implements UserAuthorizationMenuManagerial, Serializable
{
    private static final long serialVersionUID = 1L;
    // Static, so a session read back from its serialized form still has its logger.
    protected static final Logger logger = LoggerFactory.getLogger(UserAuthorizationMenuManagerialImpl.class);
    /**
     * Null makes the current-function lookups return empty lists and makes the position path
     * empty.
     */
    private String currentMenuId = null;
    /**
     * Holds non-directory items keyed by alias, or by id when the alias is blank; init replaces
     * the whole map.
     */
    private Map<String, IMenuItem> menuItemAlias = Collections.emptyMap();
    private Map<String, IMenuItem> menuItems = Collections.emptyMap();
    /**
     * This is the only map changed in place, hence synchronized; the other maps are swapped as
     * whole read-only references.
     */
    private Map<String, Collection<String>> menuItemFunctions = Collections.synchronizedMap(new HashMap<String, Collection<String>>());
    /**
     * Maps each parent id to its children. Its emptiness is the test the lazy accessors use to run
     * init, so if the user's roles yield no entries, init runs again on each such call.
     */
    private Map<String, Collection<IMenuItem>> treeMenuItems = Collections.emptyMap();
    private PlatformUserDetails userDetails = null;
    
    public UserAuthorizationMenuManagerialImpl(PlatformUserDetails userDetails){
        this.userDetails = userDetails;
    }
    
    /**
     * Fetched on each call and kept in no field, so no reference to the manager is serialized with
     * this object.
     */
    protected MenuItemManager getMenuItemManager(){
        return SecurityBeanUtils.getMenuItemManager();
    }
    
    /**
     * clear the menu item functions and menu item caches
     */
    @Override
    public void clearMenuItemFunctionsCache(){
        // Emptying the tree map is what makes the next lazy accessor rebuild through init;
        // function ids are reloaded per menu by getFunctions.
        menuItemFunctions.clear();
        treeMenuItems = Collections.emptyMap();
        menuItemAlias = Collections.emptyMap();
        menuItems = Collections.emptyMap();
        logger.info("清除在线用户的缓存信息："+userDetails.getUsername());
    }
    
    protected void init(){
        logger.info("初始化在线用户的缓存信息："+userDetails.getUsername());
        // Only items granted to the user's roles are loaded; each becomes a node below.
        Collection<MenuItem> dbMenuItems = getMenuItemManager().searchMenuItemByRoles(userDetails.getRoles());
        
        // The maps are filled as locals and assigned to the fields only when complete, so no field
        // ever holds a partly filled map.
        Map<String, Collection<IMenuItem>> treeMenuItems = new TreeMap<String, Collection<IMenuItem>>();
        Map<String, IMenuItem> menuItemAlias = new HashMap<String, IMenuItem>();
        Map<String, IMenuItem> menuItems = new HashMap<String, IMenuItem>();
        for (IMenuItem menuItem : dbMenuItems){
            // The ROOT item itself is skipped; ROOT serves only as the parent key of first-level
            // items, which getFirstLevelMenuItems reads.
            if(!"ROOT".equals(menuItem.getId())){
                String parentID = menuItem.getParent();
                Collection<IMenuItem> children = treeMenuItems.get(parentID);
                if (children == null){
                    children = new LinkedList<IMenuItem>();
                    treeMenuItems.put(parentID, children);
                }
                String menuId = menuItem.getId();
                // An item with id otherMenuFolderKey still gets id and alias entries but is not
                // listed under its parent; its own child list is dropped by the remove below.
                if(!"otherMenuFolderKey".equals(menuId)){
                    children.add(menuItem);
                }
                
                // 别名
                if(!menuItem.isDirectory()){
                    String alias = menuItem.getAlias();
                    if(StringUtils.isBlank(alias)){
                        menuItemAlias.put(menuId, menuItem);
                    }else{
                        menuItemAlias.put(alias, menuItem);
                    }
                } 
                menuItems.put(menuId, menuItem);
            }
        }
        // Children of otherMenuFolderKey leave the tree but stay reachable by id and by alias.
        treeMenuItems.remove("otherMenuFolderKey");
        this.menuItemAlias = Collections.unmodifiableMap(menuItemAlias);
        this.treeMenuItems = Collections.unmodifiableMap(treeMenuItems);
        this.menuItems = Collections.unmodifiableMap(menuItems);
    }
    
    /**
     * get the first menu items
     * @return the menu items
     */
    public Collection<IMenuItem> getFirstLevelMenuItems(){
        return getMenuItemsByParentId("ROOT");
    }
    
    /**
     * Returns a copy, so callers may change it without touching the cached list; an unknown parent
     * id yields an empty immutable list.
     */
    public Collection<IMenuItem> getMenuItemsByParentId(String parentId){
        if(treeMenuItems.isEmpty()){
            init();
        }
        Collection<IMenuItem> menuItems = treeMenuItems.get(parentId);
        if(menuItems==null){
            menuItems = Collections.emptyList();
        }else{
            menuItems = new ArrayList<IMenuItem>(menuItems);
        }
        return menuItems;
    }
    
    /**
     * get current menu functions
     * @return function ids
     */
    public Collection<String> getCurrentMenuFunctions(){
        // Without a current menu there is nothing to look up, so an empty list is returned without
        // querying.
        if(currentMenuId!=null){
            return getFunctions(currentMenuId);
        }
        return Collections.emptyList();
    }
    
    /**
     * 获取当前菜单的所有功能
     * @return function ids
     */
    public Collection<String> getCurrentMenuAllFunctions(){
        if(currentMenuId!=null){
            return getAllFunctions(currentMenuId);
        }
        return Collections.emptyList(); 
    }
    
    /**
     * get menu functions
     * @param menuId
     * @return function ids
     */
    public Collection<String> getFunctions(String menuId){
        // On a hit, returns the stored read-only list; on a miss, loads and caches through
        // refreshFunctions. Two threads that miss at once both query, and the later put wins.
        Collection<String> functionIds = menuItemFunctions.get(menuId);
        if(functionIds == null){
            return refreshFunctions(menuId);
        }
        return functionIds;
    }
    
    /**
     * 获取菜单的所有功能
     * @return function ids
     */
    public Collection<String> getAllFunctions(String menuId){
        // Neither cached nor filtered by the user's roles: each call goes to the manager, unlike
        // getFunctions.
        return getMenuItemManager().searchMenuFunctionIds(menuId);
    }
    
    /**
     * @return the treeMenuItems
     */
    public Map<String, Collection<IMenuItem>> getTreeMenuItems() {
        if(treeMenuItems.isEmpty()){
            init();
        }
        // Returns the read-only map itself, not a copy.
        return treeMenuItems;
    }
 
    @Override
    public IMenuItem getMenuItemByAlias(String alias)
    {
        if (treeMenuItems.isEmpty())
        {
            init();
        }
        IMenuItem item = menuItemAlias.get(alias);
        // Returns a clone so callers cannot alter the cached item; an unknown alias gives null.
        return (item == null) ? null : IMenuItemImpl.cloneIMenuItem(item);
    }

    /**
     * refreshFunctions
     * @param menuId
     * @return function ids
     */
    public Collection<String> refreshFunctions(String menuId){
        // Replaces any cached entry for this menu, so calling this directly forces a reload. A
        // null result is cached as an empty list, so later getFunctions calls for that menu do not
        // query again.
        Collection<String> funs = getMenuItemManager().searchMenuFunctionsByRoles(menuId, userDetails.getRoles());
        if(funs == null){
            funs = Collections.emptyList();
        }
        Collection<String> functionIds = Collections.unmodifiableCollection(funs);
        menuItemFunctions.put(menuId, functionIds);
        return functionIds;
    }
    
    /**
     * @return the currentMenuId
     */
    public String getCurrentMenuId() {
        return currentMenuId;
    }
    /**
     * @param currentMenuId the currentMenuId to set
     */
    public void setCurrentMenuId(String currentMenuId) {
        this.currentMenuId = currentMenuId;
    }
    
    @Override
    public Collection<IMenuItem> getCommonlyUsedMenuItems() {
        if (treeMenuItems.isEmpty())
        {
            init();
        }
        Collection<IMenuItem> result = new ArrayList<IMenuItem>();
        
        // The operator id must read as a number; otherwise a warning is logged and the list stays
        // empty.
        String userIdStr = userDetails.getOperatorUser().getOperatorId().toString();
        // The limit counts only ids found in this user's menu map. Example: limit 3 with ids a, x,
        // b, c, where x is not granted, gives a, b, c. A limit of zero or less never reaches zero
        // by decrementing, so every match is kept.
        int commonlyUsedMenuCount = SecurityPreferenceUtils.getCommonlyUsedMenuCount();
        if (NumberUtils.isNumber(userIdStr)){
            Collection<String> menuIds = getMenuItemManager().searchCommonlyUsedMenuIDS(NumberUtils.toLong(userIdStr));
            if(menuIds != null){
                for (String menuId : menuIds)
                {
                    IMenuItem menu = menuItems.get(menuId);
                    if (menu != null)
                    {
                        result.add(menu);
                        if ((--commonlyUsedMenuCount) == 0)
                        {
                            return result;
                        }
                    }
                }
            }
        }else{
            logger.warn("获取用户常用菜单失败，用户ID应该是数值型，此处不支持其他类型：" + userIdStr);
        }
        return result;
    }

    /**
     * 获取用户的快捷菜单配置 
     * @see com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial#getShortcutMenuItems()
     */
    @Override
    public Collection<IMenuItem> getShortcutMenuItems() {
        if (treeMenuItems.isEmpty())
        {
            init();
        }
        Collection<IMenuItem> result = new ArrayList<IMenuItem>();
        
        String userIdStr = userDetails.getOperatorUser().getOperatorId().toString();
        // Works like getCommonlyUsedMenuItems, over the shortcut ids and with their own limit.
        int shortcutMenuCount = SecurityPreferenceUtils.getShortcutMenuCount();
        if (NumberUtils.isNumber(userIdStr)){
            Collection<String> menuIds = getMenuItemManager().searchShortcutMenuIDS(NumberUtils.toLong(userIdStr));
            if(menuIds != null){
                for (String menuId : menuIds)
                {
                    IMenuItem menu = menuItems.get(menuId);
                    if (menu != null)
                    {
                        result.add(menu);
                        if ((--shortcutMenuCount) == 0)
                        {
                            return result;
                        }
                    }
                }
            }
        }else{
            logger.warn("获取用户快捷菜单失败，用户ID应该是数值型，此处不支持其他类型：" + userIdStr);
        }
        return result;
    }
    
    /**
     * 获取当前位置所在的菜单父菜单路径 
     * @see com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial#getCurrentPosition()
     */
    @Override
    public Collection<IMenuItem> getCurrentPosition(){
        if (treeMenuItems.isEmpty())
        {
            init();
        }
        ArrayList<IMenuItem> result = new ArrayList<IMenuItem>();
        
        // Walks parent links up from the current menu until an id is missing from the menu map,
        // such as ROOT, which init leaves out.
        recursionGetCurrentPosition(currentMenuId, result);
        
        return result;
    }
    
    private void recursionGetCurrentPosition(String menuId,ArrayList<IMenuItem> result){
        IMenuItem menuItem = menuItems.get(menuId);
        if(menuItem != null){
            // Inserting at the front yields root-first order. Example: current c with parent b, b
            // with parent a, and a with parent ROOT gives [a, b, c].
            result.add(0, menuItem);
            
            recursionGetCurrentPosition(menuItem.getParent(), result);
        }
    }
    
    /**
     * 获取当前位置所在父菜单Title信息 
     */
    @Override
    public String getCurrentPositionTitle(String spaceMark){
        StringBuffer sb = new StringBuffer();
        Collection<String> menuItems = getCurrentPositionTitleList();
        Iterator<String> it = menuItems.iterator();
        // Puts spaceMark only between titles, never at either end; titles A and B with " > " give
        // "A > B", and an empty path gives "".
        while(it.hasNext()){
            sb.append(it.next());
            if(it.hasNext()){
                sb.append(spaceMark);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * 获取当前位置所在父菜单Title信息 
     */
    public Collection<String> getCurrentPositionTitleList(){
        // Each call rebuilds the path from currentMenuId.
        Collection<IMenuItem> menuItems = getCurrentPosition();
        Collection<String> result = new ArrayList<String>();
        for(IMenuItem item : menuItems){
            result.add(item.getTitle());
        }
        
        return result;
    }

    @Override
    public Map<String, String> getInputArguments() {
        // Passes through the user details' arguments unchanged.
        return userDetails.getInputArguments();
    }
}
