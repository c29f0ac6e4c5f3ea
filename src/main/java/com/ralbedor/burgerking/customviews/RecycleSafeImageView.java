/*
 * An image view that skips drawing when its drawable is a BitmapDrawable whose bitmap has been
 * recycled, so a released bitmap is not drawn; a null or non-bitmap drawable draws as usual.
 */
package com.ralbedor.burgerking.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RecycleSafeImageView extends AppCompatImageView {

    public RecycleSafeImageView(Context context) {
        super(context);
    }

    public RecycleSafeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecycleSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The || short-circuits, so the cast only runs after instanceof succeeds.
        if (!(getDrawable() instanceof BitmapDrawable) || !(((BitmapDrawable) getDrawable()).getBitmap().isRecycled())) {
            super.onDraw(canvas);
        }
    }

}
