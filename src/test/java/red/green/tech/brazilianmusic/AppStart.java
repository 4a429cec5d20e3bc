/*
 * Finds the launcher activity through the package manager's launch intent, builds it, then follows
 * each started activity until MainActivity has rows and a decoded thumbnail in its first visible
 * row. Each screen is drawn into a bitmap and written as a PNG, and every adapter row is bound and
 * printed as title, duration and detail. The local service starts before any activity and stops in
 * the finally block, and the remote config property is set before the launch so the launcher reads
 * it.
 */
package red.green.tech.brazilianmusic;

import static red.green.tech.brazilianmusic.AppTestSupport.follow;
import static red.green.tech.brazilianmusic.AppTestSupport.row;
import static red.green.tech.brazilianmusic.AppTestSupport.text;
import static red.green.tech.brazilianmusic.AppTestSupport.waitFor;
import static red.green.tech.brazilianmusic.AppTestSupport.waitForRows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (mvn test -Pstart, not run by the plain test command): runs the app from its launcher
 * activity with the stand-in service on loopback, follows it into the main list, saves a
 * screenshot of each screen under target/screens and prints the titles that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The service is created once per JVM and reused; each call only re-points the app's
        // settings at it.
        AppTestSupport.startService();
        System.setProperty("remote.config.url", "stubs/remote-config.properties");
        try {
            // The launcher class comes from the manifest rather than being named here, so the
            // manifest must declare a launcher activity.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() drives the activity through create, start and resume, so its window has
            // laid-out views to draw.
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            screenshot(splash, "splash");

            // Waits up to 15 seconds for the launcher to start another activity and fails unless
            // that activity is MainActivity.
            MainActivity main = follow(splash, MainActivity.class);
            RecyclerView list = waitForRows(main, R.id.videosListView, 1);
            // Rows alone would give a picture with empty image slots, so this also waits until the
            // first row's image view holds a BitmapDrawable.
            waitFor("the first thumbnails", () -> list.getChildCount() > 0
                    && ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
            screenshot(main, "main");
            // Counts adapter items rather than child views and binds each one through row(), so
            // rows scrolled off screen are printed too.
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                View row = row(list, position);
                System.out.println(text(row, R.id.userVideoTitleTextView) + "  [" + text(row, R.id.duration) + "]  "
                        + text(row, R.id.videoDetail));
            }
        } finally {
            AppTestSupport.service.stop();
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The config qualifiers give a 411 by 731 dp screen at xhdpi, two pixels per dp, so the
        // bitmap has the decor view's size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode this draws real pixels, not an empty canvas.
        root.draw(new Canvas(bitmap));
        // For the name "main" this is target/screens/main.png; mkdirs creates the folder on the
        // first call.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
