/*
 * Hosts the code preview: it sizes the CodePreview from the manager's viewport, colours the root
 * from the manager and passes touch events to a GestureDetector. A drag pans the preview through
 * moveViewport, and lifting the finger re-renders its cache through renderBitmap. A single tap or
 * the close button closes the activity. The manager must be initialised before this activity
 * starts, since both this setup and the preview read its state.
 */
package reader.codebutton;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.baidu.bdreader.ui.BDReaderState;

import component.toolkit.utils.ScreenUtils;

import uniform.custom.activity.BaseAppCompatActivity;

import eldara.business.reader.R;

/**
 * 代码预览页
 * 
 */
public class CodePreviewActivity extends BaseAppCompatActivity {
    /** 父布局 */
    private FrameLayout rootLayout;
    /** 视图 */
    private CodePreview previewView;
    /** 缩小按钮 */
    private ImageButton closeButton;
    /** 手势识别 */
    private GestureDetector gestureDetector;

    @Override
    public Object getLayout() {
        return R.layout.activity_code_preview;
    }

    protected void initViews(Intent intent) {
        rootLayout = (FrameLayout) findViewById(R.id.frame_root);
        previewView = (CodePreview) findViewById(R.id.sv_code_preview);
        closeButton = (ImageButton) findViewById(R.id.ib_close);

        // 根据日夜间模式，设置相关属性
        if (BDReaderState.isNightMode) {
            closeButton.setImageResource(R.drawable.bdreader_ic_code_narrow_night);
        } else {
            closeButton.setImageResource(R.drawable.bdreader_ic_code_enlarge);
        }
        int color = CodePreviewManager.getInstance().getBackgroundColor();
        rootLayout.setBackgroundColor(color);
        // The preview's surface is transparent, so the root's colour is what shows behind the
        // content.
        previewView.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(closeClickListener);
        // 动态设置页码预览页的高度，使得文字区域最大化
        int screenWidth = ScreenUtils.getWidthPixels();
        int screenHeight = ScreenUtils.getHeightPixels();
        Rect rect = CodePreviewManager.getInstance().getViewport();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView
                .getLayoutParams();
        // The preview always takes the screen width, and takes the content's pixel height only
        // when that is less than the screen height; otherwise the inflated height is kept.
        if (layoutParams != null) {
            layoutParams.width = screenWidth;
            if (rect != null) {
                int viewportHeight = rect.height();
                if (viewportHeight < screenHeight) {
                    layoutParams.height = rect.height();
                }
            }
            previewView.setLayoutParams(layoutParams);
        }
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP re-renders the cache for the region the last scroll chose. Every event, UP
        // included, still goes on to the detector afterwards.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 按下
                break;
            case MotionEvent.ACTION_UP: // 离开
                previewView.renderBitmap();
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap without movement anywhere this handler receives it closes the preview, not
            // only on the close button.
            finish();// 手势：点击
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX,
                float distanceY) {
            // The distances are measured since the previous scroll callback, so each call pans by
            // one step of the drag.
            previewView.moveViewport(distanceX, distanceY);// 手势：滚动
            return false;
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) { // 点击返回按键
                finish();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
    }
}
