/*
 * Counts menu clicks per menu and user. When real-time commit is on, each click goes straight to
 * the DAO. Otherwise one MenuHits per menu-and-user pair is kept in a synchronized in-memory
 * collection. The mode is read from SecurityPreferenceUtils after the platform context loads, so
 * clicks before that are buffered. addBatchUpdateMenuHits flushes the buffer to the DAO, and
 * destroy calls it on shutdown.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.common.utils.SynchronizedCollection;
import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.dao.MenuHitsDao;
import com.ralvalor.tiger.security.entity.MenuHits;
import com.ralvalor.tiger.security.manager.MenuHitsManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.springframework.beans.factory.DisposableBean;

public class MenuHitsManagerImpl extends BaseManagerImpl<MenuHits> implements
        MenuHitsManager, PlatformInitializingBean, DisposableBean {
    /** 主要用于存储菜单点击量 **/
    private SynchronizedCollection<MenuHits> menuHitses = (SynchronizedCollection<MenuHits>) SynchronizedCollection
            .decorate(new ArrayList<MenuHits>());

    /** 用于标记是否是实时提交 **/
    private boolean actualTimeCommit = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() throws Exception {
        addBatchUpdateMenuHits();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addMenuHits(MenuHits menuHits) {
        if (!actualTimeCommit) {
            // One request at a time looks up, increments or adds, and a batch flush takes the
            // buffer between two of them.
            synchronized (menuHitses) {
                boolean isExists = false;
                for (MenuHits mh : menuHitses) {
                    if (mh.getMenuID().equals(menuHits.getMenuID())
                            && mh.getUserID().equals(menuHits.getUserID())) {
                        // Example: a second click by the same user on the same menu raises the
                        // existing entry from 1 to 2, and the passed object is dropped.
                        mh.setHits(mh.getHits() + 1L);
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    // A new entry starts at 1, whatever hit count the caller set.
                    menuHits.setHits(1L);
                    menuHitses.add(menuHits);
                }
            }
        } else
            getMenuHitsDao().addMenuHits(menuHits);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int addBatchUpdateMenuHits() {
        // Passes the result of the buffer's removeAll to the DAO and returns the DAO's result.
        return getMenuHitsDao().addMenuHits(menuHitses.removeAll());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterLoaderPlatformContext() throws Exception {
        actualTimeCommit = SecurityPreferenceUtils.isActualTimeCommit();
    }

    /**
     * 获取当前的持久层
     * 
     * @return 持久层对象
     */
    private MenuHitsDao getMenuHitsDao() {
        return (MenuHitsDao) dao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int removeMenuHitsByUserId(Serializable userId) {
        // Returns the buffered entries dropped for the user plus the rows deleted from the store
        // by userID.
        int resultCount = 0;
        if (!actualTimeCommit) {
            for (MenuHits mh : menuHitses) {
                if (mh.getUserID().equals(userId)) {
                    menuHitses.remove(mh);
                    resultCount++;
                }
            }
        }
        return resultCount
                + deleteByProperty("userID", new Serializable[] { userId });
    }
}
