/*
 * A Button that applies a condensed typeface from the app assets on creation and passes every
 * setVisibility call on to an optional listener; all three constructors end in init, so the font
 * applies however the button is created.
 */
package com.ralbedor.burgerking.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonBold extends Button
{
    private VisibilityChangeListener visibilityChangeListener;

    public CustomButtonBold(final Context context,
                           final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public CustomButtonBold(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CustomButtonBold(final Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        if (!isInEditMode())
        {
            // Each button loads its own Typeface from the asset; a missing asset file fails here,
            // during construction.
            final Typeface tf = Typeface.createFromAsset(getContext()
                    .getAssets(), "BlockBE_Condensed.otf");
            setTypeface(tf);
        }
    }

    public void setVisibilityListener(VisibilityChangeListener listener)
    {
        this.visibilityChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Runs after the superclass call, so the listener sees the new state, and it fires even
        // when the visibility did not change.
        if (visibilityChangeListener != null)
        {
            visibilityChangeListener.onVisiblityChange(visibility);
        }
    }

    public interface VisibilityChangeListener
    {
        void onVisiblityChange(int visibility);
    }

}
