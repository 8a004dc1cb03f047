// Stand-in for the Android device and its launcher: Robolectric hosts the app on the JVM.
// Run on request only (not a test): mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
// It starts the backend stand-in, points the app at it through the online-config parameter
// "server_host", starts StartActivity as the launcher would, lets its timer and looper run, launches
// each activity the app starts, and writes a PNG of each screen reached with its visible text.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlatix.renwoxue.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final File OUT = new File("target/screens");

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("server_host", server.baseUrl());
        try {
            OUT.mkdirs();
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            int n = 0;
            // A device has no such limit. This stops after ten screens or when no further activity
            // is started.
            while (activity != null && n < 10) {
                run(3000);
                shot(activity, ++n);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
                if (activity.getClass().getSimpleName().equals("GuideActivity") && pager != null) {
                    // the user swipes through the guide, then taps its button on the last page
                    for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page);
                        run(500);
                        shot(activity, ++n);
                    }
                    find(activity.getWindow().getDecorView(), Button.class).performClick();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper, timers and background loads run for the given time. */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the app's clock moves with the real one, so its delays and animations run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shot(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // a screen draws frame after frame: the first frame starts the images' fade-in
        root.draw(new Canvas(bitmap));
        run(400);
        root.draw(new Canvas(bitmap));
        File file = new File(OUT, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("SCREEN " + file.getAbsolutePath() + "\n  text:" + text);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The first visible view of the given type, depth first. */
    private static <T extends View> T find(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
