package component.duplicatejar;

public final class R {

    public static final class drawable {
        public static final int weibosdk_common_shadow_top = 0x7f02026a;
        public static final int weibosdk_empty_failed = 0x7f02026b;
        public static final int retry_btn_default = 0x7f020214;
        public static final int retry_btn_press = 0x7f020215;
        public static final int retry_btn_selector = 0x7f020216;
    }

    public static final class string {
        public static final int app_name = 0x7f080029;
    }
}
