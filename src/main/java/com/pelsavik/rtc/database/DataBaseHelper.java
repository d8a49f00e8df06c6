/*
 * Creates and opens the app's local SQLite database with the call_log, contact and user tables.
 * Each CREATE TABLE IF NOT EXISTS statement is assembled from shared prefix and primary-key
 * fragments, and every table gets an autoincrement integer _id. onCreate and onUpgrade both lead
 * into createTables. An upgrade therefore only adds missing tables and leaves existing tables'
 * columns unchanged.
 */
package com.pelsavik.rtc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zhsq456.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade. That reruns the IF NOT EXISTS
     * statements, so new columns are not added to tables that already exist.
     */
    private static final int VERSION = 1;
    private static final String CREATE_TABLE_START_SQL = "CREATE TABLE IF NOT EXISTS ";
    /**
     * Appended after a column name, this yields "_id integer primary key autoincrement,".
     */
    private static final String CREATE_TABLE_PRIMARY_SQL = " integer primary key autoincrement,";

    public static final String TABLE_USER = "user";
    public static final String TABLE_CALL_LOG = "call_log";
    public static final String TABLE_CONTACT = "contact";
    public static final String TABLE_SET = "user_Setting";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * 创建本地数据库表
     *
     * @param db
     */
    public synchronized void createTables(SQLiteDatabase db) {
        // A null or read-only argument is replaced by a fresh writable handle before any statement
        // runs.
        if (db == null || db.isReadOnly()) {
            db = getWritableDatabase();
        }
        StringBuilder strCallLogTableSQL = new StringBuilder();
        strCallLogTableSQL.append(CREATE_TABLE_START_SQL).append(TABLE_CALL_LOG);//call_log
        strCallLogTableSQL.append(" ( ");
        strCallLogTableSQL.append(" _id").append(CREATE_TABLE_PRIMARY_SQL);
        strCallLogTableSQL.append(" dev_id").append(" varchar(32) default \"\" ,");
        // This default fills dev_name whenever DBManager.addCallRecord omits the column.
        strCallLogTableSQL.append(" dev_name").append(" varchar(32) default \"门禁机\" ,");
        strCallLogTableSQL.append(" call_type").append(" integer ,");
        // Under SQLite's type-affinity rules, a declared type of "long" gets NUMERIC affinity, so
        // millisecond timestamps are still stored as integers.
        strCallLogTableSQL.append(" talk_time").append(" long ,");
        strCallLogTableSQL.append(" call_time").append(" long )");

        StringBuilder strUserTableSql = new StringBuilder();
        strUserTableSql.append(CREATE_TABLE_START_SQL).append(TABLE_USER);//user
        strUserTableSql.append(" ( ");
        strUserTableSql.append(" _id").append(CREATE_TABLE_PRIMARY_SQL);
        strUserTableSql.append(" user_id").append(" varchar(32) default \"\"   ,");
        strUserTableSql.append(" user_name").append(" varchar(32) default \"\"   ,");
        strUserTableSql.append(" user_info").append(" varchar(256) default \"\"   ,");
        strUserTableSql.append(" phone").append(" varchar(32) default \"\"  ,");
        strUserTableSql.append(" address").append(" varchar(128) default \"\"  ,");
        strUserTableSql.append(" token").append(" varchar(32) default \"\" ,");
        strUserTableSql.append(" image_name").append(" varchar(64) default \"\"  ,");
        strUserTableSql.append(" remain_time").append(" long ,");
        strUserTableSql.append(" talk_time").append(" long ,");
        strUserTableSql.append(" addtime").append(" long ,");
        strUserTableSql.append(" update_time").append(" long )");

        StringBuffer strContactSql = new StringBuffer();
        strContactSql.append(CREATE_TABLE_START_SQL).append(TABLE_CONTACT);//contact
        strContactSql.append(" ( ");
        strContactSql.append(" _id").append(CREATE_TABLE_PRIMARY_SQL);
        strContactSql.append(" name").append(" varchar(32) default \"\"   ,");
        strContactSql.append(" mqtt_id").append(" varchar(32) default \"\"   ,");
        strContactSql.append(" status").append(" integer default 0  ,");
        strContactSql.append(" ctime").append(" long )");

        // All three statements share one try, in the order call_log, contact, user. If one fails,
        // the later ones are skipped, and the error is only printed, so the database can open with
        // a table missing.
        try {
            db.execSQL(strCallLogTableSQL.toString());
            db.execSQL(strContactSql.toString());
            db.execSQL(strUserTableSql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
