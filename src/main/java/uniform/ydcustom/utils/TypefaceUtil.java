/*
 * A lazily created singleton that caches FontManager's default typeface on first use. It returns
 * null for a null Context but otherwise never reads the context.
 */
package uniform.ydcustom.utils;

import android.content.Context;
import android.graphics.Typeface;

import uniform.ydcustom.utils.manager.FontManager;

public class TypefaceUtil {

    private static TypefaceUtil instance;
    private Typeface typeface;
    private TypefaceUtil(){
    }
    public static  TypefaceUtil getInstance(){
        if(instance == null){
            instance = new TypefaceUtil();
        }
        return instance;
    }


    public Typeface getTypeface(Context context){
        if(context == null){
            return null;
        }
        // Fetched once, so later calls keep returning this first typeface even if FontManager's
        // default changes.
        if(typeface == null){
            typeface = FontManager.getInstance().getDefaultTypeface();
        }
        return typeface;
    }

}
