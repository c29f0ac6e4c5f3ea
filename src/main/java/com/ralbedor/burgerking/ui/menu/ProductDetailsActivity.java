/*
 * Shows one menu product, which arrives in the starting intent as a serialized "product" extra.
 * onCreate binds the views and click handlers and then calls setData. setData fills in the name,
 * description and allergens, builds nutrition rows from the product's JSON nutrition text through
 * createNewLayout, and loads the picture with Picasso. A single click handler serves the back
 * buttons, the share buttons and the collapsible nutrition panel, whose state is kept in isHide.
 * Sharing needs the external-storage write permission: when it is missing, a request is made and
 * onRequestPermissionsResult completes the share once it is granted.
 */
package com.ralbedor.burgerking.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.model.NutritionModel;
import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Set once in onCreate from the intent extra, then read by setData, share and the analytics
     * calls, so the screen expects to be started with this extra present.
     */
    private ProductsModel product;
    private ImageView image,divider;
    private TextView nutritionsLable, title, productDetails, allergens, productName;
    private LinearLayout allergensContainer, nutriantsContainer,nutriantsLablesContainer;
    private ImageButton showHide;
    /**
     * True while the nutrition panel is collapsed; each tap on the toggle arrow or the nutrition
     * header flips it together with the panel's visibility.
     */
    private boolean isHide = true;
    /**
     * Created once here and reused by createNewLayout to parse the nutrition JSON.
     */
    private Gson gson;
    private Button back;
    private ImageButton imageButtonBack;
    private ImageButton imageButtonShare;
    private Button share;
    private ScrollView scrollView;

    public ProductDetailsActivity() {
        // Called at construction, so it runs before onCreate inflates any layout or reads any
        // string resource.
        LocaleUtils.updateConfig(this);
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // setData at the end of onCreate depends on this field, so callers must put the product
        // under the "product" key.
        if (getIntent().getExtras() != null) {
            product = (ProductsModel) getIntent().getSerializableExtra("product");
        }
        scrollView = findViewById(R.id.scrollview);
        image = (ImageView) findViewById(R.id.iv_product_details_image);
        divider = (ImageView) findViewById(R.id.iv_product_details_divider);
        nutritionsLable = (TextView) findViewById(R.id.tv_nutrition_lable);
        title = findViewById(R.id.tv_product_details_title);
        productDetails = findViewById(R.id.tv_product_details_details);
        allergens = findViewById(R.id.tv_product_details_allergens);
        productName = findViewById(R.id.tv_nutrition_product_name);
        allergensContainer = findViewById(R.id.ll_product_details_allergens);
        nutriantsContainer = findViewById(R.id.ll_product_details_nutriants);
        nutriantsLablesContainer = findViewById(R.id.ll_product_details_nutrition_container);
        // The whole nutrition header row toggles the panel, not just the arrow button; onClick
        // treats both ids the same way.
        nutriantsLablesContainer.setOnClickListener(this);
        back = findViewById(R.id.btn_coupon_details_back);
        back.setOnClickListener(this);
        imageButtonBack = findViewById(R.id.ib_coupon_details_back);
        imageButtonBack.setOnClickListener(this);
        share = findViewById(R.id.btn_products_details_share);
        share.setOnClickListener(this);
        showHide = findViewById(R.id.btn_product_details_show_hide);
        showHide.setOnClickListener(this);
        imageButtonShare = findViewById(R.id.ib_products_details_share);
        imageButtonShare.setOnClickListener(this);
        // Runs last, after every view it writes to has been looked up.
        setData();
    }
    /**
     * Request code that links the permission result back to a pending share.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 33;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The share continues only when the first result is a grant; a denial leaves
                    // the screen unchanged and shares nothing.
                    share();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //GA screen
        App.getInstance().trackScreenView("ProductDetail");
    }

    @Override
    public void onClick(View view) {
        // The text button and the image button both act as back, and the back animation set after
        // finish applies to this closing transition.
        if (view.getId() == R.id.btn_coupon_details_back || view.getId() == R.id.ib_coupon_details_back) {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else if (view.getId() == R.id.btn_products_details_share || view.getId() == R.id.ib_products_details_share) {
            //GA screen
            App.getInstance().trackScreenView("ProductShare");
            //GA Event
            App.getInstance().trackEvent("product", "productShared", "itemName: " + product.getName());
            App.getInstance().eventLoggerFacebook("Menu Item Share ", product.getName());

            // The analytics calls above run on every share tap, even when the share itself has to
            // wait for the permission dialog; without the permission the share is deferred to
            // onRequestPermissionsResult, otherwise it happens at once.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                share();
            }
        } else if (view.getId() == R.id.btn_product_details_show_hide || view.getId() == R.id.ll_product_details_nutrition_container) {

            if (isHide) {

                //GA screen
                App.getInstance().trackScreenView("ProductNutrition");
                //GA Event
                App.getInstance().trackEvent("product", "productNutrition", "itemName: " + product.getName());

                isHide = false;
                nutriantsContainer.setVisibility(View.VISIBLE);
                allergens.requestFocus();
                showHide.setImageResource(R.drawable.nutrition_arrow_up);
                // The scroll is posted so it runs after the panel made visible above has been laid
                // out; scrolling immediately would use the old, shorter content height.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                // GONE is used so the collapsed panel takes up no space, and the arrow points down
                // again.
                isHide = true;
                nutriantsContainer.setVisibility(View.GONE);
                showHide.setImageResource(R.drawable.nutrition_arrow_down);
            }
        }
    }

    private void share() {
        // The background bitmap handed to the share helper comes from a drawable resource; the
        // cast assumes that resource decodes to a BitmapDrawable.
        BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.coupons_tile_big_bg);
        Bitmap image = bd.getBitmap();
        // The shared text is the product name, a newline, the localized sharing text and the store
        // link; the product's image file name is passed as it is.
        UtilityClass.shareImageAndText(this, product.getImage(), product.getName() + "\n" + ProductDetailsActivity.this.getResources().getString(R.string.sharing_text) + " https://play.google.com/store/apps/details?id=com.ralbedor.burgerking&hl=en", image);
    }

    public void createNewLayout(String jsonNutrions) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Prefixing an empty string turns a null argument into the text "null", which Gson parses
        // to a null list, so missing nutrition data reaches the else branch just as an empty array
        // does.
        ArrayList<NutritionModel> nutritionsList = gson.fromJson("" + jsonNutrions, new TypeToken<ArrayList<NutritionModel>>() {
        }.getType());
        if (nutritionsList != null && nutritionsList.size() > 0) {
            for (int i = 0; i < nutritionsList.size(); i++) {
                View nutritionContainer = inflater.inflate(R.layout.container_product_details, null);
                // Rows receive ids 0, 1, 2 and so on, in list order.
                nutritionContainer.setId(i);
                TextView name = (TextView) nutritionContainer.findViewById(R.id.tv_product_details_name);
                TextView value = (TextView) nutritionContainer.findViewById(R.id.tv_product_details_quantity);
                // Names are matched as lower-cased substrings and the first matching branch wins,
                // so "Saturated Fat" becomes saturated fats and "Trans Fat" becomes trans fat
                // before the plain fat check, which would match both. A name that matches no
                // branch keeps the label the row layout starts with.
                if (nutritionsList.get(i).getName().toLowerCase().contains("saturated fat")) {
                    name.setText(getResources().getString(R.string.saturated_fats));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("cholesterol")) {
                    name.setText(getResources().getString(R.string.cholesterol));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("fiber")) {
                    name.setText(getResources().getString(R.string.fiber));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("serving size")) {
                    name.setText(getResources().getString(R.string.serving_size));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("calories")) {
                    name.setText(getResources().getString(R.string.calories));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("carbohydrates")) {
                    name.setText(getResources().getString(R.string.carbohydrates));

                } else if (nutritionsList.get(i).getName().toLowerCase().contains("sodium")) {
                    name.setText(getResources().getString(R.string.sodium));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("sugar")) {
                    name.setText(getResources().getString(R.string.sugar));

                } else if (nutritionsList.get(i).getName().toLowerCase().contains("trans fat")) {
                    name.setText(getResources().getString(R.string.trans_fat));

                } else if (nutritionsList.get(i).getName().toLowerCase().contains("fat")) {
                    name.setText(getResources().getString(R.string.fat));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("protein")) {
                    name.setText(getResources().getString(R.string.protein));
                } else if (nutritionsList.get(i).getName().toLowerCase().contains("serving size")) {
                    name.setText(getResources().getString(R.string.serving_size));
                }
                // Value and unit are joined with no separator, so a value 12 with unit g shows as
                // 12g.
                value.setText(nutritionsList.get(i).getValue() + nutritionsList.get(i).getUnit());
                nutriantsContainer.addView(nutritionContainer);
            }
        } else {
            // With no nutrition entries, the label, the toggle arrow and the divider are all
            // hidden, so the empty panel cannot be opened.
            nutritionsLable.setVisibility(View.GONE);
            showHide.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same back animation as the on-screen back buttons.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void setData() {
        productName.setText(product.getName());
        title.setText(product.getName());
        productDetails.setText(product.getDescription());

        // An empty allergen text hides the whole allergens block; otherwise each CRLF line break
        // becomes a comma, so "Milk\r\nEgg" reads as "Milk, Egg".
        if (!product.getAllergens().isEmpty()) {
            allergens.setText(product.getAllergens().replace("\r\n", ", "));
        } else {
            allergensContainer.setVisibility(View.GONE);
        }
        createNewLayout(product.getNutrition());
        // An IsHd value of exactly "yes" loads the full-size upload, and any other value loads the
        // file from the thumb folder; fit() scales the bitmap to the ImageView's measured size.
        if (product.getIsHd().equals("yes")) {
            Picasso.get().load("https://cdn.example/uploads/" + product.getImage()).fit().into(image);
        } else {
            Picasso.get().load("https://cdn.example/uploads/thumb/" + product.getImage()).fit().into(image);
        }
    }
}
