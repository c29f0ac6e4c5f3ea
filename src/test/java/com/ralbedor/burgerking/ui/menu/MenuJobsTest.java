/*
 * Robolectric tests that drive the menu flow of the main screen, from category grid to product
 * list to product details, against a local test backend loaded from a JSON file. Most tests first
 * run the first-launch sync service to fill the database, then open the main screen with the Menu
 * picked and follow each started activity intent by building that activity. Background work is
 * stepped through await, which runs held AsyncTasks, idles the main looper and polls a condition
 * for up to 15 seconds. Services built during a test are kept in services so tearDown can destroy
 * them, and a test that edits server data sets dataChanged so tearDown reloads the backend from
 * the same file.
 */
package com.ralbedor.burgerking.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CategoriesDatasource;
import com.ralbedor.burgerking.db.ProductsDatasource;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The menu jobs from the main screen, against the backend stand-in (country 1: Ireland). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Data file the backend is restarted from in tearDown, undoing any item addOnServer added.
     */
    private static final String DATA = "stubs/backend/backend-data.json";
    /**
     * shadowOf(app) records the activities, services and broadcasts that the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by addOnServer; JUnit makes a new instance for each test, so it starts false every
     * time.
     */
    private boolean dataChanged;
    /**
     * Services that tearDown destroys; resyncHeardOnlyWhileTheMenuShows removes and destroys its
     * first one itself.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /** Set by a test: the sync's AsyncTasks wait here until await runs them. */
    private List<Runnable> heldTasks;

    /**
     * Runs before each test so every test starts from an empty database with the same settings.
     */
    @Before
    public void setUp() {
        // Points the app at the test backend before any sync reads the base URL.
        TestBackend.baseUrl();
        // Deletes the database so rows stored by an earlier test cannot leak into this one's
        // grids.
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        // Registers Picasso's provider so Picasso can get a context when image views are bound.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Matches the countryId '1' used by the server items, such as the one addOnServer adds.
        App.countryId = "1";
        UtilityClass.setOnboarding(app, "yes");
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> service : services) service.destroy(); // as stopSelf would
        // Restarting only after a change keeps the other tests from paying for a reload.
        if (dataChanged) TestBackend.restart(DATA);
    }

    /**
     * Polls done until it is true or 15 seconds pass, then asserts it, so a timeout fails the test
     * instead of hanging it.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        // If done is already true the body never runs and the assertion passes at once.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            while (heldTasks != null && !heldTasks.isEmpty()) heldTasks.remove(0).run();
            // Delivers results and broadcasts posted to the main thread by the tasks just run.
            ShadowLooper.idleMainLooper();
            // Gives the backend and worker threads time to answer before the next check.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the service of this type that the app started (its start intent as sent). */
    private void runStartedService(Class<? extends Service> type) {
        // Skips started services of other types until one of the wanted type appears.
        Intent started;
        // When the queue runs out this returns null and the next line fails the test with a
        // NullPointerException.
        do started = shadowOf(app).getNextStartedService();
        while (!type.getName().equals(started.getComponent().getClassName()));
        // Building with the intent as sent keeps its extras, such as the re-sync flag, for
        // onStartCommand; flags 0 and start id 1.
        services.add(Robolectric.buildService(type, started).create().startCommand(0, 1));
    }

    /**
     * Fills the database through the first-launch service and returns once it reports completion.
     */
    private void firstLaunchSync() throws InterruptedException {
        // Built directly, not from a start intent, since no screen has asked for it yet.
        ServiceController<FirstLaunchSyncData> sync = Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));
        sync.destroy(); // it stopped itself
        // Forgets services started during this sync so a later runStartedService finds only those
        // the test itself causes.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Reads each cell's product name by asking the adapter for a fresh view with no view to
     * recycle.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // A grid with no adapter yet gives an empty list, so await conditions on its size can poll
        // before loading.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_coupons_product_name)).getText().toString());
        }
        return names;
    }

    /**
     * Takes the next activity the app started, checks its class, and builds it with that intent so
     * extras like the category or product arrive.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are filled.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The main screen with the Menu picked in the drawer. */
    private NavigationDrawerActivity menu() {
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
        // Runs work posted by the click so the menu grid exists before it is looked up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the latest dialog; an older one still showing does not count.
     */
    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void categoryOpensItsProductsAndBackReturns() throws Exception {
        firstLaunchSync();
        GridView categories = menu().findViewById(R.id.gv_menu);
        // Order comes from the server data as stored by the first sync.
        assertEquals(Arrays.asList("Burgers", "Chicken", "Desserts"), names(categories));

        // Position 1 is Chicken, whose two products follow.
        categories.performItemClick(null, 1, 1);
        ProductsActivity products = open(ProductsActivity.class);
        assertEquals("Chicken", text(products, R.id.tv_products_title));
        assertEquals(Arrays.asList("Crispy Chicken Sandwich", "Chicken Nuggets 6 pcs"), names(products.findViewById(R.id.gv_products)));
        products.findViewById(R.id.ib_products_back).performClick();
        // The back button finishes the screen rather than starting another.
        assertTrue(products.isFinishing());
    }

    @Test
    public void productShowsDetailsOpensNutritionAndShares() throws Exception {
        firstLaunchSync();
        GridView categories = menu().findViewById(R.id.gv_menu);
        categories.performItemClick(null, 0, 0);
        ((GridView) open(ProductsActivity.class).findViewById(R.id.gv_products)).performItemClick(null, 0, 0);
        ProductDetailsActivity details = open(ProductDetailsActivity.class);

        assertEquals("Flame Grilled Burger", text(details, R.id.tv_product_details_title));
        assertEquals("Flame Grilled Burger, made to order.", text(details, R.id.tv_product_details_details));
        assertEquals("Gluten, Milk, Sesame", text(details, R.id.tv_product_details_allergens));
        ViewGroup rows = details.findViewById(R.id.ll_product_details_nutriants);
        List<String> nutrition = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            nutrition.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_product_details_name)).getText()
                    + " " + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_product_details_quantity)).getText());
        }
        // the server's names, mapped to the app's strings ("Saturated Fat" and "Trans Fat" are not "Fat")
        assertEquals(Arrays.asList("Serving size 270g", "Calories 660kcal", "Fat 40g", "Saturated fat 12g",
                "Trans fat 1.5g", "Cholesterol 90mg", "Sodium 980mg", "Carbohydrates 49g", "Fiber 2g",
                "Sugars 11g", "Protein 28g"), nutrition);

        // The nutrition rows start hidden; the button and the container each toggle them.
        assertEquals(View.GONE, rows.getVisibility());
        details.findViewById(R.id.btn_product_details_show_hide).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        details.findViewById(R.id.ll_product_details_nutrition_container).performClick();
        assertEquals(View.GONE, rows.getVisibility());

        details.findViewById(R.id.ib_products_details_share).performClick();
        // Without the grant the share click only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // Drops anything that click started so the next started activity read is the one from the
        // second share button.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.btn_products_details_share).performClick();
        // The app starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Flame Grilled Burger\n" + app.getString(R.string.sharing_text)));
        // The image goes out as a content URI rather than a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void refreshButtonResyncsAndBanRefreshesTheGrid() throws Exception {
        firstLaunchSync();
        NavigationDrawerActivity main = menu();
        GridView categories = main.findViewById(R.id.gv_menu);
        // The refresh button clears the grid and shows a dialog while the first-launch service
        // runs again.
        main.findViewById(R.id.imgBtnNavBarRight).performClick();
        assertEquals(0, categories.getAdapter().getCount());
        assertTrue(dialogShowing());
        runStartedService(FirstLaunchSyncData.class); // started with "re-sync"
        // The dialog must close once the three categories are back.
        await(() -> names(categories).size() == 3 && !dialogShowing());

        // A fourth category appears on the server only, so the grid shows it only after a new
        // sync.
        addOnServer("categories", "{'id':'404','name':'Shakes','order':'4','image':'category_404.png','isDeleted':'no',"
                + "'status':'active','countryId':'1','datetimeUpdated':'2025-01-01 10:00:00'}");
        // Built directly: the grid reloads on the "ban" this sync sends, not on any action of the
        // screen.
        services.add(Robolectric.buildService(SyncData.class).create().startCommand(0, 1)); // sends "ban" when done
        await(() -> names(categories).contains("Shakes"));
    }

    @Test
    public void resyncHeardOnlyWhileTheMenuShows() throws Exception {
        firstLaunchSync();
        // The controller is kept so the screen can be paused and resumed around the sync.
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ListView drawer = controller.get().findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        GridView categories = controller.get().findViewById(R.id.gv_menu);
        controller.get().findViewById(R.id.imgBtnNavBarRight).performClick();
        controller.pause(); // the categories come while the app is away
        runStartedService(FirstLaunchSyncData.class);
        // The category index leaving -1 is taken as the sign that the categories were stored.
        await(() -> AppPreference.getCatLastIndex(app) != -1);
        // After resume the grid fills and the dialog closes, so the menu catches up on what it
        // missed while paused.
        controller.resume();
        await(() -> names(categories).size() == 3 && !dialogShowing());

        // The first re-sync service; the second refresh starts a new one.
        services.remove(0).destroy(); // it stopped itself
        controller.get().findViewById(R.id.imgBtnNavBarRight).performClick();
        drawer.performItemClick(null, 0, 0); // Coupons, before the categories come
        ShadowLooper.idleMainLooper();
        runStartedService(FirstLaunchSyncData.class);
        await(() -> AppPreference.getCatLastIndex(app) != -1);
        // After switching to Coupons, the stored categories must not bring back a dialog on the
        // menu that was left.
        ShadowLooper.idleMainLooper(); // the menu left is not told
        assertFalse(dialogShowing());
    }

    /** Adds an item to a list of the stand-in's live data (its Gson classes live outside the sandbox). */
    private void addOnServer(String list, String json) throws Exception {
        // TestBackend keeps its server object in this system property; its classes come from
        // another class loader, so every call goes by reflection.
        Object server = System.getProperties().get("bk.backend.server");
        Object data = server.getClass().getMethod("data").invoke(server);
        Object items = data.getClass().getMethod("getAsJsonArray", String.class).invoke(data, list);
        // Gson classes are loaded from the server data's own loader so the add method's parameter
        // type matches.
        ClassLoader gson = data.getClass().getClassLoader();
        Object item = gson.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, json);
        items.getClass().getMethod("add", gson.loadClass("com.google.gson.JsonElement")).invoke(items, item);
        // Makes tearDown restart the backend, since this edit lasts past the test.
        dataChanged = true;
    }

    /**
     * Category ids of the "fan" product broadcasts, in first-sent order with repeats dropped,
     * showing which category's products were fetched when.
     */
    private List<String> productBroadcasts() {
        List<String> ids = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("fan".equals(intent.getAction()) && "products".equals(intent.getStringExtra("callingFunction"))
                    && !ids.contains(intent.getStringExtra("Category_id"))) {
                ids.add(intent.getStringExtra("Category_id"));
            }
        }
        return ids;
    }

    @Test
    public void productsOpenedDuringTheFirstSyncMoveUpItsOrder() throws Exception {
        // Without this flag the screens would not treat the sync as the first one.
        AppPreference.setFirstLaunch(app, true); // as onboarding leaves it
        heldTasks = new ArrayList<>(); // the products of Burgers stay unstored until the next await
        // Every AsyncTask goes into heldTasks, so stored results appear only when await runs them,
        // letting the test click before Burgers' products are stored.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        GridView categories = menu().findViewById(R.id.gv_menu);
        runStartedService(FirstLaunchSyncData.class);
        await(() -> names(categories).size() == 3); // its "fan": the products of Burgers are asked next

        // Position 2 is Desserts, whose products the sync has not fetched yet.
        categories.performItemClick(null, 2, 2);
        ProductsActivity desserts = open(ProductsActivity.class); // sends "PriorityTab" for Desserts
        // The dialog shows until Desserts' products arrive.
        assertTrue(dialogShowing());
        await(() -> names(desserts.findViewById(R.id.gv_products)).equals(Arrays.asList("Chocolate Sundae")));
        assertFalse(dialogShowing());
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));
        // Desserts (403) is fetched before Chicken (402), right after Burgers (401), because the
        // product screen asked for it first.
        assertEquals(Arrays.asList("401", "403", "402"), productBroadcasts());
    }

    @Test
    public void productWithoutAllergensOrNutritionHidesThemAndShareWaitsForTheGrant() throws Exception {
        firstLaunchSync();
        // Product 521 in category 403 is Chocolate Sundae, which has no allergens or nutrition in
        // the server data.
        Intent start = new Intent(app, ProductDetailsActivity.class).putExtra("product", new ProductsDatasource(app).findProductsById("521", "403"));
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, start).setup().get();
        // Each allergen and nutrition view is hidden when the product has none.
        for (int id : new int[]{R.id.ll_product_details_allergens, R.id.tv_nutrition_lable, R.id.btn_product_details_show_hide, R.id.iv_product_details_divider}) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }

        details.findViewById(R.id.ib_products_details_share).performClick();
        shadowOf(app).clearNextStartedActivities();
        // The request code and permissions are read back so the results below reach the same
        // request.
        String[] asked = shadowOf(details).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(details).getLastRequestedPermission().requestCode;
        // Both a denial and an empty result, as when the request is cancelled, must start nothing.
        details.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        details.onRequestPermissionsResult(code, new String[0], new int[0]); // cancelled
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the grant starts sharing, without another click.
        details.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chocolate Sundae\n"));
    }

    /**
     * Opens the screen once and lists each "PriorityTab" broadcast as "focuseTab
     * Priority_Product", so an empty list means no priority was asked.
     */
    private List<String> priorityAsked(Class<? extends Activity> screen, Intent start) {
        // Clears earlier broadcasts so only those sent while this screen opens are counted.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(screen, start).setup();
        List<String> asked = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("PriorityTab".equals(intent.getAction())) asked.add(intent.getStringExtra("focuseTab") + " " + intent.getStringExtra("Priority_Product"));
        }
        return asked;
    }

    @Test
    public void duringTheFirstSyncProductsAskPriorityOnlyForAnUnfinishedCategory() throws Exception {
        firstLaunchSync();
        AppPreference.setFirstLaunch(app, true);
        Intent burgers = new Intent(app, ProductsActivity.class).putExtra("category", new CategoriesDatasource(app).findCategoryById("401"));
        // A category already in the processed list asks for nothing and shows no dialog.
        AppPreference.setProcessedProductList(app, new ArrayList<>(Arrays.asList("401")));
        assertEquals(Arrays.asList(), priorityAsked(ProductsActivity.class, burgers));
        assertFalse(dialogShowing());

        AppPreference.setProcessedProductList(app, new ArrayList<>());
        AppPreference.setCurrentProcessingProduct(app, "401");
        AppPreference.setProductTotal(app, 21); // two pages, one stored
        AppPreference.setProductLastIndex(app, 1);
        // The category being processed with a page still missing is asked for with focus on
        // products.
        assertEquals(Arrays.asList("products 401"), priorityAsked(ProductsActivity.class, burgers));
        assertFalse(dialogShowing()); // the stored page is shown meanwhile

        // With another category being processed, 401 is asked for and the dialog shows while it
        // waits.
        AppPreference.setCurrentProcessingProduct(app, "402");
        assertEquals(Arrays.asList("products 401"), priorityAsked(ProductsActivity.class, burgers));
        assertTrue(dialogShowing());
    }
}
