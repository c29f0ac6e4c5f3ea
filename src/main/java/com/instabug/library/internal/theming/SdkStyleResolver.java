/*
 * Builds an SdkStyle from an activity's theme so SDK screens match the host app's action bar. It
 * first reads the header text appearance and backgrounds from the action bar style. It then
 * assembles a theme from the activity theme plus its action bar and widget theme styles, and reads
 * a foreground color from it. It finally takes the window background. Attribute ids are looked up
 * by name in the app package; when the ActionBarSherlock activity class is on the classpath,
 * framework attributes replace some of them.
 */
package com.instabug.library.internal.theming;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

@SuppressWarnings("deprecation")
public final class SdkStyleResolver {

    public final SdkStyle resolveStyle(Activity activity) {

        Context appContext = activity;

        Resources res = activity.getResources();
        String packageName = activity.getApplication().getPackageName();
        SdkStyle sdkStyle = new SdkStyle();

        //
        // HEADER style
        //

        int actionBarThemeId = res.getIdentifier("actionBarTheme","attr",packageName);
        Context headerContext = SdkStyle.getContextThemeWrapper(activity, actionBarThemeId) ;

        // Get the attrs that define the background and style
        int headerBackgroundAttrId = res.getIdentifier("background", "attr", packageName);
        int headerBackgroundSplitAttrId = res.getIdentifier("backgroundSplit", "attr", packageName);
        int headerTitleTextStyleAttrId = res.getIdentifier("titleTextStyle", "attr", packageName);
        int actionBarStyleAttrId = res.getIdentifier("actionBarStyle", "attr", packageName);

        // Override the attrs if ActionBarSherlock is in use
        try {
            Class.forName("com.actionbarsherlock.app.SherlockActivity");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                headerBackgroundAttrId = android.R.attr.background;
                headerBackgroundSplitAttrId = android.R.attr.backgroundSplit;
                headerTitleTextStyleAttrId = android.R.attr.titleTextStyle;
                actionBarStyleAttrId = android.R.attr.actionBarStyle;
            }
        } catch (ClassNotFoundException ignored) {
        }

        // obtainStyledAttributes expects attribute ids in ascending order, so the array is sorted
        // and each id's index is then found by binary search. For example, ids 30, 10, 20 sort to
        // 10, 20, 30, so the title style id 30 is read from index 2.
        int[] attrsToRead = new int[]{headerTitleTextStyleAttrId, headerBackgroundAttrId, headerBackgroundSplitAttrId};
        java.util.Arrays.sort(attrsToRead);

        TypedValue outValue = new TypedValue();
        headerContext.getTheme().resolveAttribute(actionBarStyleAttrId, outValue, true);
        int actionBarStyleResId = outValue.resourceId;

        TypedArray attrs = headerContext.getTheme().obtainStyledAttributes(actionBarStyleResId, attrsToRead);
        sdkStyle.headerTextAppearanceResId = attrs.getResourceId(java.util.Arrays.binarySearch(attrsToRead, headerTitleTextStyleAttrId), 0);
        sdkStyle.headerBackgroundDrawable = attrs.getDrawable(java.util.Arrays.binarySearch(attrsToRead, headerBackgroundAttrId));
        sdkStyle.toolbarBackgroundDrawable = attrs.getDrawable(java.util.Arrays.binarySearch(attrsToRead, headerBackgroundSplitAttrId));

        // Without a split background, the toolbar reuses the header background.
        if(sdkStyle.toolbarBackgroundDrawable == null){
            sdkStyle.toolbarBackgroundDrawable = sdkStyle.headerBackgroundDrawable;
        }

        attrs.recycle();

        //
        // TOOLBAR style
        //

        // Build the style context according to the instructions related
        // to 'actionBarTheme' and  'actionBarWidgetTheme' attributes
        int actionBarWidgetThemeAttrId = res.getIdentifier("actionBarWidgetTheme","attr",packageName);
        try {
            Class.forName("com.actionbarsherlock.app.SherlockActivity");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                actionBarWidgetThemeAttrId = android.R.attr.actionBarWidgetTheme;
            }
        } catch (ClassNotFoundException ignored) {
        }

        // The toolbar theme is a copy of the activity theme. The actionBarTheme style is layered
        // on if set, then the widget theme style found in whichever theme was searched. The
        // activity theme itself is only read.
        Resources.Theme activityTheme = activity.getTheme();
        Resources.Theme compatibilityTheme = null;
        TypedValue out = new TypedValue();

        activityTheme.resolveAttribute(actionBarThemeId, out, true);
        if (out.resourceId != 0) {
            compatibilityTheme = activity.getResources().newTheme();
            compatibilityTheme.setTo(activityTheme);
            compatibilityTheme.applyStyle(out.resourceId, true);
            compatibilityTheme.resolveAttribute(actionBarWidgetThemeAttrId, out, true);
        } else {
            activityTheme.resolveAttribute(actionBarWidgetThemeAttrId, out, true);
        }

        if (out.resourceId != 0) {
            if (compatibilityTheme == null) {
                compatibilityTheme = activity.getResources().newTheme();
                compatibilityTheme.setTo(activityTheme);
            }
            compatibilityTheme.applyStyle(out.resourceId, true);
        }

        // Colors are read through a wrapper whose theme is replaced by the assembled one; without
        // an assembled theme, appContext stays the activity.
        if (compatibilityTheme != null) {
            appContext = new ContextThemeWrapper(activity, 0);
            appContext.getTheme().setTo(compatibilityTheme);
        }

        final int foregroundAttrId = res.getIdentifier("colorControlNormal","attr",packageName);
        final int fallbackForegroundColorAttrId = android.R.attr.textColorPrimary;

        // colorControlNormal from the app package is the default foreground attribute; with
        // Sherlock present, textColorPrimary is used on every API level.
        int foregroundAttrToRead = foregroundAttrId;

        // Get attrs from ActionBarSherlock if it is in use
        try {
            Class.forName("com.actionbarsherlock.app.SherlockActivity");
            foregroundAttrToRead = fallbackForegroundColorAttrId;
        } catch (ClassNotFoundException ignored) {
        }

        appContext.getTheme().resolveAttribute(foregroundAttrToRead, out, true);

        // Get the colors
        sdkStyle.headerForegroundColor = resolveColor(appContext, foregroundAttrToRead);

        // The decor view's background, which may be null, becomes the app background.
        sdkStyle.appBackgroundDrawable = activity.getWindow().getDecorView().getBackground();

        return sdkStyle;
    }

    /**
     * Resolves the specified attribute id to an Android color value.
     */
    private static int resolveColor(Context context, int colorAttrId) {
        // Reads from the context theme with no attribute set, so an unresolved attribute yields 0;
        // the array is recycled even if getColor throws.
        int[] attrs = new int[] { colorAttrId };
        TypedArray ta = context.obtainStyledAttributes(null, attrs);

        try {
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }
}
