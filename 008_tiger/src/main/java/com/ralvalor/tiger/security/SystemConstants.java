/*
 * Names the security module's keys for an other-menu folder and for the current menu item's id and
 * functions.
 */
package com.ralvalor.tiger.security;

import com.ralvalor.tiger.core.CoreSystemConstants;

/**
 * Common constants of the security module.
 */
public interface SystemConstants extends CoreSystemConstants
{  
    String OTHER_MENU_FOLDER_KEY          = "otherMenuFolderKey";
    String CURRENT_MENUITEM_ID_KEY        = "_curentMenuId";
    String CURRENT_MENUITEM_FUNCTIONS_KEY = "_curentMenuFunctions";
}
