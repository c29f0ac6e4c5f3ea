/*
 * Shows restaurants from the local database as map markers and as a paged list, lets the user
 * narrow them by search text and saved filters, and fills the search box with the street address
 * of the device's location. loadData queries the database on a background task and hands the
 * result to updateUi for the list and, through getMapAsync and onMapReady, to addMarkersToMap for
 * the markers, while spots ties each marker to its restaurant for info window taps. Two broadcast
 * receivers, registered in onResume and removed in onPause, reload data when a background sync or
 * another screen signals. The static isFilter flag tells the next resume, cleared search or
 * broadcast to reload. A GoogleApiClient connected in onStart supplies the last location that
 * startIntentService sends to FetchAddressIntentService, whose answer comes back through
 * AddressResultReceiver.
 */
package com.ralbedor.burgerking.ui.findbk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.adapters.FindYourBKAdapter;
import com.ralbedor.burgerking.adapters.RestaurantInfoWindowAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FetchAddressIntentService;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.customviews.CustomButtonBold;
import com.ralbedor.burgerking.db.RestaurantOpeningHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.FacilitiesModel;
import com.ralbedor.burgerking.model.FiltersModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.model.TimingsModel;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.GPSTracker;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FindYourBKMapFragment extends Fragment implements View.OnClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AdapterView.OnItemClickListener, TextWatcher,
        AbsListView.OnScrollListener,
        OnMapReadyCallback {

    private static final String TAG = FindYourBKMapFragment.class.getCanonicalName();

    /**
     * Request code passed to requestPermissions in onMapReady and matched again in
     * onRequestPermissionsResult to recognise the answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 20;

    /**
     * Log tag used by the connection callbacks, separate from TAG.
     */
    final protected String fragmentTag = "FindYourBkFragment";

    /**
     * Bundle keys under which onSaveInstanceState stores mAddressRequested and mAddressOutput, and
     * under which updateValuesFromBundle reads them back after recreation.
     */
    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    protected static final String LOCATION_ADDRESS_KEY = "location-address";

    /**
     * Hosts the map; its onCreate, onResume, onPause, onDestroy and onLowMemory are forwarded from
     * the matching fragment callbacks, which MapView needs in order to work.
     */
    private MapView mapView;
    /**
     * Set in onMapReady and null until the map is ready; the methods that use it check for null
     * first.
     */
    private GoogleMap map;

    /**
     * Camera target for moveCamera, onMapReady and the permission result; set from the device
     * location in loadData, onResume and afterTextChanged, and from the first restaurant of the
     * list in the search action, the sync receiver and onResume.
     */
    private LatLng myLocation;


    private TextView filters;
    private TextView list;
    private ImageView currentLocation;
    /**
     * Keeps showNoRecordsDialog from stacking dialogs; set when the dialog opens and cleared by
     * its button.
     */
    private boolean isDilaogVisible = false;
    /**
     * Progress dialog shared by the refresh action, loadData and updateUi; each new dialog
     * replaces the reference, which is why loadData dismisses a showing one before creating its
     * own.
     */
    private ProgressDialog pd;

    /**
     * Static, so shared by every instance and kept as long as the process lives. While true, the
     * next onResume, cleared search text or mMessageReceiver broadcast reloads the data; the
     * filters and details screens set it before they open.
     */
    public static boolean isFilter = false;
    private EditText search;
    private ImageView fillCurrentLocation;

    /**
     * True while the map is shown and the list hidden; flipped by the list/map button and read by
     * the checks that show the loading text only in list mode.
     */
    private boolean isMapView = true;
    private boolean isLastIndex = false;
    /**
     * True while fMessageReceiver is registered, so onPause and isloadingComplete unregister it
     * only then; unregistering a receiver that is not registered throws.
     */
    public boolean isReciverRegistered = false;
    /**
     * Loading-more text shown in list mode while the first-launch sync counters say more rows are
     * still to come.
     */
    TextView tv_loading;

    boolean gps_enabled = false;
    private ListView lv;

    /**
     * Adapter last built for the list; updateUi and the load more action replace it with one over
     * the rows currently shown.
     */
    private FindYourBKAdapter findYourBKAdapter;
    /**
     * Result of the last loadData query, sorted with DISTANCE_COMPARATOR; each query replaces the
     * list object, so a reference read earlier keeps the old rows.
     */
    private ArrayList<RestaurantsModel> restaurants;
    /**
     * Restaurants the open-time query returned at the last load, within the same distance as the
     * main query; isRestaurantOpen searches it, and the list and info window adapters receive it.
     */
    private ArrayList<RestaurantsModel> openRestaurants;
    /**
     * Maps each marker drawn by addMarkersToMap to its restaurant for onInfoWindowClick and the
     * info window adapter; it is cleared together with map.clear so both hold the same markers.
     */
    private HashMap<Marker, RestaurantsModel> spots;
    /**
     * Scratch holder for one restaurant's opening hours while loadData attaches them row by row.
     */
    private ArrayList<TimingsModel> openingTimes;
    /**
     * Last visible list position, updated in onScroll and compared with the last restaurant index
     * by the load more action.
     */
    private int listIndex;

    /* Load more button for the restaurant list */
    private Button btnLoadMore;
    /**
     * Number of 10-row pages shown in the list, starting at 1; the load more action increments it
     * and updateUi reads it. Nothing resets it, so a reload keeps the number of pages already
     * opened.
     */
    private int multiplier = 1;
    /**
     * True from the start of loadData until onPostExecute, so a second call while a query runs is
     * dropped rather than queued.
     */
    private boolean loadingStarted;

    /**
     * Tracks whether the user has requested an address. Becomes true when the user requests an
     * address and false when the address (or an error message) is delivered.
     * The user requests an address by pressing the Fetch Address button. This may happen
     * before GoogleApiClient connects. This fragment uses this boolean to keep track of the
     * user's intent. If the value is true, the fragment tries to fetch the address as soon as
     * GoogleApiClient connects.
     */
    protected boolean mAddressRequested;
    /**
     * The formatted location address.
     */
    protected String mAddressOutput;
    /**
     * Receiver registered with this fragment to get the response from FetchAddressIntentService.
     */
    private AddressResultReceiver mResultReceiver;

    /**
     * Dispatches every click the fragment listens to by view id. The refresh branch runs first,
     * then the soft keyboard is hidden for any click, then the remaining ids are handled in one
     * chain.
     */
    @Override
    public void onClick(View v) {
        // Refresh: wipes the stored restaurants and restarts the first-launch sync service, unless
        // the device is offline or a sync is already running.
        if (v.getId() == R.id.imgBtnNavBarRight) {
            if (App.connected()) {
                if (FirstLaunchSyncData.isServiceRunning) {
                    Toast.makeText(getActivity(), R.string.alter_syncing_wait, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("Fetching data, please wait..!");
                    pd.setCancelable(false);
                    pd.show();
                    // Both counters go back to -1, the value the loading checks in onResume, the
                    // load more listener and updateUi test for as a sync whose total is not known
                    // yet.
                    AppPreference.setRTotal(getActivity(), -1);
                    AppPreference.setRLastIndex(getActivity(), -1);
                    // The table, the list and the markers are emptied before the sync starts, so
                    // nothing from the old data stays on screen while it refills.
                    restaurantsDatasource.removeAll();
                    lv.setAdapter(null);
                    if (map != null) {
                        map.clear();
                    }
                    // The flag is set together with the registration so onPause or
                    // isloadingComplete unregisters it later; the receiver reloads the data
                    // whenever the sync broadcasts progress.
                    isReciverRegistered = true;
                    getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
                    Intent serviceIntent = new Intent(getActivity().getApplicationContext(),
                            FirstLaunchSyncData.class);
                    serviceIntent.putExtra("re-sync", 1);
                    getActivity().startService(serviceIntent);
                }

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }

        getFragmentManager().beginTransaction();
        // Hides the soft keyboard with the focused view's window token; without a focused view
        // there is nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Filters: setting isFilter makes onResume reload with the chosen filters once the user
        // returns from FiltersActivity.
        if (v.getId() == R.id.tv_find_your_bk_map_filters) {
            isFilter = true;
            Intent intent = new Intent(getActivity(), FiltersActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else if (v.getId() == R.id.tv_find_your_bk_map_list) {
            // Map and list actions need Play services; without them each branch shows a toast
            // instead of acting.
            if (App.isPlayServiceOk) {
                if (isMapView) {
                    // Switching to the list only happens when there are rows to show; with an
                    // empty result the tap does nothing.
                    if (restaurants != null && restaurants.size() > 0) {
                        App.getInstance().trackScreenView("RestaurantListView");
                        isMapView = false;
                        list.setText(getString(R.string.lable_map));
                        lv.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.GONE);
                        currentLocation.setVisibility(View.GONE);

                        // Shows the loading text while the first-launch sync has a known total
                        // above the last index stored; e.g. a total of 300 against a last index of
                        // 120 shows it, 300 against 300 does not.
                        if (AppPreference.getFirstLaunch(getActivity()) &&
                                AppPreference.getRTotal(getActivity()) > AppPreference.getRLastIndex(getActivity())) {
                            tv_loading.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Back to the map: the load more button is hidden because it only serves the
                    // list, and the locate button comes back.
                    isMapView = true;
                    list.setText(getString(R.string.lable_list));
                    mapView.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.GONE);
                    currentLocation.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_find_your_bk_map_location) {
            // Animates the camera to the last known device location from getMyLocation at zoom 14,
            // closer than the zoom 12 used elsewhere; without a known location the camera stays
            // put.
            if (App.isPlayServiceOk) {
                // Move camera on current location
                if (map != null) {
                    Location location = getMyLocation();
                    if (location != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(location.getLatitude(),
                                        location.getLongitude()))
                                .zoom(14)                   // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_find_your_bk_map_current_location) {
            if (App.isPlayServiceOk) {
                // We only start the service to fetch the address if GoogleApiClient is
                // connected.
                if (mGoogleApiClient.isConnected() && mLastLocation != null) {
                    startIntentService();
                }
                // If GoogleApiClient isn't connected, we process the user's request by setting
                // mAddressRequested to true. Later, when GoogleApiClient connects, we launch the
                // service to fetch the address. As far as the user is concerned, pressing the Fetch
                // Address button immediately kicks off the process of getting the address.
                mAddressRequested = true;
                updateUIWidgets();
            } else {
                Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_find_your_bk_map_load_more) {
            // Shows one more page of 10 rows. The first multiplier*10 rows are shown while the
            // list holds at least that many, which also keeps subList in range; e.g. with 25 rows
            // the second tap shows 20 and scrolls to row 10, the third finds 25/30 = 0 and shows
            // all 25.
            multiplier++;
            if (restaurants != null && restaurants.size() > 0) {
                if (restaurants.size() > 10) {
                    if ((restaurants.size() / (multiplier * 10)) > 0) {
                        ArrayList<RestaurantsModel> mRestaurants = new ArrayList<>(
                                restaurants.subList(0, multiplier * 10));
                        findYourBKAdapter = new FindYourBKAdapter(getActivity(), R.layout.list_item_find_your_bk, lv, mRestaurants, openRestaurants, source);
                        lv.setAdapter(findYourBKAdapter);
                        lv.setSelectionFromTop((multiplier - 1) * 10, 0);
                        btnLoadMore.setVisibility(View.GONE);
                    } else {
                        findYourBKAdapter = new FindYourBKAdapter(getActivity(), R.layout.list_item_find_your_bk, lv, restaurants, openRestaurants, source);
                        lv.setAdapter(findYourBKAdapter);
                        lv.setSelectionFromTop(restaurants.size(), 0);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } else {
                    findYourBKAdapter = new FindYourBKAdapter(getActivity(), R.layout.list_item_find_your_bk, lv, restaurants, openRestaurants, source);
                    lv.setAdapter(findYourBKAdapter);
                    lv.setSelectionFromTop(restaurants.size(), 0);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }
            // When the last visible row is already the last restaurant there is nothing more to
            // load, so the button stays hidden.
            if (listIndex == (restaurants.size() - 1)) {
                btnLoadMore.setVisibility(View.GONE);
                isLastIndex = true;
            }
        }
    }

    /**
     * Runs each time getMapAsync delivers the map, first from onCreateView and again after every
     * load, so markers are redrawn every time. Map settings and listeners are applied only when a
     * location permission is held; otherwise both permissions are requested.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        map = mMap;
        addMarkersToMap();

        // The request runs only when neither fine nor coarse location is granted; holding either
        // one configures the map straight away.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            if (map != null) {
                // The info window adapter gets the same spots and openRestaurants objects the
                // fragment holds; loadData replaces openRestaurants and then requests the map
                // again, so a new adapter gets the new list.
                map.setInfoWindowAdapter(new RestaurantInfoWindowAdapter(getActivity(), spots, openRestaurants));
                // The map's own locate and zoom buttons are hidden; the layout's location image
                // does the locating through onClick.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setMyLocationEnabled(true);
                map.setOnMarkerClickListener(this);
                map.setOnMapClickListener(this);
                map.setOnInfoWindowClickListener(this);
                // myLocation stays null until a location has been read; once set, the camera
                // animates to it at zoom 12.
                if (myLocation != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 12);
                    map.animateCamera(cameraUpdate);
                }
            }
        }
    }

    /**
     * Applies the same map setup as onMapReady once the user grants the request. The array sent
     * lists coarse first, so grantResults[0] is the coarse answer; a denial leaves the map without
     * settings or listeners.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (map != null) {
                        map.setInfoWindowAdapter(new RestaurantInfoWindowAdapter(getActivity(), spots, openRestaurants));
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        map.getUiSettings().setZoomControlsEnabled(false);
                        map.setMyLocationEnabled(true);
                        map.setOnMarkerClickListener(this);
                        map.setOnMapClickListener(this);
                        map.setOnInfoWindowClickListener(this);

                        if (myLocation != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 12);
                            map.animateCamera(cameraUpdate);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row tapped is read from the list's adapter, as a load in progress may already have
        // replaced restaurants.
        RestaurantsModel restaurant = (RestaurantsModel) parent.getItemAtPosition(position);
        // The row's LatLng is cleared before the model goes into the intent; addMarkersToMap
        // builds it again on the next redraw.
        restaurant.setLatLon(null);
        // The open flag comes from openRestaurants, the open-time query of the last load, not from
        // the row's own opening hours.
        if (isRestaurantOpen(restaurant.getId())) {
            restaurant.setOpen(true);
        } else {
            restaurant.setOpen(false);
        }
        // isFilter makes onResume reload when the user comes back from the details screen.
        isFilter = true;
        Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
        intent.putExtra("restaurant", restaurant);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Acts only when the search box is emptied: it hides the keyboard and, while isFilter is set,
     * reloads without search text and redraws around the device location.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Compared by identity; the search field is the one view this watcher is added to.
        if (s == search.getEditableText()) {
            // get the text in the EditText
            String searchText = search.getText().toString().trim();

            if (searchText.length() == 0) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (App.isPlayServiceOk) {
                    if (isFilter) {
                        // loadData reads the now empty search text, so the query falls back to the
                        // distance or filter branches.
                        loadData();
                        if (source != null) {
                            myLocation = new LatLng(source.getLatitude(), source.getLongitude());
                            // Markers are drawn from the list still held; onPostExecute asks for
                            // the map again, and onMapReady redraws them from the new result.
                            addMarkersToMap();
                        } else {
                            // With no stored source a fresh fix from the tracker is tried; markers
                            // are redrawn even when that fix is null.
                            if (gpsTracker.canGetLocation()) {
                                source = this.gpsTracker.getLocation();
                                if (source != null) {
                                    myLocation = new LatLng(source.getLatitude(), source.getLongitude());
                                }
                                addMarkersToMap();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Shows the load more button only when the last row of the shown page is visible and more
     * restaurants remain; e.g. 25 restaurants with 10 shown: last visible 9 equals count-1, so the
     * button appears; with all 25 shown, position 24 equals size-1 and it hides.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {

        listIndex = lv.getLastVisiblePosition();
        if (listIndex == restaurants.size() - 1) {
            btnLoadMore.setVisibility(View.GONE);
        } else if (listIndex == (lv.getCount() - 1)) {
            btnLoadMore.setVisibility(View.VISIBLE);
            // The loading text gives way while the button is visible; the button's visibility
            // listener brings it back once the button hides.
            tv_loading.setVisibility(View.GONE);
        } else {
            btnLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Replaced on each onResume; loadData, afterTextChanged and onResume read the device location
     * from it.
     */
    private GPSTracker gpsTracker;
    /**
     * Last device location; distance queries and the adapters measure from it, and while it is
     * null loadData runs no query and restaurants keeps its previous rows.
     */
    private Location source = null;
    /**
     * Local database access for restaurants and their opening hours, used on loadData's background
     * thread and by the refresh action.
     */
    private RestaurantsDatasource restaurantsDatasource;
    private RestaurantOpeningHoursDatasource restaurantOpeningHoursDatasource;
    /**
     * Parses the saved filters JSON at the start of each load.
     */
    private Gson gson = new Gson();

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Represents a geographical location.
     */
    protected Location mLastLocation;

    /**
     * Inflates the layout, creates the lists, receivers and data sources, wires the listeners and
     * starts the map. The findViewById calls come before updateValuesFromBundle and
     * updateUIWidgets, which write to search and fillCurrentLocation, and buildGoogleApiClient
     * runs before onStart connects the client.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_your_bk_mapview,
                container, false);

        gpsTracker = new GPSTracker(getActivity());
        restaurants = new ArrayList<>();
        openRestaurants = new ArrayList<>();
        spots = new HashMap<>();
        // The Handler is made on the main thread here, so results from the service reach
        // onReceiveResult on that thread, where views may be changed.
        mResultReceiver = new AddressResultReceiver(new Handler());

        restaurantsDatasource = new RestaurantsDatasource(getActivity());
        restaurantOpeningHoursDatasource = new RestaurantOpeningHoursDatasource(getActivity());

        btnLoadMore = (Button) rootView.findViewById(R.id.btn_find_your_bk_map_load_more);
        ((CustomButtonBold) btnLoadMore).setVisibilityListener(new CustomButtonBold.VisibilityChangeListener() {
            @Override
            public void onVisiblityChange(int visibility) {
                if(visibility != View.VISIBLE){
                    if (AppPreference.getFirstLaunch(getActivity()) &&
                            (AppPreference.getRTotal(getActivity()) == -1 ||
                    AppPreference.getRTotal(getActivity()) > AppPreference.getRLastIndex(getActivity())) &&
                            !isMapView) {
                        tv_loading.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        tv_loading = (TextView) rootView.findViewById(R.id.tv_restaurant_loadingmore);
        btnLoadMore.setOnClickListener(this);

        // Built while lv is still null; updateUi and the load more action build the adapters that
        // are actually set on the list.
        findYourBKAdapter = new FindYourBKAdapter(getActivity(),
                R.layout.list_item_find_your_bk, lv, restaurants, openRestaurants, source);

        search = (EditText) rootView.findViewById(R.id.et_find_your_bk_map_search);
        search.addTextChangedListener(this);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter, Done and Search all submit the query; the listener returns false either
                // way, so the keyboard's default handling still runs.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (i == EditorInfo.IME_ACTION_DONE) || (i == EditorInfo.IME_ACTION_SEARCH)) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (App.isPlayServiceOk) {
                        loadData();
                        // loadData runs asynchronously, so restaurants here mostly still holds the
                        // previous result; it is read once, as the query may replace it meanwhile.
                        ArrayList<RestaurantsModel> shown = restaurants;
                        if (shown != null && shown.size() > 0) {
                            myLocation = new LatLng(shown.get(0).getLatitute(),
                                    shown.get(0).getLongitude());
                        }

                        // Markers come from the list held right now; onPostExecute requests the
                        // map again, so they are redrawn when the query ends.
                        addMarkersToMap();
                    } else {
                        Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
                return false;
            }
        });

        filters = (TextView) rootView.findViewById(R.id.tv_find_your_bk_map_filters);
        filters.setOnClickListener(this);

        list = (TextView) rootView.findViewById(R.id.tv_find_your_bk_map_list);
        list.setOnClickListener(this);

        currentLocation = (ImageView) rootView.findViewById(R.id.iv_find_your_bk_map_location);
        currentLocation.setOnClickListener(this);

        fillCurrentLocation = (ImageView) rootView.findViewById(R.id.iv_find_your_bk_map_current_location);
        fillCurrentLocation.setOnClickListener(this);

        lv = (ListView) rootView.findViewById(R.id.lv_find_your_bk);
        mapView = (MapView) rootView.findViewById(R.id.map);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        // Address state starts cleared and is then overwritten from the saved bundle when there is
        // one.
        mAddressRequested = false;
        mAddressOutput = "";
        updateValuesFromBundle(savedInstanceState);
        updateUIWidgets();
        buildGoogleApiClient();
        // MapsInitializer prepares the map classes before the MapView is created and asked for its
        // map, which arrives later in onMapReady.
        if (App.isPlayServiceOk) {
            MapsInitializer.initialize(getActivity());
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } else {
            Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop makes onConnected run again each time
        // the fragment becomes visible.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Queries the database on an AsyncTask and shows the result. The background step picks one
     * query from the saved filters and search text, trims by the filter distance, attaches opening
     * hours, loads the open-time list and sorts; onPostExecute refreshes the list and asks for the
     * map so onMapReady redraws the markers. Callers still see the old restaurants until then.
     */
    private void loadData() {
        if (loadingStarted) {
            return;
        }
        // A dialog left by an earlier step is dismissed before the reference is replaced,
        // otherwise it would stay on screen with nothing left to close it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading data, please wait..!");
        pd.setCancelable(true);
        pd.show();
        loadingStarted = true;
        // The search text is read here on the main thread, because views must not be touched from
        // doInBackground.
        final String searchText = search.getText().toString().trim();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The filters are stored as JSON; a null model means no filters are saved, and
                // that drives the branches below.
                FiltersModel filtersModel = gson.fromJson(UtilityClass
                        .getFilters(App.getContext()), FiltersModel.class);

                // A fresh fix replaces source when the tracker can get one; otherwise the previous
                // source is used.
                if (gpsTracker.canGetLocation()) {
                    source = gpsTracker.getLocation();
                    if (source != null) {
                        myLocation = new LatLng(source.getLatitude(), source.getLongitude());
                    }
                }
                // getAllFacilities starts from this null, so the text null leads the joined ids
                // and replace strips it; e.g. facilities 1 and 4 give null1,4, then 1,4.
                String ids = null;
                // Without a source no query runs, and restaurants keeps whatever it held before.
                if (source != null) {
                    // No filters but search text: the search query runs with ids still null and
                    // open false, as there are no facilities to read.
                    if (filtersModel == null && searchText.compareTo("") != 0) {
                        ids = getAllFacilities(filtersModel, ids);

                        if (ids != null)
                            ids = ids.replace("null", "");

                        boolean open = isOpen(filtersModel, false);

                        restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                .findAllRestaurantsByFacilitiesAndSearchFilter(App.countryId,
                                        DateTimeUtils.getCurrentTime(),
                                        String.valueOf(DateTimeUtils.getCurrentDayIndex()),
                                        ids, searchText, open);
                    } else if (filtersModel == null) {
                        // No filters and no text: the distance query with the default distance 5.
                        restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                .findAllRestaurantsByDistanceFilter(App.countryId, source, "5");
                    } else if (searchText.compareTo("") != 0) {
                        // Filters and search text: the search query with the filter's facility
                        // ids, and open set when the first facility id is 1.
                        ids = getAllFacilities(filtersModel, ids);

                        if (ids != null)
                            ids = ids.replace("null", "");

                        boolean open = isOpen(filtersModel, false);

                        restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                .findAllRestaurantsByFacilitiesAndSearchFilter(App.countryId,
                                        DateTimeUtils.getCurrentTime(),
                                        String.valueOf(DateTimeUtils.getCurrentDayIndex()),
                                        ids, searchText, open);
                    } else if (filtersModel.getFacilities() == null || filtersModel.getFacilities().size() == 0) {
                        // Filters without facilities: the distance query with the filter's own
                        // distance.
                        restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                .findAllRestaurantsByDistanceFilter(App.countryId, source, filtersModel.getDistance());
                    } else if (filtersModel.getFacilities() != null && filtersModel.getFacilities().size() > 0) {
                        // A single facility with id 1 uses the open-time query; several facilities
                        // with 1 first use the open-time and amenity query with all ids, 1
                        // included; any other set uses the amenity query alone. Only position 0 is
                        // checked for 1.
                        if (filtersModel.getFacilities().size() == 1 && filtersModel.getFacilities().get(0)
                                .getId().equals("1")) {
                            restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                    .findAllRestaurantsByOpenTimeFilter(App.countryId, source, filtersModel.getDistance(),
                                            DateTimeUtils.getCurrentTime(), String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                        } else if (filtersModel.getFacilities().size() > 1 && filtersModel
                                .getFacilities().get(0).getId().equals("1")) {
                            ids = getAllFacilities(filtersModel, ids);

                            if (ids != null)
                                ids = ids.replace("null", "");
                            restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                    .findAllRestaurantsByOpenTimeAndAmenityFilter(App.countryId, source,
                                            filtersModel.getDistance(), ids, DateTimeUtils.getCurrentTime(),
                                            String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                        } else {
                            ids = getAllFacilities(filtersModel, ids);

                            if (ids != null)
                                ids = ids.replace("null", "");
                            restaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource
                                    .findAllRestaurantsByAmenityFilter(App.countryId, source,
                                            filtersModel.getDistance(), ids);
                        }
                    }
                    // Saved filters keep only the restaurants within their distance, in km.
                    if (filtersModel != null && restaurants != null) {
                        // The distance is read in km and compared in metres; e.g. a filter
                        // distance of 2.5 keeps restaurants up to 2500. A value that is not a
                        // number makes parseFloat throw.
                        float metres = Float.parseFloat(filtersModel.getDistance()) * 1000;
                        ArrayList<RestaurantsModel> near = new ArrayList<>();
                        for (RestaurantsModel restaurant : restaurants) {
                            if (restaurant.getDistance() <= metres) {
                                near.add(restaurant);
                            }
                        }
                        restaurants = near;
                    }
                }

                // When the fragment was detached during the query, the hours, open list and sort
                // are skipped.
                if (isAdded() && getActivity() != null) {
                    if (restaurants != null && restaurants.size() > 0) {
                        for (int i = 0; i < restaurants.size(); i++) {
                            // Each restaurant's opening hours come from a separate query, one per
                            // row.
                            openingTimes = restaurantOpeningHoursDatasource.findRestaurantOpeningHoursById(restaurants.get(i).getId());
                            restaurants.get(i).setOpeningDays(openingTimes);
                        }
                    }

                    // The open list uses the same distance as the main query: 5 without filters,
                    // the filter's distance otherwise.
                    if (filtersModel == null) {
                        openRestaurants = (ArrayList<RestaurantsModel>)
                                restaurantsDatasource.findAllRestaurantsByOpenTimeFilter(App.countryId,
                                        source, "5", DateTimeUtils.getCurrentTime(),
                                        String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                    } else {
                        openRestaurants = (ArrayList<RestaurantsModel>) restaurantsDatasource.
                                findAllRestaurantsByOpenTimeFilter(App.countryId, source,
                                        filtersModel.getDistance(),
                                        DateTimeUtils.getCurrentTime(),
                                        String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                    }

                    if (restaurants != null) {
                        // Sorted with DISTANCE_COMPARATOR, so the first row, which the search
                        // action and receivers centre on, follows that order.
                        Collections.sort(restaurants, RestaurantsModel.DISTANCE_COMPARATOR);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clearing the flag first lets the next loadData call run again.
                loadingStarted = false;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // A detached fragment gets no UI update; only the flag and the dialog are reset.
                if (isAdded() && getActivity() != null) {
                    updateUi();
                    // onMapReady redraws the markers and gives the info window the new open list.
                    if (App.isPlayServiceOk) {
                        mapView.getMapAsync(FindYourBKMapFragment.this);
                    }
                }
            }

        }.execute();

    }

    /**
     * Puts the first multiplier*10 restaurants in the list, or all of them when fewer; e.g. 35
     * rows at multiplier 2 show 20 and scroll to row 10, 15 rows at multiplier 2 show all 15. An
     * empty result shows a progress dialog while the first-launch sync has no total yet, otherwise
     * the no-results dialog once.
     */
    private void updateUi() {
        if (getActivity() != null) {
            if (restaurants != null) {
                if (restaurants.size() > 0) {
                    if (restaurants.size() > 10) {
                        if ((restaurants.size() / (multiplier * 10)) > 0) {
                            // The page is a new list holding the same model objects, so flags
                            // later set on its rows also show in restaurants.
                            ArrayList<RestaurantsModel> mRestaurants = new ArrayList<>(
                                    restaurants.subList(0, multiplier * 10));
                            lv.setAdapter(new FindYourBKAdapter(getActivity(),
                                    R.layout.list_item_find_your_bk, lv, mRestaurants, openRestaurants, source));
                            // Scrolls so the first row of the newest page sits at the top of the
                            // list.
                            lv.setSelectionFromTop((multiplier - 1) * 10, 0);
                            btnLoadMore.setVisibility(View.GONE);
                        } else {
                            findYourBKAdapter = new FindYourBKAdapter(getActivity(),
                                    R.layout.list_item_find_your_bk, lv, restaurants, openRestaurants, source);
                            lv.setAdapter(findYourBKAdapter);
                            lv.setSelectionFromTop(restaurants.size(), 0);
                            btnLoadMore.setVisibility(View.GONE);
                        }
                    } else {
                        findYourBKAdapter = new FindYourBKAdapter(getActivity(),
                                R.layout.list_item_find_your_bk, lv, restaurants, openRestaurants, source);
                        lv.setAdapter(findYourBKAdapter);
                        lv.setSelectionFromTop(restaurants.size(), 0);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } else {
                    // isDilaogVisible stops a second no-results dialog while one is still open.
                    if (!isDilaogVisible) {
                        // During the first-launch sync with the total still -1, an empty result
                        // gets a progress dialog instead of the no-results message.
                        if (AppPreference.getFirstLaunch(getActivity()) &&
                                AppPreference.getRTotal(getActivity()) == -1) {
                            if (isAdded()) {
                                pd = new ProgressDialog(getActivity());
                                pd.setMessage("Fetching data, please wait..!");
                                pd.setCancelable(true);
                                pd.show();
                            }
                        } else {
                            isDilaogVisible = true;
                            showNoRecordsDialog();
                        }
                    }

                    // The list is emptied so rows from the previous result do not remain.
                    lv.setAdapter(null);
                }
            }
        }
    }

    /**
     * Returns true when the first facility's id is 1 and false for any other first id; with no
     * facilities the value passed in comes back unchanged, which is false from loadData.
     */
    private boolean isOpen(FiltersModel filtersModel, boolean open) {
        if (filtersModel != null && filtersModel.getFacilities() != null &&
                filtersModel.getFacilities().size() > 0) {
            if (filtersModel.getFacilities().get(0).getId().equals("1")) {
                open = true;
            } else {
                open = false;
            }
        }
        return open;
    }

    /**
     * Appends the facility ids to ids, comma-separated with none after the last, and returns ids
     * unchanged when there are no facilities; e.g. ids 2, 5 and 7 appended to x give x2,5,7.
     */
    private String getAllFacilities(FiltersModel filtersModel, String ids) {
        if (filtersModel != null && filtersModel.getFacilities() != null &&
                filtersModel.getFacilities().size() > 0) {
            for (int i = 0; i < filtersModel.getFacilities().size(); i++) {
                if (i == (filtersModel.getFacilities().size() - 1)) {
                    ids = ids + filtersModel.getFacilities().get(i).getId();
                } else {
                    ids = ids + filtersModel.getFacilities().get(i).getId() + ",";
                }
            }
        }
        return ids;
    }

    /**
     * Centres the camera on myLocation at zoom 12, animated when isZoomIn is true and instant
     * otherwise; nothing happens until both the map and a location exist.
     */
    protected void moveCamera(LatLng latlng, boolean isZoomIn) {
        if (map == null) {
            return;
        }

        if (myLocation == null) {
            return;
        }

        int zoomLevel = 12;

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, zoomLevel);

        if (isZoomIn) {
            map.animateCamera(cameraUpdate);
        } else {
            map.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    /**
     * Registered in onResume and removed in onPause. While isFilter is set each broadcast reloads;
     * while it is false one broadcast only sets it, and the next one reloads.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFilter) {
                loadData();
            } else {
                isFilter = true;
            }
        }
    };

    /**
     * Removes each marker in spots from the map but leaves the entries, so spots keeps the removed
     * markers until addMarkersToMap clears it.
     */
    private void removeOldMarkers() {
        if (spots != null && spots.size() > 0) {
            Iterator<Map.Entry<Marker, RestaurantsModel>> iterator = spots.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Marker, RestaurantsModel> entry = iterator.next();
                Marker key = entry.getKey();
                key.remove();
                Log.i("marker ids", "marker ids: " + key.getId());
            }
        }
    }

    /**
     * Looks up the restaurant behind the tapped info window in spots and opens its details screen,
     * setting the open flag, the cleared LatLng and isFilter as onItemClick does.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        RestaurantsModel resturentModel = spots.get(marker);
        resturentModel.setLatLon(null);
        if (isRestaurantOpen(resturentModel.getId())) {
            resturentModel.setOpen(true);
        } else {
            resturentModel.setOpen(false);
        }

        if (resturentModel != null) {
            isFilter = true;
            Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
            intent.putExtra("restaurant", resturentModel);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    /**
     * Shows the info window and returns false, so the map also runs its default handling of marker
     * taps.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    /**
     * Listens on the fan action while the first-launch sync runs. For the resturants update it
     * closes the refresh dialog, reloads, draws markers from the list still held, and lets
     * isloadingComplete decide whether to keep listening.
     */
    private BroadcastReceiver fMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("callingFunction")) {
                if (intent.getStringExtra("callingFunction").equals("resturants")) {
                    UtilityClass.hideProgressDialog(pd);
                    loadData();
                    if (restaurants != null && restaurants.size() > 0) {
                        myLocation = new LatLng(restaurants.get(0).getLatitute(),
                                restaurants.get(0).getLongitude());
                        addMarkersToMap();
                    }
                    Log.i(TAG, "inside menu reciver");
                    isloadingComplete();
                }
            }
        }
    };

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The fragment state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Null on first creation, when the defaults set in onCreateView stay.
        if (savedInstanceState != null) {
            // Check savedInstanceState to see if the address was previously requested.
            if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
                mAddressRequested = savedInstanceState.getBoolean(ADDRESS_REQUESTED_KEY);
            }
            // Check savedInstanceState to see if the location address string was previously found
            // and stored in the Bundle. If it was found, display the address string in the UI.
            if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
                mAddressOutput = savedInstanceState.getString(LOCATION_ADDRESS_KEY);
                displayAddressOutput();
            }
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client only asks for LocationServices; onStart connects it, and this fragment
        // receives both the connection and the failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Runs when user clicks the Fetch Address button. Starts the service to fetch the address if
     * GoogleApiClient is connected.
     */
    public void fetchAddressButtonHandler(View view) {
        // We only start the service to fetch the address if GoogleApiClient is connected.
        if (mGoogleApiClient.isConnected() && mLastLocation != null) {
            startIntentService();
        }
        // If GoogleApiClient isn't connected, we process the user's request by setting
        // mAddressRequested to true. Later, when GoogleApiClient connects, we launch the service to
        // fetch the address. As far as the user is concerned, pressing the Fetch Address button
        // immediately kicks off the process of getting the address.
        mAddressRequested = true;
        updateUIWidgets();
    }

    /**
     * Gets the address for the last known location.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onConnected(Bundle connectionHint) {
        // Callbacks can arrive after the fragment is detached; nothing is done then.
        if (getActivity() == null) {
            return;
        }

        // The fused last location is read only when both fine and coarse permissions are granted;
        // otherwise mLastLocation keeps its previous value.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        if (mLastLocation != null) {
            // Determine whether a Geocoder is available.
            if (!Geocoder.isPresent()) {
                Toast.makeText(getActivity(), R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
                return;
            }

            // If the user has requested an address, start the service to fetch the address.
            if (mAddressRequested) {
                // A request made before the connection finished is served here, once a location is
                // known.
                startIntentService();
            }
        }
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startIntentService() {
        // Create an intent for passing to the intent service to fetch the address.
        Intent intent = new Intent(getActivity().getApplicationContext(), FetchAddressIntentService.class);
        // Pass the result receiver as an extra to the service.
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        // Pass the location data as an extra to the service.
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        getActivity().startService(intent);
    }

    /**
     * A failed connection is only logged; mLastLocation stays as it was and a pending request
     * waits for the next connect in onStart.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the reference doc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i(fragmentTag, "Connection failed: ConnectionResult.getErrorCode() = " +
                result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        Log.i(fragmentTag, "Connection suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Updates the address in the UI.
     */
    protected void displayAddressOutput() {
        // Writing into search fires afterTextChanged: a non-empty address leaves the data
        // untouched, while an empty string runs the cleared-search reload.
        if (mAddressOutput != null) {
            search.setText(mAddressOutput);
        }
    }

    /**
     * Enables or disables the Fetch Address button.
     */
    private void updateUIWidgets() {
        // The button stays disabled while a request is pending and is enabled again by
        // AddressResultReceiver.
        if (mAddressRequested) {
            fillCurrentLocation.setEnabled(false);
        } else {
            fillCurrentLocation.setEnabled(true);
        }
    }

    /**
     * Shows a toast with the given text.
     */
    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores fragment data in the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so a request pending across recreation is served again by onConnected and the
        // found address reappears in the search box.
        savedInstanceState.putBoolean(ADDRESS_REQUESTED_KEY, mAddressRequested);
        savedInstanceState.putString(LOCATION_ADDRESS_KEY, mAddressOutput);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Undoes onResume's registrations: fMessageReceiver only while still flagged,
        // mMessageReceiver always, since onResume always registers it.
        if (isReciverRegistered) {
            getActivity().unregisterReceiver(fMessageReceiver);
        }
        if (mapView != null) {
            mapView.onPause();
        }
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A fresh GPSTracker is made on each resume, before any location is read.
        gpsTracker = new GPSTracker(getActivity());
        isReciverRegistered = false;
        // While the first-launch sync is unfinished (total -1, or above the last index), listens
        // for its progress and broadcasts PriorityTab with focuseTab set to resturants.
        if (AppPreference.getFirstLaunch(getActivity()) &&
                (AppPreference.getRTotal(getActivity()) == -1 ||
                        AppPreference.getRTotal(getActivity()) > AppPreference.getRLastIndex(getActivity()))) {
            isReciverRegistered = true;
            getActivity().registerReceiver(fMessageReceiver, new IntentFilter("fan"));
            Intent intent = new Intent("PriorityTab");
            intent.putExtra("focuseTab", "resturants");
            getActivity().sendBroadcast(intent);
        }
        // Registered on every resume and removed on every pause, keeping the two calls paired.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("ban"));
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        App.getInstance().trackScreenView("RestaurantMapView");

        if (App.isPlayServiceOk) {
            // With location available, reloads when needed and requests the map, whose callback
            // redraws the markers and centres on myLocation; without it the tracker shows its
            // settings prompt.
            if (gpsTracker.canGetLocation()) {
                source = this.gpsTracker.getLocation();
                if (source != null) {
                    myLocation = new LatLng(source.getLatitude(), source.getLongitude());
                    // Data loads when nothing is loaded yet, or on the way back from the filters
                    // (or details) screen, which set isFilter. Because loadData is asynchronous,
                    // the check below still sees the old list.
                    if (restaurants == null || restaurants.size() == 0 || isFilter) {
                        loadData();
                    }

                    // Centres on the first restaurant of the list still held; the load started
                    // above replaces that list later.
                    if (restaurants != null && restaurants.size() > 0) {
                        myLocation = new LatLng(restaurants.get(0).getLatitute(),
                                restaurants.get(0).getLongitude());
                    }
                    mapView.getMapAsync(this);
                }
            } else {
                Log.d("GPS ALERT", "B");
                gpsTracker.showSettingsAlert();
            }
        } else {
            Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
        }

        // The keyboard is hidden 1500 ms after resume; the fragment may be detached by then, so
        // the activity is checked first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs its owner's destroy and low-memory calls forwarded, as with the other
        // lifecycle calls.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Linear search of the open list by id; false when that list is null or empty, so every
     * restaurant counts as closed before the first load completes.
     */
    private boolean isRestaurantOpen(String id) {
        if (openRestaurants != null && openRestaurants.size() > 0) {
            for (int i = 0; i < openRestaurants.size(); i++) {
                if (openRestaurants.get(i).getId().equals(id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Redraws the markers from restaurants. Without a map it only requests one, and onMapReady
     * calls back here; with a map it clears markers and spots together, adds one pin per
     * restaurant, stores each in spots for tap lookups, then moves the camera without animation.
     */
    private void addMarkersToMap() {
        if (map == null) {
            if (App.isPlayServiceOk) {
                MapsInitializer.initialize(getActivity());
                mapView.getMapAsync(this);
            } else {
                Toast.makeText(getActivity(), "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
            }
        } else {
            map.clear();
            if (spots != null && spots.size() > 0) {
                spots.clear();
            }
            if (restaurants != null && restaurants.size() > 0) {
                for (int i = 0; i < restaurants.size(); i++) {
                    RestaurantsModel restaurantModel = restaurants.get(i);
                    // The LatLng is rebuilt here because the tap handlers clear it before passing
                    // the model on.
                    restaurantModel.setLatLon(new LatLng(restaurantModel.getLatitute(), restaurantModel.getLongitude()));
                    MarkerOptions markerOption = new MarkerOptions().position(restaurantModel.getLatLon()).title(restaurantModel.getName()).snippet("Subtitle");
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bk_pin));
                    Marker marker = map.addMarker(markerOption);
                    spots.put(marker, restaurantModel);
                }
            }
            moveCamera(myLocation, false);
        }
    }

    /**
     * Returns the last GPS fix when both fine and coarse permissions are granted, else the last
     * fix of the best enabled coarse provider when coarse is granted, else null. No new fix is
     * requested, so the result can be old or missing.
     */
    private Location getMyLocation() {
        // Get location from GPS if it's available
        LocationManager myLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location myLocation = null;
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Otherwise fall back to the best enabled coarse provider, when coarse location is granted
        // and a provider is enabled
        if (myLocation == null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Criteria myCriteria = new Criteria();
            myCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // Passing true limits the choice to enabled providers; null comes back when none
            // matches, and myLocation then stays null.
            String myProvider = myLocationManager.getBestProvider(myCriteria, true);

            if (myProvider != null) {
                myLocation = myLocationManager.getLastKnownLocation(myProvider);
            }
        }
        return myLocation;
    }


    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and shows it in the search field.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Display the address string
            // or an error message sent from the intent service.
            mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
            displayAddressOutput();

            // If an address was found, move the cursor to its end and show the keyboard.
            if (resultCode == Constants.SUCCESS_RESULT) {
                // Posted to the view's queue, so the cursor move and focus run after the new text
                // has been set.
                search.post(new Runnable() {
                    @Override
                    public void run() {
                        search.setSelection(search.getText().length());

                        search.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }

            // Reset. Enable the Fetch Address button.
            mAddressRequested = false;
            updateUIWidgets();
        }
    }

    /**
     * Once a known total is at or below the last index stored, hides the loading text and
     * unregisters fMessageReceiver, clearing isReciverRegistered so onPause does not unregister it
     * again; otherwise keeps the text visible in list mode. E.g. total 300 with last index 300
     * stops listening; total -1 keeps listening.
     */
    protected void isloadingComplete() {
        if (AppPreference.getRTotal(getActivity()) != -1 &&
                AppPreference.getRTotal(getActivity()) <= AppPreference.getRLastIndex(getActivity())) {
            tv_loading.setVisibility(View.GONE);
            getActivity().unregisterReceiver(fMessageReceiver);
            isReciverRegistered = false;
        } else {
            if (!isMapView) {
                tv_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the not-found message; its button clears isDilaogVisible, so updateUi may show the
     * dialog again after a later empty load.
     */
    private void showNoRecordsDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.lable_not_found))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        isDilaogVisible = false;
                    }
                })
                .show();
    }
}
