/*
 * Lists the products of one category in a grid read from the local products datasource; the
 * category arrives as a serialized "category" extra, and tapping a cell opens
 * ProductDetailsActivity with that product. While the first launch is still in progress, products
 * come in through background loading. onResume therefore reads shared preferences for this
 * category's loading state, may ask for the category to be loaded first with a "PriorityTab"
 * broadcast, and listens on "fan" for progress. After the first launch it shows stored data and
 * reloads on each "ban" broadcast. onPause undoes whichever receiver registrations the flags
 * record.
 */
package com.ralbedor.burgerking.ui.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.adapters.ProductsAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.db.ProductsDatasource;
import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;

public class ProductsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ProductsActivity.class.getCanonicalName();
    private TextView title, tv_loading;
    private GridView gv;
    private ProgressDialog pd;
    /**
     * These three flags record what onResume registered, so onPause and isloadingComplete
     * unregister only receivers that are actually registered; onResume resets all three.
     */
    boolean isReciverRegistered = false;
    boolean isProductProcessed = false;
    boolean banIsregister =false;
    private Button back;
    private ImageButton imageButtonBack;
    private ProductsDatasource productsDatasource;
    /**
     * Holds the list currently bound to the grid, so click positions index the same items the user
     * sees.
     */
    private ArrayList<ProductsModel> products;
    private CategoriesModel category;
    /**
     * Compared with the Category_id extra in the fan receiver to decide whether a broadcast
     * concerns this screen.
     */
    private String categoryId;

    public ProductsActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        productsDatasource = new ProductsDatasource(this);
        title = (TextView) findViewById(R.id.tv_products_title);
        tv_loading = (TextView) findViewById(R.id.tv_products_loadingmore);
        back = findViewById(R.id.btn_products_back);
        back.setOnClickListener(this);
        imageButtonBack = findViewById(R.id.ib_products_back);
        imageButtonBack.setOnClickListener(this);
        gv = (GridView) findViewById(R.id.gv_products);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //GA Event
                App.getInstance().trackEvent("product", "productDetail", "itemName: " + products.get(position).getName());

                Intent intent = new Intent(ProductsActivity.this, ProductDetailsActivity.class);
                // The product is passed as a serializable extra, and ProductDetailsActivity reads
                // it under the same key.
                intent.putExtra("product", products.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        // onResume reads category without checking it, so this activity expects to be launched
        // with the category extra.
        if (getIntent().getExtras() != null) {
            category = (CategoriesModel) getIntent().getSerializableExtra("category");
            title.setText(category.getName());
            categoryId = category.getId();
            refreshDisplay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isProductProcessed = false;
        isReciverRegistered = false;
        banIsregister = false;
        // During the first launch, what the screen shows depends on how far background loading has
        // got for this category; after that it always shows stored data.
        if (AppPreference.getFirstLaunch(this)) {
            ArrayList<String> productsProcessedList = AppPreference.getProcessedProductList(this);
            // The loop scans the whole list, and finding the id anywhere marks this category as
            // already processed.
            for (int i = 0; i < productsProcessedList.size(); i++) {
                if (productsProcessedList.get(i).equals(category.getId())) {
                    isProductProcessed = true;
                }
            }
            if (isProductProcessed) {
                refreshDisplay();
            } else if (AppPreference.getCurrentProcessingProduct(this).equals(category.getId())) {
                // A total of -1 means the item count is not known yet, so there is nothing to
                // show, and a progress dialog covers the wait while the receiver listens.
                if (AppPreference.getProductTotal(this) == -1) {
                    pd = new ProgressDialog(this);
                    pd.setMessage("Fetching data, please wait..!");
                    pd.setCancelable(true);
                    pd.show();
                    tv_loading.setVisibility(View.VISIBLE);
                    registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                    isReciverRegistered = true;
                    Intent intent = new Intent("PriorityTab");
                    intent.putExtra("focuseTab", "products");
                    intent.putExtra("Priority_Product", category.getId());
                    sendBroadcast(intent);
                } else if (AppPreference.getProductTotal(this) > AppPreference.getProductLastIndex(this)) {
                    tv_loading.setVisibility(View.VISIBLE);
                    registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                    isReciverRegistered = true;
                    Intent intent = new Intent("PriorityTab");
                    intent.putExtra("focuseTab", "products");
                    intent.putExtra("Priority_Product", category.getId());
                    sendBroadcast(intent);
                    refreshDisplay();

                }
            } else {
                // Another category is being loaded, so this one is announced as the priority and
                // the screen waits behind a dialog.
                pd = new ProgressDialog(this);
                pd.setMessage("Fetching data, please wait..!");
                pd.setCancelable(true);
                pd.show();
                tv_loading.setVisibility(View.VISIBLE);
                registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                isReciverRegistered = true;
                Intent intent = new Intent("PriorityTab");
                intent.putExtra("focuseTab", "products");
                intent.putExtra("Priority_Product", category.getId());
                sendBroadcast(intent);
            }
        } else {
            //GA screen
            App.getInstance().trackScreenView("CategoryProducts");

            // Shows stored products at once, then reloads on each later "ban" broadcast until
            // onPause.
            refreshDisplay();
            registerReceiver(mMessageReceiver, new IntentFilter("ban"));
            banIsregister =true;
        }
    }

    private BroadcastReceiver fMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts marked as coming from products loading are handled. The grid reloads
            // only for this category, but the dialog is hidden and completion is checked for any
            // category.
            if (intent.hasExtra("callingFunction")) {
                if (intent.getStringExtra("callingFunction").equals("products")) {
                    if (intent.getStringExtra("Category_id").equals(categoryId)) {
                        refreshDisplay();
                    }
                    UtilityClass.hideProgressDialog(pd);
                    Log.i(TAG, "inside menu reciver");
                    isloadingComplete();
                }
            }

        }
    };

    /**
     * Any "ban" broadcast reloads the grid; the intent's contents are not read.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDisplay();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only while the flag shows the receiver is still registered, because
        // isloadingComplete may already have unregistered it and cleared the flag.
        if (isReciverRegistered) {
            unregisterReceiver(fMessageReceiver);
        }
        // onResume shows the dialog again while this category is still awaited.
        UtilityClass.hideProgressDialog(pd);
        // The ban receiver is registered only outside the first launch, so it is unregistered only
        // on that path.
        if (AppPreference.getFirstLaunch(this)) {
            tv_loading.setVisibility(View.GONE);
        } else if (banIsregister) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_products_back || view.getId() == R.id.ib_products_back) {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    public void refreshDisplay() {
        // Each reload replaces the adapter. An empty or null result leaves the previous grid in
        // place, and products stays the list that grid shows.
        ArrayList<ProductsModel> found = (ArrayList<ProductsModel>) productsDatasource.findFirstLaunchProductsByCategoryId(category.getId());
        if (found != null && found.size() > 0) {
            products = found;
            gv.setAdapter(new ProductsAdapter(this, products));
        }
    }

    /**
     * Called from the fan receiver after each products broadcast, to see whether this category's
     * loading has finished.
     */
    protected void isloadingComplete() {
        //checking whether this category's products are processed
        ArrayList<String> productsProcessedList = AppPreference.getProcessedProductList(this);
        for (int i = 0; i < productsProcessedList.size(); i++) {
            if (productsProcessedList.get(i).equals(category.getId())) {
                isProductProcessed = true;
            }
        }
        // Once this category's id is in the processed list, the loading-more text is hidden and
        // the receiver stops listening; clearing the flag keeps onPause from unregistering it a
        // second time.
        if (isProductProcessed) {
            tv_loading.setVisibility(View.GONE);
            unregisterReceiver(fMessageReceiver);
            isReciverRegistered = false;
        }
    }
}
