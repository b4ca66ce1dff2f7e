/*
 * Copies the "type" and "keyword" intent extras into a SearchActivity's fields when ARouter
 * injects into it. It also looks up ARouter's SerializationService.
 */
package eldara.business.search.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  
  @Override
  public void inject(Object target) {
    this.serializationService = (SerializationService)ARouter.getInstance().navigation(SerializationService.class);
    SearchActivity substitute = (SearchActivity)target;
    // getStringExtra gives null when the extra is absent, which replaces the field's
    // "fragment_home" default. SearchActivity.initHomeFragment restores that default.
    substitute.mType = substitute.getIntent().getStringExtra("type");
    substitute.keyword = substitute.getIntent().getStringExtra("keyword");
  }
}
