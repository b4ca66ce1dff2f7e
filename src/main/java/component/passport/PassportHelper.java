/*
 * Validates builder settings, copies them into a private controller, and then configures and
 * initialises SapiAccountManager. getInstance creates one helper per process, and its constructor
 * runs copyConfig before init, so the SDK sees only checked values. After SDK init the init
 * listener is called. If silentShare is set, a listener registered afterwards calls it again on
 * each silent share.
 */
package component.passport;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;

public class PassportHelper {

    private static PassportHelper instance;
    private PassportController controller = new PassportController();

    /**
     * Once instance exists, the builder and flag are ignored, and even a null builder returns the
     * existing helper.
     */
    static PassportHelper getInstance(PassportBuilder builder, boolean agreeDangerousProtocol) {
        if (instance == null) {
            if (builder == null) {
                throw new RuntimeException("builder不能为空");
            }

            // If the constructor throws, instance stays null, so a later build with corrected
            // settings can try again.
            instance = new PassportHelper(builder, agreeDangerousProtocol);
        }

        return instance;
    }

    private PassportHelper(PassportBuilder builder, boolean agreeDangerousProtocol) {
        copyConfig(builder);
        init(agreeDangerousProtocol);
    }

    private void copyConfig(PassportBuilder builder) {

        PassportController source = builder.getController();
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(source.tpl) || TextUtils.isEmpty(source.appId) || TextUtils.isEmpty(source.appSignKey)) {
            throw new RuntimeException("tpl appId appSignKey三者都不能为空");
        }
        controller.tpl = source.tpl;
        controller.appId = source.appId;
        controller.appSignKey = source.appSignKey;

        // Key, secret and type are copied together or not at all, so configureSdk sees either a
        // complete sofire config or none.
        if (!TextUtils.isEmpty(source.sofireKey) && !TextUtils.isEmpty(source.sofireSecret)) {
            controller.sofireKey = source.sofireKey;
            controller.sofireSecret = source.sofireSecret;
            controller.sofireType = source.sofireType;
        }
        // A null domain defaults to online, so the forceHttps call in configureSdk never meets
        // null.
        if (source.domain == null) {
            controller.domain = Domain.DOMAIN_ONLINE;
        } else {
            controller.domain = source.domain;
        }

        controller.biometricTypes = source.biometricTypes;
        controller.supportFaceLogin = source.supportFaceLogin;
        controller.debug = source.debug;
        controller.fastLoginFeatures = source.fastLoginFeatures;
        controller.wxAppId = source.wxAppId;
        controller.qqAppId = source.qqAppId;
        controller.silentShare = source.silentShare;
        controller.bindType = source.bindType;
        controller.shareStrategy = source.shareStrategy;
        // This check runs after the other copies, but a throw still aborts construction, so no
        // half-filled helper is kept.
        if (source.context == null || !(source.context instanceof Application)) {
            throw new RuntimeException("context不能为空且必须为Application");
        }
        controller.context = source.context;
        if (source.initListener == null) {
            throw new RuntimeException("初始化成功回调不能为空");
        }
        controller.initListener = source.initListener;

    }

    /**
     * The SDK is configured first, so the silent-share listener is registered only after init has
     * finished.
     */
    public void init(boolean agreeDangerousProtocol) {
        configureSdk(agreeDangerousProtocol);
        //静默分享
        if (controller.silentShare) {
            registerSilentShareListener();
        }
    }

    private void configureSdk(boolean agreeDangerousProtocol) {
        SapiConfiguration.Builder configBuilder =
                new SapiConfiguration.Builder(controller.context)
                        .setProductLineInfo(controller.tpl, controller.appId, controller.appSignKey);

        //设置快速登录方式
        if (controller.fastLoginFeatures != null && controller.fastLoginFeatures.length > 0) {
            configBuilder.fastLoginSupport(controller.fastLoginFeatures);
        }

        configBuilder.wxAppID(controller.wxAppId);
        configBuilder.qqAppID(controller.qqAppId);

        if (agreeDangerousProtocol) {
            configBuilder.setAgreeDangerousProtocol(true);
        } else {
            configBuilder.setAgreeDangerousProtocol(false);
        }
        //设置风控
        if (!TextUtils.isEmpty(controller.sofireKey) && !TextUtils.isEmpty(controller.sofireSecret)) {
            configBuilder.sofireSdkConfig(controller.sofireKey, controller.sofireSecret, controller.sofireType);
        }

        if (controller.bindType != null) {
            configBuilder.setSocialBindType(controller.bindType);
        }

        if (controller.shareStrategy != null) {
            configBuilder.initialShareStrategy(controller.shareStrategy);
        }

        // Applies forceHttps(true) to the chosen domain before setting it as the runtime
        // environment.
        configBuilder.setRuntimeEnvironment(controller.domain.forceHttps(true));

        configBuilder.setSupportFaceLogin(controller.supportFaceLogin);

        configBuilder.debug(controller.debug);
        SapiConfiguration config = configBuilder.build();
        // The init listener is called synchronously right after this call returns.
        SapiAccountManager.getInstance().init(config);
        if (controller.initListener != null) {
            controller.initListener.onInitFinished();
        }
    }

    //注册静默监听
    private void registerSilentShareListener() {
        // Each silent share reports through the same init listener, so callers get onInitFinished
        // more than once.
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                if (controller.initListener != null) {
                    controller.initListener.onInitFinished();
                }
            }
        });
    }
}
