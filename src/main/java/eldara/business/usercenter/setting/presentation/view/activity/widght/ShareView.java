/*
 * Renders a share invitation card into an offscreen ARGB bitmap and then shows that bitmap on
 * screen. The constructor sets up the paints and builds the share message from the user's name
 * (only when logged in) and their reading time. Each measure pass that yields a positive size
 * allocates a fresh bitmap of that size and runs the draw helpers in a fixed order. onDraw only
 * copies that bitmap to the view, and getBitmap returns it so it can be shared. All helpers share
 * one Paint and one Path, so each helper sets the style, color, size, typeface, shader or mask it
 * needs, and clears the shader and mask once it is done with them.
 */
package eldara.business.usercenter.setting.presentation.view.activity.widght;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import business.interfaces.BusinessTransfer;

import component.passport.PassportManager;

import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

import uniform.custom.utils.StringUtil;
import uniform.ydcustom.utils.QrUtils;
import uniform.ydcustom.utils.manager.FontManager;

public class ShareView extends View{

    /**
     * Holds the whole card. It stays null until the first measure with a positive width and
     * height, and each later such measure replaces it.
     */
    private Bitmap bitmap;

    //绘图工具
    private Canvas canvas;
    /**
     * Shared by every draw helper, and its settings carry over from one helper to the next. Each
     * helper therefore sets the attributes it depends on instead of assuming the defaults.
     */
    private Paint paint;
    /**
     * Used only for the wrapped share message in drawInviteText, so its size, color and font are
     * set once here.
     */
    private TextPaint textPaint;
    /**
     * Paths keep adding contours until cleared, so every helper that builds a shape resets this
     * first.
     */
    private Path path;

    //图标上的文字
    private String stampText = "青禾书苑", qrHintText = "长按识别二维码", brandText = "青禾书苑Plus", freeReadText = "免费读书";

    //分享内容
    private String inviteTitle = "邀请函", userName = "小禾", shareMessage = "我已经在青禾书苑免费阅读了%s，很喜欢青禾书苑，也邀请你来一起免费读书！";

    //内容框四个边的值
    private float margin;

    //屏幕像素密度
    private float density;

    public ShareView(Context context) {
        this(context,null);
    }


    public ShareView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null );
        density = getResources().getDisplayMetrics().density;
        // A 10dp inset for the content border; at density 2.0 this is 20px from each edge.
        margin = 10 * density;
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.parseColor("#555555"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        path = new Path();
        if (PassportManager.getInstance().isLogin()){
            // The default name stays unless a user is logged in.
            userName = ((IPassport)ServiceTransfer.$().getImplClass("passport")).getName();
        }
        // The total read time is preferred, and power is used as a fallback only when that sum is
        // exactly 0.
        int power = BusinessTransfer.$().getUserCenter().getSumReadTime();
        if (power == 0) {
            power = BusinessTransfer.$().getUserCenter().getPower();
        }
        // Integer division by 60 gives minutes. For example, 59 gives 0, which shows the fallback
        // phrase; 3000 gives 50, shown as 50 minutes; 7200 gives 120, which goes to the hours
        // formatter.
        int minutes = power /60;
        String time;
        if (minutes ==0){
            time = "好久～";
        }else if (minutes<60){
            time = minutes+"分钟";
        }else {
            time = StringUtil.formatDurationFromMinutes(minutes)+"小时";
        }
        // The single %s is filled once here, so shareMessage no longer holds a placeholder after
        // construction.
        shareMessage = String.format(shareMessage,time);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bitmap.createBitmap throws for a zero width or height, so the card is built only after a
        // real size is known.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }
        // Later helpers paint over earlier ones. For example, the stamp is drawn over the wave
        // lines, and the QR glow and code come last.
        bitmap = Bitmap.createBitmap(getMeasuredWidth(),getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //背景
        canvas.drawColor(Color.WHITE);
        //绘制背景
        drawBackground(canvas);
        //绘制花边
        drawWaves(canvas);
        //绘制内容框
        drawBorder(canvas);
        //绘制印章
        drawStamp(canvas);
        //绘制底部品牌信息
        drawBrandText(canvas);
        //绘制邀请文字
        drawInviteText(canvas);
        //绘制二维码
        drawQrCode(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first valid measure there is no bitmap, so only the default view drawing
        // happens.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,0,0,paint);
        }
    }

    /**
     * 绘制背景
     * @param canvas  画布
     */
    private void drawBackground(Canvas canvas) {
        //纵向渐变，从视图一半高度处到顶部
        Shader gradient = new LinearGradient(0, getMeasuredHeight() / 2, 0, 0, Color.parseColor("#F0F0F0"), Color.parseColor("#FFFFFF"), Shader.TileMode.CLAMP);
        // Fills only the top half of the view. The gradient runs from #F0F0F0 at mid height to
        // white at the top edge, so it matches the rect exactly.
        Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight() / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        canvas.drawRect(rect, paint);
        //需要把着色器置空，避免其余图形被填充
        paint.setShader(null);
    }

    /**
     * 绘制花边
     * @param canvas 画布
     */
    private void drawWaves(Canvas canvas) {
        //画笔样式为空心且宽度为0.5dp，颜色为E6DEC4
        paint.setStrokeWidth(0.5f * density);
        paint.setColor(Color.parseColor("#E6DEC4"));
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        // Draws five parallel curves. Each start point is shifted 5dp right and 5dp down from the
        // previous one; for example, i = 4 starts at width - 63dp, height - 37dp. Every curve ends
        // on the bottom edge. The path is not reset inside the loop, so each drawPath also redraws
        // the earlier curves.
        for (int i = 0; i < 5; i++) {
            float x = getMeasuredWidth() - 83 * density + 5 * density * i;
            float y = getMeasuredHeight() - 57 * density + 5 * density * i;
            path.moveTo(x,y);
            path.quadTo(x - 10 * density,y + 15 * density,x - 20 * density,y + 20 * density);
            path.quadTo(x - 30 * density,y + 25 * density,x - 40 * density,getMeasuredHeight());
            canvas.drawPath(path,paint);
        }
    }

    /**
     * 绘制印章
     * @param canvas 画布
     */
    private void drawStamp(Canvas canvas) {
        canvas.save();
        // Moves the origin to the stamp center, 57dp in from the right and bottom. The -40°
        // rotation then tilts everything drawn until the outermost restore.
        canvas.translate(getMeasuredWidth() - 57 * density, getMeasuredHeight() - 57 * density);
        canvas.rotate(-40);
        paint.setColor(Color.parseColor("#E6DEC4"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        canvas.drawCircle(0, 0, 35 * density, paint);
        paint.setStrokeWidth(0.5f * density);
        canvas.drawCircle(0, 0, 30 * density, paint);
        paint.setTextSize(12 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        Rect rect = new Rect();
        paint.getTextBounds(stampText, 0, stampText.length(), rect);
        // Offsetting by half the bounds width and height roughly centers the text on the origin;
        // the halves use integer division.
        canvas.drawText(stampText, -rect.width() / 2, rect.height() / 2, paint);
        paint.setTypeface(null);
        paint.setStrokeWidth(1f * density);
        // Draws 24dp rules above and below the text, each placed relative to the measured text
        // height.
        canvas.drawLine(-12 * density,-rect.height() / 2 - 6 * density,12 * density,-rect.height() / 2 - 6 * density,paint);
        canvas.drawLine(-12 * density,rect.height() / 2 + 8 * density,12 * density,rect.height() / 2 + 8 * density,paint);
        //绘制印章的星星
        canvas.save();
        canvas.translate(0, -22 * density);
        canvas.rotate(-40);
        paint.setStyle(Paint.Style.FILL);
        //清空路径
        path.reset();
        // Builds a star with 10 vertices 36° apart, alternating between an outer radius of 4dp at
        // even indices and an inner radius of 2dp at odd ones. i = 0 gives (0, 4dp), which moveTo
        // starts from. The star is rotated a further -40° on top of the stamp's tilt.
        for (int i = 0; i < 10; i++) {
            float x, y;
            int angle = 36 * i;
            if (i % 2 == 0) {
                x = (float) (4 * density * Math.sin(angle * Math.PI / 180));
                y = (float) (4 * density * Math.cos(angle * Math.PI / 180));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            } else {
                x = (float) (2 * density * Math.sin(angle * Math.PI / 180));
                y = (float) (2 * density * Math.cos(angle * Math.PI / 180));
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
        // Returns to the stamp's frame so that the second star is placed 22dp below the stamp
        // center rather than relative to the first star.
        canvas.restore();

        canvas.save();
        canvas.translate(0, 22 * density);
        canvas.rotate(-40);
        paint.setStyle(Paint.Style.FILL);
        //清空路径
        path.reset();
        for (int i = 0; i < 10; i++) {
            float x, y;
            int angle = 36 * i;
            if (i % 2 == 0) {
                x = (float) (4 * density * Math.sin(angle * Math.PI / 180));
                y = (float) (4 * density * Math.cos(angle * Math.PI / 180));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            } else {
                x = (float) (2 * density * Math.sin(angle * Math.PI / 180));
                y = (float) (2 * density * Math.cos(angle * Math.PI / 180));
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
        // Undoes the stamp's own translate and rotate, so the helpers that follow draw in plain
        // view coordinates.
        canvas.restore();
    }

    /**
     * 绘制内容框
     * @param canvas 画布
     */
    private void drawBorder(Canvas canvas) {
        //使用path画线，依次连接四个角的坐标来勾勒框
        path.reset();
        // Traces the four corners at the margin inset, and close() joins the last corner back to
        // the first.
        path.moveTo(margin, margin);
        path.lineTo(getMeasuredWidth() - margin, margin);
        path.lineTo(getMeasuredWidth() - margin, getMeasuredHeight() - margin);
        path.lineTo(margin, getMeasuredHeight() - margin);
        path.close();
        paint.setStrokeWidth(2f * density);
        paint.setColor(Color.parseColor("#E6DEC4"));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制底部的品牌信息
     * @param canvas 画布
     */
    private void drawBrandText(Canvas canvas) {
        // The brand text baseline sits 32.5dp above the bottom. The hint line goes one brand text
        // height plus 4dp higher, at the same x.
        float y = getMeasuredHeight() - 32.5f * density;
        float x = 125 * density;
        Rect rect = new Rect();
        paint.setTextSize(12 * density);
        paint.setColor(Color.parseColor("#B79353"));
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(brandText, 0, brandText.length(), rect);
        canvas.drawText(brandText, x, y, paint);
        canvas.drawText(qrHintText, x, y - rect.height() - 4 * density, paint);
        paint.setColor(Color.parseColor("#FF5F28"));
        // Placed right after the brand text, using its measured width plus a 2dp gap, in the
        // highlight color.
        canvas.drawText(freeReadText, x + rect.width() + 2 * density, y, paint);
    }

    /**
     * 绘制邀请内容
     * @param canvas 画布
     */
    private void drawInviteText(Canvas canvas) {
        //设置文字居中，因为绘制文字是使用左下角为中心点进行绘制的，而对于矩形来说是使用左上角的，所以，绘制文字时的中心点应该为：
        //矩形的一半-文字宽度的一半，比如我要画一个150px的矩形，中心点就是75这样，文字如果要居中，x就应该是-文字宽度的一半，比如100文字，在75的页面中心，就是75-100/2；（假设页面起点为0）；
        paint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        paint.setTextSize(24 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#917036"));
        Rect rect = new Rect();
        paint.getTextBounds(inviteTitle, 0, inviteTitle.length(), rect);
        // Centers horizontally using half the view width minus half the text width. The baseline
        // is at the text height plus 31dp.
        canvas.drawText(inviteTitle, (getMeasuredWidth() / 2 - rect.width() / 2), rect.height() + 31 * density, paint);
        paint.setTypeface(null);

        //设置画布，来画多行文本时会超出去，使用StaticLayout来设置可以自动换行
        canvas.save();
        canvas.translate(32.5f * density, 78 * density);
        //减去左右两侧各32.5dp的边距
        StaticLayout layout = new StaticLayout(shareMessage, textPaint, (int) (getMeasuredWidth() - 65 * density), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        layout.draw(canvas);
        canvas.restore();
        paint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        paint.setTextSize(16 * density);
        paint.setColor(Color.parseColor("#555555"));
        Rect sloganRect = new Rect();
        paint.getTextBounds("让时间变得更有价值吧！", 0, "让时间变得更有价值吧！".length(), sloganRect);
        //绘制在多行文本的下方
        canvas.drawText("让时间变得更有价值吧！", 32.5f * density, 80 * density + layout.getHeight() + sloganRect.height(), paint);
        paint.setTypeface(null);
        paint.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        paint.setTextSize(16 * density);
        paint.setColor(Color.parseColor("#555555"));
        Rect userNameRect = new Rect();
        paint.getTextBounds(userName, 0, userName.length(), userNameRect);
        // Right-aligned with a 30dp right margin, with the baseline 120dp above the bottom.
        canvas.drawText(userName, getMeasuredWidth() - 30 * density - userNameRect.width(), getMeasuredHeight() - 120 * density, paint);
        paint.setTypeface(null);
    }

    /**
     * 绘制二维码
     * @param canvas 画布
     */
    private void drawQrCode(Canvas canvas) {
        // The QR block is centered 67.5dp from the left and bottom edges.
        float centerX = 67.5f * density;
        float centerY = getMeasuredHeight() - 67.5f * density;
        float blurWidth = 42 * density;
        float qrWidth = 37 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#F0F0F0"));
        //设置外发光
        paint.setMaskFilter(new BlurMaskFilter(5 * density,BlurMaskFilter.Blur.OUTER));
        // A square 84dp on a side around the center. The OUTER blur paints the glow only outside
        // the shape.
        RectF qrRect = new RectF(centerX - blurWidth, centerY - blurWidth, centerX + blurWidth, centerY + blurWidth);
        canvas.drawRoundRect(qrRect, 3 * density, 3 * density, paint);
        //取消外发光
        paint.setMaskFilter(null);

        // The code is requested at 74dp. Drawing it at the center minus 37dp, half that size,
        // centers it inside the glowing square.
        Bitmap qr = QrUtils.createQrCode("https://reader.example/prohome/share/main", (int) (74 * density), Color.BLACK);
        canvas.drawBitmap(qr, centerX - qrWidth, centerY - qrWidth, paint);
        // Its pixels have already been copied into the card bitmap, so this temporary bitmap is
        // released right away.
        qr.recycle();
    }

    /**
     * Returns the same instance that onDraw paints. It is null before the first measure with a
     * positive size.
     */
    public Bitmap getBitmap(){
        return bitmap;
    }
}
