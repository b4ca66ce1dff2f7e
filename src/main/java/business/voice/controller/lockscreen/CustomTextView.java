/*
 * A text view that paints its glyphs with a grey-white-grey horizontal gradient and slides that
 * gradient across the text to make a shimmer. onSizeChanged builds the shader once, from the first
 * measured width. onDraw then shifts the shader and asks for another draw after 100 ms, so the
 * animation keeps running as long as the view is drawn.
 */
package business.voice.controller.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends android.support.v7.widget.AppCompatTextView {
    private Paint borderPaint;// 边框的画笔
    private Paint textPaint;// 文字的画笔
    private int viewWidth ;
    private Matrix matrix;
    private int translateX;
    private LinearGradient gradient;

    public CustomTextView(Context context) {
        super(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        // 初始化边框外部的画笔
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        borderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zero-width check means the gradient and matrix are created only on the first size
        // change; later resizes keep the first width.
        if(viewWidth ==0){
            viewWidth=getMeasuredWidth();
            textPaint = getPaint();
            gradient = new LinearGradient(0, 0, viewWidth, 0,
                    new int[] { Color.GRAY, Color.WHITE, Color.GRAY }, new float[] { 0.3f, 0.5f, 1.0f },
                    Shader.TileMode.CLAMP);
            textPaint.setShader(gradient);
            matrix=new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(matrix!=null){
            // Each frame moves the gradient by a fifth of the width. For a 500 px view it steps
            // 100 px at a time, and once past 1000 it wraps back to -500, so it re-enters from the
            // left.
            translateX+=viewWidth/5;
            if(translateX>viewWidth*2){
                translateX=-viewWidth;
            }
        }
        matrix.setTranslate(translateX,0);
        gradient.setLocalMatrix(matrix);
        postInvalidateDelayed(100);
    }
}
