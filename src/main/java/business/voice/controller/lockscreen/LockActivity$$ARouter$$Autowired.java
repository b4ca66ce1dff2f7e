/*
 * Copies the launching Intent's bookName and chapterName extras into the matching LockActivity
 * fields. A missing extra sets its field to null, which refreshUi treats as empty.
 */
package business.voice.controller.lockscreen;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LockActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LockActivity substitute = (LockActivity)target;
    substitute.bookName = substitute.getIntent().getStringExtra("bookName");
    substitute.chapterName = substitute.getIntent().getStringExtra("chapterName");
  }
}
