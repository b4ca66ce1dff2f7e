/*
 * Composes a share image by layering background art, bitmaps, QR codes and text onto one mutable
 * destination bitmap, and can save a bitmap as a JPEG under a fixed temp directory.
 * composeShareImage drives the work. It sorts the entity list, parses each "x,y" position with
 * parsePosition and dispatches on entity.type to drawBitmapAt, createQrBitmap or drawTextAt.
 * drawTextAt renders text through an offscreen TextView in createTextBitmap and then pastes the
 * result. Every drawing step opens a new Canvas on the same destination bitmap, so layers
 * accumulate in list order.
 */
package uniform.ydcustom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import component.toolkit.utils.FileUtils;
import component.toolkit.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import uniform.ydcustom.base.entity.SharePSDataEntity;
import uniform.ydcustom.utils.manager.FontManager;

public class BitmapPSUtil {

    /**
     * Built once at class load from the external storage root; saveBitmap writes every file into
     * this directory.
     */
    public static final String tempDirPath = Environment.
            getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.baidu.eldara/files/temp/";

    /**
     * Draws backgroundBitmap onto destBitmap first and then every layer over it, so destBitmap is
     * the canvas and must be mutable. Nothing is drawn if either bitmap is null or the list is
     * null or empty.
     */
    public static void composeShareImage(Context context, Bitmap backgroundBitmap, Bitmap destBitmap, List<SharePSDataEntity> dataEntities) {
        if(backgroundBitmap == null || destBitmap == null|| dataEntities == null || dataEntities.size() == 0){
            return;
        }
        drawBitmap(backgroundBitmap,destBitmap);
        // Sorts the caller's list in place by SharePSDataEntity's own compareTo, so entries later
        // in that order are painted over earlier ones.
        Collections.sort(dataEntities);
        for (int i = 0; i < dataEntities.size(); i++) {
            SharePSDataEntity entity = dataEntities.get(i);
            // Null entries and type 1 are skipped; types 2, 3 and 4 are drawn, and any other type
            // is parsed but draws nothing.
            if (entity == null || entity.type == 1) {
                continue;
            }else{
                // A missing or malformed position yields {0,0}, placing the layer at the top-left
                // corner.
                int[] position = parsePosition(entity.position);
                if(entity.type == 2){
                    drawBitmapAt(entity.bitmap,destBitmap,position);
                }
                if(entity.type == 4){
                    Bitmap qrBitmap = createQrBitmap(entity);
                    if(qrBitmap != null){
                        drawBitmapAt(qrBitmap,destBitmap,position);
                    }
                }
                if(entity.type == 3){
                    // entity.color must be a string Color.parseColor accepts, such as "#RRGGBB";
                    // otherwise it throws and the remaining layers are not drawn.
                    int color = Color.parseColor(entity.color);
                    drawTextAt(context, entity.fontType, entity.content, destBitmap, position, entity.width,
                            entity.height, color, entity.fontSize,entity.textAlignment);
                }
            }


        }
    }

    /**
     * Returns null when content is empty, when width or height is 0, or when ZXing cannot encode
     * the content.
     */
    private static Bitmap createQrBitmap(SharePSDataEntity entity) {
        if(TextUtils.isEmpty(entity.content)){
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps the quiet zone around the code to one module.
        hints.put(EncodeHintType.MARGIN, 1);
        int w = entity.width;// 宽
        int h = entity.height;// 高
        if (w == 0 || h == 0) {
            return null;
        }
        BitMatrix mtx = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Width and height are passed separately, so the symbol can be requested non-square; a
            // WriterException leaves mtx null.
            mtx = writer.encode(entity.content, BarcodeFormat.QR_CODE,w, h, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        if (mtx == null) {
            return null;
        } else {
            int mw = mtx.getWidth();
            int mh = mtx.getHeight();
            // The array starts as all zeros, which is fully transparent, so unset modules and the
            // margin stay see-through.
            int[] pixels = new int[mw * mh];
            // Dark modules become opaque black only when entity.color is non-empty; the color
            // string's value itself is not read here, and with no color every pixel stays
            // transparent.
            if(!TextUtils.isEmpty(entity.color)) {
                int black = Color.parseColor("#000000");
                for (int y = 0; y < mh; y++) {
                    for (int x = 0; x < mw; x++) {
                        if (mtx.get(x, y)) {
                            // Row-major index: with mw = 200, x = 5 and y = 2 gives 2*200+5 = 405.
                            pixels[y * mw + x] = black;
                        }
                    }
                }
            }

            Bitmap bmp = null;
            try {
                // If allocating ARGB_8888 throws an Exception or runs out of memory, falls back to ARGB_4444.
                bmp = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                bmp = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_4444);
            }
            // Stride mw matches the row-major layout filled above.
            bmp.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            return bmp;
        }
    }

    /**
     * Draws the source at its own size with its top-left corner at (position[0], position[1]);
     * targetBitmap must be mutable for the Canvas.
     */
    public static void drawBitmapAt(Bitmap sourceBitmap, Bitmap targetBitmap, int[] position) {
        if ( targetBitmap == null ||sourceBitmap == null || position == null|| position.length < 2 ) {
            return;
        }
        //画布是在原图上
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(sourceBitmap, position[0], position[1], null);
    }

    /**
     * 在指定位置绘制文本
     *  @param context
     *            上下文
     * @param content
     *            要绘制的文本内容
     * @param targetBitmap
     *            位图
     * @param xy
     *            坐标xy数组
     * @param width
     * @param height
     * @param textColor
     * @param fontSize
     * @param textAlignment
     */
    public static void drawTextAt(Context context, int fontType, String content, Bitmap targetBitmap,
                                  int[] xy, int width, int height, int textColor, float fontSize,int textAlignment) {
        if (TextUtils.isEmpty(content) || targetBitmap == null
                || xy == null) {
            return;
        }

        // A non-positive width uses the full target width, and a non-positive height uses half the
        // target height; a 1080x1920 target gives a 1080x960 text box.
        int w = width > 0 ? width : targetBitmap.getWidth();
        int h = height > 0 ? height : (targetBitmap.getHeight() / 2);
        // fontSize is truncated, not rounded: 28.7 becomes 28 pixels.
        Bitmap bitmap = createTextBitmap(fontType, content, (int) fontSize, textColor, w, h, context, textAlignment);
        if(bitmap != null){
            drawBitmapAt(bitmap, targetBitmap, xy);
        }
    }

    /**
     * Lays out a throwaway TextView at exactly w x h and captures its drawing cache, so the
     * returned bitmap has that size whatever the text length.
     */
    public static Bitmap createTextBitmap(int type, String text, int textSize, int txtColor, int w, int h,Context context,int textAlignment) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        textView.setDrawingCacheEnabled(true);
        /**
         * 测量使用了；wrap_content；match_parent的view
         */
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        // Forces the view's bounds to w x h; the drawing cache takes its size from these bounds.
        textView.layout(0, 0, w, h);
        // 0 means left, 1 center and 2 right; any other value falls back to left.
        if(textAlignment == 0) {
            textView.setGravity(Gravity.LEFT);
        }else if(textAlignment == 1){
            textView.setGravity(Gravity.CENTER);
        }else if(textAlignment == 2){
            textView.setGravity(Gravity.RIGHT);
        }else{
            textView.setGravity(Gravity.LEFT);
        }
        // 0 selects the system default and 1 the serif CJK font by name; any other type keeps
        // TextView's own typeface.
        if(type == 0){
            textView.setTypeface(FontManager.getInstance().getTypefaceByNames("DEFAULT"));
        }else if(type == 1){
            int textHeight = h + textSize;
            textView.setTypeface(FontManager.getInstance().getTypefaceByNames("NotoSerifCJKsc-Regular"));
        }

        // 0 leaves the TextView's default text color, so fully transparent black cannot be
        // requested.
        if(txtColor != 0) {
            textView.setTextColor(txtColor);
        }
        // The size is in raw pixels, not sp, so it matches the bitmap's pixel grid.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Text is parsed as HTML, so tags such as <b> take effect, and literal '<' or '&' must be
        // escaped.
        textView.setText(Html.fromHtml(text));
        // Copies the cache so the returned bitmap survives destroyDrawingCache on the next line.
        Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());
        textView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 将 sourceBitmap 绘制到 targetBitmap 上
     */
    public static void drawBitmap( Bitmap sourceBitmap,Bitmap targetBitmap) {
        if(sourceBitmap != null && targetBitmap!= null) {
            Canvas canvas = new Canvas(targetBitmap);
            // An identity matrix draws the source unscaled at (0,0), so a larger source is clipped
            // to the target.
            Matrix identity = new Matrix();
            canvas.drawBitmap(sourceBitmap, identity, null);
        }
    }

    public static int[] parsePosition(String position){
        // Starts as {0,0}, the result for any input that fails the checks below.
        int[] values = new int[2];
        // A value with no comma is rejected, so "100" gives {0,0}, not {100,100}.
        if(TextUtils.isEmpty(position) || !position.contains(",")){
            return values;
        }

        int x = 0;
        int y = 0;
        String[] positionStrs = position.split(",");
        if(positionStrs != null){
            // String.split drops trailing empty parts, so "100," becomes one part and gives
            // {100,100}.
            if(positionStrs.length == 1){
                x = StringUtils.toInt(positionStrs[0]);
                y = x;
            }else if(positionStrs.length == 2){
                x = StringUtils.toInt(positionStrs[0]);
                y = StringUtils.toInt(positionStrs[1]);
            }
        }

        values[0] = x;
        values[1] = y;
        return values;
    }

    /**
     * Writes bitmap as tempDirPath + fileName + ".jpg" at JPEG quality 90. It returns true once
     * the stream closes without an IOException, and false otherwise.
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName) {
    	if (!FileUtils.isExistingDirectory(new File(tempDirPath))) {
            FileUtils.createDirs(tempDirPath);
        }
        File file = new File(tempDirPath + fileName + ".jpg");
		try {
			// An existing file is deleted and then recreated by FileOutputStream, so the old image
			// is replaced, not appended to.
			if(file.exists()){
                file.delete();
            }else{
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return false;
    }
}
