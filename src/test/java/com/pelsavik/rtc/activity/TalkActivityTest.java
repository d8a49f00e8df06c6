/*
 * Tests TalkActivity by calling the SDK listener it registered and playing the remote side's
 * events. It covers the talk timer, the double back-press hang-up, the remote user leaving and the
 * five-minute limit, each ending in a stored call record. talk() sets the logged-in account and
 * starts the activity with room and contact extras. sdkListener() reads the private "listener"
 * field of TRTCCloud's shared instance, so it only returns TalkActivity's listener after talk()
 * has set the activity up.
 */
package com.pelsavik.rtc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.util.PreferencesUtil;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TalkActivityTest extends AppTestSupport {

    private static TalkActivity talk() {
        PreferencesUtil.putString("loginAccount", "13800000001");
        Intent intent = new Intent(app(), TalkActivity.class)
                .putExtra("room_id", "123456").putExtra("dev_name", "李四").putExtra("dev_mqtt_id", "13800000002");
        return Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
    }

    /**
     * The listener that TalkActivity gave the SDK, to play the other side's events as the SDK
     * reports them.
     */
    private static TRTCCloudListener sdkListener() throws Exception {
        Field listener = TRTCCloud.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TRTCCloudListener) listener.get(TRTCCloud.sharedInstance(app()));
    }

    @Test
    public void talkCountsFromRemoteVideoAndIsRecordedOnHangUp() throws Exception {
        // With the portrait preference false, the activity requests landscape. The second test
        // leaves the preference unset and gets portrait.
        PreferencesUtil.putBoolean("screenOrientationPortrait", false);
        TalkActivity activity = talk();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        TextView talkTime = activity.findViewById(R.id.tv_talk_time);

        TRTCCloudListener listener = sdkListener();
        // Idling 64 s after remote video becomes available leaves the display at 01:05, one second
        // more than the idle time. The record stores the same 65 s.
        listener.onRemoteUserEnterRoom("13800000002");
        listener.onUserVideoAvailable("13800000002", true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertEquals("01:05", talkTime.getText().toString());

        // The first back press only warns. The second hangs up, and the idle call then runs the
        // posted finish.
        activity.onBackPressed();
        assertEquals("再按一次挂断通话", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals("视频通话已挂断", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        List<CallRecordModel> records = DBManager.getInstance().queryCallRecord();
        assertEquals(1, records.size());
        // Type 1 is the answered type, the one that MainActivity shows with a talk time instead of
        // a missed or rejected label.
        assertEquals(1, records.get(0).getCall_type());
        assertEquals(65, records.get(0).getTalk_time());
        assertEquals("13800000002", records.get(0).getDev_id());
    }

    @Test
    public void talkEndsWhenTheRemoteUserLeavesOrAfterFiveMinutesEvenWithVideoSwitchedOffAndOn() throws Exception {
        TalkActivity left = talk();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, left.getRequestedOrientation());
        // The remote user leaving ends the talk with the "对方已挂断" toast once the main looper has
        // run.
        sdkListener().onRemoteUserLeaveRoom("13800000002", 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(left.isFinishing());

        TalkActivity full = talk();
        sdkListener().onUserVideoAvailable("13800000002", true);
        // 2 minutes, then video switched off and on, then 3 more minutes: the talk ends at 5
        // minutes in total. So switching the video does not restart the limit. The newest record
        // holds 300 s, and the first talk's record makes 2 in all.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        sdkListener().onUserVideoAvailable("13800000002", false);
        sdkListener().onUserVideoAvailable("13800000002", true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(full.isFinishing());
        assertEquals(2, DBManager.getInstance().queryCallRecord().size());
        assertEquals(300, DBManager.getInstance().queryCallRecord().get(0).getTalk_time());
    }
}
