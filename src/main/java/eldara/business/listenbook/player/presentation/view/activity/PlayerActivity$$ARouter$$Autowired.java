/*
 * Copies the "docId" and "position" string extras from a PlayerActivity's launch intent into its
 * bookId and position fields. inject casts its target, so it must be given a PlayerActivity, and
 * it must run before those fields are read.
 */
package eldara.business.listenbook.player.presentation.view.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlayerActivity$$ARouter$$Autowired implements ISyringe
{
    private SerializationService serializationService;

    @Override public void inject(Object target)
    {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        PlayerActivity substitute = (PlayerActivity)target;
        substitute.bookId = substitute.getIntent().getStringExtra("docId");
        substitute.position = substitute.getIntent().getStringExtra("position");
    }
}
