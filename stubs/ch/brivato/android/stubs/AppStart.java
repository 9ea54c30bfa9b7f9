package ch.brivato.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.brivato.android.trak.MainActivity;
import ch.brivato.android.trak.R;

/**
 * Host stand-in for Android's launcher: Robolectric starts MainActivity with the launcher intent,
 * lets the splash pass and prints the screen shown and the drawer's rows. Run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches the app as the launcher does and idles the main looper until the splash is gone. */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ch.brivato.android.trak", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (activity.findViewById(R.id.drawer_list) == null || activity.getActionBar().getTitle() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("The splash did not pass");
            }
            idle(100);
        }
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
    }
}
