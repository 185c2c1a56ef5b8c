package com.fenvilio.xgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenvilio.xgm.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helpers: the stub server, waiting for the app's worker threads, and screenshots. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub server with a fresh store from its seed. */
    public static void freshServer() {
        StubServer.stop();
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (requests answer from worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread other than this one is still running code of one of the class's inner classes. */
    public static boolean running(Class<?> owner) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(owner.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the app's clock run on by the given milliseconds. */
    public static void runClock(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The next activity the given one started, as an intent; fails when none was started. */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return next;
    }

    /**
     * The tab hosts start their tabs through LocalActivityManager, which on SDK 35 asks an SDK-sandbox
     * flag that Robolectric can't answer: the flag is set off, as on a device without the sandbox.
     */
    public static void allowTabHosts() {
        try {
            java.lang.reflect.Field field = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
            field.setAccessible(true);
            com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                    (com.android.sdksandbox.flags.FeatureFlags) field.get(null));
            fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            field.set(null, fake);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        allowTabHosts();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Saves what the activity shows as a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
