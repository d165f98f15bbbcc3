/*
 * Stores system notices whose body text is kept separately as a ByteData record. The notice's
 * content field holds that record's id. Saving encodes the text as UTF-8, saves the ByteData with
 * type "notice" and a timestamp, then saves the notice and publishes a NoticeEvent. Editing
 * compares the new bytes with the stored ones and replaces the ByteData only when they differ.
 * byteDataDao and the platform context must be injected first.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.security.dao.ByteDataDao;
import com.ralvalor.tiger.security.entity.ByteData;
import com.ralvalor.tiger.security.entity.SysNotice;
import com.ralvalor.tiger.security.event.NoticeEvent;
import com.ralvalor.tiger.security.manager.NoticeManager;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class NoticeManagerImpl extends BaseManagerImpl<SysNotice> implements
        NoticeManager, PublicBean, PlatformContextAware {
    /** 用于保存事件的上下文 **/
    private PlatformContext tigerContext;

    /**
     * Reads, saves and deletes the notice body records; it has package visibility and is set by
     * setByteDataDao.
     */
    ByteDataDao byteDataDao;

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateNotice(SysNotice notice, String content) {
        SysNotice persistenceData = get(notice.getId());
        persistenceData.setTitle(notice.getTitle());

        Operator currentOperator = PlatformSecurityContext
                .getCurrentOperator();
        // Only an operator with a blank organization may change the notice's organization; for any
        // other operator the stored orgId and orgName are kept.
        if (StringUtils.isBlank(currentOperator.getOrganization())) {
            persistenceData.setOrgId(notice.getOrgId());
            persistenceData.setOrgName(notice.getOrgName());
        }

        ByteData newByteData = null;
        try {
            newByteData = new ByteData(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // On UnsupportedEncodingException the text is encoded with the platform default
            // charset instead.
            newByteData = new ByteData(content.getBytes());
            logger.warn("公告内容保存异常，采用默认编码", e);
        }
        ByteData oldByteData = byteDataDao.get(persistenceData.getContent()
                .longValue());
        // When the new bytes equal the stored record, no ByteData is written and the content id
        // stays the same.
        if (newByteData.equals(oldByteData)) {
            logger.info("对公告Id[{}]进行编辑,内容相同，不对内容进行修改",
                    persistenceData.getId());
        } else {
            logger.info("对公告Id[{}]进行编辑,内容发生变化，需要对内容进行修改", persistenceData.getId());
            // The old record is deleted before the new one is saved, and the notice is then
            // pointed at the new id.
            byteDataDao.delete(oldByteData);

            newByteData.setType("notice");
            newByteData.setCreateStamp(new Date().getTime());
            byteDataDao.save(newByteData);
            persistenceData.setContent(newByteData.getId());
        }
        // 更新公告信息
        this.update(persistenceData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SysNotice save(SysNotice entity, String content) {
        ByteData byteData = null;
        try {
            byteData = new ByteData(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            byteData = new ByteData(content.getBytes());
            logger.warn("公告内容保存异常，采用默认编码", e);
        }
        byteData.setType("notice");
        byteData.setCreateStamp(new Date().getTime());
        // Saved first so that its id exists to be stored in the notice's content field.
        byteDataDao.save(byteData);

        entity.setContent(byteData.getId());
        // The reassigned entity is the saved one, and its id goes into the event.
        entity = super.save(entity);
        // 发起一个控制台公告事件
        // A notice without an organization (for all organizations) gives orgId 0 in the event.
        tigerContext.publishEvent(new NoticeEvent(this, entity.getOrgId() == null ? 0L : entity.getOrgId(),
                entity.getId()));
        return entity;
    }

    /**
     * 设置ByteDataDao
     * 
     * @param byteDataDao
     *            byteDataDao {@link ByteDataDao}
     */
    public void setByteDataDao(ByteDataDao byteDataDao) {
        this.byteDataDao = byteDataDao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlatformContext(PlatformContext context) {
        this.tigerContext = context;
    }
}
