package com.ralbedor.burgerking.ui.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.background.services.OnBoardingFetchDataService;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.LocaleUtils;

/**
 * Splash screen shown after onboarding; leaves for the main screen or back to onboarding once a
 * minimum delay has passed and the onboarding load has finished or failed.
 */
public class LoadingAnimationActivity extends AppCompatActivity {
    boolean isActivityForeground=true;
    private boolean isOnBoardLoadingComleted=false;
    boolean delayComplete=false;
    private Handler handler;

    public LoadingAnimationActivity()
    {
        // Applies the stored locale before any resources are loaded, so the layout inflates in the
        // chosen language.
        LocaleUtils.updateConfig(this);
    }

    // Runs after the initial delay, then re-checks every second until the onboarding data is loaded
    Runnable task =new Runnable() {
        @Override
        public void run() {
            // Broadcasts arriving before this point are ignored, so the screen always stays up for
            // at least the initial delay.
            delayComplete=true;
            isOnBoardLoadingComleted=AppPreference.getIsOnboardLoadingComplete(LoadingAnimationActivity.this);
            if(OnBoardingFetchDataService.isCompleted)
            {
                goToNav();
                return;
            }
            // Re-posts itself before deciding, so polling continues while the activity is in the
            // background or the load still runs, and a decision can be made on the next tick.
            handler.postDelayed(task,1000);
            if(isActivityForeground) {
                if (isOnBoardLoadingComleted)
                    goToNav();
                else if (isOnBoardLoadingComleted == false && !OnBoardingFetchDataService.isRunning)
                    goBackToBoarding();
            }
        }
    };
        /**
         * Wakes on the "ban" broadcast so the screen can leave as soon as loading reports back,
         * instead of waiting for the next poll.
         */
        BroadcastReceiver reciver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isOnBoardLoadingComleted=AppPreference.getIsOnboardLoadingComplete(LoadingAnimationActivity.this);
            // Navigates only in the foreground and after the delay; otherwise onResume or the next
            // poll makes the decision.
            if(isActivityForeground&&delayComplete){
                if(isOnBoardLoadingComleted)
                    goToNav();
                else
                    goBackToBoarding();
            }
        }
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the pair must stay in these two
        // callbacks.
        registerReceiver(reciver,new IntentFilter("ban"));
        setContentView(R.layout.loading_animation);
        handler=new Handler();
        // The first check runs after five seconds; later checks run every second.
        handler.postDelayed(task,5000);
    }

    protected void onResume() {
        super.onResume();
        isActivityForeground=true;
        isOnBoardLoadingComleted=AppPreference.getIsOnboardLoadingComplete(LoadingAnimationActivity.this);
        // Handles a result that arrived while paused: once the delay has passed, returning to the
        // screen decides right away; a load still running is left to the poll.
        if(delayComplete){
            if(isOnBoardLoadingComleted)
                goToNav();
            else if (!OnBoardingFetchDataService.isRunning)
                goBackToBoarding();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        isActivityForeground=false;
    }
    @Override
    protected void onDestroy() {
        // The poll ends with the screen, so it cannot open the main screen later.
        handler.removeCallbacks(task);
        unregisterReceiver(reciver);
        super.onDestroy();
    }
    // Back navigation is disabled while loading
    @Override
    public void onBackPressed() {
        return ;
    }
    /**
     * Starts the post-launch sync service alongside the main screen and finishes this activity so
     * it is not left on the back stack.
     */
    public void goToNav() {
        Intent i = new Intent(this, NavigationDrawerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        startService(new Intent(getApplicationContext(),FirstLaunchSyncData.class));
        finish();
    }
    /**
     * Loading did not complete: shows a toast and returns to onboarding, removing this screen from
     * the back stack.
     */
    public void goBackToBoarding()
    {
        Toast.makeText(getApplicationContext(),"something went wrong",Toast.LENGTH_SHORT).show();
        Intent intent=new Intent(this,OnboardingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
