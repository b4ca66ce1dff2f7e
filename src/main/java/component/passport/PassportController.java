/*
 * Mutable holder of passport settings with public fields. PassportBuilder fills one instance, and
 * PassportHelper copies the validated values into its own instance, which configureSdk then reads.
 */
package component.passport;

import android.content.Context;

import com.baidu.pass.biometrics.base.BiometricType;
import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;

public class PassportController {

    public String tpl;
    public String appId;
    public String appSignKey;
    public String sofireKey;
    public String sofireSecret;
    public int sofireType;
    public Domain domain;
    /**
     * No setter in PassportBuilder writes this field, so it stays null unless it is assigned
     * directly.
     */
    public BiometricType[] biometricTypes;
    public boolean supportFaceLogin;
    public boolean debug;
    public FastLoginFeature[] fastLoginFeatures;
    public String wxAppId;
    public String qqAppId;
    public boolean silentShare;
    public PassUtil.OnPassInitFinishedListener initListener;
    public BindType bindType;
    public LoginShareStrategy shareStrategy;
    public Context context;

    /**
     * Used by PassportHelper for its own copy; copyConfig fills the context later.
     */
    public PassportController() {
    }

    public PassportController(Context context) {
        this.context = context;
    }
}
