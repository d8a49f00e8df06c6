/*
 * Offers insert, query, update and delete calls on the user and call_log tables through a lazily
 * created singleton that wraps one static SQLiteOpenHelper. init must run with a non-null Context
 * first. Until then, and after release, the add, query and update calls return false or null,
 * while the delete calls need the helper to exist. Every write goes through beginTransaction,
 * setTransactionSuccessful and endTransaction, and stores its handle in the shared mDatabase
 * field. openDatabase and closeDatabase use that same field under a reference count.
 */
package com.pelsavik.rtc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.model.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DBManager {

    private static final String TAG = "DBManager";

    private SQLiteDatabase mDatabase;
    /**
     * The helper is static, so after release a fresh instance still sees null here until init runs
     * again.
     */
    private static SQLiteOpenHelper mDBHelper;


    private static DBManager instance;

    private DBManager() {
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * The application context is used so the helper does not hold an Activity. A second call while
     * a helper exists does nothing.
     */
    public void init(Context context) {
        if (null == context) {
            return;
        }
        if (null == mDBHelper) {
            mDBHelper = new DataBaseHelper(context.getApplicationContext());
        }
    }

    /**
     * This closes the helper and drops the singleton. The next getInstance builds a new instance
     * that needs init again.
     */
    public void release() {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        instance = null;
    }

    public boolean isClose() {
        return (null == mDBHelper);
    }

    /**
     * Counts nested openDatabase calls. Only the first open fetches a handle, and only the
     * matching last close closes it. For example, open, open, close leaves the database open; a
     * second close closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                mDatabase = mDBHelper.getWritableDatabase();
            } catch (Exception e) {
                Log.e(TAG, "openDatabase e = " + e.getMessage());
                // If a writable handle cannot be obtained, a readable one is used instead.
                mDatabase = mDBHelper.getReadableDatabase();
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }



    public boolean addUser(UserModel userModel) {
        if (null == mDBHelper) {
            return false;
        }

        try {
            mDatabase = mDBHelper.getWritableDatabase();
            beginTransaction(mDatabase);
            ContentValues cv = new ContentValues();

            cv.put("user_id", userModel.getUserId());
            cv.put("user_name", userModel.getUserName());
            cv.put("phone", userModel.getPhone());
            cv.put("address", userModel.getAddress());
            cv.put("token", userModel.getToken());
            cv.put("talk_time", userModel.getTalkTime());
            cv.put("remain_time", userModel.getRemainTime());
            // addtime is taken from the clock at insert and is never read from the model.
            cv.put("addtime", System.currentTimeMillis());
            // When there is no user info, the column is omitted, so the schema default applies.
            if (userModel.getUserInfo() != null) {
                cv.put("user_info", userModel.getUserInfo());
            }

            // insert returns -1 on failure. The early return still runs finally, which ends the
            // transaction without marking it successful, so nothing is committed.
            long rowid = mDatabase.insert(DataBaseHelper.TABLE_USER, null, cv);
            if (rowid < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            Log.i(TAG, "insert user success:" + rowid);
        } catch (Exception e) {
            Log.e(TAG, "addUser e = " + e.getMessage());
            return false;
        } finally {
            endTransaction(mDatabase);
        }
        return true;
    }


    public UserModel queryUserByUserId(String userId) {
        UserModel user = null;
        Cursor cursor = null;
        try {
            if (null == mDBHelper) {
                return null;
            }

            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            cursor = database.query(DataBaseHelper.TABLE_USER, null, "user_id = ? ", new String[]{userId}, null, null, null);
            // only the first matching row is used
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                String user_id = cursor.getString(cursor.getColumnIndex("user_id"));

                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String user_info = cursor.getString(cursor.getColumnIndex("user_info"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                long remainTime = cursor.getLong(cursor.getColumnIndex("remain_time"));
                long talkTime = cursor.getLong(cursor.getColumnIndex("talk_time"));
                user = new UserModel();
                user.setUserId(user_id);
                user.setUserName(user_name);
                user.setUserInfo(user_info);
                user.setPhone(phone);
                user.setAddress(address);
                user.setToken(token);
                user.setRemainTime(remainTime);
                user.setTalkTime(talkTime);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryUserByUserId e = " + e.getMessage());
            // An exception gives the same null result as "not found".
            user = null;
        } finally {
            closeCursor(cursor);
        }
        return user;
    }

    public boolean addCallRecord(CallRecordModel callRecordModel) {
        if (null == mDBHelper) {
            return false;
        }

        try {
            mDatabase = mDBHelper.getWritableDatabase();
            beginTransaction(mDatabase);
            ContentValues cv = new ContentValues();

            cv.put("dev_id", callRecordModel.getDev_id());
            cv.put("call_type", callRecordModel.getCall_type());
            cv.put("talk_time", callRecordModel.getTalk_time());
            // call_time is always set to the current time in milliseconds, ignoring any value on
            // the model.
            cv.put("call_time", System.currentTimeMillis());
            // With no name, the dev_name column default from DataBaseHelper fills the row.
            if (callRecordModel.getDev_name() != null) {
                cv.put("dev_name", callRecordModel.getDev_name());
            }

            long rowid = mDatabase.insert(DataBaseHelper.TABLE_CALL_LOG, null, cv);
            if (rowid < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            Log.i(TAG, "insert call record success:" + rowid);
        } catch (Exception e) {
            Log.e(TAG, "addCallRecord e = " + e.getMessage());
            return false;
        } finally {
            endTransaction(mDatabase);
        }
        return true;
    }

    public List<CallRecordModel> queryCallRecord() {
        CallRecordModel callRecordModel = null;
        List<CallRecordModel> callRecordModels = new ArrayList<CallRecordModel>();
        Cursor cursor = null;
        try {
            if (null == mDBHelper) {
                return null;
            }

            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            // Autoincrement ids start at 1, so "_id > 0" selects every row. The newest rows come
            // first because of the descending _id order.
            cursor = database.query(DataBaseHelper.TABLE_CALL_LOG, null, "_id > ? ", new String[]{"0"}, null, null, "_id desc");
            while (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String devid = cursor.getString(cursor.getColumnIndex("dev_id"));
                String devname = cursor.getString(cursor.getColumnIndex("dev_name"));
                int calltype = cursor.getInt(cursor.getColumnIndex("call_type"));
                long talktime = cursor.getLong(cursor.getColumnIndex("talk_time"));
                long calltime = cursor.getLong(cursor.getColumnIndex("call_time"));
                callRecordModel = new CallRecordModel();
                callRecordModel.set_id(id);
                callRecordModel.setDev_id(devid);
                callRecordModel.setDev_name(devname);
                callRecordModel.setCall_type(calltype);
                callRecordModel.setTalk_time(talktime);
                callRecordModel.setCall_time(calltime);
                callRecordModels.add(callRecordModel);
            }
        } finally {
            closeCursor(cursor);
        }
        return callRecordModels;
    }


    /**
     * 删除通话记录
     *
     * @param id
     * @return
     */
    public boolean deleteRecord(int id) {
        try {
            SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
            mDatabase = writeDB;
            beginTransaction(mDatabase);
            // The transaction is already open. The early return still reaches finally, which ends
            // it uncommitted.
            if (id <= 0) {
                return false;
            }
            String[] whereArgs = {String.valueOf(id)};
            long rows = writeDB.delete(DataBaseHelper.TABLE_CALL_LOG, " _id = ? ", whereArgs);
            // delete returns the number of rows removed. A delete that matches nothing returns 0
            // and is still reported as true.
            if (rows < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            return true;
        } finally {
            endTransaction(mDatabase);
        }
    }

    /**
     * 更新用户
     *
     * @param groupId
     * @param userName
     * @param imageName
     * @param feature
     * @return
     */
    public boolean updateUser(String groupId, String userName, String imageName, byte[] feature) {
        if (null == mDBHelper) {
            return false;
        }
        try {
            SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
            mDatabase = writeDB;
            beginTransaction(writeDB);
            // The arguments are bound in placeholder order: userName to user_name, groupId to
            // group_id.
            String[] whereArgs = {userName, groupId};
            ContentValues cv = new ContentValues();
            cv.put("user_name", userName);
            cv.put("group_id", groupId);
            cv.put("image_name", imageName);
            cv.put("update_time", System.currentTimeMillis());
            cv.put("feature", feature);
            // update returns the number of rows changed, so zero matches also yields true.
            // Exceptions are not caught and reach the caller after finally ends the transaction.
            long rows = writeDB.update(DataBaseHelper.TABLE_USER, cv, "user_name = ? and group_id = ?", whereArgs);
            if (rows < 0) {
                return false;
            }
            setTransactionSuccessful(writeDB);
        } finally {
            endTransaction(mDatabase);
        }
        return true;
    }


    /**
     * 删除用户
     *
     * @param userName
     * @param groupId
     * @return
     */
    public boolean deleteUser(String userName, String groupId) {
        try {
            SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
            mDatabase = writeDB;
            beginTransaction(mDatabase);
            if (TextUtils.isEmpty(userName)) {
                return false;
            }
            String[] whereArgs = {userName, groupId};
            // The first argument, although named userName, is matched against the user_id column.
            long rows = writeDB.delete(DataBaseHelper.TABLE_USER, "user_id = ? and group_id = ?", whereArgs);
            if (rows < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            return true;
        } finally {
            endTransaction(mDatabase);
        }
    }

    public boolean deleteUserName(String userName, String groupId) {
        try {
            SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
            mDatabase = writeDB;
            beginTransaction(mDatabase);
            if (TextUtils.isEmpty(userName)) {
                return false;
            }
            String[] whereArgs = {userName, groupId};
            // Unlike deleteUser, this version matches the user_name column.
            long rows = writeDB.delete(DataBaseHelper.TABLE_USER, "user_name = ? and group_id = ?", whereArgs);
            if (rows < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            return true;
        } finally {
            endTransaction(mDatabase);
        }
    }

    /**
     * 删除所有用户
     *
     * @return true 删除成功，false 删除失败
     */
    public boolean deleteUserAll() {
        try {
            SQLiteDatabase writeDB = mDBHelper.getWritableDatabase();
            mDatabase = writeDB;
            beginTransaction(mDatabase);
            // Autoincrement ids are positive, so "_id>0" clears the whole user table.
            long rows = writeDB.delete(DataBaseHelper.TABLE_USER, "_id>0", null);
            if (rows < 0) {
                return false;
            }
            setTransactionSuccessful(mDatabase);
            return true;
        } finally {
            endTransaction(mDatabase);
        }
    }

    /**
     * When this is false, writes are serialised by writeLock instead of SQLite transactions, and
     * there is then no rollback.
     */
    private boolean allowTransaction = true;
    private Lock writeLock = new ReentrantLock();
    /**
     * Records whether this write path took the lock, so endTransaction unlocks only when a
     * matching lock was taken.
     */
    private volatile boolean writeLocked = false;

    private void beginTransaction(SQLiteDatabase db) {
        if (allowTransaction) {
            db.beginTransaction();
        } else {
            writeLock.lock();
            writeLocked = true;
        }
    }

    private void setTransactionSuccessful(SQLiteDatabase db) {
        if (allowTransaction) {
            db.setTransactionSuccessful();
        }
    }

    /**
     * In Android's SQLiteDatabase, ending a transaction that was never marked successful rolls it
     * back. The early false returns rely on that.
     */
    private void endTransaction(SQLiteDatabase db) {
        if (allowTransaction) {
            db.endTransaction();
        }

        if (writeLocked) {
            writeLock.unlock();
            writeLocked = false;
        }
    }

    /**
     * Close failures are logged and swallowed, so they cannot replace the caller's result.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (null != cursor) {
                cursor.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "closeCursor e = " + e.getMessage());
        }

    }
}
