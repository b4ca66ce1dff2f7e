/*
 * Collects passport settings through chained setters, each of which writes one field of a fresh
 * PassportController and returns the builder. build passes the builder to
 * PassportHelper.getInstance, which validates and copies those fields and then initialises the
 * SDK. Only the first build in a process creates the helper; later builds return that helper and
 * never read their own settings.
 */
package component.passport;

import android.content.Context;

import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;

public class PassportBuilder {

    /**
     * PassportHelper copies values out of this object, so setter calls made after build do not
     * reach the helper.
     */
    private PassportController controller;

    /**
     * The context must be an Application, or build throws.
     */
    public PassportBuilder(Context context) {
        this.controller = new PassportController(context);
    }

    /**
     * @param tpl 业务线
     * @return PassportBuilder
     */
    public PassportBuilder setTpl(String tpl) {
        // tpl, appId and appSignKey must all be non-empty, or build throws.
        this.controller.tpl = tpl;
        return this;
    }

    public PassportBuilder setAppId(String appId) {
        this.controller.appId = appId;
        return this;
    }

    public PassportBuilder setAppSignKey(String appKey) {
        this.controller.appSignKey = appKey;
        return this;
    }

    /**
     * The sofire key, secret and type are used only when both key and secret are non-empty.
     */
    public PassportBuilder setSofireKey(String sofireKey) {
        this.controller.sofireKey = sofireKey;
        return this;
    }

    public PassportBuilder setSofireSecret(String sofireSecret) {
        this.controller.sofireSecret = sofireSecret;
        return this;
    }

    public PassportBuilder setSofireType(int sofireType) {
        this.controller.sofireType = sofireType;
        return this;
    }

    /**
     * If the domain is left null, it becomes Domain.DOMAIN_ONLINE.
     */
    public PassportBuilder setDomain(Domain domain) {
        this.controller.domain = domain;
        return this;
    }


    public PassportBuilder setSupportFaceLogin(boolean supportFaceLogin) {
        this.controller.supportFaceLogin = supportFaceLogin;
        return this;
    }

    public PassportBuilder setDebug(boolean debug) {
        this.controller.debug = debug;
        return this;
    }

    /**
     * Calling with no arguments stores a zero-length array, which configureSdk skips as if unset.
     */
    public PassportBuilder setFastLoginFeatures(FastLoginFeature... fastLoginFeatures) {
        this.controller.fastLoginFeatures = fastLoginFeatures;
        return this;
    }

    public PassportBuilder setWxAppId(String wxAppId) {
        this.controller.wxAppId = wxAppId;
        return this;
    }

    public PassportBuilder setQqAppId(String qqAppId) {
        this.controller.qqAppId = qqAppId;
        return this;
    }

    /**
     * When true, the init listener fires again on each silent share as well as after SDK init.
     */
    public PassportBuilder setSilentShare(boolean silentShare) {
        this.controller.silentShare = silentShare;
        return this;
    }

    public PassportBuilder setBindType(BindType bindType) {
        this.controller.bindType = bindType;
        return this;
    }

    public PassportBuilder setShareStrategy(LoginShareStrategy loginShareStrategy) {
        this.controller.shareStrategy = loginShareStrategy;
        return this;
    }

    /**
     * Required; if it is null, build throws.
     */
    public PassportBuilder setInitListener(PassUtil.OnPassInitFinishedListener initListener) {
        this.controller.initListener = initListener;
        return this;
    }

    /**
     * The flag is applied only on the first build that creates the helper.
     */
    public PassportHelper build(boolean agreeDangerousProtocol) {
        return PassportHelper.getInstance(this, agreeDangerousProtocol);
    }

    PassportController getController() {
        return controller;
    }
}
