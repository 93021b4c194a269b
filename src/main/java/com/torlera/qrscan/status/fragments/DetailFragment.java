/*
 * Shows the details of one saved scan result and offers actions on it. The result arrives as a
 * serialized QRModel in the fragment arguments. onCreateView binds the views, then setValues fills
 * in the text and icon and shows or hides each action button according to the model's format code.
 * Each button's click listener builds an Intent from objQR fields: browser, add contact, dial,
 * SMS, Wi-Fi join, email, map or share. The options menu can save the code as a JPEG regenerated
 * from the content, or navigate back. Dial, Wi-Fi and save may first ask for a runtime permission,
 * and onRequestPermissionsResult repeats that action once it is granted.
 */
package com.torlera.qrscan.status.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.WifiParsedResult;
import com.torlera.qrscan.status.R;
import com.torlera.qrscan.status.activities.QrCodeActivity;
import com.torlera.qrscan.status.bean.QRModel;
import com.torlera.qrscan.status.generatecode.QRGEncoder;
import com.torlera.qrscan.status.utils.AsyncTaskExecInterface;
import com.torlera.qrscan.status.utils.AsyncTaskExecManager;
import com.torlera.qrscan.status.utils.Contents;
import com.torlera.qrscan.status.utils.GlobalData;
import com.torlera.qrscan.status.utils.LocaleManager;
import com.torlera.qrscan.status.utils.TimeStamp;
import com.torlera.qrscan.status.utils.wifi.WifiConfigManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fragment that must be hosted by QrCodeActivity, because onCreateView and the home handler cast
 * getActivity() to it. It expects its QRModel in the arguments under QR_EXTRA; objQR is the single
 * model that setValues, every click listener and the permission callbacks all read.
 */
public class DetailFragment extends Fragment {
    ImageView imgView;
    /**
     * Action buttons whose visibility setValues chooses per format; tvCall also anchors every
     * permission-denied Snackbar.
     */
    TextView tvDate, tvContent, tvCall, tvAddToCall, tvSms, tvWiFi, tvEmail, tvLocation, tvBrowser, tvShare;
    /**
     * Holds the image decoded from the model's stored path at creation; each save overwrites it
     * with a freshly encoded code.
     */
    public Bitmap bitmap;
    /**
     * Recreated on every save with the current screen size, so it never carries state between
     * saves.
     */
    QRGEncoder qrgEncoder;
    /**
     * Arguments key under which the caller must put the Serializable QRModel shown here.
     */
    public static final String QR_EXTRA = "qrmodel";
    ImageView ivType;
    SharedPreferences sharedpreferences;
    /**
     * Starts as an empty model and is replaced from the arguments when they exist, so later reads
     * such as getImagePath see the passed result.
     */
    QRModel objQR = new QRModel();
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * know which action to repeat after the user answers.
     */
    public static final int REQUEST_CALL = 1001;
    public static final int REQUEST_WIFI_STATE = 1002;
    public static final int REQUEST_STORAGE = 1003;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each lookup below must run before setValues, because setValues writes straight into
        // these fields.
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Starts loading an ad into the layout's AdView with a default request.
        mAdView.loadAd(adRequest);

        ((QrCodeActivity) getActivity()).setDrawerState(false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        imgView = (ImageView) rootView.findViewById(R.id.imgView);
        tvContent = (TextView) rootView.findViewById(R.id.fragment_detail_tvContent);
        tvDate = (TextView) rootView.findViewById(R.id.fragment_detail_tvTime);
        tvBrowser = (TextView) rootView.findViewById(R.id.txtBrowser);
        tvAddToCall = (TextView) rootView.findViewById(R.id.txtAddContact);
        tvCall = (TextView) rootView.findViewById(R.id.txtCall);
        tvLocation = (TextView) rootView.findViewById(R.id.txtLocation);
        tvWiFi = (TextView) rootView.findViewById(R.id.txtWifi);
        tvEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        tvSms = (TextView) rootView.findViewById(R.id.txtSms);
        tvShare = (TextView) rootView.findViewById(R.id.txtShare);
        ivType = (ImageView) rootView.findViewById(R.id.raw_history_iv_image);
        sharedpreferences = getActivity().getSharedPreferences("QR_CODE", Context.MODE_PRIVATE);

        // setValues runs only when arguments were supplied, and only after all views are bound.
        if (getArguments() != null) {
            objQR = (QRModel) getArguments().getSerializable(QR_EXTRA);
            setValues();
        }

        // The bitmap is read only when the stored file exists; otherwise bitmap stays null and
        // imgView keeps whatever the layout gives it.
        File imgFile = new File(objQR.getImagePath());

        if (imgFile.exists()) {
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }

        if (bitmap != null)
            imgView.setImageBitmap(bitmap);

        // Browser action with three cases: format "8" opens the content as a link, format "1"
        // opens the model's url field, and any other format with non-empty content starts a web
        // search for it.
        tvBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The format "8" branch runs only when the content has non-whitespace characters.
                if (objQR.getQr_format().equalsIgnoreCase("8") && objQR.getQr_content().trim().length() != 0) {

                    if (objQR.getQr_content().startsWith("https://play.google.com")) {
                        Log.e("DETAIL", "URL" + objQR.getQr_content().replace("https://play.google.com/store/apps/", "market://"));
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getQr_content().replace("https://play.google.com/store/apps/", "market://"))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getQr_content())));
                        }
                    } else if (!objQR.getQr_content().startsWith("http://") && !objQR.getQr_content().startsWith("https://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + objQR.getQr_content().replace(";", "")));
                        startActivity(intent);
                    } else if (!objQR.getQr_content().isEmpty()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getQr_content().replace(";", "")));
                        startActivity(intent);
                    }
                } else if (objQR.getQr_format().equalsIgnoreCase("1") && objQR.getUrl().trim().length() != 0) {
                    Log.e("DETAIL", "URL : " + objQR.getUrl());
                    Log.e("DETAIL", "URL : " + objQR.getUrl().replace(";", ""));
                    if (!objQR.getUrl().startsWith("http://") && !objQR.getUrl().startsWith("https://")) {
                        Log.e("DETAIL", "INSIDE IF");
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + objQR.getUrl().replace(";", "")));
                        startActivity(intent);
                    } else if (!objQR.getUrl().isEmpty()) {
                        Log.e("DETAIL", "INSIDE ELSE");
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objQR.getUrl().replace(";", "")));
                        startActivity(intent);
                    }

                } else if (!objQR.getQr_content().isEmpty()) {
                    intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, objQR.getQr_content());
                    startActivity(intent);
                }

            }
        });

        // Opens the system insert-or-edit contact screen pre-filled with the name, the phone
        // numbers, the email addresses and the url as a note.
        tvAddToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("DETAIL", "NUMBER : " + objQR.getNumber());
                Log.e("DETAIL", "ADDRESS : " + objQR.getAddressInfo());
                Log.e("DETAIL", "EMAIL : " + objQR.getAddress());
                Log.e("DETAIL", "URL : " + objQR.getUrl());
                Intent in = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
                in.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                // putExtra skips null and empty values, so a missing name simply adds no NAME
                // extra.
                putExtra(in, ContactsContract.Intents.Insert.NAME, objQR.getName() != null ? objQR.getName() : null);

                // Double quotes are stripped and the list split on commas, e.g. "\"111\",\"222\""
                // gives ["111","222"]. Only as many numbers as Contents.PHONE_KEYS has keys are
                // kept, one key per number, and any extra numbers are dropped.
                String[] phoneNumbers = objQR.getNumber().replaceAll("\"", "").split(",");
                int phoneCount = Math.min(phoneNumbers != null ? phoneNumbers.length : 0, Contents.PHONE_KEYS.length);
                for (int x = 0; x < phoneCount; x++) {
                    putExtra(in, Contents.PHONE_KEYS[x], phoneNumbers[x]);
                }


                // Emails get the same quote stripping and comma split, capped by the number of
                // keys in Contents.EMAIL_KEYS.
                String[] emails = objQR.getAddress().replaceAll("\"", "").split(",");

                int emailCount = Math.min(emails != null ? emails.length : 0, Contents.EMAIL_KEYS.length);
                for (int x = 0; x < emailCount; x++) {
                    putExtra(in, Contents.EMAIL_KEYS[x], emails[x]);
                }

                StringBuilder note = new StringBuilder();

                // The url is the only note source, so the note is either that url or stays empty;
                // the newline join only matters if more literals are added to this array.
                String[] url = new String[]{objQR.getUrl()};
                for (String literal : url) {
                    if (literal != null) {
                        if (note.length() > 0) {
                            note.append('\n');
                        }
                        note.append(literal);
                    }
                }

                // The NOTES extra is added only when the url gave some text.
                if (note.length() > 0) {
                    putExtra(in, ContactsContract.Intents.Insert.NOTES, note.toString());
                }
                startActivity(in);
            }
        });

        // Dial action: from API 23 the CALL_PHONE grant is checked at runtime. If it is missing,
        // the permission is requested and the dial is repeated in onRequestPermissionsResult under
        // REQUEST_CALL.
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    } else {
                        String[] NUMBER = objQR.getNumber().replaceAll("\"", "").split(",");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // Only the first number is dialed, e.g. "\"111\",\"222\"" gives "tel:111".
                        // ACTION_DIAL opens the dialer with the number filled in.
                        intent.setData(Uri.parse("tel:" + NUMBER[0]));
                        startActivity(intent);
                    }
                } else {
                    // Below API 23 permissions are granted at install, so the dial happens
                    // directly.
                    String[] NUMBER = objQR.getNumber().replaceAll("\"", "").split(",");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + NUMBER[0]));
                    startActivity(intent);
                }

            }
        });

        // For formats other than "6", the content is sent as a prefixed message body with no
        // recipient. Format "6" sends the model's stored message to the first of its numbers.
        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!objQR.getQr_format().equalsIgnoreCase("6")) {
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", "Here are the contents of a barcode I scanned : " + objQR.getQr_content());
                    startActivity(intent);
                } else {
                    String[] NUMBER = objQR.getNumber().replaceAll("\"", "").split(",");
                    Uri smsToUri = Uri.parse("smsto:" + NUMBER[0]);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", objQR.getMesg());
                    startActivity(intent);
                }
            }
        });

        // Wi-Fi join: builds a ZXing WifiParsedResult from the model and hands it to
        // WifiConfigManager via the executor. From API 23 it first needs ACCESS_WIFI_STATE; a
        // missing grant is requested and the join is repeated in onRequestPermissionsResult.
        tvWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_WIFI_STATE);
                    } else {
                        final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();

                        // Map the stored encryption code to a network type name
                        if (objQR.getEnc().equalsIgnoreCase("1")) {
                            // The mapping rewrites objQR's enc field in place. On a second tap the
                            // value is already "OPEN", "WPA" or "WEP", matches no branch and
                            // passes through unchanged.
                            objQR.setEnc("OPEN");
                        } else if (objQR.getEnc().equalsIgnoreCase("2")) {
                            objQR.setEnc("WPA");
                        } else if (objQR.getEnc().equalsIgnoreCase("3")) {
                            objQR.setEnc("WEP");
                        }
                        // Argument order is network type, SSID, then password.
                        final WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                        final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        Toast.makeText(getActivity(),
                                R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                        // The toast is shown before the task is handed to the executor, so it
                        // appears whatever the outcome of the join.
                        taskExec.execute(new WifiConfigManager(wifiManager), wifiResult);
                    }
                } else {
                    // Below API 23 the same mapping and join run without a runtime check.
                    if (objQR.getEnc().equalsIgnoreCase("1")) {
                        objQR.setEnc("OPEN");
                    } else if (objQR.getEnc().equalsIgnoreCase("2")) {
                        objQR.setEnc("WPA");
                    } else if (objQR.getEnc().equalsIgnoreCase("3")) {
                        objQR.setEnc("WEP");
                    }
                    final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();
                    final WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                    final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    Toast.makeText(getActivity(),
                            R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                    taskExec.execute(new WifiConfigManager(wifiManager), wifiResult);
                }
            }
        });

        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] EMAIL = objQR.getAddress().replaceAll("\"", "").split(",");
                String email = "mailto:" + EMAIL[0]
                        + "?subject=" + Uri.encode("")
                        + "&body=" + Uri.encode("");
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse(email));
                startActivity(Intent.createChooser(mailIntent, "Send email"));
            }
        });

        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countryTLD = LocaleManager.getCountryTLD(getActivity());
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google." + countryTLD
                                + "/maps?f=d&daddr=" + objQR.getLat() + "," + objQR.getLang())));
            }
        });

        // Shares the content as plain text through any app that accepts ACTION_SEND.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, objQR.getQr_content());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        return rootView;
    }

    /**
     * Fills the views from objQR; it is called only from onCreateView, after every view field is
     * bound. The format branches below set the icon and button visibility; buttons a branch does
     * not touch keep the visibility from the layout.
     */
    public void setValues() {
        // Copies the content to the clipboard each time the detail is shown, but only when the
        // "isCopyclipboard" key in the activity's session is set.
        if (QrCodeActivity.session.GetKEY("isCopyclipboard")) {
            CopyToClipBoard(objQR.getQr_content());
        }
        tvDate.setText(TimeStamp.getTimeAgo(objQR.getQr_date()));
        // Prefers the raw value for display and falls back to the parsed content when the raw
        // value is empty.
        if (objQR.getQr_raw_value().length() != 0) {
            tvContent.setText(objQR.getQr_raw_value());
        } else {
            tvContent.setText(objQR.getQr_content());
        }

        if (objQR.getQr_format().equalsIgnoreCase("1")) {

            // The browser button appears only when the url has non-whitespace characters;
            // otherwise it keeps the layout's visibility.
            if (!objQR.getUrl().isEmpty() && objQR.getUrl().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
                // The label matches the click handler, which opens the url field for this format.
                tvBrowser.setText("OPEN URL");
            }
            tvAddToCall.setVisibility(View.VISIBLE);
            tvCall.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.VISIBLE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_contact);

        } else if (objQR.getQr_format().equalsIgnoreCase("2")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.VISIBLE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_email);
        } else if (objQR.getQr_format().equalsIgnoreCase("3")) {
            // Formats "3", "5" and "7" show the browser button only for non-blank content; the
            // click handler then runs a web search, since these formats are not "8" or "1".
            if (!objQR.getQr_content().isEmpty() && objQR.getQr_content().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }

            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_isbn);
        } else if (objQR.getQr_format().equalsIgnoreCase("4")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddToCall.setVisibility(View.VISIBLE);
            tvCall.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_phone);
        } else if (objQR.getQr_format().equalsIgnoreCase("5")) {
            if (!objQR.getQr_content().isEmpty() && objQR.getQr_content().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }

            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("6")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_sms);
        } else if (objQR.getQr_format().equalsIgnoreCase("7")) {
            if (!objQR.getQr_content().isEmpty() && objQR.getQr_content().trim().length() != 0) {
                tvBrowser.setVisibility(View.VISIBLE);
            }
            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_plaintext);
        } else if (objQR.getQr_format().equalsIgnoreCase("8")) {
            tvBrowser.setVisibility(View.VISIBLE);
            if (objQR.getQr_content().startsWith("https://play.google.com")) {
                tvBrowser.setText("OPEN PLAY STORE");
            } else {
                tvBrowser.setText("OPEN URL");
            }

            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.icon_weblink);
        } else if (objQR.getQr_format().equalsIgnoreCase("9")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.GONE);
            tvWiFi.setVisibility(View.VISIBLE);
            ivType.setImageResource(R.drawable.ic_wifi);
        } else if (objQR.getQr_format().equalsIgnoreCase("10")) {
            tvBrowser.setVisibility(View.GONE);
            tvAddToCall.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            tvSms.setVisibility(View.GONE);
            tvLocation.setVisibility(View.VISIBLE);
            tvWiFi.setVisibility(View.GONE);
            ivType.setImageResource(R.drawable.ic_location);
        } else if (objQR.getQr_format().equalsIgnoreCase("11")) {
            ivType.setImageResource(R.drawable.ic_calendar);
        }
    }

    /**
     * checkSelfPermission on Activity exists only from API 23, hence the annotation; every caller
     * checks the SDK level first. Returns whether external storage writing is granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        int result = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The user's answer arrives in onRequestPermissionsResult under REQUEST_STORAGE, where the
     * save is carried out.
     */
    public void requestPermissionStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu before inflating R.menu.main, so only this
        // fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Handles save, which writes the code as a JPEG, and home, which navigates back. The result is
     * super's value, except that an encoding failure returns true early.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // From API 23 the save needs the runtime storage grant; without it, permission is
            // requested and the save resumes in onRequestPermissionsResult.
            case R.id.action_save:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        try {
                            WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);

                            Display display = manager.getDefaultDisplay();

                            Point point = new Point();
                            display.getSize(point);
                            int width = point.x;
                            int height = point.y;
                            // The code is sized to three quarters of the shorter screen side, e.g.
                            // 1080 x 1920 gives 1080 * 3 / 4 = 810 pixels.
                            int smallerDimension = width < height ? width : height;
                            smallerDimension = smallerDimension * 3 / 4;
                            // The image is encoded anew from the content, not copied from the file
                            // decoded in onCreateView.
                            qrgEncoder = new QRGEncoder(objQR.getQr_content(), null, "TEXT_TYPE", smallerDimension);
                            try {
                                bitmap = qrgEncoder.encodeAsBitmap();
                            } catch (WriterException e) {
                                // Without a code image there is nothing to save.
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Could not create the QR code image.", Toast.LENGTH_SHORT).show();
                                // Returning true here consumes the menu item and skips the file
                                // writing and the super call.
                                return true;
                            }

                            // Create a file to save the image
                            String a = Environment.getExternalStorageDirectory().toString();
                            // Writes into a "QRCode" folder under the external storage root;
                            // mkdirs leaves an existing folder unchanged.
                            File dir = new File(a + "/QRCode");
                            dir.mkdirs();
                            // The name carries the current milliseconds, e.g.
                            // "image_<millis>.jpg", so each save normally gets a new file.
                            String fileName = "image" + "_" + System.currentTimeMillis() + ".jpg";
                            File myFile = new File(dir, fileName);
                            // If a file with that name already exists, it is removed so the stream
                            // writes a fresh file.
                            if (myFile.exists()) {
                                myFile.delete();
                            }
                            try {

                                FileOutputStream outStream = new FileOutputStream(myFile);
                                try {
                                    // JPEG at quality 90; the finally block closes the stream even
                                    // when compress or flush throws.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                                    outStream.flush();
                                } finally {
                                    outStream.close();
                                }
                                // Asks the media scanner to index the new file so gallery apps can
                                // list it.
                                MediaScannerConnection.scanFile(getActivity(), new String[]{myFile.getPath()}, new String[]{"image/jpeg"}, null);
                                Toast.makeText(getActivity(), "Photo saved at " + a + "/QRCode", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestPermissionStorage();
                    }
                } else {
                    // Below API 23 the save runs at once, since storage permission is granted at
                    // install.
                    try {
                        WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);

                        Display display = manager.getDefaultDisplay();

                        Point point = new Point();
                        display.getSize(point);
                        int width = point.x;
                        int height = point.y;
                        int smallerDimension = width < height ? width : height;
                        smallerDimension = smallerDimension * 3 / 4;
                        qrgEncoder = new QRGEncoder(objQR.getQr_content(), null, "TEXT_TYPE", smallerDimension);
                        try {
                            bitmap = qrgEncoder.encodeAsBitmap();
                        } catch (WriterException e) {
                            // Without a code image there is nothing to save.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not create the QR code image.", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        // Create a file to save the image
                        String a = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(a + "/QRCode");
                        dir.mkdirs();
                        String fileName = "image" + "_" + System.currentTimeMillis() + ".jpg";
                        File myFile = new File(dir, fileName);
                        if (myFile.exists()) {
                            myFile.delete();
                        }
                        try {

                            FileOutputStream outStream = new FileOutputStream(myFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                                outStream.flush();
                            } finally {
                                outStream.close();
                            }
                            MediaScannerConnection.scanFile(getActivity(), new String[]{myFile.getPath()}, new String[]{"image/jpeg"}, null);
                            Toast.makeText(getActivity(), "Photo saved at " + a + "/QRCode", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Home: when the activity came from a scan, the scan screen is loaded again, the flag
            // is cleared and the selected screen is set to 1. Otherwise the back stack is popped
            // through the entry named "detail", including that entry itself.
            case android.R.id.home:
                if (((QrCodeActivity) getActivity()).fromScan) {
                    ((QrCodeActivity) getActivity()).loadFragments(new ScanFragment());
                    ((QrCodeActivity) getActivity()).fromScan = false;
                    GlobalData.SELECTEDSCREEN = 1;
                } else {
                    getActivity().getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("DETAIL", "requestCode" + requestCode);
        switch (requestCode) {
            case REQUEST_STORAGE:
                // The save steps match onOptionsItemSelected, except that the encode failure
                // returns with no value because this method is void.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);

                        Display display = manager.getDefaultDisplay();

                        Point point = new Point();
                        display.getSize(point);
                        int width = point.x;
                        int height = point.y;
                        int smallerDimension = width < height ? width : height;
                        smallerDimension = smallerDimension * 3 / 4;
                        qrgEncoder = new QRGEncoder(objQR.getQr_content(), null, "TEXT_TYPE", smallerDimension);
                        try {
                            bitmap = qrgEncoder.encodeAsBitmap();
                        } catch (WriterException e) {
                            // Without a code image there is nothing to save.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not create the QR code image.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Create a file to save the image
                        String a = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(a + "/QRCode");
                        dir.mkdirs();
                        String fileName = "image" + "_" + System.currentTimeMillis() + ".jpg";
                        File myFile = new File(dir, fileName);
                        if (myFile.exists()) {
                            myFile.delete();
                        }
                        try {

                            FileOutputStream outStream = new FileOutputStream(myFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                                outStream.flush();
                            } finally {
                                outStream.close();
                            }
                            MediaScannerConnection.scanFile(getActivity(), new String[]{myFile.getPath()}, new String[]{"image/jpeg"}, null);
                            Toast.makeText(getActivity(), "Photo saved at " + a + "/QRCode", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The Snackbar is anchored on tvCall and colored with the app's primary color;
                    // the same pattern is used for every denied permission.
                    Snackbar snackbar = Snackbar.make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            case REQUEST_WIFI_STATE:
                // Repeats the Wi-Fi join from tvWiFi's listener, including the in-place rewrite of
                // the enc code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();
                    if (objQR.getEnc().equalsIgnoreCase("1")) {
                        objQR.setEnc("OPEN");
                    } else if (objQR.getEnc().equalsIgnoreCase("2")) {
                        objQR.setEnc("WPA");
                    } else if (objQR.getEnc().equalsIgnoreCase("3")) {
                        objQR.setEnc("WEP");
                    }
                    final WifiParsedResult wifiResult = new WifiParsedResult(objQR.getEnc(), objQR.getSsid(), objQR.getPwd());
                    final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    Toast.makeText(getActivity(),
                            R.string.wifi_changing_network, Toast.LENGTH_LONG).show();
                    taskExec.execute(new WifiConfigManager(wifiManager), wifiResult);
                } else {
                    Snackbar snackbar = Snackbar.make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            case REQUEST_CALL:
                Log.e("DETAIL", "REQUEST_CALL1001");
                // Repeats the dial of the first quote-stripped number from tvCall's listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] NUMBER = objQR.getNumber().replaceAll("\"", "").split(",");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + NUMBER[0]));
                    startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(tvCall, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    snackbar.show();
                }
                break;
            // Codes this fragment did not issue go to the base class.
            default:
                Log.e("DETAIL", "requestCode" + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Adds the extra only for a non-null, non-empty value, so absent model fields leave no keys on
     * the Intent.
     */
    private static void putExtra(Intent intent, String key, String value) {
        if (value != null && value.length() > 0) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Replaces the primary clip with the text under the label "QRCode" and confirms this with a
     * short toast.
     */
    public void CopyToClipBoard(String txt) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("QRCode", txt);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getActivity(), getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
    }

}
