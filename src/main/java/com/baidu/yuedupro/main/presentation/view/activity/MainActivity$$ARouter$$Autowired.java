/*
 * Copies two extras from the MainActivity's current intent into its public fields: the "wap_data"
 * string into mWapData, and the "tab" int into tab, which keeps its existing value when that extra
 * is absent.
 */
package com.baidu.yuedupro.main.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity)target;
    substitute.mWapData = substitute.getIntent().getStringExtra("wap_data");
    substitute.tab = substitute.getIntent().getIntExtra("tab", substitute.tab);
  }
}
