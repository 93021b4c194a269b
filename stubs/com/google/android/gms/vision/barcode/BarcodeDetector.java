// Stand-in for Google Mobile Vision's BarcodeDetector, which no registry serves: decodes with ZXing core and parses with its ResultParser.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    /**
     * Only the QR_CODE and DATA_MATRIX bits narrow the search, and every other requested bit is
     * dropped. For example, QR_CODE|EAN_13 searches for QR only, and a mask with neither bit
     * leaves ZXing trying all of its formats, while Mobile Vision restricts detection to exactly
     * the formats requested.
     */
    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) {
            possible.add(BarcodeFormat.QR_CODE);
        }
        if ((formats & Barcode.DATA_MATRIX) != 0) {
            possible.add(BarcodeFormat.DATA_MATRIX);
        }
        if (!possible.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        LuminanceSource source = luminanceOf(frame);
        if (source == null) {
            return barcodes;
        }
        try {
            // A fresh reader per call: MultiFormatReader keeps the hints of its last decode.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            // This stub returns at most one barcode per frame, always under key 0, whereas Mobile
            // Vision can return several codes found in the same frame.
            barcodes.put(0, toBarcode(result));
        } catch (ReaderException e) {
            // No code in this image.
        }
        return barcodes;
    }

    private static LuminanceSource luminanceOf(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, pixels);
        }
        ByteBuffer buffer = frame.getGrayscaleImageData();
        if (buffer == null) {
            return null;
        }
        // Camera frames wrap the preview callback's array.
        byte[] data = buffer.array();
        // NV21 (and other YUV planar formats) start with the full-size luminance plane.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static Barcode toBarcode(Result result) {
        // The format and cornerPoints fields of the Barcode are never filled here, unlike Mobile
        // Vision, which sets them for each detected code.
        Barcode barcode = new Barcode();
        barcode.rawValue = orEmpty(result.getText());
        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.displayValue = orEmpty(parsed.getDisplayResult());
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                barcode.valueFormat = Barcode.CONTACT_INFO;
                barcode.contactInfo = toContactInfo((AddressBookParsedResult) parsed);
                break;
            case EMAIL_ADDRESS: {
                EmailAddressParsedResult mail = (EmailAddressParsedResult) parsed;
                barcode.valueFormat = Barcode.EMAIL;
                barcode.email = new Barcode.Email();
                barcode.email.address = first(mail.getTos());
                barcode.email.subject = orEmpty(mail.getSubject());
                barcode.email.body = orEmpty(mail.getBody());
                break;
            }
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            case URI:
                barcode.valueFormat = Barcode.URL;
                barcode.url = new Barcode.UrlBookmark();
                barcode.url.url = orEmpty(((URIParsedResult) parsed).getURI());
                barcode.displayValue = barcode.url.url;
                break;
            case TEL:
                barcode.valueFormat = Barcode.PHONE;
                barcode.phone = new Barcode.Phone();
                barcode.phone.number = orEmpty(((TelParsedResult) parsed).getNumber());
                break;
            case SMS: {
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.valueFormat = Barcode.SMS;
                barcode.sms = new Barcode.Sms();
                barcode.sms.phoneNumber = first(sms.getNumbers());
                barcode.sms.message = orEmpty(sms.getBody());
                break;
            }
            case WIFI: {
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                barcode.valueFormat = Barcode.WIFI;
                barcode.wifi = new Barcode.WiFi();
                barcode.wifi.ssid = orEmpty(wifi.getSsid());
                barcode.wifi.password = orEmpty(wifi.getPassword());
                barcode.wifi.encryptionType = toEncryptionType(wifi.getNetworkEncryption());
                break;
            }
            case GEO: {
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.valueFormat = Barcode.GEO;
                barcode.geoPoint = new Barcode.GeoPoint();
                barcode.geoPoint.lat = geo.getLatitude();
                barcode.geoPoint.lng = geo.getLongitude();
                break;
            }
            case CALENDAR:
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                break;
            default:
                barcode.valueFormat = Barcode.TEXT;
                barcode.displayValue = barcode.rawValue;
                break;
        }
        return barcode;
    }

    private static Barcode.ContactInfo toContactInfo(AddressBookParsedResult card) {
        Barcode.ContactInfo info = new Barcode.ContactInfo();

        String fullName = first(card.getNames()).trim();
        int space = fullName.lastIndexOf(' ');
        if (space < 0) {
            info.name.first = fullName;
        } else {
            info.name.first = fullName.substring(0, space).trim();
            info.name.last = fullName.substring(space + 1);
        }

        String[] addresses = orEmpty(card.getAddresses());
        info.addresses = new Barcode.Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            info.addresses[i] = new Barcode.Address();
            info.addresses[i].addressLines = orEmpty(addresses[i]).split("\n");
        }

        String[] numbers = orEmpty(card.getPhoneNumbers());
        info.phones = new Barcode.Phone[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            info.phones[i] = new Barcode.Phone();
            info.phones[i].number = orEmpty(numbers[i]);
        }

        String[] emails = orEmpty(card.getEmails());
        info.emails = new Barcode.Email[emails.length];
        for (int i = 0; i < emails.length; i++) {
            info.emails[i] = new Barcode.Email();
            info.emails[i].address = orEmpty(emails[i]);
        }

        String[] urls = orEmpty(card.getURLs());
        info.urls = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            info.urls[i] = orEmpty(urls[i]);
        }
        return info;
    }

    private static int toEncryptionType(String encryption) {
        if (encryption == null || encryption.isEmpty() || "nopass".equalsIgnoreCase(encryption)) {
            return Barcode.WiFi.OPEN;
        }
        if ("WEP".equalsIgnoreCase(encryption)) {
            return Barcode.WiFi.WEP;
        }
        return Barcode.WiFi.WPA;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String[] orEmpty(String[] values) {
        return values == null ? new String[0] : values;
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? "" : orEmpty(values[0]);
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
            // The context is not needed: ZXing has no native parts to load.
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
