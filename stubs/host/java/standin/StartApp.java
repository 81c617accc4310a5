package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command's host (not a test): starts the stand-in server, points the app at it, grants
 * the overlay permission, launches MainActivity as the launcher does, creates the services the app
 * starts (Robolectric only records startService) and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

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
        writeScreen(activity.getWindow().getDecorView(), new File("target/screen.png"));
        server.stop();
    }

    /** Creates each service the app asked to start, as the system would. */
    public static void startRecordedServices(Activity activity) throws Exception {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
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
            if (name.equals("BackgroundTask") || (name.startsWith("OkHttp ") && !name.equals("OkHttp Dispatcher"))) {
                return true;
            }
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    public static List<String> visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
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
