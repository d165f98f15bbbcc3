/*
 * Sends recorded menu hit counts to storage on a timer by calling the menu hits manager's batch
 * update from run. After platform initialization it reads the commit delay and period from
 * SecurityPreferenceUtils. It schedules itself on its own Timer only when hits are recorded and
 * not committed in real time. destroy cancels that Timer at container shutdown.
 */
package com.ralvalor.tiger.security;

import com.ralvalor.tiger.core.context.PlatformBeanPostProcessor;
import com.ralvalor.tiger.security.manager.MenuHitsManager;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * 启动定时处理任务，结合SystemPreference进行处理
 */
public class BatchUpdateMenuHitsTimerTask extends TimerTask implements PlatformBeanPostProcessor, DisposableBean{
    protected transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Guards run: a call that arrives while a previous one has not finished only logs a warning.
     */
    private boolean isRunning = false;//标识本方法是否在执行
    private MenuHitsManager menuHitsManager = null;
    /**
     * Counts consecutive failed runs; any successful batch update resets it to zero.
     */
    private int errorCount = 0;
    private String name = "";
    private Timer timer = null;

    public void run() {
        if(!isRunning){
            isRunning = true;
            String msg = null;
            try{
               int count = menuHitsManager.addBatchUpdateMenuHits();
               errorCount = 0;
               msg = name + "’执行成功，更新数据条数" + count;
               if(count > 0)
                   this.logger.info(msg);
               else
                   this.logger.trace(name + "’正在执行！");
            }catch (Exception e) {
                // The warning carries the failure count. On the eleventh consecutive failure the
                // exception escapes run, and java.util.Timer then stops its thread, so no later
                // runs happen.
                msg = name + (++errorCount);
                logger.warn(msg,  e);
                if(errorCount > 10)
                    throw new RuntimeException(e);
            }
            isRunning = false;
        }else{
            this.logger.warn(name + "’正在执行。");
        }
    }

    public void postProcessAfterPlatformInitialization() throws Exception {
        if(SecurityPreferenceUtils.isRecordMenuHits()){
            if(SecurityPreferenceUtils.isActualTimeCommit()){
                this.logger.info("用户菜单点击数设置为实时提交，将不启动定时处理任务。");
            }else{
                // Both values are clamped to 1000..3600000 ms: a delay of 500 becomes 1000 and a
                // period of 7200000 becomes 3600000. The delay is already above zero here, because
                // isRecordMenuHits required it.
                long delay =  SecurityPreferenceUtils.getCommitDelay();
                long period = SecurityPreferenceUtils.getCommitPeriod();
                if(delay < 1000){
                    delay = 1000;
                    this.logger.info("用户菜单点击数定时处理任务启动，等待时间设置不合理（应为大于等于1000），重置为" + delay);
                }else if(delay > 3600000){
                    delay = 3600000;
                    this.logger.info(String.valueOf(delay));
                }
                if(period < 1000){
                    period = 1000;
                    this.logger.info("用户菜单点击数定时处理任务启动，间隔时间设置不合理（应为大于等于1000），重置为" + period);
                }else if(period > 3600000){
                    period = 3600000;
                    this.logger.info("用户菜单点击数定时处理任务启动，间隔时间设置不合理（应为小于等于3600000），重置为" + period);
                }
                this.logger.info("用户菜单点击数定时处理任务启动，等待" + delay + "毫秒开始，间隔" + period + "毫秒执行一次。");
                timer = new Timer();
                // Schedules this task itself with fixed delay. A TimerTask can be scheduled only
                // once, so a second call of this method throws IllegalStateException.
                timer.schedule(this, delay, period);
            }
        }else{
            this.logger.info("不记录用户菜单点击数");
        }
    }
    
    public void postProcessBeforePlatformInitialization() throws Exception {
        //do nothing
    }

    public void setMenuHitsManager(MenuHitsManager menuHitsManager) {
        this.menuHitsManager = menuHitsManager;
    }

    /**
     * timer stays null when no task was scheduled, and then there is nothing to cancel.
     */
    public void destroy() throws Exception {
        if(timer != null)
            timer.cancel();
    }
}
