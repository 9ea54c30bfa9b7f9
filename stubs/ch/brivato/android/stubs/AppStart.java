package ch.brivato.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.brivato.android.core.service.AbstractService;
import ch.brivato.android.stubs.device.DiveComputerStandIn;
import ch.brivato.android.stubs.device.DiveComputerUsbHost;
import ch.brivato.android.trak.Fixtures;
import ch.brivato.android.trak.MainActivity;
import ch.brivato.android.trak.R;

/**
 * Host stand-in for Android's launcher: Robolectric starts MainActivity with the launcher intent,
 * lets the splash pass and prints the screen shown and the drawer's rows. Run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Ddevice=usb or -Ddevice=ble it then completes the profile, opens the computer-settings
 * screen, connects the dive computer stand-in over that transport with the screen's connect action
 * and prints the screen's connected device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Launches the app as the launcher does and idles the main looper until the splash is gone.
     * Services of an earlier launch in this JVM are dropped from the static bridge, as a new
     * process would have none.
     */
    public static MainActivity launch() {
        try {
            Field bridge = AbstractService.class.getDeclaredField("messageBridge");
            bridge.setAccessible(true);
            Field services = bridge.getType().getDeclaredField("services");
            services.setAccessible(true);
            ((List<?>) services.get(bridge.get(null))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ch.brivato.android.trak", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Fixtures.waitUntil("The splash did not pass", 30000,
                () -> activity.findViewById(R.id.drawer_list) != null && activity.getActionBar().getTitle() != null);
        idle(300);
        return activity;
    }

    /** Lets background work (AsyncTask, loaders) run for a while, then runs what it posted. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("Screen: " + activity.getActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            TextView row = drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(R.id.drawer_list_item_text);
            System.out.println("Drawer: " + row.getText());
        }
        String device = System.getProperty("device", "");
        if (device.isEmpty()) {
            return;
        }
        Fixtures.completeProfile(activity);
        Fixtures.openDrawerRow(activity, 3);
        DiveComputerStandIn dc = new DiveComputerStandIn();
        if (device.equals("usb")) {
            DiveComputerUsbHost.plugIn(activity, dc, false);
            Fixtures.settle();
            shadowOf(activity).clickMenuItem(R.string.action_usb_connect);
        } else {
            Fixtures.connectOverBle(activity, dc);
        }
        Fixtures.settle();
        System.out.println("Screen: " + activity.getActionBar().getTitle() + ", device: "
                + ((TextView) activity.findViewById(R.id.fragment_connect_subtitle)).getText());
    }
}
