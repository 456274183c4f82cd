/*
 * Runs once when the process starts. After LitePalApplication's own setup, it turns on the app's
 * Debug flag and starts JPush in debug mode. It then configures Umeng analytics with debug output
 * off, automatic Activity duration tracking off and encrypted transport on, and finally requests
 * its online configuration.
 */
package com.bigkoo.daoba.application;

import cn.jpush.android.api.JPushInterface;

import com.lordebex.utils.Debug;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePalApplication;

/**
 * Application 初始化
 */
public class DaobaApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        // The superclass onCreate runs first so that LitePal is set up before push and analytics
        // start.
        super.onCreate();
        init();
    }

    /**
     * 初始化
     * 推送
     * 统计
     */
    private void init() {

        Debug.isDebug = true;

        //设置调试模式
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        initAnalytics();

    }

    private void initAnalytics() {
        //关闭统计调试模式
        MobclickAgent.setDebugMode(false);
        //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);
        //开启加密传输
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.updateOnlineConfig(this);
    }

}
