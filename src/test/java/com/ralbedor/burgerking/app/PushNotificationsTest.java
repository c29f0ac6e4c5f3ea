/*
 * setUp loads the sample push payloads from the backend data file and clears the static WorkQueue
 * records and JobIntentService's cached enqueuers, so no work or scheduler state carries over
 * between tests. push() delivers a message to a freshly created messaging service, then hands each
 * intent the shadow recorded to a freshly created NotificationJobService on the test thread, and
 * returns notification 1. tap() sends that notification's content intent and takes the activity
 * start it causes. Tests combine the two to check which screen and extras each payload leads to.
 */
package com.ralbedor.burgerking.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.background.services.ApplicationUpdateService;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.coupons.CouponDetailsFragmentActivity;
import com.ralbedor.burgerking.ui.whatsnew.WhatsNewDetailsFragmentActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes arrive at the app's listener as the host delivers them; the NotificationJobService work
 * it enqueues is then run, and the posted notification is checked and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationsTest.WorkQueue.class)
public class PushNotificationsTest {

    /**
     * Robolectric's JobScheduler drops enqueued work: this keeps NotificationJobService's, and the
     * service of each job id (JobIntentService keeps the first test's scheduler for the JVM).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Intents of NotificationJobService work in enqueue order; push() empties it after running
         * them.
         */
        static final List<Intent> work = new ArrayList<>();
        /**
         * Job id to service class name; a later job with the same id replaces the entry, so the
         * map shows whether an id was taken over.
         */
        static final Map<Integer, String> jobs = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.put(job.getId(), job.getService().getClassName());
            if (job.getService().getClassName().equals(NotificationJobService.class.getName())) work.add(item.getIntent());
            // The base scheduler still gets the call, so its own bookkeeping and return value stay
            // as they are.
            return super.enqueue(job, item);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private JsonArray samples;

    @Before
    public void setUp() throws Exception {
        samples = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("pushMessages");
        UtilityClass.setPushNotificationSetting(app, "yes");
        WorkQueue.work.clear();
        WorkQueue.jobs.clear();
        // JobIntentService keeps each service's enqueuer, with the scheduler of the test that made it.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        // Activities other tests left resumed would count as the app being in the foreground.
        while (MyLifecycleHandler.isApplicationInForeground()) new MyLifecycleHandler().onActivityPaused(null);
    }

    /** The host delivers a message with sample i as its "data" (-1: none), then the job runs. */
    private Notification push(int i) {
        // A negative index sends a message with no data at all, not an empty string.
        return push(i < 0 ? null : samples.get(i).toString());
    }

    private Notification push(String data) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                data == null ? Collections.emptyMap() : Collections.singletonMap("data", data)));
        // The work runs by hand on the test thread, so any notification is posted by the time
        // push() returns.
        NotificationJobService jobs = Robolectric.buildService(NotificationJobService.class).create().get();
        for (Intent work : WorkQueue.work) jobs.onHandleWork(work);
        WorkQueue.work.clear();
        // Every push is read from id 1: a newer notification replaces the previous one, and null
        // means nothing was posted.
        return shadowOf(notifications).getNotification(1);
    }

    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOfEachStatusOpensItsScreen() throws Exception {
        // Sample 0 leads to coupon details, with the coupon's id and the push id as extras.
        Intent coupon = tap(push(0));
        assertEquals(CouponDetailsFragmentActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("201", coupon.getStringExtra("id"));
        assertEquals("push-201", coupon.getStringExtra("push_id"));
        Intent promotion = tap(push(1));
        assertEquals(WhatsNewDetailsFragmentActivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("301", promotion.getStringExtra("id"));
        Notification last = push(2);
        assertEquals("New deals this week", shadowOf(last).getContentText());
        Intent main = tap(last);
        assertEquals(NavigationDrawerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("push-3", main.getStringExtra("push_id"));
        // Three pushes leave one notification, since each used id 1.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void pushSettingNoOrForegroundPostsNothing() {
        UtilityClass.setPushNotificationSetting(app, "no");
        assertNull(push(0));

        UtilityClass.setPushNotificationSetting(app, "yes");
        // A resumed activity makes the app count as in the foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertNull(push(1));
        // In the foreground the payload is only logged, under the tag MyGcmListenerService.
        assertTrue(ShadowLog.getLogsForTag("MyGcmListenerService").stream().anyMatch(log -> log.msg.equals(samples.get(1).toString())));
        screen.pause();
        assertEquals("Try the New Spicy Burger", shadowOf(push(1)).getContentText());
    }

    @Test
    public void pushWithoutDataPostsTheGenericNotification() throws Exception {
        Notification generic = push(-1);
        assertEquals("Test push with out data", shadowOf(generic).getContentText());
        assertEquals(NavigationDrawerActivity.class.getName(), tap(generic).getComponent().getClassName());
    }

    @Test
    public void pushOfAnUnknownStatusOrNoneOpensTheMainScreenAndAnEmptyOneIsDropped() throws Exception {
        // An unknown status still opens the main screen and passes the push id on.
        Intent main = tap(push("{\"status\":\"4\",\"message\":\"Hello\",\"push_id\":\"push-4\"}"));
        assertEquals(NavigationDrawerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("push-4", main.getStringExtra("push_id"));
        assertEquals(NavigationDrawerActivity.class.getName(), tap(push("{\"message\":\"No status\"}")).getComponent().getClassName());
        // Cleared so that a null from id 1 below really means those pushes posted nothing.
        notifications.cancelAll();
        assertNull(push(""));
        assertNull(push("null"));
    }

    @Test
    public void newTokenIsKeptForTheServerRequests() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", UtilityClass.getUserToken(app));
    }

    @Test
    public void openingTheMainScreenFromThePushCancelsItAndReportsThePushId() throws Exception {
        // The main screen reports to the backend, and Picasso.get() needs its provider.
        TestBackend.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent main = tap(push(2));
        // Opening the main screen from the tapped intent is expected to cancel notification 1 and
        // report push-3.
        Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup();
        assertNull(shadowOf(notifications).getNotification(1));
        // The server records the push id among the tokens it receives, so polling its list shows
        // the report arrived.
        assertTrue(TestBackend.until(() -> TestBackend.pushTokens().contains("push-3")));
        // The main screen's update check and a push are separate jobs: one must not replace the other.
        push(0);
        // The push is enqueued after the update check; the update service is still listed, so the
        // two jobs use different ids.
        assertTrue(WorkQueue.jobs.containsValue(ApplicationUpdateService.class.getName()));
    }
}
