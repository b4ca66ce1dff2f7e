/*
 * Seek bar that draws evenly spaced vertical tick lines under the standard track and thumb, one
 * every seventh of the padded track width, starting from startTick.
 */
package reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import eldara.business.reader.R;

public class FontSeekBar extends AppCompatSeekBar {
    private Paint tickPaint;
    private boolean loading = false;
    private int progressOffset = 0;
    private Matrix matrix = new Matrix();
    private boolean dragProgressEnabled = true;
    private int startTick = 0;//起始的刻度线

    public FontSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public FontSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        tickPaint = new Paint();
        tickPaint.setColor(getResources().getColor(R.color.color_cccccc));
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(4f);
    }

    public void setDragProgressEnable(boolean enabled, String txt) {
        this.dragProgressEnabled = enabled;
    }


    /**
     * Only a true value triggers a redraw.
     */
    public void setLoading(boolean status) {
        if (status) {
            this.loading = true;
            this.invalidate();
        } else {
            this.loading = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // save and restore keep the translations below from shifting what super.onDraw paints
        // afterwards, and drawing the ticks first puts the bar above them.
        canvas.save();
        int seekbarWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int spaceWidth = seekbarWidth / 7;

        //线条的位置要加上paddingleft,要不线条会向左偏移
        canvas.translate(getPaddingLeft(), 0);

        //刻度线间距为可用宽度的1/7
        for (int i = startTick; i < seekbarWidth; i++) {
            // Each multiple of spaceWidth draws a 40 px line at the current origin and moves the
            // origin right by one spacing. With width 700 and startTick 0, ticks sit at 0 through
            // 600, seven in all.
            if (i % spaceWidth == 0) {
                canvas.drawLine(0, (getHeight() / 2) - 20, 0, (getHeight() / 2) + 20, tickPaint);
                canvas.translate(spaceWidth, 0);//刻度之间的距离
            }
        }
        canvas.restore();
        super.onDraw(canvas);
    }

}
