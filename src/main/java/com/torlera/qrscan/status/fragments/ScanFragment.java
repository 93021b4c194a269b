/*
 * Runs a camera preview that feeds frames to a QR-only barcode detector, and turns the first code
 * it detects into a saved record and a detail screen. Setup begins in onCreateView, which builds
 * the detector and camera source only when CAMERA and WRITE_EXTERNAL_STORAGE are already granted;
 * otherwise onRequestPermissionsResult builds them once the user answers. onResume starts the
 * preview, onPause stops it and onDestroy releases the camera source. When the detector reports a
 * code, the fragment keeps it in barcode and asks the camera for a picture. pictureCallback saves
 * a downsampled copy of that picture and passes its path to returnData, which writes a row through
 * DBHelper according to the value format, fills a QRModel and hands it to DetailFragment through
 * QrCodeActivity.
 */
package com.torlera.qrscan.status.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.QrCodeActivity;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.dbHelper.DBHelper;
import com.torlera.qrscan.status.utils.GlobalData;
import com.torlera.qrscan.status.utils.RuntimePermissionUtils;
import com.torlera.qrscan.status.utils.StaticUtils;
import com.torlera.qrscan.status.utils.camera.CameraSource;
import com.torlera.qrscan.status.utils.camera.CameraSourcePreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends Fragment {

    private static final String TAG = "QRScanner";
    /**
     * Shared by the detector callback (takePicture), the flash toggle and the lifecycle methods.
     * It is null until setupCameraSource runs, and it is set back to null when the preview fails
     * to start.
     */
    private CameraSource mCameraSource;
    private View rootView;
    /**
     * Looked up in initComponents before the permission check, so onPause can stop it even when no
     * camera source was built.
     */
    private CameraSourcePreview mPreview;
    private BarcodeDetector mBarcodeDetector;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so results for
     * other request codes are ignored here.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    /**
     * Never cleared, so it stays true for the rest of this fragment instance's life once a request
     * has been made.
     */
    private boolean permissionsRequested;
    /**
     * Written once in receiveDetections and read in returnData, so the stored result is the first
     * detection of this screen.
     */
    private Barcode barcode;
    private DBHelper dbHelper;
    /**
     * Set in onAttach only when the host is an Activity; the cast throws ClassCastException for
     * any activity other than QrCodeActivity. onCreateOptionsMenu reads it for the package
     * manager.
     */
    QrCodeActivity mActivity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) {
            mActivity = (QrCodeActivity) context;
        }
    }

    public ScanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        // Runs on each view creation, so returning to this fragment requests a new ad and checks
        // the permissions again.
        initComponents();
        return rootView;
    }

    private void initComponents() {
        // The banner is requested before the permission check, so it loads even while the camera
        // is not yet allowed.
        AdView mAdView = (AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mPreview = (CameraSourcePreview)rootView.findViewById(R.id.cameraSourcePreview);
        // On a first entry without grants, this call shows the permission dialog and skips setup;
        // onRequestPermissionsResult then builds the detector and camera instead.
        if (checkPermissions()) {
            setupBarcodeDetector();
            setupCameraSource();
            // The flash menu is added only once the camera source exists, because the torch toggle
            // needs it.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without grants the camera does not start; the system dialog shows only if this screen
        // has not asked yet.
        if (checkPermissions()) {
            // On a normal start this starts the source that initComponents built; after onPause
            // has stopped the preview, it restarts the same source.
            startCameraSource();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-empty result rebuilds the detector and camera source, even if some permissions
        // were denied. The camera and the flash menu start only if both are now granted.
        if (requestCode == PERMISSIONS_REQUEST) {
            if (grantResults.length > 0) {
                // Rebuilding replaces dbHelper and the detector; setupCameraSource releases any
                // source that was built before.
                setupBarcodeDetector();
                setupCameraSource();
                if (checkPermissions()) {
                    startCameraSource();
                    setHasOptionsMenu(true);
                }
            }
        }

    }
    /**
     * dbHelper is created here too, so returnData can store results only after this has run. Only
     * QR_CODE is detected. The first non-empty detection keeps one barcode and triggers a picture,
     * and storing happens once the picture arrives; later frames take no more pictures.
     */
    private void setupBarcodeDetector() {
        dbHelper = new DBHelper(getActivity());
        // Built with the application context. Because only QR codes are reported, every
        // valueFormat that returnData sees comes from QR content.
        mBarcodeDetector = new BarcodeDetector.Builder(getActivity().getApplicationContext())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        mBarcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Runs for each processed frame. When several codes are in view, valueAt(0) takes
                // the entry with the smallest key in the SparseArray.
                if (barcodes.size() != 0 && barcode == null) {
                   barcode = barcodes.valueAt(0);
                   // Storing waits for the picture, so returnData gets the path of the saved file
                   // instead of being called directly from here.
                   mCameraSource.takePicture(shutterCallback, pictureCallback);
                }
            }
        });

        // Setup carries on whether or not the detector is operational; the only effect here is a
        // logged warning.
        if (!mBarcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
        }
    }

    /**
     * Returns true only when CAMERA and WRITE_EXTERNAL_STORAGE are both granted. Otherwise it
     * returns false, and on the first such call of this screen requests just the missing ones
     * under PERMISSIONS_REQUEST, so a denial does not bring the dialog straight back.
     */
    private boolean checkPermissions() {
        List<String> validPermissions = new ArrayList<>();
        // Any result other than PERMISSION_GRANTED counts as missing, and the same rule applies to
        // the storage check below.
        if (RuntimePermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            validPermissions.add(Manifest.permission.CAMERA);
        }
        if (RuntimePermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            validPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Example: with only storage denied, this gives a one-element array holding
        // WRITE_EXTERNAL_STORAGE, and only that permission is requested.
        String[] permissions = validPermissions.toArray(new String[validPermissions.size()]);
        if (validPermissions.size() > 0) {
            if (!permissionsRequested) requestPermissions(permissions, PERMISSIONS_REQUEST);
            // Set even when the request was skipped, so the flag stays true for good.
            permissionsRequested = true;
            return false;
        }
        return true;
    }

    /**
     * Built against mBarcodeDetector, so setupBarcodeDetector must run first. The preview size
     * comes from the StaticUtils constants. A source built before is released with its detector.
     */
    private void setupCameraSource() {
        // Before a rebuild triggered from onRequestPermissionsResult, the old source is released
        // so it does not keep holding the camera.
        if (mCameraSource != null) mCameraSource.release();
        mCameraSource = new CameraSource.Builder(getActivity(), mBarcodeDetector)
                // back-facing camera
                .setFacing(0)
                .setRequestedFps(45.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setRequestedPreviewSize(StaticUtils.WIDTH, StaticUtils.HEIGHT)
                .build();
    }

    /**
     * Does nothing when mCameraSource is null, for example before the permissions are granted or
     * after a failed start.
     */
    private void startCameraSource() throws SecurityException {
        Log.d(TAG,"Camera Source started");
        if (mCameraSource != null) {
            try {
                // On IOException the source is released and set to null, so the flash toggle and
                // later starts do nothing until setupCameraSource runs again.
                mPreview.start(mCameraSource);
            } catch (IOException ie) {
                Log.e(TAG, "Unable to start camera source.", ie);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Receives the picture that receiveDetections requested. Its path is the only input returnData
     * takes besides the barcode field.
     */
    CameraSource.PictureCallback pictureCallback = new  CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            BitmapFactory.Options options=new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4. A 4000x3000
            // picture therefore decodes at 1000x750, which is a sixteenth of the pixels.
            options.inSampleSize =5;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // The returned path is what both the database row and the QRModel record as the image.
            String storeStatus = StaticUtils.saveToLocalAndGetPath(getActivity(), bitmap);
            returnData(storeStatus);
        }
    };
    CameraSource.ShutterCallback shutterCallback =  new CameraSource.ShutterCallback() {
        @Override
        public void onShutter() {
            // Only logs. It exists because takePicture takes a shutter callback together with
            // pictureCallback.
            Log.d("onShutter","onShutter");
        }
    };
    /**
     * Reads the barcode field, which receiveDetections must already have set, and chooses one
     * branch by valueFormat. Each branch writes one database row and builds the model for the
     * detail screen.
     */
    private void returnData(String imagePath) {
        if(barcode!=null)
        {
            ((QrCodeActivity)getActivity()).fromScan=true;
            // When no branch below matches the format, nothing is written to the database and the
            // detail screen opens with this empty model.
            QRModel qrModel = new QRModel();
            if(barcode.valueFormat==Barcode.CONTACT_INFO){
                Log.e("ScanDebug", "CONTACT INFO : " + barcode.rawValue);
                // Each branch starts again from a fresh model, so only the fields set in that
                // branch reach DetailFragment.
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                // First and last names are joined with a space, so "A" and "B" give "A B". A
                // null part becomes the text "null".
                qrModel.setName(barcode.contactInfo.name.first + " " + barcode.contactInfo.name.last);
                qrModel.setImagePath(imagePath);
                // The lines of one address are joined with spaces and separate addresses with
                // commas. For example, lines {"1 Main St","Town"} and {"Box 2"} give "1 Main St
                // Town,Box 2".
                String strAddresss = "";
                for (int i = 0; i < barcode.contactInfo.addresses.length; i++)
                {
                    String[] addressLines = barcode.contactInfo.addresses[i].addressLines;
                    String addressText = addressLines != null ? TextUtils.join(" ", addressLines) : "";
                    if (i == 0)
                    {
                        strAddresss += addressText;
                    }
                    else
                    {
                        strAddresss += ","+ addressText;

                    }
                }

                // Phones, emails and URLs follow the same pattern: the first item is added plain
                // and each later item gets a leading comma. Numbers 111 and 222 give "111,222",
                // and an empty array gives "".
                String strPhone = "";
                for (int i = 0; i < barcode.contactInfo.phones.length; i++)
                {
                    if (i == 0)
                    {
                        strPhone += barcode.contactInfo.phones[i].number;
                    }
                    else
                    {
                        strPhone += "," + barcode.contactInfo.phones[i].number;

                    }
                }

                String strEmail = "";
                for (int i = 0; i < barcode.contactInfo.emails.length; i++)
                {
                    if (i == 0)
                    {
                        strEmail += barcode.contactInfo.emails[i].address;
                    }
                    else
                    {
                        strEmail += ","+barcode.contactInfo.emails[i].address;

                    }
                }

                String strSite = "";
                for (int i = 0; i < barcode.contactInfo.urls.length; i++)
                {
                    if (i == 0)
                    {
                        strSite += barcode.contactInfo.urls[i];
                    }
                    else
                    {
                        strSite += ","+barcode.contactInfo.urls[i];

                    }
                }

                Log.e("ScanDebug", "CONTACT URL" + strSite);

                // The joined emails go into the address field and the postal addresses into
                // addressInfo. The database call below takes them in the same roles.
                qrModel.setAddressInfo(strAddresss);
                qrModel.setAddress(strEmail);
                qrModel.setNumber(strPhone);
                qrModel.setUrl(strSite);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                // The model and the database row each read currentTimeMillis separately, so their
                // two times can differ slightly.
                qrModel.setQr_date(System.currentTimeMillis());
                dbHelper.insertContactInfo(barcode.displayValue, barcode.rawValue, barcode.contactInfo.name.first + " " + barcode.contactInfo.name.last, strAddresss,
                        strEmail, strPhone, strSite, String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
            }
            else if(barcode.valueFormat==Barcode.EMAIL)
            {
                // The row is written before the model is built, and it stores the detector's email
                // address, body and subject as given.
                dbHelper.insertEmail(barcode.displayValue,barcode.rawValue,barcode.email.address,barcode.email.body,barcode.email.subject,
                        String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setAddress(barcode.email.address);
                qrModel.setBody(barcode.email.body);
                qrModel.setSubject(barcode.email.subject);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.ISBN)
            {
                // ISBN, PRODUCT, TEXT and CALENDAR_EVENT all use the generic insert, which takes
                // only the display value, raw value, format, time and image path.
                dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.PHONE)
            {dbHelper.insertPhone(barcode.displayValue,barcode.rawValue,barcode.phone.number,String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                // The database gets phone.number, while the model's number below is set from
                // displayValue.
                qrModel = new QRModel();

                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setNumber(barcode.displayValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.PRODUCT)
            {
                dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.SMS)
            {
                // The SMS message and phone number go both to the row and to the model's mesg and
                // number fields.
                dbHelper.insertSms(barcode.displayValue,barcode.rawValue,barcode.sms.message,barcode.sms.phoneNumber,String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setMesg(barcode.sms.message);
                qrModel.setNumber(barcode.sms.phoneNumber);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.TEXT)
            {
                dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.URL)
            {
                // displayValue is passed both as the content and as the URL column.
                dbHelper.insertURL(barcode.displayValue,barcode.rawValue,barcode.displayValue,String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setUrl(barcode.displayValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.WIFI)
            {
                // The integer encryption type is stored as its decimal text in the row and in the
                // model alike.
                dbHelper.insertWIFI(barcode.displayValue,barcode.rawValue,barcode.wifi.ssid,barcode.wifi.password,
                        String.valueOf(barcode.wifi.encryptionType),String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setSsid(barcode.wifi.ssid);
                qrModel.setPwd(barcode.wifi.password);
                qrModel.setEnc(String.valueOf(barcode.wifi.encryptionType));
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.GEO)
            {
                // Latitude and longitude are stored as String.valueOf text of the doubles; for
                // example, 48.85 becomes "48.85".
                dbHelper.insertGeoLocation(barcode.displayValue, barcode.rawValue,String.valueOf(barcode.geoPoint.lat),String.valueOf(barcode.geoPoint.lng),
                        String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setLat(String.valueOf(barcode.geoPoint.lat));
                qrModel.setLang(String.valueOf(barcode.geoPoint.lng));
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }
            else if(barcode.valueFormat==Barcode.CALENDAR_EVENT)
            {
                dbHelper.insertQRSacnResult(barcode.displayValue, barcode.rawValue, String.valueOf(barcode.valueFormat),System.currentTimeMillis(),imagePath);
                qrModel = new QRModel();
                qrModel.setQr_content(barcode.displayValue);
                qrModel.setQr_raw_value(barcode.rawValue);
                qrModel.setQr_format(String.valueOf(barcode.valueFormat));
                qrModel.setQr_date(System.currentTimeMillis());
                qrModel.setImagePath(imagePath);
            }

            Bundle bundle = new Bundle();
            // DetailFragment gets the model under the "qrmodel" argument key, which needs QRModel
            // to be Serializable.
            bundle.putSerializable("qrmodel", qrModel);
            DetailFragment detailFragment = new DetailFragment();
            detailFragment.setArguments(bundle);
            // GlobalData.SELECTEDSCREEN is reset to 0 just before QrCodeActivity swaps in the
            // detail screen.
            GlobalData.SELECTEDSCREEN = 0;
            ((QrCodeActivity) getActivity()).loadFragments(detailFragment);
        }

    }

    /**
     * Runs only after setHasOptionsMenu(true), once both permissions are granted. Devices without
     * a flash lose the flash item, so the torch toggle is unreachable there.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scan_menu, menu);
        // Disable flash menu option if feature is not supported
        if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            menu.removeItem(R.id.menu_scanner_flash);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Tracks the torch state locally. It starts as false and is never read back from the camera,
     * so the first tap always turns the torch on.
     */
    private boolean mFlashOn = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Needs mCameraSource, which is built in the same step that enables this menu but is
            // dropped if the camera fails to start.
            case R.id.menu_scanner_flash:
                if (mCameraSource == null) break;
                if (mFlashOn) {
                    disableTorch();
                    mFlashOn = false;
                } else {
                    enableTorch();
                    mFlashOn = true;
                }
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, including the flash toggle.
        return super.onOptionsItemSelected(item);
    }

    private void enableTorch() throws SecurityException {
        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    private void disableTorch() throws SecurityException {
        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Stops only the preview and keeps mCameraSource, so onResume can start the same
            // source again.
            mPreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            // The field is not cleared after release; onDestroy is the last lifecycle step that
            // uses it.
            mCameraSource.release();
        }
    }
}
