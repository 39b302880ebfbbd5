package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.core.Printer;

import izm.com.fragment.SettingFragment;
import izm.com.ui.ConnectNetDevice;
import izm.com.ui.MainActivity;
import izm.com.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.NetPrinter;

/**
 * Runs MainActivity as a user would, with the network printer stand-in on 127.0.0.1:9100.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected NetPrinter netPrinter;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Set by openPicker and read by returnResult; only the latest picker is kept.
     */
    private Intent pickerRequest;
    private ActivityController<? extends Activity> pickerController;

    @Before
    public void resetApp() throws IOException {
        // the app keeps its connection in statics, which outlive a test
        MainActivity.isConnected = false;
        MainActivity.myPrinter = null;
        Printer.mPrinter = null;
        SettingFragment.interfaceType = 0;
        // The paper width is a static too, so it is set back to 576 for each test.
        PrinterConstants.paperWidth = 576;
        netPrinter = new NetPrinter(9100, null);
    }

    @After
    public void closeApp() throws IOException {
        // myPrinter stays null in tests that never connected.
        if (MainActivity.myPrinter != null) {
            MainActivity.myPrinter.disConnect();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        netPrinter.close();
    }

    protected MainActivity launch() {
        try {
            // the user has granted what the app asks for
            String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo("izm.com", PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Every permission the manifest requests is granted before setup, so the activity's
            // permission checks succeed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs what the main looper has, layout passes included.
     */
    protected static void idle() {
        // Runs tasks due within the next 50 ms of main-looper time, so delayed posts such as
        // layout passes run too.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Between checks it runs the looper and sleeps 20 ms so background threads can progress
        // and post back; it fails with "timed out" once 10 s pass with the condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void showPage(int position) {
        activity.changeTab(position);
        idle();
    }

    /**
     * The picker that the page started for a result, running.
     */
    protected <T extends Activity> T openPicker(Class<T> picker) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if the next activity started for a result is not the expected picker; the picker
        // is built from that same intent so it receives its extras.
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        pickerRequest = request.intent;
        ActivityController<T> controller = Robolectric.buildActivity(picker, request.intent).setup();
        pickerController = controller;
        return controller.get();
    }

    /**
     * Hands the finished picker's result back to the page that started it.
     */
    protected void returnResult(Activity picker) {
        // The picker must have called finish; its result code and intent are delivered with the
        // original request intent, which the shadow uses to match the result to the request.
        assertTrue(picker.isFinishing());
        pickerController.pause().stop().destroy();
        shadowOf(activity).receiveResult(pickerRequest, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Connects from the settings page to the network stand-in: type network, 127.0.0.1.
     */
    protected void connectNetwork() throws InterruptedException {
        // The interface type is stored before launch so the settings page starts with the network
        // type.
        PrefUtils.setInt(RuntimeEnvironment.getApplication(), "interfacetype", 2);
        launch();
        click(R.id.btn_search_devices);
        ConnectNetDevice picker = openPicker(ConnectNetDevice.class);
        ((EditText) picker.findViewById(R.id.et_ip_address)).setText("127.0.0.1");
        picker.findViewById(R.id.btn_connect_net).performClick();
        returnResult(picker);
        waitFor(() -> MainActivity.isConnected);
    }

    /**
     * Waits until the network stand-in has received the bytes.
     */
    protected void awaitPrinted(byte[] expected) throws InterruptedException {
        // Searches the whole received buffer, so earlier output does not hide a match.
        waitFor(() -> indexOf(netPrinter.received(), expected, 0) >= 0);
    }

    protected static byte[] bytes(String text) {
        return text.getBytes();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Plain search starting at index from; returns -1 when part is longer than what remains.
     * Example: data {1,2,3,2,3}, part {2,3}, from 2 returns 3.
     */
    protected static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
