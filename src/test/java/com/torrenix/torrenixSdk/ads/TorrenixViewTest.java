/*
 * Tests the banner view against a local AdServer: a request's query parameters, the page shown in
 * the view's WebView, layout params kept inside a LinearLayout, cleanup on activity destroy, and a
 * maximize command caught by the SDK's web view client. Setup changes process-wide state (the
 * default HTTPS socket factory and the https proxy properties), and teardown undoes it in reverse
 * before stopping the server. Results arrive on other threads, so checks wait by idling the main
 * looper.
 */
package com.torrenix.torrenixSdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import adserver.AdServer;

/**
 * The banner request reaches the ad-server stand-in over HTTPS through the JDK's proxy settings,
 * trusting the stand-in's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrenixViewTest {

    private AdServer server;
    /**
     * The previous default HTTPS socket factory, restored after each test.
     */
    private SSLSocketFactory sslSocketFactory;

    @Before
    public void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, which the banner query must carry back.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Port 0 picks a free HTTP port, and this constructor also gives HTTPS a free port.
        server = new AdServer(0);
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Process-wide: every HttpsURLConnection in the JVM now trusts only the AdServer
        // certificate until teardown restores the old factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(AdServer.sslContext().getSocketFactory());
        // Makes HTTPS connections to the SDK's host names go as CONNECT tunnels through AdServer's
        // proxy port to its HTTPS server.
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
    }

    @After
    public void stopServer() {
        // The proxy properties are cleared before the factory is restored, so later tests connect
        // directly with the default trust.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        server.stop();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time; on
     * timeout it returns quietly and the caller's assertions fail.
     */
    private static void waitForBanner(TorrenixView view) throws InterruptedException {
        for (int i = 0; i < 500 && !view.getBannerContent().contains("Banner top-banner"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void bannerQueryCarriesDeviceAndTargetParamsAndReturnedPageIsShown() throws Exception {
        TorrenixView view = new TorrenixView(RuntimeEnvironment.getApplication());
        view.setTargetParameter("AGE", "30");
        view.requestAd("7", "top-banner");
        waitForBanner(view);
        String query = server.getBannerRequests().get(0);
        assertTrue(query.startsWith("publisherId=7&siteId=top-banner&cb="));
        assertTrue(query.contains("&device_api_version=" + Build.VERSION.SDK_INT + "&"));
        assertTrue(query.contains("&app_identifier=com.ralbedor.burgerking&"));
        assertTrue(query.contains("&androidId=9774d56d682e549c&"));
        // Takes everything after "&target_params=" (15 characters) to the end, so it expects that
        // parameter last; decoded entries read as key=>value.
        String target = URLDecoder.decode(query.substring(query.indexOf("&target_params=") + 15),
                StandardCharsets.UTF_8.name());
        assertTrue(target.contains("AGE=>30") && target.contains("RESPONSE_TYPE=>html"));

        // The shadow records the page passed to loadDataWithBaseURL; AdServer builds it from the
        // siteId and publisherId it was sent.
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data
                .contains("Banner top-banner of publisher 7"));
        assertEquals(View.VISIBLE, view.webView.getVisibility());
    }

    @Test
    public void bannerInALinearLayoutKeepsItsParamsAndLeavesTheListWithItsActivity() throws Exception {
        // A set-up activity lets the view attach to a window and lets the controller destroy it
        // later.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        LinearLayout layout = new LinearLayout(controller.get());
        controller.get().setContentView(layout);
        TorrenixView view = new TorrenixView(controller.get());
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        view.requestAd("7", "top-banner");
        waitForBanner(view);
        // An exact 480 by 800 measure runs layout; the height must still be 120, so the view has
        // not replaced its LayoutParams.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getLayoutParams().height);

        controller.destroy();
        // Destroying the activity must clear the view's entry in the static ad list at its
        // adIndex.
        assertNull(TorrenixView.getAdAtIndex(view.adIndex));
    }

    @Test
    public void celtraMaximizeCommandIsHandledNotLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorrenixView view = new TorrenixView(activity);
        // True means the URL is consumed instead of loaded; the recorded start of TorrenixActivity
        // shows the maximize command was handled.
        assertTrue(new CeltraWebViewClient(view).shouldOverrideUrlLoading(view.webView, "admarveljavascript:maximize"));
        assertEquals(TorrenixActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
