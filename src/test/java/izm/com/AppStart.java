/*
 * Launches the activity the package manager reports as izm.com's launcher, using that launch
 * intent, then prints the title, the pager's current page and the title bar's right text, and
 * saves the window's drawn decor view as a PNG.
 */
package izm.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity, prints
 * the title and the page shown, and saves a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("izm.com");
        // The class name comes from the intent's component and is loaded by reflection, so the
        // test follows whatever the manifest declares as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup before the views are read.
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpages);
        TextView title = (TextView) activity.findViewById(R.id.tv_title_center);
        TextView state = (TextView) activity.findViewById(R.id.tv_title_right);
        System.out.println("started " + launcher.getSimpleName() + ": title \"" + title.getText()
                + "\", page " + pager.getCurrentItem() + ", printer " + state.getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so target/ must exist when the test runs.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }
}
