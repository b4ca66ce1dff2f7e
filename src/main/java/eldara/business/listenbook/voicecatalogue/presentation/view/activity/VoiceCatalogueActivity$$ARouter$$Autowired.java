/*
 * Fills VoiceCatalogueActivity's docId and position fields from the same-named string extras of
 * its launching intent when ARouter's inject is called on it.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VoiceCatalogueActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VoiceCatalogueActivity substitute = (VoiceCatalogueActivity)target;
    // A missing extra leaves the field null.
    substitute.mDocId = substitute.getIntent().getStringExtra("docId");
    substitute.mProgress = substitute.getIntent().getStringExtra("position");
  }
}
