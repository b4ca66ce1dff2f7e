/*
 * Copies the launch intent's extras into BookDetailActivity's annotated fields when ARouter
 * injects it. A missing string extra sets its field to null. A missing boolean extra keeps the
 * field's current value.
 */
package eldara.business.bookdetail.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookDetailActivity substitute = (BookDetailActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.url = substitute.getIntent().getStringExtra("url");
    // The field itself is the fallback, so initializers survive absent keys: with no "hideheader"
    // extra, hideHeader stays true.
    substitute.needRefresh = substitute.getIntent().getBooleanExtra("refresh", substitute.needRefresh);
    substitute.needLogin = substitute.getIntent().getBooleanExtra("login", substitute.needLogin);
    substitute.needShare = substitute.getIntent().getBooleanExtra("share", substitute.needShare);
    substitute.hideHeader = substitute.getIntent().getBooleanExtra("hideheader", substitute.hideHeader);
    substitute.docId = substitute.getIntent().getStringExtra("docId");
  }
}
