package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command's host (not a test): starts the stand-in server, points the app at it, grants
 * the overlay permission, launches MainActivity as the launcher does, creates the services the app
 * starts (Robolectric only records startService) and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StartApp.Host.class)
public class StartApp {

    /** Draws with Android's native graphics where this machine has them (x86-64), for the screen image. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(withGraphics(testClass));
        }

        private static Class<?> withGraphics(Class<?> testClass) {
            String arch = System.getProperty("os.arch");
            if (arch.equals("amd64") || arch.equals("x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        server.pointAppAt();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startRecordedServices(activity);
        settle();
        System.out.println("=== screen of " + activity.getClass().getSimpleName() + " ===");
        for (String line : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println(line);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("=== dialog over it ===");
                for (String line : visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<String>())) {
                    System.out.println(line);
                }
            }
        }
        writeScreen(activity.getWindow().getDecorView(), new File("target/screen.png"));
        server.stop();
    }

    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();

    /** Creates each service the app asked to start, as the system would (a running one only gets the start). */
    public static void startRecordedServices(Activity activity) throws Exception {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                Service running = service(type);
                if (running != null) {
                    running.onStartCommand(intent, 0, 1);
                } else {
                    SERVICES.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
                }
            }
        }
    }

    /** The instance of type that startRecordedServices created in this application, or null. */
    public static <T extends Service> T service(Class<T> type) {
        Service running = SERVICES.get(type);
        return running != null && running.getApplication() == RuntimeEnvironment.getApplication() ? type.cast(running) : null;
    }

    /** Lets background loads and requests finish and their results reach the main thread. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            quiet = busy() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // a running call's thread is named "OkHttp <url>"; the idle pool threads are not busy
            if (name.equals("BackgroundTask") || name.startsWith("OkHttp http")) {
                return true;
            }
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    public static List<String> visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    static void writeScreen(View view, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen written to " + file);
        } catch (Throwable e) {
            System.out.println("no screen image on this machine: " + e);
        }
    }
}
