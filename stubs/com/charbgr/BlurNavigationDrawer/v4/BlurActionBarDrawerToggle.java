// Stand-in for BlurNavigationDrawer's BlurActionBarDrawerToggle: the served androidx legacy
// ActionBarDrawerToggle (a DrawerLayout.DrawerListener). The blur of the content behind the open
// drawer is rendering only; its radius and downscale factor are kept.
package com.charbgr.BlurNavigationDrawer.v4;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

public class BlurActionBarDrawerToggle extends ActionBarDrawerToggle {

    private int radius;
    private float downScaleFactor;

    public BlurActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                     int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * Stored only; this stub draws no blur, unlike the library's toggle.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setDownScaleFactor(float downScaleFactor) {
        this.downScaleFactor = downScaleFactor;
    }
}
