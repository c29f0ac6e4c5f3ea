/*
 * Runs the main screen: a blurred side drawer whose entries swap one fragment at a time into the
 * container, with a heading kept in step with the chosen entry. refreshDisplay builds the entry
 * list from resource arrays, choosing them by whether the current country's record allows
 * delivery. displayView maps a position to a fragment by comparing the entry's text with string
 * resources. onCreate reads intent extras, then either restores the position from an already
 * tagged fragment or picks a start position, and may then open a country-specific activity, show a
 * forced update dialog, or subscribe to a messaging topic.
 */
package com.ralbedor.burgerking.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.charbgr.BlurNavigationDrawer.v4.BlurActionBarDrawerToggle;
import com.ralbedor.burgerking.BKBrazilapplink.BKBrazilappOpenlinkActivity;
import com.ralbedor.burgerking.BKMexicoLink.BKMexicoappOpenlinkActivity;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.adapters.NavigationDrawerAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.model.NavigationDrawerMenu;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.ui.coupons.CouponsFragment;
import com.ralbedor.burgerking.ui.delivery.DeliveryFragment;
import com.ralbedor.burgerking.ui.findbk.FindYourBKMapFragment;
import com.ralbedor.burgerking.ui.menu.MenuFragment;
import com.ralbedor.burgerking.ui.settings.SettingsFragment;
import com.ralbedor.burgerking.ui.whatsnew.WhatsNewFragment;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

/**
 * Handles both click interfaces itself: onItemClick sends list taps to displayView, and onClick
 * acts on the view id of the menu, close and right-hand buttons.
 */
public class NavigationDrawerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int TRANSITION_TIME = 300;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private ArrayList<NavigationDrawerMenu> menus;
    private ListView lv;

    private DrawerLayout mDrawerLayout;
    private BlurActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout closeButtonLayout;
    private Button close;
    private Button menu;
    private ImageButton imgBtnNavBarRight;
    public TextView menuName;
    private ImageButton imageButtonMenu;
    private ImageButton closeButtonMenu;
    /**
     * Index into menus of the selected entry; updateTitle and refreshDisplay also use it to index
     * navMenuTitles.
     */
    private int currentFragmentPosition = 0;
    /**
     * Every fragment placed in the container gets this tag, which is how onCreate finds the
     * fragment the framework restored after recreation.
     */
    private final String fragmentTag = "homeFragment";
    /**
     * Set in refreshDisplay: true only when the current country's record exists and its delivery
     * field equals "yes".
     */
    private boolean isCountrySupportDelivery;
    private CountriesDatasource countriesDatasource;
    private AlertDialog dialog;
    /**
     * Taken from the "fromContext" extra; any non-null value other than "coupons" makes onCreate
     * start at position 1 instead of 0.
     */
    private String fromContext=null;
    /**
     * Set from the "timeFlag" extra; onResume reports a timing event once when it is true, then
     * clears it.
     */
    boolean timeflag=false;
    /**
     * The fragment last committed by displayView; onClick forwards right-hand nav button taps to
     * it when it implements View.OnClickListener.
     */
    Fragment currentVisibleFragment;

    /**
     * Runs LocaleUtils.updateConfig at construction, before onCreate loads any layout or string
     * resources.
     */
    public NavigationDrawerActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An absent key leaves timeflag at false.
            if(bundle.containsKey("timeFlag")){
                timeflag = bundle.getBoolean("timeFlag");
            }
            if (bundle.containsKey("push_id")) {
                String pushToken = bundle.getString("push_id");
                // Only a non-empty push_id is passed on to ApiManager.
                if(!TextUtils.isEmpty(pushToken)){
                    ApiManager.getInstance().updatePushToken(pushToken);
                }
            }
        }
        setContentView(R.layout.activity_navigation_drawer);
        // Starts the first-launch sync service only while AppPreference reports a first launch.
        if(AppPreference.getFirstLaunch(this)){
            startService(new Intent(getApplicationContext(), FirstLaunchSyncData.class));
        }
        ApiManager.getInstance().sendAnEmail2Support("Hello this is test email");
        countriesDatasource = new CountriesDatasource(this);
        closeButtonLayout = (RelativeLayout) findViewById(R.id.rl_close);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuName = (TextView) findViewById(R.id.tv_navigation_drawer_menu_name);
        menu = (Button) findViewById(R.id.btn_navigation_drawer_menu_icon);
        imgBtnNavBarRight = (ImageButton) findViewById(R.id.imgBtnNavBarRight);
        menu.setOnClickListener(this);
        imgBtnNavBarRight.setOnClickListener(this);
        imageButtonMenu = (ImageButton) findViewById(R.id.ib_navigation_drawer_menu_icon);
        imageButtonMenu.setOnClickListener(this);
        close = (Button) findViewById(R.id.btn_close);
        close.setOnClickListener(this);
        closeButtonMenu = (ImageButton) findViewById(R.id.ib_close);
        closeButtonMenu.setOnClickListener(this);
        // Only the closed callback does work: it hides the close-button overlay that onClick shows
        // when the drawer opens.
        mDrawerToggle = new BlurActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_launcher, R.string.app_name,
                R.string.app_name) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                closeButtonLayout.setVisibility(View.GONE);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Blur radius is 4 dp converted to pixels, e.g. 4 × 2.0 = 8 px on a screen density of 2.0.
        mDrawerToggle.setRadius((int) (4 * getResources().getDisplayMetrics().density));
        mDrawerToggle.setDownScaleFactor(6f);

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // A transparent scrim leaves the blur as the only dimming. LOCK_MODE_LOCKED_CLOSED blocks
        // swipe gestures, so the drawer opens only through openDrawer in onClick.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent));
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Any touch reaching the drawer layout closes the drawer and hides the overlay; returning
        // false lets the event carry on to other handlers.
        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mDrawerLayout.closeDrawer(lv);
                closeButtonLayout.setVisibility(View.GONE);
                return false;
            }
        });

        if(getIntent().getExtras()!=null){
            fromContext=getIntent().getExtras().getString("fromContext");
        }

        // Builds menus and the heading before any position is used to index them.
        refreshDisplay(false);

        // After recreation the framework restores the tagged fragment. The position is then
        // derived from the fragment's type, and onCreate returns without committing a new
        // fragment, which skips the onboarding, update and topic steps.
        Fragment frag = getFragmentManager().findFragmentByTag(fragmentTag);
        if (frag != null) {
            if (frag instanceof CouponsFragment) {
                currentFragmentPosition = 0;
            } else if (frag instanceof WhatsNewFragment) {
                currentFragmentPosition = 1;
            } else if (frag instanceof MenuFragment) {
                currentFragmentPosition = 2;
            } else if (frag instanceof FindYourBKMapFragment) {
                currentFragmentPosition = 3;
            } else if (frag instanceof DeliveryFragment) {
                currentFragmentPosition = 4;
            } else if (frag instanceof SettingsFragment) {
                // Without delivery the list has no Delivery entry, so Settings moves up from
                // position 5 to 4.
                if (isCountrySupportDelivery) {
                    currentFragmentPosition = 5;
                } else {
                    currentFragmentPosition = 4;
                }
            }
            return;
        }
        if(fromContext !=null && !fromContext.equals("coupons")){
            currentFragmentPosition = 1;
        }else{
            currentFragmentPosition = 0;
        }
        // displayView commits nothing while isPaused is true, and onResume has not run yet, so the
        // flag is cleared here first.
        isPaused = false;
        displayView(currentFragmentPosition);
        boolean openPanel = true;
        // During onboarding a country record is required; if none is found, onCreate stops before
        // the update check and the topic subscription.
        if (App.onBoarding) {
            CountriesModel countriesModel = countriesDatasource.findCountriesById(App.countryId);
            if (countriesModel==null) {
                return;
            }
            // A country named Brasil or Mexico (case-insensitive) opens its own activity with
            // key_to_check set to "coupon_fragment" and skips the topic subscription.
            if (countriesModel.getName().equalsIgnoreCase("Brasil")) {
                openPanel = false;
                Intent intent = new Intent(getApplicationContext(),BKBrazilappOpenlinkActivity.class);
                intent.putExtra("key_to_check","coupon_fragment");
                startActivity(intent);
            }
            else if (countriesModel.getName().equalsIgnoreCase("Mexico")) {
                openPanel = false;
                Intent intent = new Intent(getApplicationContext(),BKMexicoappOpenlinkActivity.class);
                intent.putExtra("key_to_check","coupon_fragment");
                startActivity(intent);
            }
        }
        // When an update is required, the blocking dialog is shown and the subscription is
        // skipped.
        if(shouldShowUpdateDialog()){
            return;
        }
        if(openPanel && App.countryId != null) {
            // The topic name is built from the country id: an id of 7 gives "country-7-android".
            FirebaseMessaging.getInstance().subscribeToTopic("country-" + App.countryId + "-android");
        }
    }

    /**
     * Returns the result of UtilityClass.isUpdateRequired. When that result is true, it also shows
     * a dialog that back presses and outside taps cannot dismiss, leaving only Update or Exit.
     */
    public boolean shouldShowUpdateDialog() {
        boolean updateNow = UtilityClass.isUpdateRequired(NavigationDrawerActivity.this);
        if(updateNow){
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationDrawerActivity.this);
            builder.setTitle(R.string.updateVersionTitle);
            builder.setMessage(R.string.updateVersionMsg);
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the store's market URI first; the activity finishes only if that
                        // launch succeeds.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        finish();
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog = builder.show();
        }
        return updateNow;
    }

    /**
     * Sets the heading from navMenuTitles; a position past the end of menus leaves the heading
     * unchanged.
     */
    private void updateTitle() {
        if (currentFragmentPosition >= menus.size()) {
            return;
        }
        if(!menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.find_your_bk))){
            menuName.setText(navMenuTitles[currentFragmentPosition]);
        }else{
            // The trade_mark text is appended, and only the last character of the result is
            // superscripted at 60% size; e.g. a 12-character name plus a 1-character mark puts
            // both spans on index 12 to 13.
            String str = menus.get(currentFragmentPosition).getMenuName()+getResources().getString(R.string.trade_mark);
            SpannableStringBuilder sb = new SpannableStringBuilder(str);
            sb.setSpan(new SuperscriptSpan(), str.length()-1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new RelativeSizeSpan(0.6f), str.length()-1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuName.setText(sb);
        }
    }

    /**
     * Starts true, so displayView commits nothing until onCreate or onResume clears it; onPause
     * sets it again.
     */
    private boolean isPaused = true;

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("HomeScreen");
        isPaused = false;
        // Registered here and unregistered in onPause. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mMessageReceiver, new IntentFilter("ban"));

        // cancel the pending notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 1, if one is showing.
        notificationManager.cancel(1);
        updateTitle();
        if(timeflag==true){
            App.getInstance().trackTime(Constants.TIMECATAGORY, Constants.TIMENAMEHOMESCREEN, Constants.TIMELABLHOMESCREEN);
            timeflag = false;
        }
        App.setupBackgroundServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mMessageReceiver);
        isPaused = true;

        super.onPause();
    }

    /* Refreshes the drawer when a "ban" broadcast arrives */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing false rebuilds the list and heading in place instead of recreating the
            // activity.
            refreshDisplay(false);
        }
    };

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        /**
         * refreshDisplay attaches this listener to the list; it goes to displayView just as the
         * activity's own onItemClick does.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for currentFragmentPosition item
            displayView(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayView(position);
    }

    /**
     * Ignores any title passed in; the visible heading is menuName, which updateTitle and
     * refreshDisplay set.
     */
    @Override
    public void setTitle(CharSequence title) {

    }

    /**
     * Records the position even when paused, so the heading and later calls use it. It then swaps
     * in the fragment whose string resource equals the entry's text. The right-hand nav button is
     * shown for the coupons, what's new, menu and find entries and hidden for delivery and
     * settings. Each commit replaces the container's content under fragmentTag, then the drawer
     * and overlay close and the heading is refreshed.
     */
    private void displayView(int currentFragmentPosition) {
        this.currentFragmentPosition = currentFragmentPosition;
        final FragmentManager fragmentManager = getFragmentManager();
        // commit() after onSaveInstanceState throws IllegalStateException; this guard skips the
        // transaction while the activity is paused.
        if (isPaused) {
            return;
        }
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hidden first, so an entry that matches no branch leaves the button hidden.
        imgBtnNavBarRight.setVisibility(View.GONE);
        // Entries are matched by their text, not their index, so reordering the resource arrays
        // does not change which fragment an entry opens.
        if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.coupons))) {
            imgBtnNavBarRight.setVisibility(View.VISIBLE);
            if (isPaused) {
                return;
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());
            currentVisibleFragment = new CouponsFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        } else if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.whats_new))) {
            imgBtnNavBarRight.setVisibility(View.VISIBLE);
            if (isPaused) {
                return;
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());
            currentVisibleFragment = new WhatsNewFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        } else if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.menu))) {
            imgBtnNavBarRight.setVisibility(View.VISIBLE);
            if (isPaused) {
                return;
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());
            currentVisibleFragment = new MenuFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        } else if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.find_your_bk))) {
            imgBtnNavBarRight.setVisibility(View.VISIBLE);

            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());

            currentVisibleFragment = new FindYourBKMapFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        } else if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.delivery))) {
            imgBtnNavBarRight.setVisibility(View.GONE);
            if (isPaused) {
                return;
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());

            currentVisibleFragment = new DeliveryFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        } else if (menus.get(currentFragmentPosition).getMenuName().equals(getResources().getString(R.string.settings))) {
            imgBtnNavBarRight.setVisibility(View.GONE);
            if (isPaused) {
                return;
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navClicked", menus.get(currentFragmentPosition).getMenuName());

            currentVisibleFragment = new SettingsFragment();
            fragmentTransaction.replace(R.id.container, currentVisibleFragment, fragmentTag).commit();
        }

        closeButtonLayout.setVisibility(View.GONE);
        // Runs even when no branch matched, so an unknown entry still closes the drawer.
        mDrawerLayout.closeDrawer(lv);
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        // Forwarded only when the visible fragment handles clicks; otherwise the tap does nothing.
        if(v.getId()==R.id.imgBtnNavBarRight){
            if(currentVisibleFragment!=null && currentVisibleFragment instanceof View.OnClickListener){
                ((View.OnClickListener) currentVisibleFragment).onClick(v);
            }
        } else if(v.getId()==R.id.btn_navigation_drawer_menu_icon
                || v.getId()==R.id.ib_navigation_drawer_menu_icon){
            // Hides the soft keyboard before opening, so the keyboard is not left over the drawer.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // track each navigation drawer click
            App.getInstance().trackEvent("navigation",
                    "navOpened", "");
            mDrawerLayout.openDrawer(lv);
            closeButtonLayout.setVisibility(View.VISIBLE);

        } else if(v.getId()==R.id.rl_close || v.getId()==R.id.ib_close || v.getId()==R.id.btn_close){
            mDrawerLayout.closeDrawer(lv);
            closeButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With true, recreate() rebuilds the whole activity. With false, the country's delivery flag
     * picks which resource arrays fill menus, then the heading is set and a new adapter is
     * attached to the list.
     */
    public void refreshDisplay(boolean recreate) {
        if(recreate) {
            recreate();
        } else {
            // App.countryId selects the record; a missing record counts as no delivery.
            CountriesModel countriesModel = countriesDatasource.findCountriesById(App.countryId);
            isCountrySupportDelivery = countriesModel != null && countriesModel.getDelivery().equals("yes");
            if (isCountrySupportDelivery) {

                // load slide menu items
                navMenuTitles = getResources().getStringArray(R.array.menu_array);

                // nav drawer icons from resources
                navMenuIcons = getResources()
                        .obtainTypedArray(R.array.nav_drawer_icons);

                menus = new ArrayList<NavigationDrawerMenu>();

                // adding nav drawer items to array
                if (navMenuTitles != null && navMenuTitles.length > 0) {
                    // Icons are read at the same index as titles, so both arrays must be in the
                    // same order; getResourceId returns -1 for an index with no icon.
                    for (int i = 0; i < navMenuTitles.length; i++) {
                        menus.add(new NavigationDrawerMenu(navMenuIcons
                                .getResourceId(i, -1), navMenuTitles[i]));
                    }
                }

                // When the entry equals R.string.find_your_bk, the trade mark is appended and
                // styled as in updateTitle.
                if(!navMenuTitles[currentFragmentPosition].equals(getResources().getString(R.string.find_your_bk))){
                    menuName.setText(navMenuTitles[currentFragmentPosition]);
                }else{
                    String title = navMenuTitles[currentFragmentPosition]+getResources().getString(R.string.trade_mark);
                    SpannableStringBuilder sb = new SpannableStringBuilder(title);
                    sb.setSpan(new SuperscriptSpan(), title.length()-1, title.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new RelativeSizeSpan(0.6f), title.length()-1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuName.setText(sb);
                }
            } else {

                // load slide menu items
                navMenuTitles = getResources().getStringArray(R.array.menu_array_without_delivery);

                // nav drawer icons from resources
                navMenuIcons = getResources()
                        .obtainTypedArray(R.array.nav_drawer_icons_without_delivery);

                menus = new ArrayList<NavigationDrawerMenu>();

                // adding nav drawer items to array
                if (navMenuTitles != null && navMenuTitles.length > 0) {
                    for (int i = 0; i < navMenuTitles.length; i++) {
                        // The Delivery text is skipped even in this array. Icons still use the
                        // original index i, so skipping an entry does not shift icons onto the
                        // wrong titles.
                        if(!navMenuTitles[i].equals(getResources().getString(R.string.delivery))) {
                            menus.add(new NavigationDrawerMenu(navMenuIcons.getResourceId(i, -1), navMenuTitles[i]));
                        }
                    }
                }

                // Only a five-entry array sets the heading here; positions 5 and 6, which exist
                // only in the delivery list, fall back to the last entry, index 4.
                if(navMenuTitles!=null && navMenuTitles.length==5){
                    if(currentFragmentPosition==5 || currentFragmentPosition==6){
                        if(!navMenuTitles[4].equals(getResources().getString(R.string.find_your_bk))){
                            menuName.setText(navMenuTitles[4]);
                        }else{
                            String title = navMenuTitles[4]+getResources().getString(R.string.trade_mark);
                            SpannableStringBuilder sb = new SpannableStringBuilder(title);
                            sb.setSpan(new SuperscriptSpan(), title.length()-1, title.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sb.setSpan(new RelativeSizeSpan(0.6f), title.length()-1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            menuName.setText(sb);
                        }
                    }else {
                        if (!navMenuTitles[currentFragmentPosition].equals(getResources().getString(R.string.find_your_bk))) {
                            menuName.setText(navMenuTitles[currentFragmentPosition]);
                        } else {
                            String title = navMenuTitles[currentFragmentPosition] + getResources().getString(R.string.trade_mark);
                            SpannableStringBuilder sb = new SpannableStringBuilder(title);
                            sb.setSpan(new SuperscriptSpan(), title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sb.setSpan(new RelativeSizeSpan(0.6f), title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            menuName.setText(sb);
                        }
                    }
                }
            }
            lv = (ListView) findViewById(R.id.list_slidermenu);

            // The adapter receives the delivery flag as the string "yes" or "no".
            lv.setAdapter(new NavigationDrawerAdapter(this,
                    R.layout.list_item_navigation_drawer, R.id.tv_navigation_drawer_menu_name, menus, isCountrySupportDelivery ? "yes" : "no"));
            lv.setOnItemClickListener(new SlideMenuClickListener());
            // The icon ids are already copied into menus, so the TypedArray is handed back to the
            // system here.
            navMenuIcons.recycle();
        }
    }

    /**
     * Sets the list to the width of the menu_bg_new drawable and sizes the close overlay to the
     * screen space left beside it.
     */
    private void setCloseviewBounds() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no bitmap and fills only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.menu_bg_new, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        //Listview Width
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.width = imageWidth;
        lv.setLayoutParams(params);

        //CloseButton view
        ViewGroup.LayoutParams buttonParams = closeButtonLayout.getLayoutParams();
        // Example: a 1080 px screen and an 800 px image give a width of 1080 − 794 = 286 and a
        // height of 1080 − 790 = 290; both are computed from the screen width, not its height.
        buttonParams.width = width-(imageWidth-6);
        buttonParams.height = width-(imageWidth-10);
        closeButtonLayout.setLayoutParams(buttonParams);
        Log.i("width",""+buttonParams.width);
        Log.i("height",""+buttonParams.height);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's state once the restored instance state
        // has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle picks up resources for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
