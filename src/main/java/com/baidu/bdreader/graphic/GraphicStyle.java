/*
 * Gives the reader font scale from the current book theme, falling back to 1, and holds a static
 * style index.
 */
package com.baidu.bdreader.graphic;

import android.content.Context;

import com.baidu.bdreader.theme.BDBookTheme;
import com.baidu.bdreader.theme.BDBookThemeManager;

public class GraphicStyle {
    /** 当前样式的标记 */
    public static int styleIndex = 0;   

    public static float getFontScale(Context context) {
    	BDBookTheme theme = BDBookThemeManager.getInstance(context).getTheme(context);
    	
    	float scale = 1;
    	
    	if (theme != null) {
    		float readScale = theme.getFontScale();
    		
    		// A non-positive theme scale is ignored, e.g. 1.2 gives 1.2, while 0 or -1 gives 1.
    		if (readScale > 0) {
    			scale = scale * readScale;
    		}
    	}
    	
    	return scale;
    }
    
}
