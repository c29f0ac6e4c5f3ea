/*
 * Shows the coupons stored in the local database in a grid and keeps the grid in step with a
 * background sync. refreshDisplay reads the current day's coupons for App.countryId into the
 * static mCoupons list, and the grid's click handler looks up coupons in that list by position.
 * Broadcasts on the "fan" and "ban" actions trigger refreshes. onResume registers these receivers
 * according to the first-launch flag and the stored coupon total and last index, and onPause
 * unregisters each one whose flag is set. A click on imgBtnNavBarRight wipes the stored coupons
 * and counters and restarts the sync service.
 */
package com.ralbedor.burgerking.ui.coupons;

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
import com.ralbedor.burgerking.adapters.CouponsAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;

public class CouponsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = CouponsFragment.class.getCanonicalName();
    private ProgressDialog pd;
    /**
     * Static, so the list outlives this instance. The click handler indexes it with the grid
     * position, so it must hold the same list, in the same order, as the adapter.
     */
    public static ArrayList<CouponsModel> mCoupons;
    /**
     * The list this instance last put in mCoupons. A newer instance (Coupons picked again in the
     * drawer) loads its own before this one is destroyed.
     */
    private ArrayList<CouponsModel> loaded;
    CouponsAdapter couponsAdapter;
    TextView tv_loading;
    private CouponsDatasource couponsDatasource;
    /**
     * These two flags record whether fMessageReceiver and mMessageReceiver are registered.
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so every
     * unregister call checks its flag first.
     */
    boolean isReceiverRegistered = false;
    boolean banIsRegister = false;
    private GridView gv;

// Broadcast Receiver of Ban
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "ban" broadcast reloads the grid from the database. Loading progress is
            // checked only while the first-launch flag is set.
            refreshDisplay();
            Log.i(TAG, "inside mCoupons reciver");
            if (AppPreference.getFirstLaunch(getActivity())) {
                Log.i(TAG, "inside mCoupons reciver inside if");
                isloadingComplete();
            }
        }
    };


//Broadcast Receiver of coupon sync updates during start the app
    private BroadcastReceiver fMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a callingFunction extra are ignored. "coupons" refreshes the
            // grid, hides the dialog and checks whether loading has finished. "coupon_image" only
            // refreshes the grid. Any other value does nothing.
            if (intent.hasExtra("callingFunction")) {
                String callingFunction = intent.getStringExtra("callingFunction");
                if (callingFunction.equals("coupons")) {
                    refreshDisplay();
                    UtilityClass.hideProgressDialog(pd);
                    Log.i(TAG, "inside menu reciver");
                    isloadingComplete();
                } else if (callingFunction.equals("coupon_image")) {
                    refreshDisplay();
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons, parent, false);
        couponsDatasource = new CouponsDatasource(getActivity());
        gv = (GridView) view.findViewById(R.id.gv_coupons);
        tv_loading = (TextView) view.findViewById(R.id.tv_coupons_loadingmore);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes mCoupons, which refreshDisplay handed to the adapter, so
                // the name logged is that of the clicked cell.
                App.getInstance().trackEvent("coupon", "couponClicked", "couponName: " + mCoupons.get(position).getName());
                Intent i = new Intent(getActivity(), CouponDetailsFragmentActivity.class);
                // Only the position is passed to the details activity, not the coupon itself.
                i.putExtra("couponPosition", position);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        AppPreference.getFirstLaunch(getActivity());

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnNavBarRight: {
                if (App.connected()) {
                    // While the sync service is running, a second start is refused with a toast.
                    if (FirstLaunchSyncData.isServiceRunning) {
                        Toast.makeText(getActivity(),
                                R.string.alter_syncing_wait, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        pd = new ProgressDialog(getActivity());
                        pd.setMessage("Fetching data, please wait..!");
                        pd.setCancelable(false);
                        pd.show();
                        // Reset relevant vars
                        AppPreference.setCpTotal(getActivity(), -1);
                        AppPreference.setCpLastIndex(getActivity(), -1);
                        couponsDatasource.removeAllCouponsData();
                        if (mCoupons == null)
                            mCoupons = new ArrayList<CouponsModel>();
                        // The in-memory list is emptied and the grid gets a new adapter over it,
                        // so the grid stays blank until the first "coupons" broadcast refills it.
                        mCoupons.clear();
                        couponsAdapter = new CouponsAdapter(getActivity(),
                                mCoupons);
                        gv.setAdapter(couponsAdapter);
                        isReceiverRegistered = true;
                        getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                        Intent syncData = new Intent(getActivity()
                                .getApplicationContext(),
                                FirstLaunchSyncData.class);
                        // The extra marks this service start as a re-sync rather than the start-up
                        // sync.
                        syncData.putExtra("re-sync", 1);
                        getActivity().startService(syncData);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause has unregistered everything that was registered, so both flags start false here
        // and each branch below sets the ones it registers.
        isReceiverRegistered = false;
        banIsRegister = false;


        if (AppPreference.getFirstLaunch(getActivity())) {
            // A total of -1 means no coupon count has been stored yet. A dialog, cancelable here
            // unlike the one in onClick, stays up until a "coupons" broadcast hides it.
            if (AppPreference.getCpTotal(getActivity()) == -1) {
                pd = new ProgressDialog(getActivity());
                pd.setMessage("Fetching data, please wait..!");
                pd.setCancelable(true);
                pd.show();
                tv_loading.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReceiverRegistered = true;
                // The broadcast names "coupons" in the focuseTab extra so its receiver knows this
                // screen is the one being shown.
                Intent intent = new Intent("PriorityTab");
                intent.putExtra("focuseTab", "coupons");
                getActivity().sendBroadcast(intent);
            } else if (AppPreference.getCpTotal(getActivity()) > AppPreference
                    .getCpLastIndex(getActivity())) {
                tv_loading.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReceiverRegistered = true;
                Intent intent = new Intent("PriorityTab");
                intent.putExtra("focuseTab", "coupons");
                getActivity().sendBroadcast(intent);
                refreshDisplay();
            } else {
                App.getInstance().trackScreenView("CouponHome");
                refreshDisplay();
            }
        } else {
            App.getInstance().trackScreenView("CouponHome");
            refreshDisplay();
            // Outside the first launch, the grid is refreshed on the "ban" action instead.
            getActivity().registerReceiver(mMessageReceiver, new IntentFilter("ban"));
            banIsRegister = true;
            // A re-sync from onClick still running reports on "fan"; one that ended while paused
            // leaves only its dialog to hide.
            if (AppPreference.getCpTotal(getActivity()) > AppPreference.getCpLastIndex(getActivity())) {
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReceiverRegistered = true;
            } else
                UtilityClass.hideProgressDialog(pd);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each receiver is unregistered when its flag says it is registered, whatever the
        // first-launch flag is now (it may have changed since onResume, and a re-sync registers
        // "fan" either way).
        if (isReceiverRegistered)
            getActivity().unregisterReceiver(fMessageReceiver);
        if (banIsRegister)
            getActivity().unregisterReceiver(mMessageReceiver);
        if (AppPreference.getFirstLaunch(getActivity()))
            tv_loading.setVisibility(View.GONE);
    }

    public void refreshDisplay() {
        // The cast assumes findAll returns an ArrayList. The same list goes into loaded so that
        // onDestroy can tell whether a newer instance has replaced mCoupons since then.
        mCoupons = loaded = (ArrayList<CouponsModel>) couponsDatasource.findAll(App.countryId, String.valueOf(DateTimeUtils.getCurrentDayIndex()));
        // A null result, or an empty one before any adapter is set, leaves the grid untouched; an
        // empty one empties a shown grid, so its positions stay in step with mCoupons.
        if (mCoupons != null && (mCoupons.size() > 0 || gv.getAdapter() != null)) {
            // The first non-empty load creates the adapter. Later loads give the new list to the
            // existing adapter and redraw it.
            if (gv.getAdapter() == null) {
                couponsAdapter = new CouponsAdapter(getActivity(), mCoupons);
                gv.setAdapter(couponsAdapter);
            } else {
                couponsAdapter.updateData(mCoupons);
                couponsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared because the list is static. Otherwise it would keep data after this fragment is
        // gone. A list a newer instance loaded meanwhile is left to that instance.
        if (mCoupons == loaded)
            mCoupons = null;
    }

    protected void isloadingComplete() {
        // Loading counts as done once the last stored index reaches the total. For example, a
        // total of 50 with a last index of 50 hides the loading text, while a total of 50 with a
        // last index of 30 keeps it visible.
        if (AppPreference.getCpTotal(getActivity()) <= AppPreference.getCpLastIndex(getActivity())) {
            tv_loading.setVisibility(View.GONE);
            // Unregistered only if registered (a "ban" broadcast gets here too), and cleared so
            // onPause does not unregister the same receiver a second time.
            if (isReceiverRegistered)
                getActivity().unregisterReceiver(fMessageReceiver);
            isReceiverRegistered = false;
        } else
            tv_loading.setVisibility(View.VISIBLE);
    }
}
