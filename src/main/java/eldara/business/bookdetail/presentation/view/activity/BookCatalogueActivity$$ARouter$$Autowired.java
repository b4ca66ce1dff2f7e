/*
 * Copies the route extras docId, isPreLoadFinish and bookEntity from the target activity's intent
 * into its fields.
 */
package eldara.business.bookdetail.presentation.view.activity;

import android.util.Log;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import uniform.ydcustom.base.entity.BookEntity;

public class BookCatalogueActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookCatalogueActivity substitute = (BookCatalogueActivity)target;
    substitute.mDocId = substitute.getIntent().getStringExtra("docId");
    // The field's current value is the default, so a missing extra leaves it unchanged.
    substitute.mIsPreLoadFinish = substitute.getIntent().getBooleanExtra("isPreLoadFinish", substitute.mIsPreLoadFinish);
    if (null != serializationService) {
      // bookEntity travels as a string and is parsed into a BookEntity by the SerializationService
      // found through ARouter; without that service the field is untouched and an error is logged.
      substitute.mBookEntity = serializationService.parseObject(substitute.getIntent().getStringExtra("bookEntity"), new TypeWrapper<BookEntity>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'mBookEntity' in class 'BookCatalogueActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
  }
}
