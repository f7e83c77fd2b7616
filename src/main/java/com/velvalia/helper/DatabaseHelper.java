/*
 * Keeps the app's camera list and a PIN code in a local SQLite database, with most text fields
 * encoded by AESHelper before they are written and decoded after they are read. Static entry
 * points get the shared DatabaseHelper, take its writable database from the nested
 * SQLiteOpenHelper, run one query, insert, update or delete, and usually close that database in a
 * finally block, so the next call opens it again. Per-camera lookups match on the encoded DID
 * column, while updates and deletes target a row by _id. Device lists are read into one static
 * list with case-insensitive duplicate DIDs removed. The nested helper creates both tables and, on
 * version upgrades, re-encodes older rows and adds newer columns inside a transaction.
 */
package com.velvalia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.velvalia.P2PDev;
import com.velvalia.PinCodeParam;
import com.velvalia.security.AESHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one OpenHelper. Most callers use the static methods, which reach it through
 * getInstance.
 */
public class DatabaseHelper {

    private final static String TAG = "DatabaseHelper";
    /**
     * Passed to OpenHelper. Raising it makes SQLiteOpenHelper call onUpgrade on the next open,
     * with the stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * Gates the verbose Log calls that print camera names, DIDs and models.
     */
    private static boolean DBG = false;
    private static DatabaseHelper __instance = null;
    private SQLiteDatabase cachedDatabase = null;

    private static final String DIDColumn = "dev_id";
    /**
     * The admin password is kept in the reserv2 column, the model in reserv1 and the authorization
     * flag in reserv3. Every read and write goes through these constants.
     */
    private static final String PCPASSColumn = "reserv2";
    private static final String CameraReserv1Column = "reserv1";

    private static final String SNAPSHOTColumn = "snapshot";
    private static final String VIEWPASSColumn = "view_pwd";
    private static final String AUTHORIZEDColumn = "reserv3";
    private static final String CAMNAMEColumn = "cam_name";
    private static final String DEVID1Column = "dev_id1";
    private static final String DEVID2Column = "dev_id2";
    private static final String DEVID3Column = "dev_id3";
    private static final String ROWIDColumn = "_id";

    private final static String INTERCOM_AMP_COLUMN = "intercom_amp";
    private final static String WAKEUP_PATTERN_COLUMN = "wakeup_pattern";//MAC address
    private final static String INTERCOM_AMP_CONTROL_visible = "intercom_seekbar_visible";
    private final static String DOOR_CAHIME_UNLOCK = "door_chime_unlock_index";
    private final static String FOUR_QUAD_VIEW_INDEX = "four_quad_view_index";
    private final static String Reserv4Column = "reserv4";
    private static final String TABLE_CAM = "TabCameras";
    private static final String PIN_TABLE_NAME = "TabPara";
    private static final String orderBy = "_id ASC";
    /**
     * The full current camera schema, used by onCreate, resetCameraTable and migrateDevices.
     * Columns left unset by an insert take these defaults: amplification 2.0, amp control visible
     * 1, and -1 for the door-chime and quad-view indexes.
     */
    private static final String TABLE_CAM_CREATE = "CREATE TABLE " + TABLE_CAM + "(" +
            ROWIDColumn + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            CAMNAMEColumn + " VARCHAR(100) NULL, " +
            DEVID1Column + " VARCHAR(100) NULL, " +
            DEVID2Column + " VARCHAR(10) NULL, " +
            DEVID3Column + " VARCHAR(10) NULL, " +
            VIEWPASSColumn + " VARCHAR(100) NULL, " +
            DIDColumn + " VARCHAR(30) NULL, " +
            SNAPSHOTColumn + " BLOB, " +
            CameraReserv1Column + " VARCHAR(100) NULL, " +
            PCPASSColumn + " VARCHAR(100) NULL, " +
            AUTHORIZEDColumn + " NUMERIC DEFAULT 0, " +
            Reserv4Column + " NUMERIC DEFAULT 0, " +
            INTERCOM_AMP_COLUMN + " REAL DEFAULT 2.0, " +
            WAKEUP_PATTERN_COLUMN + " VARCHAR(30) NULL, " +
            INTERCOM_AMP_CONTROL_visible + " NUMERIC DEFAULT 1, " +
            DOOR_CAHIME_UNLOCK + " NUMERIC DEFAULT -1, " +
            FOUR_QUAD_VIEW_INDEX + " NUMERIC DEFAULT -1);";

    private static final String PINCODEColumn = "pin_code";
    private static final String PinReserv1Column = "reserv1";
    private static final String PinReserv2Column = "reserv2";
    private static final String PinReserv3Column = "reserv3";
    /**
     * The PIN table. Only pin_code and _id are written or read by this class.
     */
    private static final String TABLE_PIN_CREATE = "CREATE TABLE " + PIN_TABLE_NAME + "(" +
            ROWIDColumn + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            PINCODEColumn + " VARCHAR(30) NULL, " +
            PinReserv1Column + " VARCHAR(30) NULL, " +
            PinReserv2Column + " VARCHAR(50) NULL, " +
            PinReserv3Column + " NUMERIC DEFAULT 0, " +
            Reserv4Column + " NUMERIC DEFAULT 0" +
            ");";
    private static final String dbTabCamDropAll = "drop table if EXISTS " + TABLE_CAM + ";";
    private static final String dbTabPinDropAll = "drop table if EXISTS " + PIN_TABLE_NAME + ";";
    private static final String dbTabPinInit = "insert into " + PIN_TABLE_NAME + "(" + PINCODEColumn + ") values('');";
    private static final String dbInitString = "insert into " + TABLE_CAM + "(" + CAMNAMEColumn + ") values('');";
    /**
     * One static list shared by every instance. readDevices clears and refills it and returns this
     * same list object, so a list a caller got earlier changes on the next read.
     */
    private static List<P2PDevParam> devicesCache = new ArrayList<P2PDevParam>();
    private OpenHelper openHelper = null;

    public DatabaseHelper(Context context) {
        openHelper = new OpenHelper(context);
    }

    /**
     * Works on a database the caller already holds and does not close it. This lets onUpgrade's
     * migration use it on the database it was given. Returns the new row id, or -1 when insert
     * fails or throws.
     */
    private static long ContentValuesInsertNewItem(SQLiteDatabase database, String intable, ContentValues initialValues) {
        try {
            return database.insert(intable, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes only name, DID, view password and, when it is non-empty, model, all encoded. Every
     * other column takes its schema default.
     */
    private static long dbTabCamInsertNewAES(SQLiteDatabase database, String name, String did, String viewPass, String model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CAMNAMEColumn, AESHelper.aesEncodeString(name));
        contentValues.put(DEVID1Column, AESHelper.aesEncodeString(did));
        contentValues.put(VIEWPASSColumn, AESHelper.aesEncodeString(viewPass));
        if (model != null && model.length() > 0)
            contentValues.put(CameraReserv1Column, AESHelper.aesEncodeString(model));
        return ContentValuesInsertNewItem(database, TABLE_CAM, contentValues);
    }

    /**
     * Walks every camera row through readDevParam and keeps only the first row seen for each DID.
     * The projection must follow getAllColumns order, because readDevParam reads by position.
     */
    private List<P2PDevParam> readDevices(SQLiteDatabase database, String[] allColumns) {
        P2PDevParam dev_info;
        devicesCache.clear();
        try {
            // Ascending _id order means the earliest-inserted row for a DID is the one kept when
            // duplicates exist.
            Cursor cursor = database.query(TABLE_CAM, allColumns, null, null, null, null, orderBy);
            for (; cursor.moveToNext(); ) {
                dev_info = readDevParam(cursor);
                // The match ignores case. With rows "abc" (_id 3) and "ABC" (_id 7), only _id 3 is
                // kept.
                if (!containsDid(dev_info.getDID())) {
                    devicesCache.add(dev_info);
                    if (DBG)
                        Log.i(TAG, "V5 pos:" + cursor.getPosition() + " index:" + dev_info.getIndex() + " name:" + dev_info.getCamName() + " did:" + dev_info.getDID() + " model:" + dev_info.getModel() + " auth:" + dev_info.getAuthorization() + " amp:" + dev_info.getIntercomAmplification() + " mac:" + dev_info.getMacAddress());
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getDevicesList exception:" + e.toString());
            // A null result, rather than an empty list, is what makes loadDevices try again.
            return null;
        }
        return devicesCache;
    }

    /**
     * Called by loadDevices on each attempt with the helper's writable database.
     */
    private List<P2PDevParam> loadDevicesWithFallback(SQLiteDatabase database) {
        List<P2PDevParam> devices = readDevices(database, getAllColumns());
        if (devices == null) {
            readDevices(database, getBaseColumns());
        }
        return devices;
    }

    /**
     * Positions follow getAllColumns: 0 _id, 1 name, 2 DID, 5 view password, 6 snapshot, 7 model,
     * 8 authorization, 9 amplification, 10 MAC. Positions 3 and 4 (dev_id2, dev_id3) are not read.
     * Name, DID, view password and model are decoded, while snapshot, authorization, amplification
     * and MAC are used as stored.
     */
    private P2PDevParam readDevParam(Cursor cursor) {
        P2PDevParam param = new P2PDevParam();
        param.setIndex(cursor.getLong(0));
        param.setCamName(AESHelper.aesDecodeString(cursor.getString(1)));
        param.setDID(AESHelper.aesDecodeString(cursor.getString(2)));
        param.setViewPassword(AESHelper.aesDecodeString(cursor.getString(5)));
        param.setSnapshot(cursor.getBlob(6));
        param.setModel(AESHelper.aesDecodeString(cursor.getString(7)));
        param.setAuthorized(cursor.getInt(8));
        // Clamps amplification to at least 2.0. A stored 1.5 becomes 2.0 and a stored 3.0 stays
        // 3.0.
        param.setIntercomAmplification(Math.max(cursor.getFloat(9), 2f));
        param.setMacAddress(cursor.getString(10));
        param.setDoorChimeUnlockIndex(cursor.getInt(11));
        param.setFourQuadViewIndex(cursor.getInt(12));
        return param;
    }

    /**
     * Null check because openDatabase may throw before the caller's variable is assigned.
     */
    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    /**
     * The nine columns that exist before onUpgrade's case 5 adds intercom_amp.
     */
    private static String[] getBaseColumns() {
        return new String[]{ROWIDColumn, CAMNAMEColumn, DEVID1Column, DEVID2Column, DEVID3Column, VIEWPASSColumn, SNAPSHOTColumn, CameraReserv1Column, AUTHORIZEDColumn};
    }

    /**
     * The order here fixes the cursor positions that readDevParam reads, so a column added here
     * must be placed to match those positions.
     */
    private static String[] getAllColumns() {
        return new String[]{ROWIDColumn, CAMNAMEColumn, DEVID1Column, DEVID2Column, DEVID3Column, VIEWPASSColumn, SNAPSHOTColumn, CameraReserv1Column, AUTHORIZEDColumn, INTERCOM_AMP_COLUMN, WAKEUP_PATTERN_COLUMN, INTERCOM_AMP_CONTROL_visible, DOOR_CAHIME_UNLOCK, FOUR_QUAD_VIEW_INDEX};
    }

    /**
     * Returns the stored value without the 2.0 floor that readDevParam applies. Returns 1 when no
     * row matches or the query fails.
     */
    public static float GetIntercomAmplification(Context context, String did) {
        return queryFloat(context, did, INTERCOM_AMP_COLUMN);
    }

     /**
      * Counts every camera row, duplicates included. Returns 0 if the query throws, and leaves the
      * database open.
      */
     private static int countDevices(SQLiteDatabase database) {
        int count = 0;
        try {
            String[] columns = {ROWIDColumn, CAMNAMEColumn};
            Cursor cursor = database.query(TABLE_CAM, columns, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Encodes the DID and compares it with the stored encoded text. A match therefore needs the
     * encoding of a DID to produce the same text each time, and the comparison is exact, unlike
     * containsDid's case-insensitive check.
     */
    private static Cursor queryByDid(SQLiteDatabase database, String targetColumn, String did) {
        String SELECT = " " + DEVID1Column + " = ?";
        String[] arg = {AESHelper.aesEncodeString(did)};
        final String[] columns = {targetColumn};
        return database.query(TABLE_CAM, columns, SELECT, arg, null, null, orderBy);
    }

    /**
     * Reads one float column for the first row with this DID, lowest _id first. Returns 1 when
     * there is no such row or on error, and always closes the database.
     */
    private static float queryFloat(Context context, String did, String column) {
        SQLiteDatabase database = null;
        float intercom_amp = 1;
        try {
            database = openDatabase(context);
            Cursor cursor = queryByDid(database, column, did);
            if (cursor.moveToFirst()) {
                intercom_amp = cursor.getFloat(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return intercom_amp;
    }

    /**
     * Reads one integer column for the first matching row. Returns -1 when the DID is not found or
     * the query fails, so getAuthorization on an unknown DID gives -1.
     */
    private static int queryInt(Context context, String did, String column) {
        SQLiteDatabase database = null;
        int v = -1;
        try {
            database = openDatabase(context);
            Cursor cursor = queryByDid(database, column, did);
            if (cursor.moveToFirst()) {
                v = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return v;
    }

    /**
     * Rows are sorted by ascending _id, which AUTOINCREMENT never reuses, so moveToLast lands on
     * the most recently inserted camera. Returns null for an empty table or on error.
     */
    private P2PDevParam readLastDevice() {
        P2PDevParam dev_info = null;
        try {
            Cursor cursor = getDatabase().query(TABLE_CAM, getAllColumns(), null, null, null, null, orderBy);
            if (cursor.moveToLast()) {
                dev_info = readDevParam(cursor);
                if (DBG)
                    Log.v(TAG, "getLastDevice, index:" + dev_info.getIndex() + " name:" + dev_info.getCamName() + " did:" + dev_info.getDID() + " model:" + dev_info.getModel());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getLastDevice exception:" + e.toString());
        }
        return dev_info;
    }

    /**
     * Runs readLastDevice on the singleton, then calls its close().
     */
    static P2PDevParam getLastDevice(Context context) {
        DatabaseHelper hlp = DatabaseHelper.getInstance(context);
        P2PDevParam dev_info = hlp.readLastDevice();
        hlp.close();
        return dev_info;
    }

    /**
     * Runs readDevice on the singleton and returns null when no row matches the DID.
     */
    static P2PDevParam getP2PDevParam(Context context, String did) {
        DatabaseHelper hlp = DatabaseHelper.getInstance(context);
        P2PDevParam dev_info = hlp.readDevice(did);
        hlp.close();
        return dev_info;
    }

    /**
     * Uses the same encoded-DID match as queryByDid, but reads the full getAllColumns projection
     * so readDevParam can build the whole device.
     */
    private P2PDevParam readDevice(String did) {
        P2PDevParam dev_info = null;
        try {
            String SELECT = " " + DEVID1Column + " = ?";
            String[] arg = {AESHelper.aesEncodeString(did)};
            Cursor cursor = getDatabase().query(TABLE_CAM, getAllColumns(), SELECT, arg, null, null, orderBy);
            if (cursor.moveToFirst()) {
                dev_info = readDevParam(cursor);
                Log.v(TAG, "getP2PDevParam, index:" + dev_info.getIndex() + " name:" + dev_info.getCamName() + " did:" + dev_info.getDID() + " model:" + dev_info.getModel());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getLastDevice exception:" + e.toString());
        }
        return dev_info;
    }

    /**
     * Reads the first PIN row with decodeString, not the AES variant, to match the older format
     * being migrated. Null is returned only on an exception, and migrateDevices then leaves the
     * PIN table as it is.
     */
    private static PinCodeParam readPinCode(SQLiteDatabase database) {
        PinCodeParam param = new PinCodeParam();
        try {
            String[] columns = {ROWIDColumn, PINCODEColumn, PinReserv1Column};
            Cursor cursor = database.query(PIN_TABLE_NAME, columns, null, null, null, null, orderBy);
            if (cursor.moveToNext()) {
                param.setIndex(cursor.getLong(0));
                param.setPinCode(AESHelper.decodeString(cursor.getString(1)));
            }
            cursor.close();
        } catch (Exception e) {
            return null;
        }
        return param;
    }

    /**
     * Returns a fresh PinCodeParam both when the table is empty and when the query throws, so
     * callers cannot tell those cases from the return value alone.
     */
    private static PinCodeParam readPinCodeAes(SQLiteDatabase database) {
        PinCodeParam param = new PinCodeParam();
        try {
            String[] columns = {ROWIDColumn, PINCODEColumn, PinReserv1Column};
            Cursor cursor = database.query(PIN_TABLE_NAME, columns, null, null, null, null, orderBy);
            if (cursor.moveToNext()) {
                param.setIndex(cursor.getLong(0));
                param.setPinCode(AESHelper.aesDecodeString(cursor.getString(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The finally block runs after the return expression is evaluated, so the database is closed
     * both after a successful insert and after a failure that returns -1.
     */
    private static long ContentValuesInsert(Context context, String intable, ContentValues initialValues) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase(context);
            return database.insert(intable, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return -1;
    }

    /**
     * Stores the PIN AES-encoded on the given database without closing it, for use during
     * migration.
     */
    private static long InsertSetPinCode(SQLiteDatabase database, String code) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PINCODEColumn, AESHelper.aesEncodeString(code));
        return ContentValuesInsertNewItem(database, PIN_TABLE_NAME, contentValues);
    }

    /**
     * Decodes the first matching row's value. Returns null when the DID is absent or on error,
     * which addCamera relies on to detect a DID that is not yet stored.
     */
    private static String queryColumn(Context context, String column, String did) {
        SQLiteDatabase database = null;
        String pass = null;
        try {
            database = openDatabase(context);
            Cursor cursor = queryByDid(database, column, did);
            if (cursor.moveToFirst()) {
                pass = AESHelper.aesDecodeString(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return pass;
    }

    /**
     * Synchronized on the class, so updates through here run one at a time. Returns the number of
     * rows changed: 1 when the _id exists, 0 when it does not, and -1 when an exception is caught.
     */
    private static synchronized long updateDatabases(Context context, String tableName, ContentValues var, long rowId) {
        SQLiteDatabase database = null;
        try {
            String whereClause = " " + ROWIDColumn + " = ?";
            String whereArgs[] = {String.valueOf(rowId)};
            database = openDatabase(context);
            return database.update(tableName, var, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return -1;
    }

    /**
     * Writes the flag as given, with no encoding.
     */
    static long updateCameraAuthorized(Context context, int authorized, long rowId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AUTHORIZEDColumn, authorized);
        return updateDatabases(context, TABLE_CAM, contentValues, rowId);
    }

    /**
     * Returns the number of rows deleted (0 for an unknown _id), or -1 on error.
     */
    public static int delete(Context context, long rowId) {
        SQLiteDatabase database = null;
        try {
            database = openDatabase(context);
            return database.delete(TABLE_CAM, " _id = ?", new String[]{String.valueOf(rowId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return -1;
    }

    /**
     * Skips the database entirely for a null or empty value or a negative rowId and returns -1.
     * For example, updateDevModel with "" returns -1 and leaves the stored model unchanged.
     */
    private static long updateCameraColumn(Context context, String column, String value, long rowId) {
        if (value != null && value.length() > 0 && rowId > -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(column, AESHelper.aesEncodeString(value));
            return updateDatabases(context, TABLE_CAM, contentValues, rowId);
        }
        return -1;
    }

    /**
     * Returns the stored authorization, or -1 when the DID has no row.
     */
    public static synchronized int getAuthorization(Context context, String did) {
        return queryInt(context, did, AUTHORIZEDColumn);
    }

    /**
     * Returns -1 for a null context. Otherwise returns countDevices on the singleton's database.
     */
    protected static int getDevicesCount(Context context) {
        if (context == null) return -1;
        int devicesCount = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        devicesCount = countDevices(databaseHelper.getDatabase());
        databaseHelper.close();
        return devicesCount;
    }

    /**
     * A linear scan of devicesCache, so removing duplicates from n rows costs on the order of n²
     * comparisons.
     */
    private boolean containsDid(String did) {
        for (P2PDevParam d : devicesCache) {
            if (d.getDID().equalsIgnoreCase(did))
                return true;
        }
        return false;
    }

    /**
     * Created lazily on first use. It keeps the application context, not the caller's, so the
     * singleton does not hold on to an Activity.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (__instance == null)
            __instance = new DatabaseHelper(context.getApplicationContext());
        return __instance;
    }

    /**
     * True only for a stored 1. A missing row gives -1, and so false.
     */
    public static boolean getIntercomAmpControlVisible(Context context, String did) {
        int v = queryInt(context, did, INTERCOM_AMP_CONTROL_visible);
        return (v == 1);
    }

    /**
     * Returns SQLite's user_version, which after SQLiteOpenHelper has opened and upgraded the
     * database equals DATABASE_VERSION. It closes the database afterwards, and the next
     * getDatabase reopens it.
     */
    public static int getVer(Context context) {
        DatabaseHelper hlp = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = hlp.getDatabase();
        int ver = db.getVersion();
        closeDatabase(db);
        return ver;
    }

    /**
     * The MAC address is kept in wakeup_pattern. This lookup decodes it through queryColumn.
     */
    public static String queryDevMacAddress(Context context, String did) {
        return queryColumn(context, WAKEUP_PATTERN_COLUMN, did);
    }

    /**
     * Converts the stored blob with P2PDevParam.bytesToBitmap. Returns null when the DID has no
     * row or on error.
     */
    public static synchronized Bitmap querySnapshot(Context context, String did) {
        SQLiteDatabase database = null;
        Bitmap snapshot = null;
        try {
            database = openDatabase(context);
            Cursor cursor = queryByDid(database, SNAPSHOTColumn, did);
            if (cursor.moveToFirst()) {
                snapshot = P2PDevParam.bytesToBitmap(cursor.getBlob(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(database);
        }
        return snapshot;
    }

    /**
     * Returns the decoded camera name, or null when no row has this DID.
     */
    public static String querySystemName(Context context, String did) {
        return queryColumn(context, CAMNAMEColumn, did);
    }

    /**
     * Turns an empty stored password into null, so callers only need a null check.
     */
    public static String queryViewPassword(Context context, String did) {
        String viewPass = queryColumn(context, VIEWPASSColumn, did);
        if (viewPass != null && (viewPass.length() > 0))
            return viewPass;
        else return null;
    }

    /**
     * Inserts a new PIN row on every call. updatePinCode is the method that changes an existing
     * row by _id.
     */
    public static long setPinCode(Context context, String code) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PINCODEColumn, code);
        return ContentValuesInsert(context, PIN_TABLE_NAME, contentValues);
    }

    /**
     * Only non-empty arguments are written, so passing null leaves that column unchanged. If all
     * three are empty, the update has no values, which Android's update rejects with an exception,
     * and -1 is returned.
     */
    public static long updateCamera(Context context, String name, String did, String pass, long id) {
        ContentValues contentValues = new ContentValues();
        if (name != null && name.length() > 0) {
            contentValues.put(CAMNAMEColumn, AESHelper.aesEncodeString(name));
        }
        if (did != null && did.length() > 0) {
            contentValues.put(DEVID1Column, AESHelper.aesEncodeString(did));
        }
        if (pass != null && pass.length() > 0) {
            contentValues.put(VIEWPASSColumn, AESHelper.aesEncodeString(pass));
        }
        return updateDatabases(context, TABLE_CAM, contentValues, id);
    }

    /**
     * Always writes, even an empty password, unlike updateCamera, which skips empty values.
     */
    public static long updateCameraAdminPassword(Context context, String password, long rowId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PCPASSColumn, AESHelper.aesEncodeString(password));
        return updateDatabases(context, TABLE_CAM, contentValues, rowId);
    }

    /**
     * Passes null for DID and password so updateCamera changes only the name. An empty name
     * returns -1.
     */
    public static long updateCameraName(Context context, String name, long rowId) {
        return updateCamera(context, name, null, null, rowId);
    }

    public static long updateCameraViewPassword(Context context, String password, long rowId) {
        return updateCamera(context, null, null, password, rowId);
    }

    /**
     * ContentValues stores the boolean as 1 or 0, which is what getIntercomAmpControlVisible
     * compares against.
     */
    public static long updateIntercomAmpControlVisible(Context context, boolean visible, long rowId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(INTERCOM_AMP_CONTROL_visible, visible);
        return updateDatabases(context, TABLE_CAM, contentValues, rowId);
    }

    public static long updateIntercomAmplification(Context context, float value, long rowId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(INTERCOM_AMP_COLUMN, value);
        return updateDatabases(context, TABLE_CAM, contentValues, rowId);
    }

    /**
     * Encodes the PIN and updates the row with this _id in the PIN table. Returns 0 if no such row
     * exists.
     */
    public static long updatePinCode(Context context, String pincode, long rowId) {
        ContentValues arg = new ContentValues();
        arg.put(PINCODEColumn, AESHelper.aesEncodeString(pincode));
        return updateDatabases(context, PIN_TABLE_NAME, arg, rowId);
    }

    /**
     * Stored encoded in reserv1, through updateCameraColumn's guard for empty values and negative
     * row ids.
     */
    static long updateDevModel(Context context, String model, long rowId) {
        return updateCameraColumn(context, CameraReserv1Column, model, rowId);
    }

    /**
     * Converts the bitmap with P2PDevParam.bitmapToBytes and stores the bytes unencoded.
     */
    static long updateDevSnapshot(Context context, Bitmap snap, long rowId) {
        byte[] snapshot = P2PDevParam.bitmapToBytes(snap);
        ContentValues contentValues = new ContentValues();
        contentValues.put(SNAPSHOTColumn, snapshot);
        return updateDatabases(context, TABLE_CAM, contentValues, rowId);
    }

    /**
     * SQLiteOpenHelper creates or upgrades the file on first open and then hands back its cached
     * open database. If that database has been closed, the next call opens a new one.
     */
    private SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    private String getDatabaseName() {
        return openHelper.getDatabaseName();
    }

    /**
     * Every static query path goes through the singleton, so they all share the one OpenHelper.
     */
    private static SQLiteDatabase openDatabase(Context context) {
        return DatabaseHelper.getInstance(context).getDatabase();
    }

    /**
     * Tries up to three times, stopping at the first non-null list. If all three attempts fail,
     * null is returned.
     */
    static List<P2PDevParam> loadDevices(Context context) {
        DatabaseHelper hlp = DatabaseHelper.getInstance(context);
        List<P2PDevParam> devices = null;
        for (int i = 0; i < 3; i++) {
            SQLiteDatabase db = hlp.getDatabase();
            devices = hlp.loadDevicesWithFallback(db);
            if (devices != null) break;
        }
        hlp.close();
        return devices;
    }

    /**
     * Turns an empty stored admin password into null.
     */
    static String queryAdminPassword(Context context, String did) {
        String pass = queryColumn(context, PCPASSColumn, did);
        if (pass != null && (pass.length() > 0)) return pass;
        else return null;
    }

    /**
     * Returns -1 without writing when checkDidPattern rejects the id, or when querySystemName
     * already finds a name for the DID. Otherwise inserts with an empty admin password and model,
     * authorization 0 and no snapshot.
     */
    public static long addCamera(Context context, String name, String id, String viewPass) {
        return (P2PDev.checkDidPattern(id) && DatabaseHelper.querySystemName(context, id) == null) ?
                addCamera(context, name, id, viewPass, "", "", 0, null) : -1;
    }

    /**
     * Drops and recreates the camera table, removing every camera while leaving the PIN table
     * unchanged.
     */
    static void resetCameraTable(Context mContext){
        SQLiteDatabase db= null;
        try {
            db = openDatabase(mContext);
            db.execSQL(DatabaseHelper.dbTabCamDropAll);
            db.execSQL(DatabaseHelper.TABLE_CAM_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Encodes every text field. Passing a null snapshot leaves the blob column unset rather than
     * writing null.
     */
    protected static long addCamera(Context context, String name, String id, String viewPass, String pcpass, String model, int authorized, byte[] snapshot) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CAMNAMEColumn, AESHelper.aesEncodeString(name));
        contentValues.put(DEVID1Column, AESHelper.aesEncodeString(id));
        contentValues.put(VIEWPASSColumn, AESHelper.aesEncodeString(viewPass));
        contentValues.put(PCPASSColumn, AESHelper.aesEncodeString(pcpass));
        contentValues.put(CameraReserv1Column, AESHelper.aesEncodeString(model));
        contentValues.put(AUTHORIZEDColumn, authorized);
        if (snapshot != null)
            contentValues.put(SNAPSHOTColumn, snapshot);
        return ContentValuesInsert(context, TABLE_CAM, contentValues);
    }

    /**
     * Reads the older row format: name and model as stored, DID and view password through
     * decodeString. Authorization is not read. Returns null on an exception, which migrateDevices
     * treats as having nothing to move.
     */
    private static List<P2PDevParam> readLegacyDevices(SQLiteDatabase database) {
        List<P2PDevParam> devices = new ArrayList<P2PDevParam>();
        P2PDevParam dev_info;
        try {
            String[] columns = {ROWIDColumn, CAMNAMEColumn, DEVID1Column, DEVID2Column, DEVID3Column, VIEWPASSColumn, SNAPSHOTColumn, CameraReserv1Column};
            Cursor cursor = database.query(TABLE_CAM, columns, null, null, null, null, orderBy);
            for (; cursor.moveToNext(); ) {
                dev_info = new P2PDevParam();
                dev_info.setIndex(cursor.getLong(0));
                dev_info.setCamName(cursor.getString(1));
                dev_info.setDID(AESHelper.decodeString(cursor.getString(2)));
                dev_info.setViewPassword(AESHelper.decodeString(cursor.getString(5)));
                dev_info.setSnapshot(cursor.getBlob(6));
                dev_info.setModel(cursor.getString(7));
                devices.add(dev_info);
                if (DBG)
                    Log.d(TAG, "V4 pos:" + cursor.getPosition() + " index:" + dev_info.getIndex() + " name:" + dev_info.getCamName() + " did:" + dev_info.getDID() + " model:" + dev_info.getModel() + " Authorized:" + dev_info.getAuthorization());
            }
            cursor.close();
            return devices;
        } catch (Exception e) {
        }
        return null;
    }

    public void close() {
        if (cachedDatabase != null && cachedDatabase.isOpen()) {
            cachedDatabase.close();
        }
    }

    public PinCodeParam getPinCode() {
        SQLiteDatabase db = getDatabase();
        return readPinCodeAes(db);
    }

    public int getPinCodeCount() {
        int count = 0;
        try {
            final String[] columns = {ROWIDColumn, PINCODEColumn, PinReserv1Column};
            SQLiteDatabase database = getDatabase();
            Cursor cursor = database.query(PIN_TABLE_NAME, columns, null, null, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Overwrites the database file at its standard path with the bytes of fromPath. It shows a
     * Toast for the result and returns true only if the whole copy finished.
     */
    public boolean importDB(Context context, String fromPath) {
        String toPath = context.getDatabasePath(getDatabaseName()).getAbsolutePath();
        try {
            File sD = new File(fromPath);
            FileInputStream fis = new FileInputStream(sD);
            OutputStream os = new FileOutputStream(toPath);
            // Copies in 1 KB chunks. read returns -1 at the end of the file, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            fis.close();
            Toast.makeText(context, "Import Completed", Toast.LENGTH_SHORT)
                    .show();
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "Unable to import database. Retry",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opening first makes SQLiteOpenHelper create or upgrade the file. Closing it straight away
     * ends that connection before the file's bytes are copied to toPath.
     */
    public void backup(Context context, String toPath) {
        SQLiteDatabase db = openDatabase(context);
        closeDatabase(db);
        String fromPath = context.getDatabasePath(getDatabaseName())
                .getAbsolutePath();
        try {
            File sD = new File(fromPath);
            FileInputStream fis = new FileInputStream(sD);
            OutputStream os = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            fis.close();
            Toast.makeText(context, "Backup Completed", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Toast.makeText(context, "Unable to backup database. Retry",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Names the database file "CameraDB1" and passes DATABASE_VERSION, which decides whether
     * onCreate or onUpgrade runs.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, "CameraDB1", null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file has no tables yet. It creates both tables with the full current
         * schema, so a fresh install never goes through onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(TABLE_CAM_CREATE);
                db.execSQL(TABLE_PIN_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * LIMIT 0 returns no rows, but the cursor still lists the table's column names. An error
         * is reported as false, which leads addColumnIfMissing to attempt the ALTER.
         */
        private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
                return cursor.getColumnIndex(columnName) != -1;
            } catch (Exception e) {
                Log.e(TAG, "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return false;
            }
        }

        /**
         * typeAndConstraints is appended directly after the column name, so it must start with a
         * space, as in " REAL DEFAULT 2.0", which gives "ADD COLUMN intercom_amp REAL DEFAULT
         * 2.0".
         */
        private void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String typeAndConstraints) {
            if (!columnExists(db, tableName, columnName)) {
                String alterTableQuery = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + typeAndConstraints;
                db.execSQL(alterTableQuery);
            }
        }
        /**
         * Sets the authorization column to 0 one row at a time by _id. Names and DIDs are decoded
         * only for the debug log.
         */
        private void cleanAuthorization(SQLiteDatabase db) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(AUTHORIZEDColumn, 0);
            try {
                String[] columns = {ROWIDColumn, CAMNAMEColumn, DEVID1Column, DEVID2Column, DEVID3Column, VIEWPASSColumn, SNAPSHOTColumn, CameraReserv1Column};
                Cursor cursor = db.query(TABLE_CAM, columns, null, null, null, null, orderBy);
                for (; cursor.moveToNext(); ) {
                    long id = cursor.getLong(0);
                    String name = AESHelper.aesDecodeString(cursor.getString(1));
                    String did = AESHelper.aesDecodeString(cursor.getString(2));
                    String WHERE = " " + ROWIDColumn + " = ?";
                    String[] whereArgs = {String.valueOf(id)};
                    db.update(TABLE_CAM, contentValues, WHERE, whereArgs);
                    if (DBG)
                        Log.d(TAG, "cleanAuthorization, pos:" + cursor.getPosition() + " index:" + id + " name:" + name + " did:" + did);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads every device in the older format, then drops and recreates the camera table with
         * the current schema. It reinserts each device encoded, keeping only name, DID, view
         * password and model, so snapshots and other columns are not carried over.
         */
        private void migrateDevices(SQLiteDatabase db) {
            try {
                List<P2PDevParam> devices = readLegacyDevices(db);
                if (devices != null && devices.size() > 0) {
                    if (DBG)
                        Log.i(TAG, "backup devsList size:" + devices.size());
                    db.execSQL(dbTabCamDropAll);
                    db.execSQL(TABLE_CAM_CREATE);
                    for (P2PDevParam d : devices) {
                        dbTabCamInsertNewAES(db, d.getCamName(), d.getDID(), d.getViewPassword(), d.getModel());
                    }
                }
                // The PIN table is rebuilt whenever the older-format read did not throw, and its
                // one PIN is reinserted encoded.
                PinCodeParam code = readPinCode(db);
                if (code != null) {
                    if (DBG)
                        Log.i(TAG, "backup  pin code index:" + code.getIndex());
                    db.execSQL(dbTabPinDropAll);
                    db.execSQL(TABLE_PIN_CREATE);
                    InsertSetPinCode(db, code.getPinCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the same migration as the version-4 path.
         */
        private void convertLegacyDatabase(SQLiteDatabase db) {
            migrateDevices(db);
        }

        /**
         * Migration from older formats runs first, outside the transaction below. Column additions
         * then follow for the remaining old versions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 4) {
                Log.i(TAG, "Database need encrypt version is " + oldVersion);
                migrateDevices(db);
            } else if (oldVersion == 9 || oldVersion == 10) {
                Log.i(TAG, "Convert Acmeguard database to Examplecam database");
                convertLegacyDatabase(db);
            }
            if (newVersion > oldVersion) {
                Log.i(TAG, "onUpgrade, oldVer:" + oldVersion + " newVer:" + newVersion);
                db.beginTransaction();
                try {
                    // each case falls through to apply every later schema step
                    switch (oldVersion) {
                        // For example, oldVersion 7 starts at case 7: it adds wakeup_pattern,
                        // clears authorization, adds the amp-control column, then adds the
                        // door-chime and quad-view columns. oldVersion 4, 10 and any value outside
                        // 5–9 reach default and add nothing here.
                        case 5:
                            addColumnIfMissing(db, TABLE_CAM, INTERCOM_AMP_COLUMN, " REAL DEFAULT 2.0");
                        case 6:
                        case 7:
                            addColumnIfMissing(db, TABLE_CAM, WAKEUP_PATTERN_COLUMN, " VARCHAR(30) NULL");
                            cleanAuthorization(db);
                        case 8:
                            addColumnIfMissing(db, TABLE_CAM, INTERCOM_AMP_CONTROL_visible, " NUMERIC DEFAULT 1");
                        case 9:
                            addColumnIfMissing(db, TABLE_CAM, DOOR_CAHIME_UNLOCK, " NUMERIC DEFAULT -1");
                            addColumnIfMissing(db, TABLE_CAM, FOUR_QUAD_VIEW_INDEX, " NUMERIC DEFAULT -1");
                            break;
                        default:
                            break;
                    }
                    // Marked successful only if every step above finished. An exception skips this
                    // line, so endTransaction rolls back every column added in this pass.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "onUpgrade exception, " + e.toString());
                }
                db.endTransaction();
            } else onCreate(db);
        }
    }
}
