/*
 * Checks the shared ApiManager against a local test backend. Each request method is driven through
 * call(), which blocks until its DataCallBack fires, and the resulting DataUpdate's code and typed
 * data are then checked. The backend's base URL is set once for the class. One test captures
 * OkHttp's client logger to confirm that a request body never reaches the log. Another restarts
 * the backend with no data file and then with a malformed one, and always restores the normal data
 * file in a finally block so later tests still see it.
 */
package com.ralbedor.burgerking.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.model.GetCountryResponse;
import com.ralbedor.burgerking.model.GetPrivacyAndTermsResponse;
import com.ralbedor.burgerking.model.GetPushDataResponse;
import com.ralbedor.burgerking.retrofit.pojos.bk_settings.ApplicationSettingsResponse;
import com.ralbedor.burgerking.retrofit.pojos.checkfilter.CheckFilterResponse;
import com.ralbedor.burgerking.retrofit.pojos.couponsModel.CouponsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.getAllData.GetAllDataResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * The default timestamp is passed for every last-sync argument in the requests below.
     */
    private static final String T0 = Constants.DEFAULT_TIMESTAMP;

    @BeforeClass
    public static void backend() {
        // Runs once before the first test, so every ApiManager call in this class goes to the
        // local backend.
        TestBackend.baseUrl();
    }

    /**
     * Turns a callback-style request into a blocking call. The DataCallBack given to the request
     * forwards its DataUpdate to TestBackend.await's completion, and await returns it, so each
     * assertion runs only after the response has arrived.
     */
    private static DataUpdate call(java.util.function.Consumer<DataCallBack> request) throws InterruptedException {
        return TestBackend.<DataUpdate>await(done -> request.accept(done::accept));
    }

    @Test
    public void eachResponseFamilyMakesTheRoundTrip() throws Exception {
        ApiManager api = ApiManager.getInstance();

        DataUpdate settings = call(api::getBkSettings);
        assertEquals(200, settings.code);
        // The version must be dot-separated digits, such as "5" or "5.2.1"; an empty string or
        // "5." fails the match.
        assertTrue(((ApplicationSettingsResponse.Data) settings.data).getAndroidVersion().matches("\\d+(\\.\\d+)*"));

        DataUpdate filter = call(cb -> api.checkFilter("2", cb));
        assertEquals("0", ((CheckFilterResponse) filter.data).getData());

        // Page 1 of country 2's coupons holds a single coupon, so asking for page 2 below gives
        // code 204 rather than an empty 200.
        DataUpdate coupons = call(cb -> api.getCoupons(T0, "2", "udid", "", 1, cb));
        assertEquals(200, coupons.code);
        CouponsModelResponse.Data page = (CouponsModelResponse.Data) coupons.data;
        assertEquals("1", page.getTotal());
        assertEquals("2", page.getCouponsModel().get(0).getCountryId());
        assertEquals(204, call(cb -> api.getCoupons(T0, "2", "udid", "", 2, cb)).code);

        DataUpdate all = call(cb -> api.getAllData(T0, T0, T0, T0, T0, T0, T0, "2", "udid", "token", cb));
        assertEquals("2", ((GetAllDataResponse.Data) all.data).getRestaurantsModel().get(0).getCountryId());

        DataUpdate countries = call(cb -> api.getCountry(T0, cb));
        assertTrue(((GetCountryResponse) countries.data).getData().size() > 1);

        // Both timestamp arguments are null here, unlike the other calls, which pass T0.
        DataUpdate texts = call(cb -> api.getPrivacyNTerms(null, null, "2", cb));
        assertTrue(((GetPrivacyAndTermsResponse) texts.data).getData().getTerms().contains("United States"));

        DataUpdate push = call(cb -> api.getPushData("1", "211", cb));
        assertEquals("211", ((GetPushDataResponse) push.data).getData().getId());
    }

    @Test
    public void aReleaseBuildLogsNoBodies() throws Exception {
        // OkHttp may log from its own threads while the test thread later reads the list, so a
        // thread-safe list is used.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler keep = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is attached to the java.util.logging logger of this name and removed in
        // finally, so it cannot keep collecting in later tests.
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        okhttp.addHandler(keep);
        try {
            call(cb -> ApiManager.getInstance().getAllData(T0, T0, T0, T0, T0, T0, T0, "2", "udid", "token-in-a-body", cb));
        } finally {
            okhttp.removeHandler(keep);
        }
        // The token travels only in the request body, so any captured message that contains it
        // means a body was logged.
        assertTrue(logged.stream().noneMatch(line -> line.contains("token-in-a-body")));
    }

    @Test
    public void unreachableServerAndMalformedBodyGiveTheirCodes() throws Exception {
        try {
            // With no data file the backend is unreachable: the call must report ERROR_NETWORK and
            // carry no data.
            TestBackend.restart(null);
            DataUpdate down = call(ApiManager.getInstance()::getBkSettings);
            assertEquals(DataUpdate.ERROR_NETWORK, down.code);
            assertNull(down.data);

            File broken = File.createTempFile("backend", ".json");
            // "settings" is a string where an object is expected, so parsing the response fails
            // and the call reports ERROR_204.
            Files.write(broken.toPath(), "{\"settings\": \"not an object\"}".getBytes());
            TestBackend.restart(broken.getPath());
            assertEquals(DataUpdate.ERROR_204, call(ApiManager.getInstance()::getBkSettings).code);
        } finally {
            // Restores the normal data file even when an assertion above failed, since the backend
            // outlives this test.
            TestBackend.restart("stubs/backend/backend-data.json");
        }
    }
}
