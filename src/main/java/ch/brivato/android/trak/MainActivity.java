package ch.brivato.android.trak;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import ch.brivato.android.core.AbstractDrawerActivity;
import ch.brivato.android.core.adapter.AbstractAdapter;
import ch.brivato.android.core.menu.MenuAdapter;
import ch.brivato.android.core.util.FileUtils;
import ch.brivato.android.trak.adapter.DrawerAdapter;
import ch.brivato.android.trak.service.UserService;
import ch.brivato.cplib.persistence.entity.User;

/**
 * The app's start: the drawer activity over the config in res/xml/config.xml. After the splash it
 * shows the profile screen while the profile keeps the drawer locked (no user stored, or weight,
 * height or age below 1), else the first drawer row.
 */
public class MainActivity extends AbstractDrawerActivity {
    /** Drawer rows as listed in the mainMenu bean */
    public static final int MENU_ITEM_WELCOME = 0;
    public static final int MENU_ITEM_USER_SETTINGS = 2;

    public MainActivity() {
        super(R.xml.config, R.layout.activity_main, R.layout.activity_splash, R.id.drawer_layout,
                R.id.drawer_list, R.id.content_frame, R.id.submenu_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileUtils.setAppFileDirectory(getFilesDir().getAbsolutePath());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbstractAdapter onCreateDrawerAdapter(MenuAdapter menuAdapter) {
        return new DrawerAdapter(this, menuAdapter);
    }

    @Override
    protected ActionBarDrawerToggle onCreateDrawerToogle(DrawerLayout drawerLayout) {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                toggle.syncState();
            }
        });
        return toggle;
    }

    @Override
    protected void onPostInitialize(Event event) {
        if (!event.intent.hasExtra(EXTRA_MENU_ITEM)) {
            UserService userService = (UserService) event.config.getBean("userService");
            User user = userService.getCurrent();
            event.intent.putExtra(EXTRA_MENU_ITEM, user == null
                    || user.getPerson().getBodyWeight() < 1 || user.getPerson().getBodyHeight() < 1
                    || user.getPerson().getAge() < 1 ? MENU_ITEM_USER_SETTINGS : MENU_ITEM_WELCOME);
        }
        super.onPostInitialize(event);
    }
}
