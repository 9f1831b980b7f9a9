/*
 * Keeps a per-user local catalogue of books in SQLite, in three tables: librarybooks for library
 * books, subscribedbooks for subscription books (the same columns plus UID), and configmanager for
 * integer settings stored per user and key. Each insert method first counts rows with the same
 * product id and user and inserts only when there are none. The two main listing methods read the
 * shared static search keyword in appVar and reset it to empty, so a search filters only the next
 * listing. Deletion is a soft flag: IS_DELETED is set to '1' or '0', the main listings exclude
 * '1', and the archive listing returns only '1'. Most per-book lookups and updates match on
 * PRODUCT_ID alone, across all users, while a version string is read from and written to the row
 * whose ID is 1.
 */
package com.mivilor.noveljuntion.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The database file is opened, or created through onCreate, on the first call to
 * getReadableDatabase or getWritableDatabase, which every method here makes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file in the app's private database directory.
     */
    private static final String DATABASE_NAME = "books_db";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it runs onUpgrade on existing installs,
     * which drops all three tables and every row in them.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Data version copied from GlobalVar into the DB_VERSION column of each inserted book row; it
     * is separate from the schema version above.
     */
    private static final String DB_VERSION = GlobalVar.DB_VERSION;

    Context context;
    SessionManager session;
    int loginCheck = 2;

    /**
     * Passes a null cursor factory, so cursors are the platform default; the context argument is
     * only handed to the superclass.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs once, when the database file does not yet exist. The status columns are VARCHAR and are
     * compared against the string literals '1' and '0' elsewhere. configmanager's KEY column has
     * INT affinity, so SQLite stores the string keys given to InsertConfig as text unless they
     * look numeric.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        String CREATE_TABLE = "CREATE TABLE librarybooks("
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SNO" + " INT,"
                + "PRODUCT_ID" + " INT,"
                + "USER_ID" + " VARCHAR,"
                + "BOOK_TITLE" + " VARCHAR,"
                + "BOOK_AUTHOR" + " VARCHAR,"
                + "BOOK_IMAGES" + " VARCHAR,"
                + "BOOK_PATH" + " VARCHAR,"
                + "KEYWORDS" + " VARCHAR,"
                + "IS_SUBSCRIBED" + " VARCHAR,"
                + "SUBSCRIPTION_END_DATE" + " VARCHAR,"
                + "IS_DELETED" + " VARCHAR,"
                + "CATEGORY" + " VARCHAR,"
                + "LAST_READ" + " VARCHAR,"
                + "DOWNLOAD_STATUS" + " VARCHAR,"
                + "DB_VERSION" + " VARCHAR"
                + " );";
        db.execSQL(CREATE_TABLE);

        // Same layout as librarybooks plus a UID text column; dropTables repeats both statements,
        // so a schema change has to be made in both places.
        String CREATE_SUBTABLE = "CREATE TABLE subscribedbooks("
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SNO" + " INT,"
                + "PRODUCT_ID" + " INT,"
                + "USER_ID" + " VARCHAR,"
                + "UID" + " VARCHAR,"
                + "BOOK_TITLE" + " VARCHAR,"
                + "BOOK_AUTHOR" + " VARCHAR,"
                + "BOOK_IMAGES" + " VARCHAR,"
                + "BOOK_PATH" + " VARCHAR,"
                + "KEYWORDS" + " VARCHAR,"
                + "IS_SUBSCRIBED" + " VARCHAR,"
                + "SUBSCRIPTION_END_DATE" + " VARCHAR,"
                + "IS_DELETED" + " VARCHAR,"
                + "CATEGORY" + " VARCHAR,"
                + "LAST_READ" + " VARCHAR,"
                + "DOWNLOAD_STATUS" + " VARCHAR,"
                + "DB_VERSION" + " VARCHAR"
                + " );";
        db.execSQL(CREATE_SUBTABLE);

        String CREATE_CONFIGTABLE = "CREATE TABLE configmanager("
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "USER_ID" + " VARCHAR,"
                + "KEY" + " INT,"
                + "VALUE" + " VARCHAR"
                + " );";
        db.execSQL(CREATE_CONFIGTABLE);
    }

    /**
     * Discards all stored data, including configmanager settings, whatever the old and new
     * versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "librarybooks");
        db.execSQL("DROP TABLE IF EXISTS " + "subscribedbooks");
        db.execSQL("DROP TABLE IF EXISTS " + "configmanager");
        // The drops must run first, because CREATE TABLE without IF NOT EXISTS fails when the
        // table is still there.
        onCreate(db);
    }

    /**
     * Empties both book tables by dropping and recreating them, while configmanager and its
     * settings are kept. Because the tables are recreated, AUTOINCREMENT starts again at 1, so the
     * next inserted book becomes the ID 1 row that the DB version methods read.
     */
    public void dropTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + "librarybooks");
        db.execSQL("DROP TABLE IF EXISTS " + "subscribedbooks");


        String CREATE_TABLE = "CREATE TABLE librarybooks("
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SNO" + " INT,"
                + "PRODUCT_ID" + " INT,"
                + "USER_ID" + " VARCHAR,"
                + "BOOK_TITLE" + " VARCHAR,"
                + "BOOK_AUTHOR" + " VARCHAR,"
                + "BOOK_IMAGES" + " VARCHAR,"
                + "BOOK_PATH" + " VARCHAR,"
                + "KEYWORDS" + " VARCHAR,"
                + "IS_SUBSCRIBED" + " VARCHAR,"
                + "SUBSCRIPTION_END_DATE" + " VARCHAR,"
                + "IS_DELETED" + " VARCHAR,"
                + "CATEGORY" + " VARCHAR,"
                + "LAST_READ" + " VARCHAR,"
                + "DOWNLOAD_STATUS" + " VARCHAR,"
                + "DB_VERSION" + " VARCHAR"
                + " );";
        db.execSQL(CREATE_TABLE);

        String CREATE_SUBTABLE = "CREATE TABLE subscribedbooks("
                + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SNO" + " INT,"
                + "PRODUCT_ID" + " INT,"
                + "USER_ID" + " VARCHAR,"
                + "UID" + " VARCHAR,"
                + "BOOK_TITLE" + " VARCHAR,"
                + "BOOK_AUTHOR" + " VARCHAR,"
                + "BOOK_IMAGES" + " VARCHAR,"
                + "BOOK_PATH" + " VARCHAR,"
                + "KEYWORDS" + " VARCHAR,"
                + "IS_SUBSCRIBED" + " VARCHAR,"
                + "SUBSCRIPTION_END_DATE" + " VARCHAR,"
                + "IS_DELETED" + " VARCHAR,"
                + "CATEGORY" + " VARCHAR,"
                + "LAST_READ" + " VARCHAR,"
                + "DOWNLOAD_STATUS" + " VARCHAR,"
                + "DB_VERSION" + " VARCHAR"
                + " );";
        db.execSQL(CREATE_SUBTABLE);

    }


    /**
     * Returns the new row id, 0 when a row for this product id and user already exists (even a
     * soft-deleted one), or -1 if SQLite rejects the insert. Example: inserting product 42 for
     * user "u1" twice returns a row id the first time and 0 the second. LAST_READ stays NULL until
     * UpdateLastReadPosition writes it.
     */
    public long insertBook(int sno, int product_id, String user_id, String book_title, String book_author, String book_images, String book_path, String keywords, String is_subscribed, String subscription_enddate, String download_status, String deleted_status, String category) {
        long id = 0;


        // The count runs before the writable handle is opened, so a duplicate leaves the database
        // untouched.
        if (CheckBookExist(product_id, user_id) == 0) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("SNO", sno);
            values.put("PRODUCT_ID", product_id);
            values.put("USER_ID", user_id);
            values.put("BOOK_TITLE", book_title);
            values.put("BOOK_AUTHOR", book_author);
            values.put("BOOK_IMAGES", book_images);
            values.put("BOOK_PATH", book_path);
            values.put("KEYWORDS", keywords);
            values.put("IS_SUBSCRIBED", is_subscribed);
            values.put("SUBSCRIPTION_END_DATE", subscription_enddate);
            values.put("IS_DELETED", deleted_status);
            values.put("CATEGORY", category);
            values.put("DOWNLOAD_STATUS", download_status);
            // Every new row records the GlobalVar data version current at insert time.
            values.put("DB_VERSION", DB_VERSION);
            id = db.insert("librarybooks", null, values);
            db.close();

        }
        return id;
    }


    /**
     * The existence check matches user, key and value together, so this only skips an exact
     * repeat; to change the value stored for a key, UpdateConfig is the call that rewrites
     * existing rows.
     */
    public long InsertConfig(String user_id, String key, int value) {
        long id = 0;
        if (CheckConfig(value, user_id, key) == 0) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("USER_ID", user_id);
            values.put("KEY", key);
            values.put("VALUE", value);
            id = db.insert("configmanager", null, values);

            db.close();

        }
        return id;
    }


    /**
     * Returns the number of rows matching all three fields; the value is placed in the SQL as an
     * int literal, while user and key are bound.
     */
    public int CheckConfig(int value, String user_id, String key) {
        int recordFound = 0;
        String selectQuery = "SELECT  * FROM configmanager Where VALUE=" + value + " AND USER_ID=? AND KEY=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id, key});
        recordFound = cursor.getCount();
        cursor.close();
        return recordFound;
    }


    /**
     * Rewrites the value in every row for this user and key; when no such row exists nothing is
     * inserted. Any SQL exception is caught and only its message is read.
     */
    public void UpdateConfig(String user_id, String key, int value) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update configmanager SET VALUE = " + Integer.toString(value) + " WHERE USER_ID = ? AND KEY = ?";
        try {
            database.execSQL(UpadetQuery, new Object[]{user_id, key});
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }

    /**
     * Returns the VALUE of the first matching row, or 0 when there is none or the query throws, so
     * a stored 0 and a missing setting look the same to the caller.
     */
    public int GetConfigValue(String user_id, String key) {
        int intval = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        final String SELECT_QUERY = "SELECT VALUE FROM configmanager WHERE USER_ID=? AND KEY=?";
        try {
            Cursor cursor = database.rawQuery(SELECT_QUERY, new String[]{user_id, key});
            // The checks avoid reading a column from an empty cursor.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int Index = cursor.getColumnIndex("VALUE");
                intval = cursor.getInt(Index);
            }
            cursor.close();

        } catch (Exception e) {
            // keep the value read so far
        }

        return intval;
    }

    /**
     * Same flow as insertBook but against subscribedbooks, with the extra uid column; returns 0
     * for a duplicate product id and user.
     */
    public long insertSubBook(int sno, int product_id, String user_id, String uid, String book_title, String book_author, String book_images, String book_path, String keywords, String is_subscribed, String subscription_enddate, String download_status, String deleted_status, String category) {
        long id = 0;


        if (CheckSubBookExist(product_id, user_id) == 0) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("SNO", sno);
            values.put("PRODUCT_ID", product_id);
            values.put("USER_ID", user_id);
            values.put("UID", uid);
            values.put("BOOK_TITLE", book_title);
            values.put("BOOK_AUTHOR", book_author);
            values.put("BOOK_IMAGES", book_images);
            values.put("BOOK_PATH", book_path);
            values.put("KEYWORDS", keywords);
            values.put("IS_SUBSCRIBED", is_subscribed);
            values.put("SUBSCRIPTION_END_DATE", subscription_enddate);
            values.put("IS_DELETED", deleted_status);
            values.put("CATEGORY", category);
            values.put("DOWNLOAD_STATUS", download_status);
            values.put("DB_VERSION", DB_VERSION);
            id = db.insert("subscribedbooks", null, values);
            db.close();

        }
        return id;
    }


    /**
     * Lists only soft-deleted books for the given user, in table order, and does not look at the
     * search keyword. Only product id, title, author and cover are filled; cid is left unset.
     */
    public List<BookDBModel> getAllArchiveBooks(String user_id) {
        List<BookDBModel> booksArchiveList = new ArrayList<BookDBModel>();

        String selectQuery = "SELECT  * FROM librarybooks where IS_DELETED = '1' AND USER_ID=?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{user_id});


        if (c.moveToFirst()) {
            do {
                BookDBModel bkm = new BookDBModel();

                bkm.setBook_id(c.getInt(c.getColumnIndex("PRODUCT_ID")));
                bkm.setBook_title(c.getString(c.getColumnIndex("BOOK_TITLE")));
                bkm.setBook_author(c.getString(c.getColumnIndex("BOOK_AUTHOR")));
                bkm.setBook_cover(c.getString(c.getColumnIndex("BOOK_IMAGES")));

                booksArchiveList.add(bkm);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return booksArchiveList;
    }


    /**
     * Filters by the session user id held in appVar.mainActivity rather than by a parameter.
     * Example: with keyword "sea", the pattern "%sea%" is matched against keywords, title and
     * author.
     */
    public List<BookDBModel> getAllBooks() {
        List<BookDBModel> booksList = new ArrayList<BookDBModel>();

        String selectQuery = "SELECT  * FROM librarybooks where IS_DELETED <> '1' AND USER_ID = ? ORDER BY SNO DESC ";
        String[] selectionArgs = new String[]{String.valueOf(appVar.mainActivity.session_userid)};

        // a pending search keyword replaces the default listing and is consumed here
        if (!appVar.my_library_search_keyword.equals("")) {
            String pattern = "%" + appVar.my_library_search_keyword + "%";
            // The search branch keeps the USER_ID and IS_DELETED conditions but has no SNO
            // ordering.
            selectQuery = "SELECT  * FROM librarybooks WHERE (KEYWORDS like ? or BOOK_TITLE like ? or BOOK_AUTHOR like ?) AND IS_DELETED <> '1' AND USER_ID = ?";
            // selectionArgs[0] still holds the session user id from the default arguments, so the
            // user filter moves to the fourth placeholder.
            selectionArgs = new String[]{pattern, pattern, pattern, selectionArgs[0]};
        }
        // Cleared on both paths, so the next listing shows the full library unless a new keyword
        // is set first.
        appVar.my_library_search_keyword = "";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery(selectQuery, selectionArgs);


        if (c.moveToFirst()) {
            do {
                BookDBModel bkm = new BookDBModel();
                // Unlike the archive and subscription listings, this one also fills cid with the
                // table's own ID.
                bkm.setCid(c.getInt(c.getColumnIndex("ID")));
                bkm.setBook_id(c.getInt(c.getColumnIndex("PRODUCT_ID")));
                bkm.setBook_title(c.getString(c.getColumnIndex("BOOK_TITLE")));
                bkm.setBook_author(c.getString(c.getColumnIndex("BOOK_AUTHOR")));
                bkm.setBook_cover(c.getString(c.getColumnIndex("BOOK_IMAGES")));
                booksList.add(bkm);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return booksList;
    }


    /**
     * Returns a new empty list; nothing is read from the database.
     */
    public List<BookDBModel> getTempBooks() {
        List<BookDBModel> booksList = new ArrayList<BookDBModel>();
        String user_id = appVar.mainActivity.session_userid;

        return booksList;
    }


    /**
     * The user filter is bound to appVar.mainActivity.session_userid, not to the user_id argument.
     * Besides the soft-delete filter, each row is also dropped unless its end date lies in the
     * future.
     */
    public List<BookDBModel> getAllSubBooks(String user_id) {
        List<BookDBModel> subBooksList = new ArrayList<BookDBModel>();

        String selectQuery = "SELECT  * FROM subscribedbooks where IS_DELETED <> '1' AND USER_ID = ? ORDER BY SNO DESC ";
        String[] selectionArgs = new String[]{String.valueOf(appVar.mainActivity.session_userid)};

        // a pending search keyword replaces the default listing and is consumed here
        if (!appVar.my_library_search_keyword.equals("")) {
            String pattern = "%" + appVar.my_library_search_keyword + "%";
            // The user id is again carried over from the default argument array into the fourth
            // placeholder.
            selectQuery = "SELECT  * FROM subscribedbooks WHERE (KEYWORDS like ? or BOOK_TITLE like ? or BOOK_AUTHOR like ?) AND IS_DELETED <> '1' AND USER_ID = ?";
            selectionArgs = new String[]{pattern, pattern, pattern, selectionArgs[0]};
        }
        // Reset on both paths, as in getAllBooks.
        appVar.my_library_search_keyword = "";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery(selectQuery, selectionArgs);


        if (c.moveToFirst()) {
            do {
                BookDBModel bkm = new BookDBModel();

                bkm.setBook_id(c.getInt(c.getColumnIndex("PRODUCT_ID")));
                bkm.setBook_title(c.getString(c.getColumnIndex("BOOK_TITLE")));
                bkm.setBook_author(c.getString(c.getColumnIndex("BOOK_AUTHOR")));
                bkm.setBook_cover(c.getString(c.getColumnIndex("BOOK_IMAGES")));
                bkm.setUid(c.getString(c.getColumnIndex("UID")));
                bkm.setSubscription_enddate(c.getString(c.getColumnIndex("SUBSCRIPTION_END_DATE")));


                // The end date is stored as text and parsed with a fresh month/day/year formatter
                // for each row.
                String dateStop = c.getString(c.getColumnIndex("SUBSCRIPTION_END_DATE"));
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                Date d1 = null;
                // only subscriptions that have not yet expired are listed
                try {
                    // The parsed date is midnight at the start of that day in the device's time
                    // zone. Example: "12/31/2030" stays listed until 00:00 on 31 December 2030, so
                    // the end day itself is already excluded. SimpleDateFormat is lenient by
                    // default, so an out-of-range field such as month 13 rolls over into the next
                    // year instead of failing.
                    d1 = format.parse(dateStop);
                    Date currentDate = new Date();
                    if (currentDate.before(d1)) {

                        subBooksList.add(bkm);

                    }

                } catch (ParseException e) {
                    // A row whose date fails to parse is left out of the list; only the stack
                    // trace is printed.
                    e.printStackTrace();
                }


            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return subBooksList;
    }

    public BookDBModel getBook(long rowId) {

        String[] KEY_lavel = {"PRODUCT_ID", "BOOK_TITLE", "BOOK_AUTHOR", "BOOK_IMAGES"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("librarybooks", KEY_lavel, "ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        cursor.close();
        BookDBModel bkm = new BookDBModel();

        return bkm;

    }

    /**
     * rowId is matched against PRODUCT_ID, not ID, for all users; returns BOOK_PATH of the first
     * match, or "" when none exists.
     */
    public String GetBookDownloadURL(long rowId) {
        String return_value = "";
        String[] KEY_lavel = {"BOOK_PATH"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("librarybooks", KEY_lavel, "PRODUCT_ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return_value = cursor.getString(cursor.getColumnIndex("BOOK_PATH"));
        }
        cursor.close();
        return return_value;
    }

    /**
     * Same lookup as GetBookDownloadURL against subscribedbooks; returns "" when the product id is
     * absent.
     */
    public String GetSubBookDownloadURL(long rowId) {
        String return_value = "";
        String[] KEY_lavel = {"BOOK_PATH"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("subscribedbooks", KEY_lavel, "PRODUCT_ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return_value = cursor.getString(cursor.getColumnIndex("BOOK_PATH"));
        }
        cursor.close();
        return return_value;
    }

    /**
     * Returns the title of the first librarybooks row with this product id, or "" when there is
     * none.
     */
    public String GetBookTitle(long rowId) {
        String return_value = "";
        String[] KEY_lavel = {"BOOK_TITLE"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("librarybooks", KEY_lavel, "PRODUCT_ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return_value = cursor.getString(cursor.getColumnIndex("BOOK_TITLE"));
        }
        cursor.close();
        return return_value;
    }


    /**
     * Returns the "<chapter>/_/<character>" text written by UpdateLastReadPosition, null when the
     * row exists but was never updated (Cursor.getString gives null for SQL NULL), or "" when no
     * row has this product id.
     */
    public String GetBookLastReadPosition(long rowId) {
        String return_value = "";
        String[] KEY_lavel = {"LAST_READ"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("librarybooks", KEY_lavel, "PRODUCT_ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return_value = cursor.getString(cursor.getColumnIndex("LAST_READ"));
        }
        cursor.close();
        return return_value;
    }


    /**
     * Title lookup against subscribedbooks by product id; "" when there is no match.
     */
    public String GetSubBookTitle(long rowId) {
        String return_value = "";
        String[] KEY_lavel = {"BOOK_TITLE"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("subscribedbooks", KEY_lavel, "PRODUCT_ID" + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return_value = cursor.getString(cursor.getColumnIndex("BOOK_TITLE"));
        }
        cursor.close();
        return return_value;
    }

    /**
     * Three outcomes the caller must handle: the stored status of the first matching row, "0" when
     * no row matches, or null when the query throws.
     */
    public String GetBookDownloadStatus(long rowId) {
        String return_value = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        final String SELECT_QUERY = "SELECT DOWNLOAD_STATUS FROM librarybooks WHERE PRODUCT_ID=" + String.valueOf(rowId);
        try {

            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return_value = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STATUS"));

            }
            cursor.close();
        } catch (Exception e) {
            return_value = null;
        }
        return return_value;
    }

    /**
     * Same pattern for the soft-delete flag: "1" or "0" as stored, "0" when no row has the product
     * id, null on error.
     */
    public String GetBookDeleteStatus(long rowId) {
        String return_value = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        final String SELECT_QUERY = "SELECT IS_DELETED FROM librarybooks WHERE PRODUCT_ID=" + String.valueOf(rowId);
        try {

            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return_value = cursor.getString(cursor.getColumnIndex("IS_DELETED"));

            }
            cursor.close();
        } catch (Exception e) {
            return_value = null;
        }
        return return_value;
    }

    /**
     * Subscription counterpart of GetBookDownloadStatus with the same "0" and null cases.
     */
    public String GetSubBookDownloadStatus(long rowId) {
        String return_value = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        final String SELECT_QUERY = "SELECT DOWNLOAD_STATUS FROM subscribedbooks WHERE PRODUCT_ID=" + String.valueOf(rowId);
        try {

            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return_value = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STATUS"));

            }
            cursor.close();
        } catch (Exception e) {
            return_value = null;
        }
        return return_value;
    }

    /**
     * Sets the status on every librarybooks row with this product id, whichever user owns it; the
     * status is bound, while the id is placed in the SQL as a number. Exceptions are caught and
     * dropped.
     */
    public void UpdateBookDownloadStatus(long rowId, String status) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update librarybooks SET DOWNLOAD_STATUS = ? WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery, new Object[]{status});
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }

    /**
     * Same update against subscribedbooks, again across all users sharing the product id.
     */
    public void UpdateSubBookDownloadStatus(long rowId, String status) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update subscribedbooks SET DOWNLOAD_STATUS = ? WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery, new Object[]{status});
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }


    /**
     * Counts all of the user's rows, soft-deleted ones included.
     */
    public int getBookCount(String user_id) {
        int recordFound = 0;
        String selectQuery = "SELECT  * FROM librarybooks Where USER_ID = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        recordFound = cursor.getCount();
        cursor.close();
        return recordFound;
    }

    /**
     * Counts the user's subscription rows, including soft-deleted and expired ones.
     */
    public int getSubBookCount(String user_id) {
        int recordFound = 0;
        String selectQuery = "SELECT  * FROM subscribedbooks Where USER_ID = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        recordFound = cursor.getCount();
        cursor.close();
        return recordFound;
    }

    // product ids, each followed by "t"; "0" when there are none
    public String GetAllExisitingBookIds(String user_id) {

        // The identity check below stays true only while str still points at this literal, so the
        // first id replaces it and later ids are appended.
        String str = "0";
        // GROUP BY yields each product id once. Example: rows for ids 5, 9 and 9 produce "5t9t".
        String selectQuery = "SELECT  PRODUCT_ID FROM librarybooks Where USER_ID=? GROUP BY PRODUCT_ID";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{user_id});
        if (c != null && c.moveToFirst()) {
            do {
                String val = c.getString(0);
                if (str == "0") {
                    str = val + "t";
                } else {
                    str = str + val + "t";
                }
            } while (c.moveToNext());
        }
        c.close();
        return str;
    }


    /**
     * Returns the number of rows with this product id and user; soft-deleted rows count, so a
     * deleted book is not inserted again and has to be brought back with GetRestored.
     */
    public int CheckBookExist(int product_id, String user_id) {
        int recordFound = 0;
        String selectQuery = "SELECT  * FROM librarybooks Where PRODUCT_ID=" + product_id + " AND USER_ID=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        recordFound = cursor.getCount();
        cursor.close();
        return recordFound;
    }

    /**
     * Same count against subscribedbooks, used by insertSubBook to skip duplicates.
     */
    public int CheckSubBookExist(int product_id, String user_id) {

        int recordFound = 0;
        String selectQuery = "SELECT  * FROM subscribedbooks Where PRODUCT_ID=" + product_id + " AND USER_ID=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        recordFound = cursor.getCount();
        cursor.close();
        return recordFound;
    }

    /**
     * Soft-deletes: the row stays in the table with IS_DELETED set to '1', for every user's row
     * with this product id, which moves it from getAllBooks to getAllArchiveBooks.
     */
    public void GetDeleted(long rowId) {
        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update librarybooks SET IS_DELETED = '1' WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery);
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }


    /**
     * The argument is bound against PRODUCT_ID, not the UID column; because PRODUCT_ID has INT
     * affinity, SQLite converts a numeric string such as "42" before comparing, so it matches
     * product 42.
     */
    public void DeleteSubscriptionBook(String uid) {
        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update subscribedbooks SET IS_DELETED = '1' WHERE PRODUCT_ID = ?";
        try {
            database.execSQL(UpadetQuery, new Object[]{uid});
        } catch (Exception e) {
            String error = e.getMessage();

        }
    }


    /**
     * Clears the soft-delete flag on every librarybooks row with this product id, returning the
     * book to getAllBooks.
     */
    public void GetRestored(long rowId) {
        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update librarybooks SET IS_DELETED = '0' WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery);
        } catch (Exception e) {
            String error = e.getMessage();

        }
    }

    /**
     * Clears the flag on subscribedbooks rows with this product id; the end-date check in
     * getAllSubBooks still applies afterwards.
     */
    public void SubRestore(long rowId) {
        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update subscribedbooks SET IS_DELETED = '0' WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery);
        } catch (Exception e) {
            String error = e.getMessage();

        }
    }


    // stored as "<chapter>/_/<character>"
    public void UpdateLastReadPosition(long rowId, int chapter, String character) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update librarybooks SET LAST_READ = ? WHERE PRODUCT_ID = " + rowId;
        try {
            database.execSQL(UpadetQuery, new Object[]{Integer.toString(chapter) + "/_/" + character});
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }

    /**
     * Reads only the row whose ID is 1, which is the first book inserted since the table was
     * created. Returns "" when that row is absent, null when the query throws, and otherwise the
     * stored text, which may itself be null.
     */
    public String CheckLibDBVersion() {
        String return_value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        final String SELECT_QUERY = "SELECT  DB_VERSION FROM librarybooks WHERE ID = 1";
        try {

            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return_value = cursor.getString(cursor.getColumnIndex("DB_VERSION"));
            }
            cursor.close();
        } catch (Exception e) {
            return_value = null;
        }

        return return_value;
    }

    /**
     * version must be a decimal integer string; parsing and re-formatting normalises it, so "007"
     * is stored as "7". parseInt runs before the try block, so a NumberFormatException reaches the
     * caller. Nothing changes when row 1 does not exist.
     */
    public void UpdateLibDBVersion(String version) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update librarybooks SET DB_VERSION = '" + Integer.toString(Integer.parseInt(version)) + "' WHERE ID = 1";
        try {
            database.execSQL(UpadetQuery);
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }

    /**
     * Returns the DB_VERSION of subscribedbooks row 1, or "" when that row is absent. It has no
     * try block, so query errors reach the caller.
     */
    public String CheckSubDBVersion() {
        String selectQuery = "SELECT  DB_VERSION FROM subscribedbooks WHERE ID = 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String version = "";
        if (cursor.moveToFirst()) {
            version = cursor.getString(0);
        }
        cursor.close();
        return version;
    }

    /**
     * Same normalisation and NumberFormatException behaviour as UpdateLibDBVersion, applied to
     * subscribedbooks row 1.
     */
    public void UpdateSubDBVersion(String version) {

        SQLiteDatabase database = this.getReadableDatabase();
        final String UpadetQuery = "Update subscribedbooks SET DB_VERSION = '" + Integer.toString(Integer.parseInt(version)) + "' WHERE ID = 1";
        try {
            database.execSQL(UpadetQuery);
        } catch (Exception e) {
            String error = e.getMessage();

        }

    }


}
