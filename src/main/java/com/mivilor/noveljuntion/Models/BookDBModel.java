/*
 * Carries the fields of one book row and, as string constants, the table names, column names and
 * CREATE TABLE statements for three tables: librarybooks, subscribedbooks and configmanager.
 * Values go in through one of four constructors or the setters and come out through the getters;
 * nothing in this class runs SQL or converts values. The two book tables use the same column name
 * strings, but only subscribedbooks has a UID column, and only the 14-argument constructor sets
 * uid.
 */
package com.mivilor.noveljuntion.Models;

public class BookDBModel {
    /**
     * cid is set by no constructor, so it stays 0 unless setCid is called.
     */
    private int cid;
    /**
     * uid is filled only by the 14-argument constructor or setUid and is null otherwise.
     */
    private String uid, dbversion;
    private int sno;
    /**
     * config_value is set only by the one-argument constructor or setConfigValue; every other
     * constructor leaves it at 0.
     */
    private int config_value;
    private int book_id;
    private String user_id;
    private String book_path;
    private String keywords;
    /**
     * subscribed, download_status and isdeleted are Strings, like their VARCHAR columns, so this
     * class does no boolean or date conversion and callers compare text.
     */
    private String subscribed;
    private String subscription_enddate;
    private String book_title;
    private String book_author;
    private String book_cover;
    private String download_status;
    private String isdeleted;
    private String category;

    /**
     * Leaves every int at 0 and every String null, for filling through the setters.
     */
    public BookDBModel() {
    }

    /**
     * Builds a model that carries only config_value: new BookDBModel(5) gives getConfigValue() 5,
     * getBook_id() 0 and getBook_title() null.
     */
    public BookDBModel(int config_value) {
        this.config_value = config_value;
    }

    /**
     * Arguments are positional: book_name goes to book_title, book_pic to book_cover and enddate
     * to subscription_enddate. userid and uid are adjacent Strings, so passing them swapped still
     * compiles and stores each in the other's field.
     */
    public BookDBModel(int sno, int book_id, String userid, String uid, String book_name, String author_name, String book_pic, String book_path, String keywords, String subscribed, String enddate, String downloadstatus, String isdeleted, String category) {
        this.sno = sno;
        this.book_id = book_id;
        this.user_id = userid;
        this.uid = uid;
        this.book_title = book_name;
        this.book_author = author_name;
        this.book_cover = book_pic;
        this.book_path = book_path;
        this.keywords = keywords;
        this.subscribed = subscribed;
        this.subscription_enddate = enddate;
        this.download_status = downloadstatus;
        this.isdeleted = isdeleted;
        this.category = category;
    }

    /**
     * Same as the 14-argument constructor without uid, which stays null; cid and config_value stay
     * 0 in both.
     */
    public BookDBModel(int sno, int book_id, String userid, String book_name, String author_name, String book_pic, String book_path, String keywords, String subscribed, String enddate, String downloadstatus, String isdeleted, String category) {
        this.sno = sno;
        this.book_id = book_id;
        this.user_id = userid;
        this.book_title = book_name;
        this.book_author = author_name;
        this.book_cover = book_pic;
        this.book_path = book_path;
        this.keywords = keywords;
        this.subscribed = subscribed;
        this.subscription_enddate = enddate;
        this.download_status = downloadstatus;
        this.isdeleted = isdeleted;
        this.category = category;
    }
    public int getConfigValue() {
        return config_value;
    }

    public void setConfigValue(int config_value) {
        this.config_value = config_value;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * Returns null for any model built by the 13-argument or one-argument constructor unless
     * setUid was called.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDownload_status() {
        return download_status;
    }

    public void setDownload_status(String download_status) {
        this.download_status = download_status;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBook_path() {
        return book_path;
    }

    public void setBook_path(String book_path) {
        this.book_path = book_path;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Returns the stored text as is; no date parsing or validation happens here.
     */
    public String getSubscription_enddate() {
        return subscription_enddate;
    }

    public void setSubscription_enddate(String subscription_enddate) {
        this.subscription_enddate = subscription_enddate;
    }

    public String getBook_title() {
        return book_title;
    }

    public void setBook_title(String book_title) {
        this.book_title = book_title;
    }

    public String getBook_author() {
        return book_author;
    }

    public void setBook_author(String book_author) {
        this.book_author = book_author;
    }

    public String getBook_cover() {
        return book_cover;
    }

    public void setBook_cover(String book_cover) {
        this.book_cover = book_cover;
    }

    /**
     * Library book table; its schema has no UID column, unlike subscribedbooks.
     */
    public static final String TABLE_NAME = "librarybooks";

    // Library table column names
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_SNO = "SNO";
    /**
     * The column string is PRODUCT_ID rather than a name based on the book_id field, so SQL must
     * use this constant, not the field name; likewise COLUMN_IMAGE is BOOK_IMAGES for the
     * book_cover field.
     */
    public static final String COLUMN_BOOKID = "PRODUCT_ID";
    public static final String COLUMN_USERID = "USER_ID";
    public static final String COLUMN_BOOKPATH = "BOOK_PATH";
    public static final String COLUMN_SEARCH_KEYWORDS = "KEYWORDS";
    public static final String COLUMN_SUBSCRIBED = "IS_SUBSCRIBED";
    public static final String COLUMN_SUBSCRIPTION_END_DATE = "SUBSCRIPTION_END_DATE";
    public static final String COLUMN_TITLE = "BOOK_TITLE";
    public static final String COLUMN_IMAGE = "BOOK_IMAGES";
    public static final String COLUMN_AUTHOR = "BOOK_AUTHOR";
    public static final String COLUMN_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    public static final String COLUMN_ISDELETED = "IS_DELETED";
    public static final String COLUMN_LAST_READ = "LAST_READ";
    public static final String COLUMN_CATEGORY = "CATEGORY";
    public static final String COLUMN_DB_VERSION = "DB_VERSION";

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_SNO + " INT, "
                    + COLUMN_BOOKID + " INT,"
                    + COLUMN_USERID + " VARCHAR, "
                    + COLUMN_TITLE + " VARCHAR, "
                    + COLUMN_AUTHOR + " VARCHAR, "
                    + COLUMN_IMAGE + " VARCHAR, "
                    + COLUMN_BOOKPATH + " VARCHAR, "
                    + COLUMN_SEARCH_KEYWORDS + " VARCHAR, "
                    + COLUMN_SUBSCRIBED + " VARCHAR, "
                    + COLUMN_SUBSCRIPTION_END_DATE + " VARCHAR, "
                    + COLUMN_ISDELETED + " VARCHAR, "
                    + COLUMN_CATEGORY + " VARCHAR, "
                    + COLUMN_LAST_READ + " VARCHAR, "
                    + COLUMN_DOWNLOAD_STATUS + " VARCHAR, "
                    + COLUMN_DB_VERSION + " VARCHAR );";

    /**
     * Second book table; its column names are the same strings as in librarybooks, with UID added.
     */
    public static final String SUB_TABLE_NAME = "subscribedbooks";

    // Subscribed table column names
    public static final String SUB_COLUMN_ID = "ID";
    /**
     * UID is the only column here that librarybooks lacks; SUB_CREATE_TABLE places it right after
     * USER_ID.
     */
    public static final String SUB_COLUMN_UID = "UID";
    public static final String SUB_COLUMN_SNO = "SNO";
    public static final String SUB_COLUMN_BOOKID = "PRODUCT_ID";
    public static final String SUB_COLUMN_USERID = "USER_ID";
    public static final String SUB_COLUMN_BOOKPATH = "BOOK_PATH";
    public static final String SUB_COLUMN_SEARCH_KEYWORDS = "KEYWORDS";
    public static final String SUB_COLUMN_SUBSCRIBED = "IS_SUBSCRIBED";
    public static final String SUB_COLUMN_SUBSCRIPTION_END_DATE = "SUBSCRIPTION_END_DATE";
    public static final String SUB_COLUMN_TITLE = "BOOK_TITLE";
    public static final String SUB_COLUMN_IMAGE = "BOOK_IMAGES";
    public static final String SUB_COLUMN_AUTHOR = "BOOK_AUTHOR";
    public static final String SUB_COLUMN_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    public static final String SUB_COLUMN_ISDELETED = "IS_DELETED";
    public static final String SUB_COLUMN_LAST_READ = "LAST_READ";
    public static final String SUB_COLUMN_CATEGORY = "CATEGORY";
    public static final String SUB_COLUMN_DB_VERSION = "DB_VERSION";

    /**
     * Like CREATE_TABLE, this uses ID INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite gives each new
     * row an id above any used before, and it has no IF NOT EXISTS, so running it on a database
     * that already holds the table fails. The column order in this string fixes each column's
     * position in a SELECT * result.
     */
    public static final String SUB_CREATE_TABLE = "CREATE TABLE " + SUB_TABLE_NAME + "(" + SUB_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SUB_COLUMN_SNO + " INT, "
            + SUB_COLUMN_BOOKID + " INT,"
            + SUB_COLUMN_USERID + " VARCHAR, "
            + SUB_COLUMN_UID + " VARCHAR, "
            + SUB_COLUMN_TITLE + " VARCHAR, "
            + SUB_COLUMN_AUTHOR + " VARCHAR, "
            + SUB_COLUMN_IMAGE + " VARCHAR, "
            + SUB_COLUMN_BOOKPATH + " VARCHAR, "
            + SUB_COLUMN_SEARCH_KEYWORDS + " VARCHAR, "
            + SUB_COLUMN_SUBSCRIBED + " VARCHAR, "
            + SUB_COLUMN_SUBSCRIPTION_END_DATE + " VARCHAR, "
            + SUB_COLUMN_ISDELETED + " VARCHAR, "
            + SUB_COLUMN_CATEGORY + " VARCHAR, "
            + SUB_COLUMN_LAST_READ + " VARCHAR, "
            + SUB_COLUMN_DOWNLOAD_STATUS + " VARCHAR, "
            + SUB_COLUMN_DB_VERSION + " VARCHAR );";

    // Table Name
    public static final String CONFIG_TABLE = "configmanager";

    // Config table column names
    public static final String CONFIG_KEY = "KEY";
    /**
     * VALUE is declared VARCHAR while this model's config_value is an int, so moving a value
     * between them needs a conversion.
     */
    public static final String CONFIG_VALUE = "VALUE";

    /**
     * KEY is declared INT while VALUE is VARCHAR, and USER_ID is written inline rather than
     * through a constant, so renaming that column means editing this string; it also has no IF NOT
     * EXISTS and fails if configmanager already exists.
     */
    public static final String CREATE_CONFIG = "CREATE TABLE " + CONFIG_TABLE + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,USER_ID VARCHAR, "
            + CONFIG_KEY + " INT, "
            + CONFIG_VALUE + " VARCHAR );";
}
