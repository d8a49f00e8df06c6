/*
 * Tests the DBManager singleton: user insert and lookup by user id, call records listed newest
 * first and deleted by id, and failure values instead of exceptions after release(). Records of
 * either kind come back as new model objects read from storage.
 */
package com.pelsavik.rtc.database;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.model.UserModel;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DBManagerTest extends AppTestSupport {

    /**
     * The call time of 1 does not survive the insert: the stored record reads back with a time at
     * or after the start of the test.
     */
    private static CallRecordModel record(String name, int type) {
        CallRecordModel record = new CallRecordModel();
        record.setDev_id("13800000002");
        record.setDev_name(name);
        record.setCall_type(type);
        record.setTalk_time(12);
        record.setCall_time(1);
        return record;
    }

    @Test
    public void usersAreStoredAndFoundByUserId() {
        UserModel user = new UserModel();
        user.setUserId("13800000001");
        user.setUserName("张三");
        user.setPhone("13800000001");
        user.setAddress("幸福小区1栋101");
        user.setToken("t1");
        user.setRemainTime(3600);
        user.setTalkTime(120);
        assertTrue(DBManager.getInstance().addUser(user));

        UserModel stored = DBManager.getInstance().queryUserByUserId("13800000001");
        assertEquals("张三", stored.getUserName());
        assertEquals("幸福小区1栋101", stored.getAddress());
        assertEquals("t1", stored.getToken());
        assertEquals(3600, stored.getRemainTime());
        assertEquals(120, stored.getTalkTime());
        // A user info field that was never set reads back as an empty string, not null.
        assertEquals("", stored.getUserInfo());
        assertNull(DBManager.getInstance().queryUserByUserId("13800000002"));
    }

    @Test
    public void callRecordsAreListedNewestFirstAndDeletedById() {
        DBManager db = DBManager.getInstance();
        long before = System.currentTimeMillis();
        assertTrue(db.addCallRecord(record("李四", 1)));
        // A record with a null name is stored under the name "门禁机". Inserted second, it is listed
        // first.
        assertTrue(db.addCallRecord(record(null, 3)));

        List<CallRecordModel> records = db.queryCallRecord();
        assertEquals(2, records.size());
        assertEquals("门禁机", records.get(0).getDev_name());
        assertEquals(3, records.get(0).getCall_type());
        assertEquals("李四", records.get(1).getDev_name());
        assertEquals(12, records.get(1).getTalk_time());
        assertTrue(records.get(1).getCall_time() >= before);

        // deleteRecord returns false for id 0 and true for id 999, which matches no row, and
        // neither call removes anything.
        assertFalse(db.deleteRecord(0));
        assertTrue(db.deleteRecord(999));
        assertEquals(2, db.queryCallRecord().size());
        assertTrue(db.deleteRecord(records.get(1).get_id()));
        assertEquals(records.get(0).get_id(), db.queryCallRecord().get(0).get_id());
        assertEquals(1, db.queryCallRecord().size());
    }

    @Test
    public void callsBeforeInitGiveNothing() {
        // After release(), getInstance() returns a closed manager. Writes then return false and
        // queries return null.
        DBManager.getInstance().release();
        DBManager db = DBManager.getInstance();
        assertTrue(db.isClose());
        assertFalse(db.addUser(new UserModel()));
        assertNull(db.queryUserByUserId("13800000001"));
        assertFalse(db.addCallRecord(record("李四", 1)));
        assertNull(db.queryCallRecord());
    }
}
