/*
 * Draws its text along the diagonal from the top-left to the bottom-right corner in 8dp white
 * anti-aliased type. It replaces the parent's drawing completely without calling super.onDraw, so
 * YueduText's truncation and linked-view handling never run here.
 */
package uniform.ydcustom.widget.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import component.toolkit.utils.DensityUtils;

/**
 * Textview斜向绘制文本
 */
public class YueduTiltText extends YueduText {

    public YueduTiltText(Context context) {
        this(context,null);
    }

    public YueduTiltText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YueduTiltText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas){
        Path mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
        // These settings change the view's shared paint and are applied again on every draw.
        getPaint().setTextSize(DensityUtils.dipToPxRounded(8.0F));
        getPaint().setColor(0xffffffff);
        getPaint().setAntiAlias(true);

        CharSequence text = getText();

        // h_offset参数和v_offset参数：影响文字沿对角线的位置。
        float h_offset2 = DensityUtils.dipToPxRounded(5.3f);
        float v_offset2 = DensityUtils.dipToPxRounded(3.3f);

        if(text == null) {
            text = "";
        }

        // The horizontal offset moves the text along the diagonal, and the negative vertical
        // offset lifts it above the line.
        canvas.drawTextOnPath(text.toString(), mPath, h_offset2, -v_offset2, getPaint());
    }

}
