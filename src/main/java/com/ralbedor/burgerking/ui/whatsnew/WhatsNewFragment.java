/*
 * Lists today's promotions for the current country in a grid and opens the detail screen on a
 * tapped one, passing its position as the "promotion" extra. The list is loaded from the local
 * store into a static field that the detail screen reads as its starting list, so grid positions
 * and detail indices match. Loading progress comes from the stored promotions total and last
 * fetched index. While the total exceeds the index, a loading label shows and a receiver on the
 * "fan" action refreshes the grid as the sync reports in. onResume registers the receivers and
 * onPause unregisters them by two flags; the nav-bar button wipes the stored promotions and starts
 * a full re-sync.
 */
package com.ralbedor.burgerking.ui.whatsnew;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.adapters.PromotionsAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;

public class WhatsNewFragment extends Fragment implements View.OnClickListener {
    public static ArrayList<PromotionsModel> promotions;
    private static final String TAG = WhatsNewFragment.class.getCanonicalName();
    /**
     * banIsregister tracks mMessageReceiver on "ban", and isReciverRegistered tracks
     * fMessageReceiver on "fan". Receivers are unregistered only while their flag is set.
     */
    boolean banIsregister, isReciverRegistered;
    private ProgressDialog pd;
    private GridView gv;
    private PromotionsDatasource promotionsDatasource;
    TextView tv_loading;
    /**
     * Any "ban" broadcast reloads the grid. Completion is checked only while the first-launch flag
     * holds.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDisplay();

            if (AppPreference.getFirstLaunch(App.getContext())) {
                Log.i(TAG, "inside coupons reciver inside if");
                isloadingComplete();
            }
        }
    };
    private BroadcastReceiver fMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only react to the promotions sync
            if (intent.hasExtra("callingFunction")) {
                // Reports from other syncs on "fan" are ignored.
                if (intent.getStringExtra("callingFunction").equals("promotions")) {
                    refreshDisplay();
                    UtilityClass.hideProgressDialog(pd);
                    Log.i(TAG, "inside menu reciver");
                    isloadingComplete();
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_new, container, false);
        promotionsDatasource = new PromotionsDatasource(App.getContext());
        tv_loading = view.findViewById(R.id.tv_whatsnew_loadingmore);
        gv = view.findViewById(R.id.gv_whatsnew);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the static list directly, which matches the grid because
                // the adapter is built from that same list.
                App.getInstance().trackEvent("promo", "promoClicked", "promoName: " + promotions.get(position).getName());
                Intent intent = new Intent(getActivity(), WhatsNewDetailsFragmentActivity.class);
                intent.putExtra("promotion", position);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBtnNavBarRight) {
            if(App.connected()) {
                // While a sync is already running, it only shows a toast and starts nothing.
                if (FirstLaunchSyncData.isServiceRunning) {
                    Toast.makeText(getActivity(), R.string.alter_syncing_wait, Toast.LENGTH_LONG).show();
                } else {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("Fetching data, please wait..!");
                    // Not cancelable, so it stays until the "fan" report hides it.
                    pd.setCancelable(false);
                    pd.show();
                    // Setting both the total and the last index to -1 marks the count as not yet
                    // known.
                    AppPreference.setProTotal(App.getContext(), -1);
                    AppPreference.setPROLastIndex(App.getContext(), -1);
                    promotionsDatasource.removeAll();
                    // Clears the grid so it stops showing the rows just deleted.
                    gv.setAdapter(null);

                    isReciverRegistered = true;
                    // Registered before the service starts, so its reports are caught.
                    getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                    Intent intent = new Intent(getActivity().getApplicationContext(), FirstLaunchSyncData.class);
                    intent.putExtra("re-sync", 1);
                    getActivity().startService(intent);

                }
            }else {
                Toast.makeText(App.getContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags start false on each resume, because onPause unregistered whatever was
        // registered.
        isReciverRegistered = false;
        banIsregister = false;
        if (AppPreference.getFirstLaunch(App.getContext())) {
            // A total of -1 means no count is known yet, so a cancelable dialog covers the first
            // load.
            if (AppPreference.getPROTotal(App.getContext()) == -1) {
                pd = new ProgressDialog(getActivity());
                pd.setMessage("Fetching data, please wait..!");
                pd.setCancelable(true);
                pd.show();
                tv_loading.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;
                // Broadcasts PriorityTab with "promotions" as the tab to focus.
                Intent priorityIntent = new Intent("PriorityTab");
                priorityIntent.putExtra("focuseTab", "promotions");
                getActivity().sendBroadcast(priorityIntent);
            } else if (AppPreference.getPROTotal(App.getContext()) > AppPreference.getPROLastIndex(App.getContext())) {
                tv_loading.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;
                Intent priorityIntent = new Intent("PriorityTab");
                priorityIntent.putExtra("focuseTab", "promotions");
                getActivity().sendBroadcast(priorityIntent);
                refreshDisplay();
            } else {
                App.getInstance().trackScreenView("PromoHome");
                refreshDisplay();
            }
        } else {
            App.getInstance().trackScreenView("PromoHome");
            refreshDisplay();
            banIsregister = true;
            // The "ban" receiver is used only once the first-launch sync is done.
            getActivity().registerReceiver(mMessageReceiver, new IntentFilter("ban"));
            // A re-sync from onClick still running reports on "fan"; one that ended while paused
            // leaves only its dialog to hide.
            if (AppPreference.getPROTotal(App.getContext()) > AppPreference.getPROLastIndex(App.getContext())) {
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;
            } else {
                UtilityClass.hideProgressDialog(pd);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters each receiver its flag says is registered, whatever the first-launch flag
        // is now (it may have changed since onResume, and a re-sync registers "fan" either way).
        if (isReciverRegistered)
            getActivity().unregisterReceiver(fMessageReceiver);
        if (banIsregister) {
            getActivity().unregisterReceiver(mMessageReceiver);
        }
        if (AppPreference.getFirstLaunch(App.getContext())) {
            // The loading label is hidden while the first-launch flag holds.
            tv_loading.setVisibility(View.GONE);
        }


    }

    public void refreshDisplay() {

        // Reloads for the current country and weekday; an empty result sets no adapter while none
        // is set, and empties a shown grid so its positions stay in step with promotions.
        promotions = (ArrayList<PromotionsModel>) promotionsDatasource.findAll(App.countryId, String.valueOf(DateTimeUtils.getCurrentDayIndex()));
        if (promotions != null && (promotions.size() > 0 || gv.getAdapter() != null)) {
            gv.setAdapter(new PromotionsAdapter(getActivity(), promotions));
        }
    }

    protected void isloadingComplete() {

        // Done once the last fetched index reaches the total; the receiver, if registered (a "ban"
        // broadcast gets here too), is then dropped and the flag cleared so onPause does not
        // unregister it twice.
        if (AppPreference.getPROTotal(App.getContext()) <= AppPreference.getPROLastIndex(App.getContext())) {
            // Example: a total of 20 with last index 20 counts as done, and so does -1 against -1;
            // a last index of 12 keeps the label visible.
            tv_loading.setVisibility(View.GONE);
            if (isReciverRegistered)
                getActivity().unregisterReceiver(fMessageReceiver);
            isReciverRegistered = false;
        } else {
            tv_loading.setVisibility(View.VISIBLE);
        }

    }
}
