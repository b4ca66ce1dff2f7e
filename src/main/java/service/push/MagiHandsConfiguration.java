/*
 * Holds the push set-up values that the Builder collects and the private constructor copies. Only
 * three of them reach the configuration: context, the Getui flag and debug. The cuid and the
 * product line, name and channel are set on the Builder, but no getter here reads them.
 */
package service.push;

import android.content.Context;

import service.push.common.protocol.IConfiguration;

/**
 * Push set-up, made with the Builder. The cuid and product line identify this install to the push
 * server, which the Getui channel does not use.
 */
public class MagiHandsConfiguration implements IConfiguration {

    private Context context;
    private boolean openGetui;
    private boolean debug;

    /**
     * Copies the builder's values once; later calls to the Builder do not change a configuration
     * that is already built.
     */
    private MagiHandsConfiguration(Builder builder) {
        context = builder.context;
        openGetui = builder.openGetui;
        debug = builder.debug;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isGetuiEnable() {
        return openGetui;
    }

    @Override
    public boolean getDebugState() {
        return debug;
    }

    /**
     * Each setter returns the Builder, so calls chain and end with build().
     */
    public static class Builder {
        private Context context;
        private String cuid;
        private boolean openGetui;
        private String productLine;
        private String productName;
        private String productChannel;
        private boolean debug;

        /**
         * The context is kept as given; no application context is taken here.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        /**
         * Whether the Getui channel is started.
         */
        public Builder setOpenGetui(boolean openGetui) {
            this.openGetui = openGetui;
            return this;
        }

        public Builder setProductLineInfo(String productLine, String productName, String productChannel) {
            this.productLine = productLine;
            this.productName = productName;
            this.productChannel = productChannel;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public MagiHandsConfiguration build() {
            return new MagiHandsConfiguration(this);
        }
    }
}
