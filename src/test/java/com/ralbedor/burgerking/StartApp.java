/*
 * start() walks the app screen by screen: follow() advances the app until a new activity is
 * requested and builds it, and show() prints and captures the screen it gets. step() is the one
 * place where time passes: it idles the main looper by 100 ms and acts as the system for services,
 * keeping one ServiceController per service class in services across every step of the run.
 * Activity and service starts are taken from Robolectric's queues in order, so each started intent
 * is handled once.
 */
package com.ralbedor.burgerking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbedor.burgerking.ui.startup.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;


/**
 * The start command (README): starts the backend stand-in, launches the launcher activity, follows
 * it to the screen it opens, prints that screen's texts and saves a screenshot to
 * target/start-1.png. With -Dstart.country=NAME it then goes through onboarding with that country
 * (Go, loading screen, main screen) and starts the app a second time (target/start-2.png).
 * Not a test of its own: its name keeps it out of `mvn test`; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * One controller per service class name: created on the first start, reused for later starts
     * as a running service would be, and removed and destroyed on stop, so the next start creates
     * it again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void backend() {
        TestBackend.baseUrl();
    }

    @Test
    public void start() throws Exception {
        // Robolectric installs no content providers: Picasso's gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        show(screen, "start-1");
        String country = System.getProperty("start.country");
        // Without the property, or when the first screen has no country spinner, the run ends
        // after the first screenshot.
        if (country == null || screen.findViewById(R.id.sp_onboarding_country) == null) {
            return;
        }
        screen.findViewById(R.id.sp_onboarding_country).performClick();
        ListView countries = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < countries.getCount(); i++) {
            // Items are compared by equals with the given name; when none matches nothing is
            // selected and the flow carries on.
            if (country.equals(countries.getItemAtPosition(i))) {
                countries.performItemClick(null, i, i);
            }
        }
        settle(Duration.ofSeconds(1));
        screen.findViewById(R.id.ll_onboarding_go).performClick();
        // Starts that settle() did not take stay queued, so the second call opens the screen the
        // loading screen requests next.
        screen = follow(follow(screen)); // the loading screen, then the main screen
        show(screen, "after onboarding");
        // A new splash activity in the same application, so what onboarding stored is still there
        // for the second start.
        show(follow(Robolectric.buildActivity(SplashActivity.class).setup().get()), "start-2");
    }

    /**
     * Runs the app (main looper, started services) until it starts another activity, and opens
     * that one; gives up after 30 s of waiting and stays on the current screen.
     */
    private Activity follow(Activity current) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is wall-clock time; each round sleeps at least 20 ms, so 30 s allow at most
        // 1500 rounds, at most 150 s of looper time.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            step();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Starts without an explicit component are taken off the queue and passed over.
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // Built with the started intent, so its extras reach the new activity, and
                    // taken through setup to the resumed state.
                    Activity opened = Robolectric.buildActivity(type, next).setup().get();
                    settle(Duration.ofMillis(500));
                    return opened;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return current;
    }

    /**
     * Steps until the wall-clock time is up; activity starts in this time are not taken, so a
     * later follow() still finds them.
     */
    private void settle(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets 100 ms of app time pass, runs the services started meanwhile, and waits 20 ms. */
    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
                // Each start gets its own intent and a start command with flags 0 and start id 1.
                services.get(name).withIntent(service).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
            // A stop for a service never started here finds no controller and is ignored.
            if (controller != null) {
                controller.destroy();
            }
        }
        // Real time for threads outside the looper, such as network calls, to make progress.
        Thread.sleep(20);
    }

    private void show(Activity screen, String name) throws Exception {
        System.out.println("==== " + name + ": " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        texts(root, "  ");
        View spinner = screen.findViewById(R.id.sp_onboarding_country);
        if (spinner != null) {
            spinner.performClick();
            ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
            if (popup != null && popup.getListView() != null) {
                System.out.println("  countries:");
                for (int i = 0; i < popup.getListView().getCount(); i++) {
                    System.out.println("    " + popup.getListView().getItemAtPosition(i));
                }
                popup.dismiss();
            }
        }
        // The latest dialog of the whole run, which may belong to an earlier screen; only a
        // showing one is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // createBitmap rejects a width or height of 0, so a view not laid out still gives a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private void texts(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text first; an empty field shows its hint in brackets, and an empty view without a
            // hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println(indent + text.getText());
            } else if (text.getHint() != null) {
                System.out.println(indent + "[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; all levels share one indent, so the output is a flat
            // list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
