/*
 * Starts the manifest's launcher activity under Robolectric: launch grants camera and storage
 * permissions on the shadow application, then calls launchWithoutGrants, which builds and sets up
 * that activity and drains the main looper. The drawer and history helpers press a menu item or
 * list row and then idle, so any fragment transaction they trigger has run before callers look.
 */
package com.torlera.qrscan.status;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.torlera.qrscan.status.fragments.DetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does, after the grants a user gives on first run.
 */
public class TestApp {

    public static AppCompatActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return launchWithoutGrants();
    }

    public static AppCompatActivity launchWithoutGrants() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is resolved by name from the launch intent's component; if that class
        // cannot be found, the test fails with an AssertionError.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends AppCompatActivity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps an item of the navigation drawer. */
    public static void drawerItem(AppCompatActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the history from the drawer and taps its row at position. */
    public static DetailFragment openHistoryRow(AppCompatActivity activity, int position) {
        drawerItem(activity, R.id.nav_history);
        ListView list = activity.findViewById(R.id.lvHistory);
        // A row view is built just to pass as the clicked view; the listener gets the position and
        // id 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
        return (DetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
