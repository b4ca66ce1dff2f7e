package component.imageload.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading over Glide: {@code ImageDisplayer.with(context).load(url)...into(view)}. The
 * options may be given in any order before {@code into}.
 */
public class ImageDisplayer {

    private final Context context;
    private Object model;
    private int placeholderId;
    private int errorId;
    private boolean circle;

    private ImageDisplayer(Context context) {
        this.context = context;
    }

    /**
     * Starts a load bound to the lifecycle of the given context (activity or application).
     */
    public static ImageDisplayer with(Context context) {
        return new ImageDisplayer(context);
    }

    public ImageDisplayer load(String url) {
        model = url;
        return this;
    }

    public ImageDisplayer load(int resId) {
        model = resId;
        return this;
    }

    /**
     * Drawable shown while the image loads.
     */
    public ImageDisplayer placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    /**
     * Drawable shown when the image fails to load.
     */
    public ImageDisplayer error(int resId) {
        errorId = resId;
        return this;
    }

    /**
     * Delivers a Bitmap to the target of {@link #into(Target)}; that is the form it always uses.
     */
    public ImageDisplayer asBitmap() {
        return this;
    }

    /**
     * Crops the image to the largest centred circle.
     */
    public ImageDisplayer circleCrop() {
        circle = true;
        return this;
    }

    public void into(ImageView view) {
        DrawableRequestBuilder<Object> request = Glide.with(context).load(model)
                .placeholder(placeholderId).error(errorId);
        if (circle) {
            request.transform(new CircleCrop(context));
        }
        request.into(view);
    }

    public void into(Target<Bitmap> target) {
        BitmapRequestBuilder<Object, Bitmap> request = Glide.with(context).load(model).asBitmap()
                .placeholder(placeholderId).error(errorId);
        if (circle) {
            request.transform(new CircleCrop(context));
        }
        request.into(target);
    }

    /**
     * Centre-crops a bitmap to a square and masks it with a circle.
     */
    private static class CircleCrop extends BitmapTransformation {

        CircleCrop(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "component.imageload.api.ImageDisplayer.CircleCrop";
        }
    }
}
