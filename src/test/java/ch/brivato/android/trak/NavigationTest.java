/*
 * Checks the app's start and navigation. A fresh launch shows the profile screen with the drawer
 * locked. After the profile is completed, the home button opens the drawer, a tapped row replaces
 * the content fragment, and back returns through the screens shown before. slideDrawer steps time
 * until the drawer reaches the wanted state, and texts flattens a view tree to compare a page's
 * text.
 */
package ch.brivato.android.trak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ch.brivato.android.stubs.AppStart;
import ch.brivato.android.trak.fragment.TroubleShootFragment;
import ch.brivato.android.trak.fragment.UserSettingsFragment;
import ch.brivato.android.trak.fragment.WelcomeFragment;

/**
 * The start, the drawer, back and home, with the Welcome and Troubleshooting pages.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Walks the tree depth-first: a TextView gives its text, a ViewGroup the texts of its children
     * joined by newlines, and any other view an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(i == 0 ? "" : "\n").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as the display's frames would. */
    private static void slideDrawer(MainActivity activity, boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // At most 100 steps of 20 ms, or 2 s of looper time, and it stops as soon as the open
        // state matches; if it never does, the loop simply ends and the caller's assertion fails.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        Fixtures.settle();
    }

    private static void tapRow(MainActivity activity, int position) {
        Fixtures.openDrawerRow(activity, position);
        // The row switches the screen only once the drawer has closed, so the slide is completed
        // here before anything is checked.
        slideDrawer(activity, false);
    }

    @Test
    public void startDrawerBackAndHome() {
        MainActivity activity = AppStart.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // A new database has no user: the profile screen comes first, with the drawer locked.
        assertTrue(Fixtures.shownFragment(activity) instanceof UserSettingsFragment);
        assertEquals("Profile", activity.getActionBar().getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // Six drawer rows, positions 0 to 5; position 5 is Troubleshooting in this test.
        assertEquals(6, ((ListView) activity.findViewById(R.id.drawer_list)).getAdapter().getCount());

        Fixtures.completeProfile(activity);

        // The home button opens the drawer; a row shows its screen once the drawer has closed.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slideDrawer(activity, true);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        tapRow(activity, 0);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(Fixtures.shownFragment(activity) instanceof WelcomeFragment);
        assertEquals("LogTrak", activity.getActionBar().getTitle());
        assertEquals("Welcome\n" + activity.getString(R.string.fragment_welcome_text),
                texts(((WelcomeFragment) Fixtures.shownFragment(activity)).getView()));

        tapRow(activity, 5);
        assertTrue(Fixtures.shownFragment(activity) instanceof TroubleShootFragment);
        assertEquals("Troubleshooting", activity.getActionBar().getTitle());
        String help = Fixtures.text(activity, R.id.fragment_trouble_shoot_info);
        assertTrue(help, help.startsWith("Bluetooth connection"));

        // Back returns to the screen before, then to the one before that.
        activity.onBackPressed();
        Fixtures.settle();
        // Each row tap added a back-stack entry, so back leads from Troubleshooting to Welcome and
        // then to Profile, and the title follows each step.
        assertTrue(Fixtures.shownFragment(activity) instanceof WelcomeFragment);
        assertEquals("LogTrak", activity.getActionBar().getTitle());
        activity.onBackPressed();
        Fixtures.settle();
        assertTrue(Fixtures.shownFragment(activity) instanceof UserSettingsFragment);
        assertEquals("Profile", activity.getActionBar().getTitle());
    }
}
