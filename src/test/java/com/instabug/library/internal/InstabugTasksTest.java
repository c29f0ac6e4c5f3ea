/*
 * Drives the report storage tasks, the file tasks and the style resolver under Robolectric and
 * checks what each reports. The report tasks share one callback that appends each outcome to
 * events as a string, so a whole sequence of successes and failures is compared with a single
 * assertEquals. Each task goes through run(), which waits for the background result and then
 * drains the main looper before the next task starts, so the outcomes are recorded in call order.
 */
package com.instabug.library.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.instabug.library.internal.storage.IssueCache;
import com.instabug.library.internal.storage.callbacks.IssueCacheCallback;
import com.instabug.library.internal.storage.db.AsyncTasks.CacheBugReportTask;
import com.instabug.library.internal.storage.db.AsyncTasks.DecodeFileBitmapTask;
import com.instabug.library.internal.storage.db.AsyncTasks.DeleteBugReportTask;
import com.instabug.library.internal.storage.db.AsyncTasks.DeleteFileTask;
import com.instabug.library.internal.storage.db.AsyncTasks.UpdateBugReportTask;
import com.instabug.library.internal.theming.SdkStyle;
import com.instabug.library.internal.theming.SdkStyleResolver;
import com.instabug.library.model.BugReport;
import com.ralbedor.burgerking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class InstabugTasksTest {

    /**
     * Empty activity, so the resolver test reads only the theme the test app gives it.
     */
    public static class HostActivity extends Activity {
    }

    /**
     * Outcomes in arrival order; kept per test instance, since JUnit makes a new instance for each
     * test.
     */
    private final List<String> events = new ArrayList<>();
    private final IssueCacheCallback callback = new IssueCacheCallback() {
        @Override
        public void onSuccess(BugReport report) {
            events.add("ok " + (report == null ? null : report.getMessage()));
        }

        @Override
        public void onFailure(String message) {
            events.add("fail " + message);
        }
    };

    /**
     * get() waits only for the background result; anything the task posts to the main thread, such
     * as onPostExecute, runs only when the paused main looper is idled, so without the idle it
     * would not have run yet at the assert.
     */
    private static <R> R run(AsyncTask<BugReport, Void, R> task, BugReport report) throws Exception {
        R result = task.execute(report).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void cacheUpdateAndDeleteTasksReportSuccessAndFailure() throws Exception {
        // SQLiteDatabase.create(null) gives a fresh in-memory database, so the cache starts empty
        // in each run.
        IssueCache cache = new IssueCache(SQLiteDatabase.create(null));
        BugReport report = new BugReport("crash on start");
        run(new CacheBugReportTask(cache, callback), report);
        // Caching a null report is expected to report a failure rather than throw.
        run(new CacheBugReportTask(cache, callback), null);
        report.setMessage("crash on resume");
        run(new UpdateBugReportTask(cache, callback), report);
        // The delete success is expected as "ok null": its callback gives no report message.
        run(new DeleteBugReportTask(cache, callback), report);
        // With the row gone, this update and the second delete both report failure.
        run(new UpdateBugReportTask(cache, callback), report);
        run(new DeleteBugReportTask(cache, callback), report);
        assertEquals(Arrays.asList("ok crash on start", "fail Could not save issue to local DB cache",
                "ok crash on resume", "ok null", "fail Could not update issue in local DB cache",
                "fail Could not delete issue from local DB cache"), events);
    }

    @Test
    public void fileTasksDecodeAndDelete() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // ImageIO writes a real 3 by 2 PNG on the JVM side, so the decode check does not depend on
        // Android's encoder.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        Bitmap bitmap = new DecodeFileBitmapTask().execute(png.getPath()).get();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        new DeleteFileTask().execute(png.getPath()).get();
        assertFalse(png.exists());
    }

    @Test
    public void styleResolverReadsHostTheme() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SdkStyle style = new SdkStyleResolver().resolveStyle(activity);
        TypedArray theme = activity.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        assertEquals(theme.getColor(0, 0), ((ColorDrawable) style.headerBackgroundDrawable).getColor());
        assertEquals(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title, style.headerTextAppearanceResId);
        TypedArray overlay = new ContextThemeWrapper(activity, R.style.ThemeOverlay_AppCompat_ActionBar)
                .obtainStyledAttributes(new int[]{R.attr.colorControlNormal});
        assertEquals(overlay.getColor(0, 0), style.headerForegroundColor);
    }
}
