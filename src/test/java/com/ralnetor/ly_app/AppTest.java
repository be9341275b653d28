/*
 * Base for the app tests. Each test runs against a Backend started from stubs/backend, and every
 * activity it started, plus the backend, is torn down afterwards. Tests start activities through
 * start so they are tracked, grant permissions through grant, and drive asynchronous work with
 * waitFor. waitFor runs posted main-thread tasks while background threads finish their work.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnetor.ly_app.utils.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in, permissions, waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The five runtime permissions the app asks for; grant with no arguments grants all of them.
     */
    static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    Application app;
    Backend backend;
    /**
     * Holds every controller that start creates, so tearDownApp can close them all.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(new File("stubs/backend"));
    }

    @After
    public void tearDownApp() {
        for (ActivityController<?> c : controllers) {
            // Activities already destroyed are skipped, so their lifecycle is not run twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        backend.stop();
    }

    /** Serves data instead of stubs/backend/data.json, with the same files. */
    void serve(String data) throws Exception {
        // The running backend is stopped first, and a new one then serves from a temporary
        // directory.
        backend.stop();
        File dir = Files.createTempDirectory("backend").toFile();
        Files.write(new File(dir, "data.json").toPath(), data.getBytes("UTF-8"));
        // The symbolic link lets the new directory serve the same files without copying them; it
        // needs a file system that allows links.
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File("stubs/backend/files").getAbsoluteFile().toPath());
        backend = Backend.start(dir);
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions.length == 0 ? ALL : permissions);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds 25 ms apart, about ten seconds in all, before the final check.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // One last check, so a condition met during the final sleep still passes; otherwise the
        // test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent waitForStart(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand back the intent it took, since getNextStartedActivity
        // removes that intent from the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String className(Intent intent) {
        // Returns null for an intent that names no component.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    static ShadowWebView web(android.view.View view) {
        // The cast needs the view's inner view to be an android WebView, so that its shadow can
        // report loaded URLs.
        return shadowOf((WebView) ((X5WebView) view).getView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
