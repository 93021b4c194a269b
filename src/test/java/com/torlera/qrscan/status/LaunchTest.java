/*
 * Checks the first screen: the launcher activity is a QrCodeActivity titled "Qr Code Scanner" that
 * shows the scan fragment and has a drawer opening from the start edge.
 */
package com.torlera.qrscan.status;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;

import com.torlera.qrscan.status.activities.QrCodeActivity;
import com.torlera.qrscan.status.fragments.ScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsOnScanScreenWithDrawer() {
        AppCompatActivity activity = TestApp.launch();
        assertTrue(activity instanceof QrCodeActivity);
        assertEquals("Qr Code Scanner", activity.getSupportActionBar().getTitle());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(shown instanceof ScanFragment);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation and runs TestApp.idle before checking. The navigation
        // menu must hold 11 entries.
        drawer.openDrawer(GravityCompat.START, false);
        TestApp.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(11, nav.getMenu().size());
    }
}
