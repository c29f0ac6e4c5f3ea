/*
 * A Drawable that strokes a rectangle outline along its bounds, with color and line width fixed at
 * construction.
 */
package com.ralbedor.burgerking.customviews;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Border extends Drawable {
    public Rect bounds_rect;
    public Paint paint = new Paint();
    public Border(int color, int width) {
        // set up color and width of border
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // STROKE centers the line on the rectangle's edge, so half the width falls outside the
        // bounds.
        paint.setStyle(Paint.Style.STROKE);
    }
    @Override
    public void onBoundsChange(Rect bounds) {
        // draw reads this cached rectangle, which starts null, so bounds must be set before the
        // first draw.
        bounds_rect = bounds;
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(bounds_rect, paint);
    }
    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    @Override
    public int getOpacity() {
        return 0;
    }
}
