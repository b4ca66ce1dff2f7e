/*
 * Shared constants: a string ad type id, four integer ad page ids, three string keys (one add-type
 * key and two banner interval keys) and two integer limits. They are kept without any logic.
 */
package uniform.ydcustom.constant;

public class AdConstant {
	public static final String adTypeId="3";
	public static final int adPageIdD=91;
	public static final int adPageIdE=97;
	public static final int adPageIdF=96;
	public static final int adPageIdG=98;
	public static final String addTypeKey="AdvertisePageAddType";
	public static final String bannerShowIntervalKey="yuedu_banner_show_interval";
	public static final String bannerRepeatIntervalKey="yuedu_banner_repeat_interval";
	public static final int adLimitA=16;
	public static final int adLimitB=12;

}
