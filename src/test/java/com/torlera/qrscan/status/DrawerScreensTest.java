/*
 * Covers the screens reached from the navigation drawer in Robolectric: code generation, privacy
 * text, settings, sharing the app and the rating prompt shown on leaving. Each test starts the app
 * through TestApp.launch, picks a drawer entry with TestApp.drawerItem and checks the fragment in
 * content_main. The rating test relies on a choice carrying over between launches within one test.
 */
package com.torlera.qrscan.status;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torlera.qrscan.status.fragments.GenerateCodeFragment;
import com.torlera.qrscan.status.fragments.PrivacyFragment;
import com.torlera.qrscan.status.fragments.ScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * The fragment now in the content_main container, or null if it holds none.
     */
    private static Object shownFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Back from a drawer screen must return to the scan fragment, and TestApp.idle runs before the
     * check.
     */
    private static void backToScan(AppCompatActivity activity) {
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(shownFragment(activity) instanceof ScanFragment);
    }

    @Test
    public void generateShowsTheCodeOfTheTextAndRefusesEmptyText() throws Exception {
        AppCompatActivity activity = TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_generate_code);
        assertTrue(shownFragment(activity) instanceof GenerateCodeFragment);
        ImageView code = activity.findViewById(R.id.imgCode);

        // Generating with empty text shows the empty_text toast and leaves the image view without
        // a drawable.
        activity.findViewById(R.id.btnGenerate).performClick();
        assertEquals(activity.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertNull(code.getDrawable());

        ((EditText) activity.findViewById(R.id.etContent)).setText("generated text");
        activity.findViewById(R.id.btnGenerate).performClick();
        // The generated code is decoded with ZXing's QR reader. Getting the typed text back shows
        // the image is a readable code.
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("generated text", new QRCodeReader().decode(binary).getText());

        backToScan(activity);
    }

    @Test
    public void privacyShowsItsText() {
        AppCompatActivity activity = TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_privacy);
        assertTrue(shownFragment(activity) instanceof PrivacyFragment);
        assertEquals(activity.getString(R.string.privacy_policy), ((TextView) activity.findViewById(R.id.tvPrivacy)).getText().toString());
        backToScan(activity);
    }

    @Test
    public void settingsAreStoredAtOnceAndShownAfterRestart() {
        AppCompatActivity activity = TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_setting);
        // The beep setting is off on first start.
        CheckBox beep = activity.findViewById(R.id.activity_setting_cb_beep);
        assertFalse(beep.isChecked());
        // Ticking the boxes stores them with no save step. A second launch reads them back, and
        // the untouched clipboard box stays off.
        beep.setChecked(true);
        ((CheckBox) activity.findViewById(R.id.activity_setting_cb_use_auto_focus)).setChecked(true);

        AppCompatActivity restarted = TestApp.launch();
        TestApp.drawerItem(restarted, R.id.nav_setting);
        assertTrue(((CheckBox) restarted.findViewById(R.id.activity_setting_cb_beep)).isChecked());
        assertTrue(((CheckBox) restarted.findViewById(R.id.activity_setting_cb_use_auto_focus)).isChecked());
        assertFalse(((CheckBox) restarted.findViewById(R.id.activity_setting_cb_copy_to_clipboard)).isChecked());
    }

    @Test
    public void shareAppSendsNameAndStoreLink() {
        AppCompatActivity activity = TestApp.launch();
        TestApp.drawerItem(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is the app name, a colon, a newline and the store link built from the
        // package id.
        assertEquals(activity.getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=com.torlera.qrscan.status",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fails unless a dialog is showing, then returns the latest dialog as the support AlertDialog
     * so its buttons can be clicked.
     */
    private static AlertDialog ratePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void leavingAsksToRateUntilNeverIsChosen() {
        AppCompatActivity activity = TestApp.launch();
        // Back from the scan screen asks for a rating, and the negative button finishes the
        // activity.
        activity.onBackPressed();
        ratePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(activity.isFinishing());

        activity = TestApp.launch();
        // The quit entry in the drawer shows the same prompt, and the positive button starts an
        // ACTION_VIEW intent.
        TestApp.drawerItem(activity, R.id.nav_quit);
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        activity = TestApp.launch();
        activity.onBackPressed();
        // The neutral button also finishes, and of the three choices it is the only one after
        // which the next launch shows no prompt.
        ratePrompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertTrue(activity.isFinishing());

        // Clearing the recorded dialog means a null latest dialog proves this back press showed no
        // prompt.
        ShadowDialog.reset();
        activity = TestApp.launch();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
