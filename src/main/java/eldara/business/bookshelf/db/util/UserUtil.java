/*
 * Builds the per-user keys for sync time and desk entries by passing the logged-in uid, or else
 * the fixed guest name, through StringUtil.hashToHex.
 */
package eldara.business.bookshelf.db.util;

import component.passport.PassportManager;

import uniform.custom.utils.StringUtil;

public class UserUtil {
    public static String getLoginUserName() {
        String name = PassportManager.getInstance().isLogin() ? PassportManager.getInstance().getUid() : "customer";
        return StringUtil.hashToHex(name);
    }

    public static String getDefaultUserName() {
        return StringUtil.hashToHex("customer");
    }
}
