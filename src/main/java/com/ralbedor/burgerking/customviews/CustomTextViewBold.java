/*
 * Gives a TextView the condensed font file from the app's assets: all three constructors pass
 * their arguments to TextView and then call init, which swaps in that typeface.
 */
package com.ralbedor.burgerking.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that uses the same bundled bold font as CustomButtonBold.
 */
public class CustomTextViewBold extends TextView
{
    public CustomTextViewBold(final Context context,
                              final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public CustomTextViewBold(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CustomTextViewBold(final Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // In the layout editor preview isInEditMode is true, so the font is not loaded and the
        // default typeface stays.
        if (!isInEditMode())
        {
            final Typeface tf = Typeface.createFromAsset(getContext()
                    .getAssets(), "BlockBE_Condensed.otf");
            setTypeface(tf);
        }
    }
}
