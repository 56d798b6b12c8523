package com.calmevo.gf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ListView;

import com.calmevo.gf.Activity.EarnRewards;
import com.calmevo.gf.Activity.MyRewards;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BothScreensTest extends ScreenTest {

    /** Lets the drawer's animation run, which Robolectric does not draw. */
    private static void settle(DrawerLayout drawer, boolean open) throws Exception {
        waitFor(() -> {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return drawer.isDrawerOpen(Gravity.START) == open;
        });
    }

    private static void sideMenuOpens(Activity screen, Class<? extends Activity> other, String otherName) throws Exception {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.img_nav).performClick();
        settle(drawer, true);
        screen.findViewById(R.id.img_nav_menu).performClick();
        settle(drawer, false);
        screen.findViewById(R.id.img_nav_menu).performClick();
        settle(drawer, true);
        ListView menu = screen.findViewById(R.id.menu_list);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Earn Rewards", text(menu.getAdapter().getView(0, null, menu).findViewById(R.id.menu_name)));
        assertEquals("My Rewards", text(menu.getAdapter().getView(1, null, menu).findViewById(R.id.menu_name)));
        int position = otherName.equals("My Rewards") ? 1 : 0;
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle(drawer, false);
        assertEquals(other.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensClosesAndOpensTheOtherScreen() throws Exception {
        sideMenuOpens(Robolectric.buildActivity(EarnRewards.class).setup().get(), MyRewards.class, "My Rewards");
        sideMenuOpens(Robolectric.buildActivity(MyRewards.class).setup().get(), EarnRewards.class, "Earn Rewards");
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        MyRewards screen = Robolectric.buildActivity(MyRewards.class).setup().get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer, true);
        screen.onBackPressed();
        settle(drawer, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertEquals("Click back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedPermissionIsAskedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        EarnRewards screen = Robolectric.buildActivity(EarnRewards.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        confirm(sweetAlert("Permission Required"));
        RecyclerView tasks = screen.findViewById(R.id.recycler_view);
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
    }

    @Test
    public void noNetworkShowsTheDialogWhoseOkTriesAgain() throws Exception {
        server("check_availability.php", "serial_no", serial);
        server("complete_task.php", "serial_no", serial, "points", "42");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyRewards screen = Robolectric.buildActivity(MyRewards.class).setup().get();
        assertEquals("", text(screen.findViewById(R.id.total_points)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        latestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "42".equals(text(screen.findViewById(R.id.total_points))));
    }
}
