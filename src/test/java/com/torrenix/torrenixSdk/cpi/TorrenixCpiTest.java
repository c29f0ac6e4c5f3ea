/*
 * Tests CPI tracking: an install is sent once and then counted as tracked, a conversion is sent
 * with its custom data, and a click id is taken from the install referrer. A Robolectric shadow of
 * DefaultHttpRoutePlanner routes each Apache HttpClient request through the AdServer HTTP port as
 * proxy, and AdServer records each hit's query string for the assertions. Tracker is read back to
 * see what the SDK stored, and waitFor polls the main looper until the asynchronous hit or state
 * shows up.
 */
package com.torrenix.torrenixSdk.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/** CPI hits go through the ad-server stand-in: the HttpClient route gets it as proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorrenixCpiTest.ShadowRoutePlanner.class, instrumentedPackages = "org.apache.http.impl.conn")
public class TorrenixCpiTest {

    /**
     * Static because Robolectric creates the shadow itself; it is set in startServer before any
     * request is made.
     */
    static int proxyPort;

    @Implements(value = DefaultHttpRoutePlanner.class, isInAndroidSdk = false)
    public static class ShadowRoutePlanner {
        @Implementation
        protected HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
            // Keeps the real target host, sets no local address and uses loopback:proxyPort as an
            // insecure proxy, so requests arrive in absolute-URI form.
            return new HttpRoute(target, null,
                    new HttpHost(InetAddress.getLoopbackAddress().getHostAddress(), proxyPort), false);
        }
    }

    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new AdServer(0);
        // The HTTP port, not the CONNECT port: the HTTP server answers proxy-form requests
        // directly.
        proxyPort = server.getPort();
        // Clears the referrer so one from an earlier test is not sent.
        ReferrerHelper.setReferrer("");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike the banner wait, this one fails the test itself if the condition never holds within
     * about 10 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void installIsSentOnceThenCountsAsTracked() throws Exception {
        Torrenix.trackApplication(42, context);
        waitFor(() -> new Tracker(context).isTracked());
        List<String> hits = server.getCpiHits();
        assertEquals(1, hits.size());
        assertTrue(hits.get(0).startsWith("appId=42&"));
        // Pulls the time parameter out of the middle of the query; being within 60 s of now shows
        // it is in milliseconds.
        long time = Long.parseLong(hits.get(0).replaceAll(".*&time=(\\d+)&.*", "$1"));
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60_000);

        Torrenix.trackApplication(42, context);
        // There is nothing to wait on for a hit that should not happen, so a fixed pause gives a
        // resend the chance to show.
        Thread.sleep(300);
        assertEquals(1, server.getCpiHits().size());
    }

    @Test
    public void conversionIsSentWithItsCustomData() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("item", "Double Cheese & Fries");
        Torrenix.trackConversion("Position 1", 42, data, context);
        waitFor(() -> server.getCpiHits().size() == 1);
        String hit = server.getCpiHits().get(0);
        // Spaces go out as "+" and "&" in a value as "%26"; the custom data comes last.
        assertTrue(hit, hit.startsWith("tracking=cpi_conversion&appId=42&conversion=Position+1&"));
        assertTrue(hit, hit.endsWith("&item=Double+Cheese+%26+Fries"));
    }

    @Test
    public void installIsSentWithTheReferrersClickIdNotItsContent() throws Exception {
        // Only torrenix_clickid becomes clickId; the utm fields such as utm_content are not sent
        // in its place.
        ReferrerHelper.setReferrer("utm_source=mail&utm_content=banner2&torrenix_clickid=clk-78");
        Torrenix.trackApplication(42, context);
        waitFor(() -> new Tracker(context).isClickTracked());
        assertTrue(server.getCpiHits().get(0).endsWith("&clickId=clk-78"));
    }

    @Test
    public void referrerReceiverStoresAndSendsTheClickId() throws Exception {
        // The referrer arrives percent-encoded, so the receiver must decode it before finding
        // torrenix_clickid; setPackage limits delivery to this app's receivers.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dmail%26utm_medium%3Dcpc%26utm_term%3Dburger"
                        + "%26utm_content%3Dbanner2%26utm_campaign%3Dlaunch%26torrenix_clickid%3Dclk-77"));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> new Tracker(context).isClickTracked());
        assertEquals("clk-77", new Tracker(context).getClickId());
        // The hit sent from the receiver carries appId 1, followed at the end by the stored click
        // id.
        assertTrue(server.getCpiHits().get(0).startsWith("appId=1&"));
        assertTrue(server.getCpiHits().get(0).endsWith("&clickId=clk-77"));
    }
}
