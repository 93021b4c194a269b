/*
 * Hosts the app's screens as fragments in content_main, switched from a navigation drawer, and
 * reads codes from images picked in the gallery. Navigation state is spread over the fromScan and
 * fromHistory flags and the shared GlobalData.SELECTEDSCREEN value. Drawer choices set these, and
 * onBackPressed reads them to choose between going back to scan, going back to history, or
 * offering the rating dialog before finishing. A gallery pick goes out through selectImage and
 * comes back in onActivityResult, which detects a code, saves a thumbnail, writes a database row
 * for the code's type and shows the result in DetailFragment. The session's never status decides
 * whether the rating dialog appears at all.
 */
package com.torlera.qrscan.status.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.dbHelper.DBHelper;
import com.torlera.qrscan.status.fragments.DetailFragment;
import com.torlera.qrscan.status.fragments.GenerateCodeFragment;
import com.torlera.qrscan.status.fragments.HistoryFragment;
import com.torlera.qrscan.status.fragments.ImageFragment;
import com.torlera.qrscan.status.fragments.PrivacyFragment;
import com.torlera.qrscan.status.fragments.ScanFragment;
import com.torlera.qrscan.status.fragments.SettingFragment;
import com.torlera.qrscan.status.fragments.VideoFragment;
import com.torlera.qrscan.status.utils.GlobalData;
import com.torlera.qrscan.status.utils.SessionManager;
import com.torlera.qrscan.status.utils.StaticUtils;

import java.io.ByteArrayOutputStream;

public class QrCodeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    DrawerLayout drawer;

    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * value.
     */
    private static final int PICK_FROM_FILE = 1000;

    NavigationView navigationView;

    /**
     * Static, so the dialog handlers reach it through the class; each onCreate replaces it with a
     * SessionManager bound to the new activity instance.
     */
    public static SessionManager session;

    /**
     * When true, the next back press with the drawer closed reloads ScanFragment and clears the
     * flag. Most drawer destinations set it, and so does a gallery scan.
     */
    public Boolean fromScan = false;
    /**
     * When true and fromScan is false, back returns to HistoryFragment and then sets fromScan, so
     * the press after that goes on to the scan screen.
     */
    public Boolean fromHistory = false;

    DBHelper dbHelper;

    ActionBarDrawerToggle toggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Qr Code Scanner");
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        session = new SessionManager(QrCodeActivity.this);

        // Calls setNeverStatus(false) only while pref holds no "never" key; once the key exists,
        // later launches leave the status alone.
        if (!session.pref.contains("never")) session.setNeverStatus(false, this);

        // The helper receives one insert for each gallery scan handled in onActivityResult.
        dbHelper = new DBHelper(this);


        // ScanFragment is loaded only on a fresh start; when the activity is recreated, the
        // fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) loadFragments(new ScanFragment());


    }

    /**
     * With true, the drawer unlocks and the toolbar shows the drawer icon again. With false, the
     * drawer is locked shut, the toggle's indicator is turned off and the toolbar shows a back
     * arrow. syncState runs in both branches so the icon matches the new mode.
     */
    public void setDrawerState(boolean isEnabled) {
        if (isEnabled) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            toggle.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.syncState();
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            // With the drawer indicator disabled, the toggle sends toolbar navigation taps to this
            // listener instead of opening the drawer, so the arrow behaves like the system back
            // key.
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toggle.syncState();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
    }

    /**
     * Checks run in a fixed order: an open drawer is closed first, then fromScan is checked, then
     * fromHistory, and only when both flags are false is the rating prompt considered.
     * super.onBackPressed is not called, so only this method decides when the activity ends, and
     * entries pushed by loadFragments(fragment, tag) are not popped here.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fromScan) {
            loadFragments(new ScanFragment());
            fromScan = false;
            // Setting SELECTEDSCREEN to 1 lets the next back press on the scan screen reach the
            // rating branch, and the scan item is checked in the drawer again.
            GlobalData.SELECTEDSCREEN = 1;
            setDrawerState(true);
            navigationView.setCheckedItem(R.id.nav_scan);
        } else if (fromHistory) {
            setDrawerState(true);
            fromHistory = false;
            loadFragments(new HistoryFragment());
            // Setting fromScan makes the following back press go from history to scan.
            fromScan = true;
        } else {

            // With any other SELECTEDSCREEN value the press does nothing, and the current screen
            // stays.
            if (GlobalData.SELECTEDSCREEN == 1) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.app_name));
                dialogBuilder.setMessage("You really seem to like this app,since you have already used it many time! it would be geat if you took" +
                        " moment to rate it.");
                // Closes the activity without touching the stored status, so the prompt returns on
                // a later exit.
                dialogBuilder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialogBuilder.setPositiveButton("RATE 5*", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.qrscanner.qrbarcodescanner"));
                            startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
                // Storing true makes every later back press on the scan screen, and the drawer's
                // quit item, finish without asking.
                dialogBuilder.setNeutralButton("NEVER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.setNeverStatus(true, getBaseContext());
                        finish();
                    }
                });
                if (!session.getNeverStatus()) {
                    dialogBuilder.show();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Generate, history, status images, status videos, privacy and settings set fromScan, so back
     * from them returns to the scan screen. Scan, gallery, saved status, share and quit leave the
     * flags as they are. The drawer is closed after every branch, and returning true marks the
     * item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // SELECTEDSCREEN values set here are 1 for scan, 2 for generate and 4 for history. Privacy,
        // settings and the status screens leave it unchanged.
        if (id == R.id.nav_scan) {
            GlobalData.SELECTEDSCREEN = 1;
            loadFragments(new ScanFragment());

        } else if (id == R.id.nav_generate_code) {
            fromScan = true;
            GlobalData.SELECTEDSCREEN = 2;
            loadFragments(new GenerateCodeFragment());
        } else if (id == R.id.nav_scan_gallery) {
            // Nothing changes on screen yet; the chosen image is handled later in
            // onActivityResult.
            selectImage();
        } else if (id == R.id.nav_history) {
            fromScan = true;
            GlobalData.SELECTEDSCREEN = 4;
            loadFragments(new HistoryFragment());
        } else if (id == R.id.nav_status_images) {
            fromScan = true;
            loadFragments(new ImageFragment());
        } else if (id == R.id.nav_status_videos) {
            fromScan = true;
            loadFragments(new VideoFragment());
        } else if (id == R.id.nav_saved_status) {
            // Opens a separate activity instead of swapping fragments, so the flags and
            // SELECTEDSCREEN keep their values.
            startActivity(new Intent(this, SavedStoryActivity.class));
        } else if (id == R.id.nav_privacy) {
            fromScan = true;
            loadFragments(new PrivacyFragment());
        } else if (id == R.id.nav_setting) {
            fromScan = true;
            loadFragments(new SettingFragment());
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The shared text is the app name, a colon, a newline and a store address built from
            // this app's own package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(shareIntent);
        } else if (id == R.id.nav_quit) {

            // Same prompt as the back-press one, but shown whatever SELECTEDSCREEN holds.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.app_name));
            dialogBuilder.setMessage("You really seem to like this app,since you have already used it many time! it would be geat if you took" +
                    " moment to rate it.");
            dialogBuilder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogBuilder.setPositiveButton("RATE 5*", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.qrscanner.qrbarcodescanner"));
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
            dialogBuilder.setNeutralButton("NEVER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    session.setNeverStatus(true, getBaseContext());
                    finish();
                }
            });
            Log.e("QrCodeActivity", "STATUS " + session.getNeverStatus());
            if (!session.getNeverStatus()) {
                dialogBuilder.show();
            } else {
                finish();
            }

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs after every branch; after quit it also runs while the dialog is showing or the
        // activity is finishing.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void selectImage() {
        // ACTION_PICK over external images returns the chosen item's content Uri as the result
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_FILE);
    }


    /**
     * Replaces whatever is in content_main without a back-stack entry, so going back relies on the
     * flags in onBackPressed and not on the fragment manager. Any exception, such as one from
     * committing after the state has been saved, is only printed, and the old fragment stays.
     */
    public void loadFragments(Fragment fragment) {

        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            fragment.setRetainInstance(true);
            trans.replace(R.id.content_main, fragment);
            trans.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the fragment on top of the current one instead of replacing it and records the change
     * on the back stack under tag, so the fragment below stays in the container.
     */
    public void loadFragments(Fragment fragment, String tag) {

        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            fragment.setRetainInstance(true);
            trans.add(R.id.content_main, fragment);
            trans.addToBackStack(tag);
            trans.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and missing data skip straight to the call to
        // super.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_FILE && data != null) {
            Bitmap bitmap = null;
            try {
                Uri uri = data.getData();
                // The full-size image is loaded through the content resolver; any Throwable here,
                // out-of-memory errors included, goes to the catch at the end.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // Restricted to QR and Data Matrix, so other symbologies in the image are not
                // reported. The detector is released right after its one detect call.
                BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                        .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX)
                        .build();

                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                barcodeDetector.release();

                // Only the first detected code is used. If the image holds no code, reading index
                // 0 fails, and the catch below ends handling with a message and nothing stored.
                Barcode barcode = barcodes.valueAt(0);

                // If valueFormat matches none of the branches below, this empty model is what
                // DetailFragment receives and no row is inserted.
                QRModel qrModel = new QRModel();

                // The thumbnail is made by compressing to JPEG at quality 50 and decoding the
                // bytes back with inSampleSize 5, which gives a bitmap far smaller than the picked
                // image. Its saved path goes into every database row written below.
                Bitmap btMap = null;
                ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStr);
                byte[] byteArray = outStr.toByteArray();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 5;

                btMap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

                String path = StaticUtils.saveToLocalAndGetPath(QrCodeActivity.this, btMap);

                // Set before the branches so that back from DetailFragment returns to the scan
                // screen; it stays set even if a later step throws.
                fromScan = true;

                // Each branch writes one row through the helper for its type and builds a model
                // with the same fields. The stored time and the model's time come from separate
                // clock reads and can differ slightly.
                if (barcode.valueFormat == Barcode.CONTACT_INFO) {

                    Log.e("QrCodeActivity", "CONTACT INFO : " + barcode.rawValue);

                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    // First and last names are joined with a space, so "Ann" and "Lee" give
                    // "Ann Lee".
                    qrModel.setName(barcode.contactInfo.name.first + " " + barcode.contactInfo.name.last);

                    // Each list below is joined with commas and has no leading comma, so two
                    // numbers give "123,456". An empty list gives "". Lines within one address
                    // are joined by spaces.
                    String address = "";

                    for (int i = 0; i < barcode.contactInfo.addresses.length; i++) {
                        String[] addressLines = barcode.contactInfo.addresses[i].addressLines;
                        // A null addressLines array still adds an entry, so a null first address
                        // followed by one with the line "1 Main St" gives ",1 Main St".
                        String addressText = addressLines != null ? TextUtils.join(" ", addressLines) : "";
                        if (i == 0)

                            address = address + addressText;
                        else
                            address = address + "," + addressText;
                    }


                    String number = "";

                    for (int i = 0; i < barcode.contactInfo.phones.length; i++) {
                        if (i == 0)
                            number = number + barcode.contactInfo.phones[i].number;
                        else
                            number = number + "," + barcode.contactInfo.phones[i].number;
                    }

                    String email = "";

                    for (int i = 0; i < barcode.contactInfo.emails.length; i++) {
                        if (i == 0)
                            email = email + barcode.contactInfo.emails[i].address;
                        else
                            email = email + "," + barcode.contactInfo.emails[i].address;
                    }

                    String url = "";

                    for (int i = 0; i < barcode.contactInfo.urls.length; i++) {
                        if (i == 0)
                            url = url + barcode.contactInfo.urls[i];
                        else
                            url = url + "," + barcode.contactInfo.urls[i];
                    }

                    // Postal addresses go to setAddressInfo, while the joined emails go to
                    // setAddress, the same setter the email branch uses for its address.
                    qrModel.setAddressInfo(address);
                    qrModel.setAddress(email);
                    qrModel.setNumber(number);
                    qrModel.setUrl(url);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());


                    // The name is built again here instead of being read back from the model.
                    dbHelper.insertContactInfo(barcode.displayValue, barcode.rawValue, barcode.contactInfo.name.first + " " + barcode.contactInfo.name.last,
                            address, email, number, url, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);


                } else if (barcode.valueFormat == Barcode.EMAIL) {

                    dbHelper.insertEmail(barcode.displayValue, barcode.rawValue, barcode.email.address, barcode.email.body, barcode.email.subject,
                            String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setAddress(barcode.email.address);
                    qrModel.setBody(barcode.email.body);
                    qrModel.setSubject(barcode.email.subject);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.ISBN) {
                    // ISBN, product, text and calendar event codes all use the generic insert,
                    // which keeps only the display value, raw value, format, time and path.
                    dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.PHONE) {
                    // The row gets phone.number, while the model's number is set from
                    // displayValue.
                    dbHelper.insertPhone(barcode.displayValue, barcode.rawValue, barcode.phone.number,
                            String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setNumber(barcode.displayValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.PRODUCT) {
                    dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.SMS) {

                    dbHelper.insertSms(barcode.displayValue, barcode.rawValue, barcode.sms.message, barcode.sms.phoneNumber,
                            String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setMesg(barcode.sms.message);
                    qrModel.setNumber(barcode.sms.phoneNumber);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.TEXT) {
                    dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());
                } else if (barcode.valueFormat == Barcode.URL) {

                    Log.e("QrCodeActivity", "SCAN URL : " + barcode.url.url);
                    // Both the row's URL field and the model's URL take displayValue; url.url is
                    // only logged.
                    dbHelper.insertURL(barcode.displayValue, barcode.rawValue, barcode.displayValue, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setUrl(barcode.displayValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.WIFI) {

                    // encryptionType is an int code, kept as its decimal string in both the row
                    // and the model.
                    dbHelper.insertWIFI(barcode.displayValue, barcode.rawValue, barcode.wifi.ssid, barcode.wifi.password,
                            String.valueOf(barcode.wifi.encryptionType), String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setSsid(barcode.wifi.ssid);
                    qrModel.setPwd(barcode.wifi.password);
                    qrModel.setEnc(String.valueOf(barcode.wifi.encryptionType));
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());


                } else if (barcode.valueFormat == Barcode.GEO) {

                    // Latitude and longitude are stored as text from String.valueOf(double), so
                    // 48.85 becomes "48.85".
                    dbHelper.insertGeoLocation(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.geoPoint.lat), String.valueOf(barcode.geoPoint.lng)
                            , String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);
                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setLat(String.valueOf(barcode.geoPoint.lat));
                    qrModel.setLang(String.valueOf(barcode.geoPoint.lng));
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                } else if (barcode.valueFormat == Barcode.CALENDAR_EVENT) {

                    dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat), System.currentTimeMillis(), path);

                    qrModel = new QRModel();
                    qrModel.setQr_content(barcode.displayValue);
                    qrModel.setQr_raw_value(barcode.rawValue);
                    qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                    qrModel.setQr_date(System.currentTimeMillis());

                }


                // The model reaches DetailFragment as a Serializable argument under the key
                // "qrmodel".
                Bundle bundle = new Bundle();
                bundle.putSerializable("qrmodel", qrModel);

                final DetailFragment fragment = new DetailFragment();
                fragment.setArguments(bundle);

                // The fragment swap is posted to this thread's looper, so it runs on a later turn
                // after onActivityResult has returned, not inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadFragments(fragment);
                    }
                });

            } catch (Throwable e) {
                // Any failure, whether in reading, detecting or inserting, ends handling here with
                // a short message.
                e.printStackTrace();
                Toast.makeText(this, "No QR code could be read from this image.", Toast.LENGTH_SHORT).show();
            }
        }
        // Called for every result, handled here or not, so results for requests started by
        // fragments are still passed on to them.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
