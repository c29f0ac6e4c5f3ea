/*
 * Holds appearance values that SdkStyleResolver reads from an activity theme, with a helper that
 * switches a context to the theme an attribute points at.
 */
package com.instabug.library.internal.theming;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public class SdkStyle
{
    public int headerTextAppearanceResId ;
    public Drawable headerBackgroundDrawable ;
    public Drawable toolbarBackgroundDrawable;

    public int headerForegroundColor;
    public int toolbarForegroundColor;

    public Drawable appBackgroundDrawable ;

    @SuppressWarnings("deprecation")
    static Context getContextThemeWrapper(Context context, int themeAttr) {
        TypedValue out = new TypedValue();
        if (context.getTheme().resolveAttribute(themeAttr, out, true)
                && out.resourceId != 0) {
            return new ContextThemeWrapper(context, out.resourceId);
        }

        return context;
    }

}
