/*
 * Pairs a Canvas with a drawing offset kept in dp. The plain getters return the offset as stored,
 * while the Px variants convert each coordinate with DeviceUtils.dpToPx for the given Context.
 */
package com.baidu.bdreader.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.bdreader.utils.DeviceUtils;

public class WKGContext
{
    private Canvas mCanvas;
    private Point mOffset;
    
    public Canvas getCanvas()
    {
        return mCanvas;
    }
    
    public Point getOffset()
    {
        return mOffset;
    }
    
    public int getLeftOffset()
    {
        return mOffset.x;
    }
    
    public int getTopOffset()
    {
        return mOffset.y;
    }
    
    public int getLeftOffsetPx(Context context)
    {
        return DeviceUtils.dpToPx(context, mOffset.x);
    }
    
    public int getTopOffsetPx(Context context)
    {
        return DeviceUtils.dpToPx(context, mOffset.y);
    }
    
    /**
     * @param canvas
     * @param offset
     */
    public WKGContext(Canvas canvas, Point offset)
    {
        // The Point is kept as passed, so later changes to the caller's Point show through, and a
        // null offset makes every offset getter throw.
        mCanvas = canvas;
        mOffset = offset;
        
    }
    
}
