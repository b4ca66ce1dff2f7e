/*
 * Copies the "filename" intent extra into ShareActivity.fileName when ARouter injects that
 * activity, which ShareActivity requests in onCreate before calling super.onCreate.
 */
package eldara.business.usercenter.setting.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ShareActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ShareActivity substitute = (ShareActivity)target;
    substitute.fileName = substitute.getIntent().getStringExtra("filename");
  }
}
