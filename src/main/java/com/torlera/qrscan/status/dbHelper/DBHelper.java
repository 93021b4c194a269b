/*
 * Stores decoded QR scan results in one SQLite table through Android's SQLiteOpenHelper, and reads
 * them back as QRModel objects. Each insert method writes the shared content, raw value, date,
 * format and image path columns plus the columns for one kind of payload. Text columns it leaves
 * out fall back to their '' defaults, and it returns false when no row is written. Rows are
 * removed by matching content, one at a time through deleteRecord or DeleteIFExist, or all at once
 * through ClearData. getData walks the query result backwards and returns every row. onCreate
 * builds the current schema, and onUpgrade brings a version 1 table up to it.
 */
package com.torlera.qrscan.status.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torlera.qrscan.status.bean.QRModel;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this to 2 makes SQLiteOpenHelper call onUpgrade with oldVersion 1 when it opens a
     * database created at version 1; a new install goes straight to onCreate instead.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "QRScan_Result";
    // Table Name
    private static final String TABLE_NAME = "QRInfo";
    // Columns
    private static final String KEY_ID = "id";
    /**
     * content is declared UNIQUE, so it is the value deleteRecord and DeleteIFExist match on, and
     * a second insert with the same content is rejected.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_RAW_VALUE = "rawvalue";

    /**
     * The columns from here to lang each belong to one or more payload kinds. Each insert method
     * sets only its own subset, and the rest keep their '' default.
     */
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ADDRESS_INFO = "addressInfo";
    private static final String KEY_NAME = "name";

    private static final String KEY_BODY = "body";
    private static final String KEY_SUBJECT = "subject";

    private static final String KEY_NUMBER = "number";
    private static final String KEY_MESG = "mesg";

    private static final String KEY_SSID = "ssid";
    private static final String KEY_ENC = "enc";
    private static final String KEY_PWD = "pwd";

    /**
     * No insert method here sets title, so rows written through this class keep its '' default.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private static final String KEY_LAT = "lat";
    private static final String KEY_LANG = "lang";

    private static final String KEY_IMAGE_PATH = "imagepath";

    /**
     * date is stored as INTEGER and read back with getLong; format is the only other column
     * without a NOT NULL default.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_FORMAT = "format";


    /**
     * The database file is opened lazily. onCreate or onUpgrade runs on the first
     * getWritableDatabase or getReadableDatabase call, not here.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // id is an INTEGER PRIMARY KEY, which makes it the SQLite rowid; no insert sets it, so
        // SQLite assigns it. NOT NULL DEFAULT '' lets an omitted column read back as ''. Passing
        // null explicitly for one of these columns breaks the constraint, so the insert returns
        // -1. content is UNIQUE but nullable, and SQLite lets several rows hold NULL there.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_CONTENT + " TEXT UNIQUE," +
                KEY_RAW_VALUE + " TEXT NOT NULL DEFAULT ''," +
                KEY_ADDRESS + " TEXT NOT NULL DEFAULT ''," +
                KEY_ADDRESS_INFO + " TEXT NOT NULL DEFAULT ''," +
                KEY_NAME + " TEXT NOT NULL DEFAULT ''," +
                KEY_BODY + " TEXT NOT NULL DEFAULT ''," +
                KEY_SUBJECT + " TEXT NOT NULL DEFAULT ''," +
                KEY_NUMBER + " TEXT NOT NULL DEFAULT ''," +
                KEY_MESG + " TEXT NOT NULL DEFAULT ''," +
                KEY_SSID + " TEXT NOT NULL DEFAULT ''," +
                KEY_ENC + " TEXT NOT NULL DEFAULT ''," +
                KEY_PWD + " TEXT NOT NULL DEFAULT ''," +
                KEY_TITLE + " TEXT NOT NULL DEFAULT ''," +
                KEY_URL + " TEXT NOT NULL DEFAULT ''," +
                KEY_LAT + " TEXT NOT NULL DEFAULT ''," +
                KEY_LANG + " TEXT NOT NULL DEFAULT ''," +
                KEY_IMAGE_PATH + " TEXT NOT NULL DEFAULT ''," +
                KEY_DATE + " INTEGER," +
                KEY_FORMAT + " TEXT" + ")";
        sqLiteDatabase.execSQL(CREATE_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Migrate  database
        if (oldVersion == 1) {
            Log.e("QRScanDb", "UPGRADE METHOD IS CALLED");
            // The column is added with the same definition onCreate uses, so upgraded and fresh
            // tables store it alike. SQLite needs the non-null default '' to add a NOT NULL column
            // to a table that may already hold rows. In an upgraded table the column sits last
            // rather than third, which getData handles by looking columns up by name.
            String ADD_ROW_VALUE = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+KEY_RAW_VALUE+" TEXT NOT NULL DEFAULT ''";
            sqLiteDatabase.execSQL(ADD_ROW_VALUE);
        }
    }

    /**
     * Writes only the five columns every scan has, for payloads that need no extra fields. A null
     * rawValue or imagepath fails the NOT NULL constraint and gives false, while a null format is
     * stored as NULL.
     */
    public boolean insertQRSacnResult(String content, String rawValue, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        // The try wraps only the insert. An exception from getWritableDatabase above propagates to
        // the caller instead of turning into false.
        try {
            // SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure such
            // as a duplicate content. That case reaches the else branch, not the catch, and
            // returns false.
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same insert-and-report pattern as insertQRSacnResult, adding address, body and subject. The
     * address column is also written by insertContactInfo, so its meaning depends on which method
     * created the row.
     */
    public boolean insertEmail(String content, String rawValue, String address, String body, String subject, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_ADDRESS, address);
        contentValues.put(KEY_BODY, body);
        contentValues.put(KEY_SUBJECT, subject);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Besides the shared columns, this fills name, addressInfo, address, number and url. number is
     * shared with insertSms and insertPhone, and url with insertURL.
     */
    public boolean insertContactInfo(String content,String rawValue, String name, String addressInfo, String address, String number, String url, String format, long date,String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_ADDRESS_INFO, addressInfo);
        contentValues.put(KEY_ADDRESS, address);
        contentValues.put(KEY_NUMBER, number);
        contentValues.put(KEY_URL, url);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds the message text and number to the shared columns. Nothing in the row marks it as an
     * SMS besides which columns are non-empty.
     */
    public boolean insertSms(String content, String rawValue, String mesg, String number, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_MESG, mesg);
        contentValues.put(KEY_NUMBER, number);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The parameters come in the order ssid, pwd, enc, which differs from the order the columns
     * are declared in, so callers must pass them by position as listed here.
     */
    public boolean insertWIFI(String content, String rawValue, String ssid, String pwd, String enc, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_SSID, ssid);
        contentValues.put(KEY_PWD, pwd);
        contentValues.put(KEY_ENC, enc);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes only number beyond the shared columns; rows from insertSms carry the same number
     * column plus mesg.
     */
    public boolean insertPhone(String content, String rawValue, String number, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_NUMBER, number);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * lat and lang are kept as the strings given, with no numeric parsing or range check, since
     * both columns are TEXT.
     */
    public boolean insertGeoLocation(String content, String rawValue, String lat, String lang, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_LAT, lat);
        contentValues.put(KEY_LANG, lang);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes only url beyond the shared columns; contact rows may also carry a url.
     */
    public boolean insertURL(String content, String rawValue, String url, String format, long date, String imagepath) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_RAW_VALUE, rawValue);
        contentValues.put(KEY_URL, url);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE_PATH, imagepath);
        try {
            if (database.insert(TABLE_NAME, null, contentValues) > -1) {
                Log.e("database", "Inserterd");
            } else {
                Log.e("database", "failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
	  /**
	   * A null where clause deletes every row. Because id has no AUTOINCREMENT, later inserts may
	   * get ids that earlier rows used.
	   */
	  public void ClearData() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Since content is UNIQUE, this removes at most one row. When nothing matches, the delete
     * simply affects zero rows.
     */
    public void deleteRecord(String con) {
        SQLiteDatabase database=this.getWritableDatabase();
        database.delete(TABLE_NAME,KEY_CONTENT+"=?", new String[]{con});
    }

    /**
     * Works on the database handle the caller passes in rather than opening one, so it acts on the
     * caller's connection and any transaction it holds. The count check runs before the delete,
     * and the cursor is closed whether or not a row matched.
     */
    public void DeleteIFExist(String value, SQLiteDatabase database) {
        // a null value never matches a row
        if (value == null) {
            return;
        }
        Cursor c = database.rawQuery("select * from " + TABLE_NAME + " where " + KEY_CONTENT + "=?", new String[]{value});
        if (c != null) {
            if (c.getCount() > 0) {
                database.delete(TABLE_NAME, KEY_CONTENT + "=?", new String[]{value});
            }
            c.close();
        }

    }
    /**
     * Reads every row and copies the text columns and date into QRModel; id and imagepath are not
     * copied. Columns are found by name, so the differing position of rawvalue in upgraded and
     * fresh tables does not matter. An empty table skips the loop and yields an empty list. An
     * exception is printed, and the list built so far is returned.
     */
    public ArrayList<QRModel> getData(){
        ArrayList<QRModel> data=new ArrayList<>();

        try {
            SQLiteDatabase database=this.getReadableDatabase();
            Cursor cursor=database.rawQuery("select * from "+TABLE_NAME,null);
            if(cursor.getCount()>0) {
                // Starting at the last row and stepping back until the cursor is before the first
                // reverses the query's order. For three rows at positions 0, 1 and 2, the list
                // comes out as 2, 1, 0.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()){
                    QRModel qrModel=new QRModel();
                    qrModel.setQr_content(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
                    qrModel.setQr_raw_value(cursor.getString(cursor.getColumnIndex(KEY_RAW_VALUE)));
                    qrModel.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    qrModel.setAddress(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS)));
                    qrModel.setAddressInfo(cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_INFO)));
                    qrModel.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                    qrModel.setEnc(cursor.getString(cursor.getColumnIndex(KEY_ENC)));
                    qrModel.setLang(cursor.getString(cursor.getColumnIndex(KEY_LANG)));
                    qrModel.setLat(cursor.getString(cursor.getColumnIndex(KEY_LAT)));
                    qrModel.setMesg(cursor.getString(cursor.getColumnIndex(KEY_MESG)));
                    qrModel.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
                    qrModel.setPwd(cursor.getString(cursor.getColumnIndex(KEY_PWD)));
                    qrModel.setSsid(cursor.getString(cursor.getColumnIndex(KEY_SSID)));
                    qrModel.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                    qrModel.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                    qrModel.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URL)));
                    qrModel.setQr_format(cursor.getString(cursor.getColumnIndex(KEY_FORMAT)));
                    qrModel.setQr_date(cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
                    data.add(qrModel);
                    cursor.moveToPrevious();
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  data;
    }

}
