/*
 * Tests QR scanning end to end under Robolectric along two paths. One path encodes text with ZXing
 * into an NV21 preview frame and pushes it through the shadow camera's preview callback; the other
 * answers a gallery pick through the shadow content resolver. Each scan is checked through the
 * single row DBHelper stored and the text the DetailFragment shows. Every test starts with the
 * back camera registered in backCamera, and surfaceReady must run after launch, because the camera
 * is only read from the preview after its surface callbacks have fired.
 */
package com.torlera.qrscan.status;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.dbHelper.DBHelper;
import com.torlera.qrscan.status.fragments.DetailFragment;
import com.torlera.qrscan.status.fragments.ScanFragment;
import com.torlera.qrscan.status.generatecode.QRGEncoder;
import com.torlera.qrscan.status.utils.camera.CameraSourcePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void backCamera() {
        // ShadowCamera lists no cameras unless told to, so one back-facing camera is registered at
        // id 0; flashTapAfterTheCameraFailedToStartDoesNothing clears it again.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Lets the preview's surface come up, as the device does once the view is shown. */
    private static Camera surfaceReady(AppCompatActivity activity) {
        CameraSourcePreview preview = activity.findViewById(R.id.cameraSourcePreview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Surface callbacks do not fire by themselves in Robolectric, so each registered callback
        // is called directly before the preview's fields are read.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera is read through private fields named cameraSource and camera. The result is
        // null when the preview holds no source or the source holds no camera, which the
        // permission and failed-camera tests assert.
        Object source = ReflectionHelpers.getField(preview, "cameraSource");
        return source == null ? null : (Camera) ReflectionHelpers.getField(source, "camera");
    }

    /** An NV21 preview frame of the camera's preview size that shows a QR code of the text. */
    private static byte[] frameOf(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full-size luminance plane followed by interleaved chroma at half the size,
        // giving width*height*3/2 bytes; a 640x480 preview needs 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is encoded at the preview size, so its pixels map one to one, row by
                // row: dark modules become luminance 0, light ones 255.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Chroma 128 is neutral, so only the luminance plane carries the code.
        for (int i = size.width * size.height; i < frame.length; i++) frame[i] = (byte) 128;
        return frame;
    }

    private static AppCompatActivity scanWithCamera(String text) throws Exception {
        AppCompatActivity activity = TestApp.launch();
        Camera camera = surfaceReady(activity);
        assertNotNull(camera);
        // Idling after the frame lets work the callback posted to the main looper, such as opening
        // the detail screen, finish before the database and fragments are checked.
        shadowOf(camera).invokePreviewCallback(frameOf(camera, text));
        TestApp.idle();
        return activity;
    }

    private static QRModel onlyRow(Activity activity) {
        List<QRModel> rows = new DBHelper(activity).getData();
        // Exactly one row is required, so a second insert for the same scan fails here too.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static String detailText(AppCompatActivity activity) {
        // The detail screen must have replaced whatever held content_main; its tvContent shows the
        // raw scanned string.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(shown instanceof DetailFragment);
        return ((TextView) shown.getView().findViewById(R.id.fragment_detail_tvContent)).getText().toString();
    }

    @Test
    public void cameraScanOfUrlStoresRowAndOpensDetail() throws Exception {
        AppCompatActivity activity = scanWithCamera("https://example.com/page");
        QRModel row = onlyRow(activity);
        // The expected formats equal the Barcode value-format constants as strings: URL is 8, WIFI
        // 9, CONTACT_INFO 1, and an enc of 2 is Barcode.WiFi.WPA for T:WPA.
        assertEquals("8", row.getQr_format());
        assertEquals("https://example.com/page", row.getUrl());
        assertEquals("https://example.com/page", detailText(activity));
    }

    @Test
    public void cameraScanOfWifiStoresItsFields() throws Exception {
        AppCompatActivity activity = scanWithCamera("WIFI:T:WPA;S:home-net;P:secret99;;");
        QRModel row = onlyRow(activity);
        assertEquals("9", row.getQr_format());
        assertEquals("home-net", row.getSsid());
        assertEquals("secret99", row.getPwd());
        assertEquals("2", row.getEnc());
        assertEquals("WIFI:T:WPA;S:home-net;P:secret99;;", detailText(activity));
    }

    @Test
    public void cameraScanOfContactJoinsNameWithSpace() throws Exception {
        AppCompatActivity activity = scanWithCamera("MECARD:N:Lee,Ann;TEL:111;TEL:222;EMAIL:a@x.com;;");
        QRModel row = onlyRow(activity);
        assertEquals("1", row.getQr_format());
        // MECARD writes N as last,first, so Lee,Ann is stored as Ann Lee; the two TEL values are
        // joined by a comma in their order.
        assertEquals("Ann Lee", row.getName());
        assertEquals("111,222", row.getNumber());
    }

    @Test
    public void aCodeSeenInSeveralFramesOpensOneDetail() throws Exception {
        AppCompatActivity activity = TestApp.launch();
        final int[] details = {0};
        // The one-element array lets the anonymous callback count DetailFragment creations; with
        // recursive false, only fragments of the activity's own manager are counted.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                if (fragment instanceof DetailFragment) details[0]++;
            }
        }, false);
        Camera camera = surfaceReady(activity);
        byte[] frame = frameOf(camera, "https://example.com/page");
        // The same frame arrives twice before the looper idles, as a code held in view would; it
        // must still open exactly one detail screen.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(camera).invokePreviewCallback(frame);
        TestApp.idle();
        assertEquals(1, details[0]);
    }

    @Test
    public void withoutPermissionsTheyAreAskedOnceAndNoCameraStarts() {
        AppCompatActivity activity = TestApp.launchWithoutGrants();
        // Without grants, launching must itself have asked for permissions, camera first and
        // storage second; the results array below follows that order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(android.Manifest.permission.CAMERA, asked[0]);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        assertNull(surfaceReady(activity));

        // The user denies both in the system dialog.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        int denied = PackageManager.PERMISSION_DENIED;
        // The system dialog's answer is simulated with the package manager's names and results
        // extras, both denied.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{denied, denied}));
        TestApp.idle();
        // The same request object still being the last one shows that the denial caused no second
        // request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void flashItemTogglesTorchAndIsAbsentWithoutFlash() throws Exception {
        // The flash feature is set before each launch; the second launch, with it off, must build
        // its toolbar menu without the flash item.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AppCompatActivity activity = TestApp.launch();
        Camera camera = surfaceReady(activity);
        // Each click switches the flash mode on the camera's parameters: the first to torch, the
        // second back to off.
        shadowOf(activity).clickMenuItem(R.id.menu_scanner_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        shadowOf(activity).clickMenuItem(R.id.menu_scanner_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        AppCompatActivity noFlash = TestApp.launch();
        Toolbar toolbar = noFlash.findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.menu_scanner_flash));
    }

    @Test
    public void flashTapAfterTheCameraFailedToStartDoesNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the registered camera removed, the app has no camera to open, so surfaceReady finds
        // none.
        ShadowCamera.clearCameraInfo();
        AppCompatActivity activity = TestApp.launch();
        assertNull(surfaceReady(activity));
        Fragment scan = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Pausing and resuming the scan fragment runs its stop and restart path without a camera;
        // the test passes if neither this nor the flash tap throws.
        scan.onPause();
        scan.onResume();
        shadowOf(activity).clickMenuItem(R.id.menu_scanner_flash);
    }

    /** Picks a picture from the gallery: the drawer item, then the picker's answer. */
    private static AppCompatActivity pickFromGallery(Bitmap picture) throws Exception {
        AppCompatActivity activity = TestApp.launch();
        // The picture is written as lossless PNG to the cache folder so that its bytes can be
        // served for the picked URI below.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.drawerItem(activity, R.id.nav_scan_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery answers with a content URI of its provider.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registering an input stream for this URI lets the shadow content resolver open it, and
        // the result intent hands the URI back as a gallery would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestApp.idle();
        return activity;
    }

    @Test
    @Config(shadows = GalleryImages.class)
    public void galleryScanOfContactFillsItsLists() throws Exception {
        String mecard = "MECARD:N:Lee,Ann;TEL:111;TEL:222;EMAIL:a@x.com;EMAIL:b@x.com;ADR:1 Main St;;";
        // QRGEncoder draws the MECARD text as a 300-pixel code; both emails are expected
        // comma-joined in the address field, and ADR in addressInfo.
        AppCompatActivity activity = pickFromGallery(new QRGEncoder(mecard, null, "TEXT_TYPE", 300).encodeAsBitmap());
        QRModel row = onlyRow(activity);
        assertEquals("1", row.getQr_format());
        assertEquals("Ann Lee", row.getName());
        assertEquals("111,222", row.getNumber());
        assertEquals("a@x.com,b@x.com", row.getAddress());
        assertEquals("1 Main St", row.getAddressInfo());
        assertEquals(mecard, detailText(activity));
    }

    @Test
    @Config(shadows = GalleryImages.class)
    public void galleryPictureWithoutCodeStoresAndShowsNothing() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        AppCompatActivity activity = pickFromGallery(blank);
        assertEquals(0, new DBHelper(activity).getData().size());
        // A white picture holds no code, so nothing may be stored and content_main must still show
        // the scan screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ScanFragment);
    }
}
