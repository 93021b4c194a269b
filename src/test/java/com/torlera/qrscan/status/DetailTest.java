/*
 * Drives the detail screen of history rows in Robolectric. Each test inserts rows through
 * DBHelper, starts the app with TestApp.launch and opens a row by its list position with
 * TestApp.openHistoryRow. It then checks which action buttons are visible, what they show, or the
 * intent a tap starts. Rows list newest first, so the last row inserted is position 0, and a back
 * press leaves one detail before the next position is opened. The Wi-Fi, save and clipboard tests
 * also check effects on the Wi-Fi manager, external storage and the clipboard.
 */
package com.torlera.qrscan.status;

import android.Manifest;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torlera.qrscan.status.dbHelper.DBHelper;
import com.torlera.qrscan.status.fragments.DetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * A new helper on the test application for each call; Robolectric gives each test its own
     * application, so rows inserted in one test are not seen by another.
     */
    private static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * True only for VISIBLE, so GONE and INVISIBLE views both count as hidden.
     */
    private static boolean shown(DetailFragment detail, int id) {
        return detail.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(DetailFragment detail, int id) {
        return ((TextView) detail.getView().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, then returns the next recorded started intent, or null if the click started
     * nothing. Each call consumes one recorded start, so successive taps on one detail read their
     * own intents in order.
     */
    private static Intent tap(AppCompatActivity activity, DetailFragment detail, int id) {
        detail.getView().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachFormatShowsItsButtonsIconTimeAndValue() {
        db().insertURL("https://example.com", "https://example.com", "https://example.com", "8", now(), "");
        db().insertContactInfo("Ann Lee", "MECARD:N:Lee,Ann;;", "Ann Lee", "", "a@x.com", "111", "x.com", "1", now(), "");
        db().insertWIFI("home", "", "home", "pw", "2", "9", now(), "");
        AppCompatActivity activity = TestApp.launch();

        // History lists newest first: Wi-Fi, contact, URL.
        DetailFragment wifi = TestApp.openHistoryRow(activity, 0);
        assertTrue(shown(wifi, R.id.txtWifi) && shown(wifi, R.id.txtShare));
        assertFalse(shown(wifi, R.id.txtBrowser) || shown(wifi, R.id.txtCall) || shown(wifi, R.id.txtSms));
        // The Wi-Fi row, whose second argument is empty, shows its name "home". The contact below
        // shows its second argument, the MECARD string, rather than its name.
        assertEquals("home", text(wifi, R.id.fragment_detail_tvContent));
        // The row was inserted with now(), so its age formats as "just now".
        assertEquals("just now", text(wifi, R.id.fragment_detail_tvTime));
        ImageView icon = wifi.getView().findViewById(R.id.raw_history_iv_image);
        // getCreatedFromResId names the drawable resource the detail loaded, which identifies the
        // Wi-Fi icon without comparing pixels.
        assertEquals(R.drawable.ic_wifi, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Back leaves the detail for the history list so the next position can be opened.
        activity.onBackPressed();
        DetailFragment contact = TestApp.openHistoryRow(activity, 1);
        assertTrue(shown(contact, R.id.txtAddContact) && shown(contact, R.id.txtCall) && shown(contact, R.id.txtEmail));
        // The contact was inserted with "x.com" in its URL argument, and the browser button shows
        // for it.
        assertTrue(shown(contact, R.id.txtBrowser));
        assertFalse(shown(contact, R.id.txtWifi) || shown(contact, R.id.txtSms) || shown(contact, R.id.txtLocation));
        assertEquals("MECARD:N:Lee,Ann;;", text(contact, R.id.fragment_detail_tvContent));

        activity.onBackPressed();
        DetailFragment url = TestApp.openHistoryRow(activity, 2);
        assertTrue(shown(url, R.id.txtBrowser));
        assertEquals("OPEN URL", text(url, R.id.txtBrowser));
        assertFalse(shown(url, R.id.txtAddContact) || shown(url, R.id.txtEmail) || shown(url, R.id.txtWifi));
    }

    @Test
    public void browserOpensUrlsAsTheyAreAndSearchesText() {
        db().insertURL("https://example.com/a", "", "https://example.com/a", "8", now(), "");
        db().insertURL("example.org", "", "example.org", "8", now(), "");
        db().insertContactInfo("Ann", "", "Ann", "", "", "", "https://ann.example", "1", now(), "");
        db().insertQRSacnResult("hello world", "", "7", now(), "");
        AppCompatActivity activity = TestApp.launch();

        // Position 0 is the plain text row, inserted last. Text that is not a URL goes to a web
        // search with the text as the query.
        Intent search = tap(activity, TestApp.openHistoryRow(activity, 0), R.id.txtBrowser);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("hello world", search.getStringExtra(SearchManager.QUERY));
        activity.onBackPressed();
        // A contact's browser button opens the URL stored with the contact.
        assertEquals("https://ann.example", tap(activity, TestApp.openHistoryRow(activity, 1), R.id.txtBrowser).getDataString());
        activity.onBackPressed();
        assertEquals("http://example.org", tap(activity, TestApp.openHistoryRow(activity, 2), R.id.txtBrowser).getDataString());
        activity.onBackPressed();
        // A URL that already has a scheme opens unchanged with ACTION_VIEW.
        Intent view = tap(activity, TestApp.openHistoryRow(activity, 3), R.id.txtBrowser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
    }

    @Test
    public void contactButtonsCarryTheContactsData() {
        db().insertContactInfo("Ann Lee", "", "Ann Lee", "1 Main St", "a@x.com,b@x.com", "111,222", "https://ann.example", "1", now(), "");
        AppCompatActivity activity = TestApp.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailFragment detail = TestApp.openHistoryRow(activity, 0);

        Intent add = tap(activity, detail, R.id.txtAddContact);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("Ann Lee", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("111", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("222", add.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("b@x.com", add.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals("https://ann.example", add.getStringExtra(ContactsContract.Intents.Insert.NOTES));

        // Dialing uses only the first number, giving "tel:111".
        Intent dial = tap(activity, detail, R.id.txtCall);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:111", dial.getDataString());

        // The email tap starts an intent whose EXTRA_INTENT holds the SENDTO intent. Only the
        // first address is in the mailto URI, followed by query parameters.
        Intent mail = tap(activity, detail, R.id.txtEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:a@x.com?"));

        Intent share = tap(activity, detail, R.id.txtShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ann Lee", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsGoesToTheNumberOnlyForSmsCodes() {
        // The SMS row stores the number "555" and the message "hi there" apart from its SMSTO
        // string. The plain text row, inserted last, is position 0.
        db().insertSms("SMSTO:555:hi", "", "hi there", "555", "6", now(), "");
        db().insertQRSacnResult("some text", "", "7", now(), "");
        AppCompatActivity activity = TestApp.launch();

        Intent text = tap(activity, TestApp.openHistoryRow(activity, 0), R.id.txtSms);
        // For content that is not an SMS code, the button opens an empty smsto: address and puts
        // the content in the body after a fixed prefix.
        assertEquals("smsto:", text.getDataString());
        assertEquals("Here are the contents of a barcode I scanned : some text", text.getStringExtra("sms_body"));
        activity.onBackPressed();
        Intent sms = tap(activity, TestApp.openHistoryRow(activity, 1), R.id.txtSms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An SMS code's own number and message fill the address and the body.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("hi there", sms.getStringExtra("sms_body"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void locationOpensMapsAtLatitudeThenLongitudeOnTheCountrysDomain() {
        db().insertGeoLocation("geo:48.1,11.5", "", "48.1", "11.5", "10", now(), "");
        AppCompatActivity activity = TestApp.launch();
        Intent map = tap(activity, TestApp.openHistoryRow(activity, 0), R.id.txtLocation);
        assertEquals("http://maps.google.de/maps?f=d&daddr=48.1,11.5", map.getDataString());
    }

    @Test
    public void wifiConnectTurnsWifiOnAndAddsTheNetworkWithItsKey() throws Exception {
        // The rows are inserted open, WEP, WPA, so position 0 is WPA, 1 is WEP and 2 is open, and
        // the networks are added in that order.
        db().insertWIFI("open", "", "cafe", "", "1", "9", now(), "");
        db().insertWIFI("wep", "", "old", "abcde", "3", "9", now(), "");
        db().insertWIFI("wpa", "", "home", "secret99", "2", "9", now(), "");
        AppCompatActivity activity = TestApp.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first connect has to turn it on before the network is added.
        wifi.setWifiEnabled(false);

        for (int row = 0; row < 3; row++) {
            // The toast is checked right after the tap, but the configured network can appear
            // later, so the loop below polls for it.
            TestApp.openHistoryRow(activity, row).getView().findViewById(R.id.txtWifi).performClick();
            assertEquals(activity.getString(R.string.wifi_changing_network), ShadowToast.getTextOfLatestToast());
            // Waits until the configured count exceeds the row index, meaning this row's network
            // was added. It gives up after 100 rounds of 20 ms, about two seconds, and calls
            // TestApp.idle between polls.
            for (int i = 0; i < 100 && wifi.getConfiguredNetworks().size() == row; i++) {
                Thread.sleep(20);
                TestApp.idle();
            }
            activity.onBackPressed();
        }
        assertTrue(wifi.isWifiEnabled());
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(3, networks.size());
        // The configured list keeps the order of adding: WPA, WEP, open.
        WifiConfiguration wpa = networks.get(0);
        assertEquals("\"home\"", wpa.SSID);
        // "secret99" is not all hex, so it is stored quoted as a passphrase; only a 64-character
        // hex string goes in bare.
        assertEquals("\"secret99\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        WifiConfiguration wep = networks.get(1);
        assertEquals("\"old\"", wep.SSID);
        // "abcde" is hex but has five characters, not 10, 26 or 58, so the WEP key is quoted too.
        assertEquals("\"abcde\"", wep.wepKeys[0]);
        WifiConfiguration open = networks.get(2);
        assertEquals("\"cafe\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The last enabled network is the open one, the last row tapped. The first element of
        // getLastEnabledNetwork is its network id.
        assertEquals(open.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void saveWritesTheCodeAsAnImageThatDecodesBack() throws Exception {
        db().insertURL("https://example.com/saved", "", "https://example.com/saved", "8", now(), "");
        AppCompatActivity activity = TestApp.launch();
        TestApp.openHistoryRow(activity, 0);
        // Saving is a menu item on the activity, clicked through its shadow.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // The image is written to a QRCode folder under external storage as a single file named
        // image_ plus digits, ending in .jpg.
        File dir = new File(Environment.getExternalStorageDirectory(), "QRCode");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("image_\\d+\\.jpg"));
        assertEquals("Photo saved at " + Environment.getExternalStorageDirectory() + "/QRCode", ShadowToast.getTextOfLatestToast());
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved width is three quarters of the display's shorter side: a 320 by 470 pixel
        // display gives 320 * 3 / 4 = 240.
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 3 / 4;
        assertEquals(side, image.getWidth());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // ZXing reads the saved pixels back. Decoding to the original URL shows the file holds a
        // readable QR code.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("https://example.com/saved", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void openingADetailCopiesItsContentOnlyWithTheSettingOn() {
        db().insertQRSacnResult("copy me", "", "7", now(), "");
        AppCompatActivity activity = TestApp.launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        TestApp.openHistoryRow(activity, 0);
        // With the setting at its default, opening a detail leaves the clipboard empty.
        assertFalse(clipboard.hasPrimaryClip());

        activity.onBackPressed();
        // Ticking the box in settings takes effect with no save step. The next detail opened
        // copies its content and shows a toast.
        TestApp.drawerItem(activity, R.id.nav_setting);
        ((CheckBox) activity.findViewById(R.id.activity_setting_cb_copy_to_clipboard)).setChecked(true);
        TestApp.openHistoryRow(activity, 0);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copiedtoclipboard), ShadowToast.getTextOfLatestToast());
    }
}
