/*
 * Shows the stored menu categories for the current country in a grid and keeps it updated while a
 * background sync fills the local database. Progress comes from two AppPreference counters, the
 * category total and the last index, where a total of -1 means no count is known yet. onResume
 * registers a "fan" receiver while categories are still due and, after first launch, a "ban"
 * receiver; onPause undoes those registrations, guided by two boolean flags. Each broadcast
 * reloads the grid from CategoriesDatasource, and isLoadingComplete drops the "fan" receiver once
 * the index reaches the total.
 */
package com.ralbedor.burgerking.ui.menu;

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
import com.ralbedor.burgerking.adapters.CategoriesAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.db.CategoriesDatasource;
import com.ralbedor.burgerking.db.ProductsDatasource;
import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements View.OnClickListener {
    private GridView gv;
    private ArrayList<CategoriesModel> categories;
    private ProgressDialog pd;
    private CategoriesDatasource categoriesDatasource;
    private static final String TAG = MenuFragment.class.getCanonicalName();
    TextView tv_loading;

    /**
     * Tracks whether fMessageReceiver is registered, so onPause and isLoadingComplete do not
     * unregister it twice, which Android rejects with an IllegalArgumentException.
     */
    boolean isReciverRegistered = false;
    /**
     * Same role for mMessageReceiver, which only the post-first-launch branch of onResume
     * registers.
     */
    boolean banIsregister = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);
        categoriesDatasource = new CategoriesDatasource(getActivity());
        tv_loading = (TextView) view.findViewById(R.id.tv_menu_loadingmore);
        gv = (GridView) view.findViewById(R.id.gv_menu);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App.getInstance().trackEvent("menu", "CategoryView", "");
                Intent intent = new Intent(getActivity(), ProductsActivity.class);
                // The position indexes the categories field, the list refreshDisplay handed to the
                // adapter; the chosen model goes to ProductsActivity as the "category" extra.
                intent.putExtra("category", categories.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgBtnNavBarRight) {
            if (App.connected()) {
                if (FirstLaunchSyncData.isServiceRunning) {
                    Toast.makeText(getActivity(), R.string.alter_syncing_wait,
                            Toast.LENGTH_LONG).show();
                } else {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("Fetching data, please wait..!");
                    pd.setCancelable(false);
                    pd.show();
                    // Setting both counters to -1 and deleting all categories and products returns
                    // to the state onResume treats as categories still due; the empty adapter
                    // clears stale rows at once.
                    AppPreference.setCatTotal(getActivity(), -1);
                    AppPreference.setCatLastIndex(getActivity(), -1);
                    categoriesDatasource.removeAll();

                    ProductsDatasource productdataSource = new ProductsDatasource(getActivity());
                    productdataSource.removeAll();

                    gv.setAdapter(new CategoriesAdapter(getActivity(), new ArrayList<CategoriesModel>()));

                    // The "fan" receiver is registered before the service starts, so progress
                    // broadcasts sent once it is running are heard.
                    isReciverRegistered = true;
                    getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));


                    Intent mServiceIntent = new Intent(getActivity().getApplicationContext(), FirstLaunchSyncData.class);
                    mServiceIntent.putExtra("re-sync", 1);
                    getActivity().startService(mServiceIntent);
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags restart false because onPause has unregistered what was registered; each
        // branch below sets a flag only where it registers the matching receiver.
        isReciverRegistered = false;
        banIsregister = false;
        if (getActivity() == null)
            return;

        if (AppPreference.getFirstLaunch(App.getContext())) // loading data
        {
            // With no known total, a dialog waits for the first category batch; unlike the refresh
            // dialog, this one can be cancelled.
            if (AppPreference.getCatTotal(App.getContext()) == -1) {
                pd = new ProgressDialog(getActivity());
                pd.setMessage("Fetching data, please wait..!");
                pd.setCancelable(true);
                pd.show();
                tv_loading.setVisibility(View.VISIBLE);

                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;

                // The "PriorityTab" broadcast names "categories" as the wanted tab; this fragment
                // only listens for the "fan" replies.
                Intent lanchSyncService = new Intent("PriorityTab");
                lanchSyncService.putExtra("focuseTab", "categories");
                getActivity().sendBroadcast(lanchSyncService);
            } else if (AppPreference.getCatTotal(App.getContext()) > AppPreference.getCatLastIndex(App.getContext())) {
                tv_loading.setVisibility(View.VISIBLE);
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;

                Intent lanchSyncService = new Intent("PriorityTab");
                lanchSyncService.putExtra("focuseTab", "categories");
                getActivity().sendBroadcast(lanchSyncService);

                refreshDisplay();
            } else {
                App.getInstance().trackScreenView("categories");
                refreshDisplay();
            }
        } else // after complete first launch load simple lists
        {
            App.getInstance().trackScreenView("categories");
            refreshDisplay();
            getActivity().registerReceiver(mMessageReceiver, new IntentFilter("ban"));
            banIsregister = true;
            // A resync from the refresh button is heard again while its categories are still due.
            if (AppPreference.getCatTotal(App.getContext()) == -1 || AppPreference.getCatTotal(App.getContext()) > AppPreference.getCatLastIndex(App.getContext())) {
                getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Which receiver is unregistered depends on the first-launch flag at pause time, matching
        // the branch taken in onResume. A registered "fan" receiver goes in either case, and with
        // it the dialog waiting for it.
        if (AppPreference.getFirstLaunch(App.getContext())) {
            if (isReciverRegistered)
                getActivity().unregisterReceiver(fMessageReceiver);

            tv_loading.setVisibility(View.GONE);
            UtilityClass.hideProgressDialog(pd);
        } else {
            if (banIsregister)
                getActivity().unregisterReceiver(mMessageReceiver);
            if (isReciverRegistered) {
                getActivity().unregisterReceiver(fMessageReceiver);
                UtilityClass.hideProgressDialog(pd);
            }
        }
    }

    /***
     * Handler to receive and handle broadcasted messages
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDisplay();
            if (AppPreference.getFirstLaunch(App.getContext())) {
                Log.i(TAG, "inside menu reciver inside if");
                isLoadingComplete();
            }
        }
    };

    /***
     * Set categories adapter in the menu grid
     */
    public void refreshDisplay() {
        // A null or empty result keeps the current adapter, so the empty grid set by a refresh
        // stays until rows arrive.
        categories = (ArrayList<CategoriesModel>) categoriesDatasource.findAll(App.countryId);
        if (categories != null && categories.size() > 0) {
            gv.setAdapter(new CategoriesAdapter(getActivity(), categories));
        }
    }

    private BroadcastReceiver fMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "fan" broadcasts whose callingFunction extra is "categories" update this grid
            // and dismiss the dialog.
            if (intent.hasExtra("callingFunction") && intent.getStringExtra("callingFunction").equals("categories")) {
                refreshDisplay();
                UtilityClass.hideProgressDialog(pd);

                Log.i(TAG, "inside menu reciver");
                isLoadingComplete();
            }
        }
    };

    protected void isLoadingComplete() {
        // Loading is complete only when the total is known and the last index has reached it:
        // total 12 and last index 12 hides the label and unregisters "fan", clearing the flag so
        // onPause skips it, while last index 7 keeps the label visible.
        if (AppPreference.getCatTotal(App.getContext()) != -1 && AppPreference.getCatTotal(App.getContext()) <= AppPreference.getCatLastIndex(App.getContext())) {
            tv_loading.setVisibility(View.GONE);
            getActivity().unregisterReceiver(fMessageReceiver);
            isReciverRegistered = false;
        } else {
            tv_loading.setVisibility(View.VISIBLE);
        }
    }
}
