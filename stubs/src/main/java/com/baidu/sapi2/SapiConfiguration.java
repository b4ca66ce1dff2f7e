// Stand-in for the Baidu passport SDK (com.baidu.sapi2) configuration. The stand-in talks to no server, so
// only the context and the WeChat app id are kept; the other settings are accepted and unused.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;

/**
 * build copies the context and WeChat app id into final fields; every other builder method returns
 * the builder unchanged, and wxAppID stays null unless set.
 */
public class SapiConfiguration {

    /** Application context, where the account is kept. */
    public final Context context;
    public final String wxAppID;

    private SapiConfiguration(Builder builder) {
        this.context = builder.context;
        this.wxAppID = builder.wxAppID;
    }

    public static class Builder {
        private final Context context;
        private String wxAppID;

        public Builder(Context context) {
            // Falls back to the given context when getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            return this;
        }

        public Builder wxAppID(String wxAppID) {
            this.wxAppID = wxAppID;
            return this;
        }

        public Builder qqAppID(String qqAppID) {
            return this;
        }

        public Builder setAgreeDangerousProtocol(boolean agree) {
            return this;
        }

        public Builder sofireSdkConfig(String key, String secret, int type) {
            return this;
        }

        public Builder setSocialBindType(BindType bindType) {
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy strategy) {
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            return this;
        }

        public Builder setSupportFaceLogin(boolean support) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
