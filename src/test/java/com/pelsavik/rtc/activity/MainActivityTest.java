/*
 * Checks MainActivity's call log. Records inserted through DBManager before setup are listed
 * newest first, each with a label and colour for its call type. A tapped row is deleted after a
 * confirmation dialog, rows deleted in the database disappear after pause and resume, and refusing
 * the overlay permission shows a warning. Setup also starts MainService and asks for the overlay
 * permission, which the test reads from the started-service and started-activity queues.
 */
package com.pelsavik.rtc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.service.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

    /**
     * Adds a record for contact 13800000002 with the given type and talk time in seconds. The call
     * time is left for DBManager to fill in at insert.
     */
    private static void record(String name, int type, long talkTime) {
        CallRecordModel record = new CallRecordModel();
        record.setDev_id("13800000002");
        record.setDev_name(name);
        record.setCall_type(type);
        record.setTalk_time(talkTime);
        DBManager.getInstance().addCallRecord(record);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void callLogListsNewestFirstAndDeletesATappedRecord() {
        record("李四", 1, 75);
        record("王五", 2, 3);
        record("门口机", 3, 40);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setup must start MainService and launch the overlay settings screen. Both are consumed
        // here, so the overlay intent can be answered at the end.
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        ListView list = activity.findViewById(R.id.record_list);
        assertEquals(3, list.getAdapter().getCount());
        int red = activity.getResources().getColor(R.color.colorTalkHintRed);
        // Type 3, inserted last, is listed first, labelled "未 接" and drawn in the red hint colour.
        // Type 2 at position 1 is labelled "拒 接" and is not red.
        View missed = list.getAdapter().getView(0, null, list);
        assertEquals("门口机", text(missed, R.id.tv_dev_name));
        assertEquals("未 接", text(missed, R.id.tv_talk_time));
        assertEquals(red, ((TextView) missed.findViewById(R.id.tv_dev_name)).getCurrentTextColor());
        assertTrue(text(missed, R.id.tv_call_time).matches("\\d{1,2}/\\d{2} \\d{2}:\\d{2}"));
        View rejected = list.getAdapter().getView(1, null, list);
        assertEquals("拒 接", text(rejected, R.id.tv_talk_time));
        assertNotEquals(red, ((TextView) rejected.findViewById(R.id.tv_dev_name)).getCurrentTextColor());
        // Passing the missed-call row as convertView makes the adapter reuse it. The adapter must
        // then reset both text and colour: 75 s shows as 01:15, and the red from type 3 is
        // cleared.
        View reused = list.getAdapter().getView(2, missed, list);
        assertSame(missed, reused);
        assertEquals("01:15", text(reused, R.id.tv_talk_time));
        assertEquals(((TextView) rejected.findViewById(R.id.tv_dev_name)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.tv_dev_name)).getCurrentTextColor());

        // Tapping row 0 opens the confirmation dialog, and its positive button deletes that
        // record. Idling runs the posted work that shows the toast, after which 王五 is the newest
        // of the 2 rows left.
        list.performItemClick(missed, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除这条通话记录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DBManager.getInstance().queryCallRecord().size());
        assertEquals("王五", DBManager.getInstance().queryCallRecord().get(0).getDev_name());

        for (CallRecordModel left : DBManager.getInstance().queryCallRecord()) {
            DBManager.getInstance().deleteRecord(left.get_id());
        }
        // Rows deleted directly in the database must disappear once the activity is paused and
        // resumed, so the list is reloaded on resume.
        controller.pause().resume();
        assertEquals("deleted rows still shown", 0, list.getAdapter().getCount());

        // Cancelling the overlay permission screen produces the warning toast.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals("您拒绝了显示在其他应用上的请求,将导致应用不可用", ShadowToast.getTextOfLatestToast());
    }
}
