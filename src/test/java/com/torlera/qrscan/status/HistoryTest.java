/*
 * Exercises the history list and its database in Robolectric: ordering, row contents, the way into
 * a detail and back, selection and deletion, and how DBHelper treats duplicates and a version 1
 * database. The UI tests insert rows before launch and open history from the drawer. Rows are
 * checked by calling the adapter's getView directly, so each check builds a fresh row view from
 * the adapter's current state.
 */
package com.torlera.qrscan.status;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlera.qrscan.status.activities.QrCodeActivity;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.dbHelper.DBHelper;
import com.torlera.qrscan.status.fragments.DetailFragment;
import com.torlera.qrscan.status.fragments.HistoryFragment;
import com.torlera.qrscan.status.fragments.ScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private static Object shownFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Passes no view to recycle, so the row reflects any selection made since the list was drawn.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void historyListsNewestFirstAndOpensDetailsWithBackReturningThroughIt() {
        // The URL row is dated five minutes earlier, so it sorts second and shows "5 minutes ago";
        // the current phone row shows "just now".
        db().insertURL("https://example.com", "", "https://example.com", "8", System.currentTimeMillis() - 5 * 60000, "");
        db().insertPhone("tel:555", "", "555", "4", System.currentTimeMillis(), "");
        QrCodeActivity activity = (QrCodeActivity) TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_history);
        assertTrue(shownFragment(activity) instanceof HistoryFragment);
        ListView list = activity.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("tel:555", ((TextView) newest.findViewById(R.id.raw_history_tv_content)).getText().toString());
        assertEquals("just now", ((TextView) newest.findViewById(R.id.raw_history_tv_time)).getText().toString());
        ImageView icon = newest.findViewById(R.id.raw_history_iv_image);
        assertEquals(R.drawable.ic_phone, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("5 minutes ago", ((TextView) row(list, 1).findViewById(R.id.raw_history_tv_time)).getText().toString());

        TestApp.openHistoryRow(activity, 1);
        assertTrue(shownFragment(activity) instanceof DetailFragment);
        // Opening from history leaves the activity with fromHistory set and fromScan cleared.
        assertTrue(activity.fromHistory);
        assertFalse(activity.fromScan);
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(shownFragment(activity) instanceof HistoryFragment);

        // The toolbar's back arrow on a detail does the same.
        TestApp.openHistoryRow(activity, 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is found by type among the toolbar's children, and each
        // ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        TestApp.idle();
        assertTrue(shownFragment(activity) instanceof HistoryFragment);

        // Back from history itself goes to the scan screen.
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(shownFragment(activity) instanceof ScanFragment);
    }

    @Test
    public void longPressSelectsRowsThatTheMenuDeletesAndClearAllEmpties() {
        db().insertQRSacnResult("one", "", "7", System.currentTimeMillis(), "");
        db().insertQRSacnResult("two", "", "7", System.currentTimeMillis(), "");
        db().insertQRSacnResult("three", "", "7", System.currentTimeMillis(), "");
        AppCompatActivity activity = TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_history);
        ListView list = activity.findViewById(R.id.lvHistory);

        // Long-pressing position 1 selects it and gives it the translucent blue highlight.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        int highlight = ContextCompat.getColor(activity, R.color.app_blue_thirty_opacity);
        assertEquals(highlight, ((ColorDrawable) row(list, 1).findViewById(R.id.llmain).getBackground()).getColor());
        // Two long presses on position 0 select it and then clear it again, so only position 1
        // stays selected.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals(ContextCompat.getColor(activity, R.color.white),
                ((ColorDrawable) row(list, 0).findViewById(R.id.llmain).getBackground()).getColor());

        // Delete removes only the selected row "two", and the rest keep newest-first order. The
        // list view is looked up again after the menu action.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        list = activity.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("three", ((QRModel) list.getAdapter().getItem(0)).getQr_content());
        assertEquals("one", ((QRModel) list.getAdapter().getItem(1)).getQr_content());

        // Clear all empties both the list and the table.
        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvHistory)).getAdapter().getCount());
        assertEquals(0, db().getData().size());
    }

    @Test
    public void theSameContentTwiceKeepsOneRow() {
        // Same content with dates 1 and 2: the second insert adds no row, and the first date, 1,
        // stays.
        db().insertURL("https://example.com", "", "https://example.com", "8", 1L, "");
        db().insertURL("https://example.com", "", "https://example.com", "8", 2L, "");
        List<QRModel> rows = db().getData();
        assertEquals(1, rows.size());
        assertEquals(1L, rows.get(0).getQr_date());
    }

    @Test
    public void versionOneDatabaseGainsRawValueAndKeepsItsRows() {
        // Builds a schema by hand under the helper's database name, with no raw value column, and
        // marks it version 1, so opening it through DBHelper goes through the upgrade.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("QRScan_Result", 0, null);
        old.execSQL("CREATE TABLE QRInfo(id INTEGER PRIMARY KEY, content TEXT UNIQUE, address TEXT NOT NULL DEFAULT '',"
                + " addressInfo TEXT NOT NULL DEFAULT '', name TEXT NOT NULL DEFAULT '', body TEXT NOT NULL DEFAULT '',"
                + " subject TEXT NOT NULL DEFAULT '', number TEXT NOT NULL DEFAULT '', mesg TEXT NOT NULL DEFAULT '',"
                + " ssid TEXT NOT NULL DEFAULT '', enc TEXT NOT NULL DEFAULT '', pwd TEXT NOT NULL DEFAULT '',"
                + " title TEXT NOT NULL DEFAULT '', url TEXT NOT NULL DEFAULT '', lat TEXT NOT NULL DEFAULT '',"
                + " lang TEXT NOT NULL DEFAULT '', imagepath TEXT NOT NULL DEFAULT '', date INTEGER, format TEXT)");
        ContentValues values = new ContentValues();
        values.put("content", "kept");
        values.put("format", "7");
        old.insert("QRInfo", null, values);
        old.setVersion(1);
        old.close();

        // The old row survives the upgrade, and its raw value reads as an empty string.
        List<QRModel> rows = db().getData();
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).getQr_content());
        assertEquals("", rows.get(0).getQr_raw_value());
    }
}
