/*
 * Fills the activity's fields from its launch intent. inject casts the target to
 * UserAgreementActivity and copies the "wap_data" string extra into mWapData, which stays null
 * when the extra is absent.
 */
package com.baidu.yuedupro.useragreement.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserAgreementActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        UserAgreementActivity substitute = (UserAgreementActivity) target;
        substitute.mWapData = substitute.getIntent().getStringExtra("wap_data");
    }
}
