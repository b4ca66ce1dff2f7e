package com.baidu.yuedupro;

import android.app.Application;

import business.interfaces.BusinessTransfer;

import com.baidu.eldara.push.pushcenter.receiver.PushCenterReceiver;
import com.baidu.yuedupro.push.pushcenter.manager.PushCenterManager;

import component.crab.CrabStatistics;
import component.mtj.MtjStatistics;
import component.passport.PassUtil;
import component.passport.PassportBuilder;
import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.App;
import component.ufo.UfoStatistics;

import service.ctj.BdStatisticsService;
import service.interfaces.ServiceTransfer;
import service.share.ShareWrapper;

/**
 * Starts the SDKs that may only run once the user has accepted the agreement: sign-in, sharing,
 * push, statistics, the user center and the remote configuration. The first launch calls it from
 * MainActivity after the agreement, every later launch from the Application.
 */
public class YueduProSdkInitHelp {

    private static final YueduProSdkInitHelp INSTANCE = new YueduProSdkInitHelp();

    private YueduProSdkInitHelp() {
    }

    public static YueduProSdkInitHelp getInstance() {
        return INSTANCE;
    }

    /**
     * Needs App to hold the Application.
     */
    public void initSdk() {
        Application app = App.getInstance().app;

        // 登录 (the product's passport keys are not in the repository: stand-in values)
        new PassportBuilder(app)
                .setTpl("eldara")
                .setAppId("YOUR_PASS_APP_ID")
                .setAppSignKey("YOUR_PASS_SIGN_KEY")
                .setWxAppId("YOUR_WX_APP_ID")
                .setQqAppId("YOUR_QQ_APP_ID")
                .setInitListener(new PassUtil.OnPassInitFinishedListener() {
                    @Override
                    public void onInitFinished() {
                    }
                })
                .build(true);

        // 分享
        ShareWrapper.getInstance().init(app);

        // 推送: broadcasts are addressed to PushCenterReceiver before the push channel binds
        new PushCenterReceiver().initParams();
        PushCenterManager.getInstance().initPush(app);

        // 统计
        MtjStatistics.setChannel(app, MarketChannelHelper.getInstance(app).getChannelId());
        MtjStatistics.startAutoTrace(app);
        CrabStatistics.init(app, "YOUR_CRAB_APP_KEY");
        UfoStatistics.init(app);
        BdStatisticsService.getInstance().init(app);

        // 用户中心
        BusinessTransfer.$().getUserCenter().init();

        // 远程配置: each file asked for lands in the preferences of its name
        ServiceTransfer.$().getXpageConfig().makeDownBuilder(app).setUrl("https://appwk.example/nabook/sync?")
                .xPageFileName("eldara_upgrade_normal").xPageFileName("eldara_ad_config")
                .xPageFileName("eldara_common_config").xPageFileName("eldara_android_voice_config")
                .xPageFileName("eldara_fe_config").build().download(null);
    }
}
