package com.torrenix.torrenixSdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import adserver.AdServer;

/** The banner request reaches the ad-server stand-in through the JDK's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class TorrenixViewTest {

    @Test
    public void bannerQueryCarriesDeviceAndTargetParamsAndReturnedPageIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AdServer server = new AdServer(0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            TorrenixView view = new TorrenixView(context);
            view.setTargetParameter("AGE", "30");
            view.requestAd("7", "top-banner");
            for (int i = 0; i < 500 && !view.getBannerContent().contains("Banner top-banner"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            String query = server.getBannerRequests().get(0);
            assertTrue(query.startsWith("publisherId=7&siteId=top-banner&cb="));
            assertTrue(query.contains("&device_api_version=" + Build.VERSION.SDK_INT + "&"));
            assertTrue(query.contains("&app_identifier=com.ralbedor.burgerking&"));
            assertTrue(query.contains("&androidId=9774d56d682e549c&"));
            String target = URLDecoder.decode(query.substring(query.indexOf("&target_params=") + 15),
                    StandardCharsets.UTF_8.name());
            assertTrue(target.contains("AGE=>30") && target.contains("RESPONSE_TYPE=>html"));

            assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data
                    .contains("Banner top-banner of publisher 7"));
            assertEquals(View.VISIBLE, view.webView.getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
