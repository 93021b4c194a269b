// Stand-in for Google Mobile Vision's Barcode, which no registry serves: plain result fields, filled by BarcodeDetector from ZXing.
package com.google.android.gms.vision.barcode;

/**
 * Holds one decoded result in public fields that use Mobile Vision's constant values; unlike the
 * library class, whose unset fields are null, a new instance here starts with empty strings and
 * arrays.
 */
public class Barcode {

    // Barcode formats (Mobile Vision values).
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    // Value formats (Mobile Vision values).
    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;

    public int valueFormat;
    public String rawValue = "";
    public String displayValue = "";

    // Only the object matching valueFormat is set; the others stay null.
    public ContactInfo contactInfo;
    public Email email;
    public Phone phone;
    public Sms sms;
    public UrlBookmark url;
    public WiFi wifi;
    public GeoPoint geoPoint;

    public static class ContactInfo {
        public PersonName name = new PersonName();
        public Address[] addresses = new Address[0];
        public Phone[] phones = new Phone[0];
        public Email[] emails = new Email[0];
        public String[] urls = new String[0];
    }

    public static class PersonName {
        public String first = "";
        public String last = "";
    }

    public static class Address {
        public String[] addressLines = new String[0];
    }

    public static class Phone {
        public String number = "";
    }

    public static class Email {
        public String address = "";
        public String subject = "";
        public String body = "";
    }

    public static class Sms {
        public String message = "";
        public String phoneNumber = "";
    }

    public static class UrlBookmark {
        public String url = "";
    }

    public static class WiFi {
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;

        public int encryptionType = OPEN;
        public String ssid = "";
        public String password = "";
    }

    public static class GeoPoint {
        public double lat;
        public double lng;
    }
}
