/*
 * Runs TabMainActivity against the local Loopback server. It logs in, stores a user row keyed by
 * the account and builds the activity. The test then checks that MainService starts, the contact
 * list fills from the server, tab clicks and page changes keep the highlight in step, the 我的 tab
 * shows the stored user, and each row opens its screen.
 */
package com.pelsavik.rtc;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelsavik.rtc.activity.AboutActivity;
import com.pelsavik.rtc.activity.MainActivity;
import com.pelsavik.rtc.activity.setting.DisplaySettingActivity;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.service.MainService;
import com.pelsavik.rtc.widget.Tab;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stub.Loopback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabMainActivityTest extends AppTestSupport {

    @Test
    public void tabsShowContactsAndTheUserAndOpenTheScreens() throws Exception {
        Loopback.start();
        // Stores loginAccount, which MineFragment uses to find the user added below.
        logIn("13800000001", "123456");
        UserModel user = new UserModel();
        user.setUserId("13800000001");
        user.setUserName("张三");
        user.setAddress("幸福小区1栋101");
        user.setRemainTime(3600);
        // userId must equal the logged-in account, or MineFragment shows nothing.
        DBManager.getInstance().addUser(user);

        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ListView contacts = activity.findViewById(R.id.contact_list);
        // Contacts arrive on an OkHttp thread, so the main looper runs until the adapter is set.
        waitFor(() -> contacts.getAdapter() != null);
        // The local server's contact book has two entries.
        assertEquals(2, contacts.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) contacts.getAdapter().getItem(0);
        assertEquals("李四", first.get("name"));
        assertEquals("13800000002", first.get("account"));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        LinearLayout tabBar = activity.findViewById(R.id.tab_bar);
        Tab contactsTab = (Tab) tabBar.getChildAt(0);
        Tab mineTab = (Tab) tabBar.getChildAt(1);
        assertTrue(contactsTab.isSelected());
        // Click, then pager, then onPageSelected, then selectTab; the asserts check that whole
        // chain.
        mineTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(mineTab.isSelected());
        assertFalse(contactsTab.isSelected());
        // A page change alone also moves the highlight back.
        pager.setCurrentItem(0);
        assertTrue(contactsTab.isSelected());
        pager.setCurrentItem(1);

        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("幸福小区1栋101", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_remain_time)).getText().toString().contains("3600"));
        // Each click must start the screen at that row's index in MINE_SCREENS.
        activity.findViewById(R.id.tv_call_log).performClick();
        started(activity, MainActivity.class);
        activity.findViewById(R.id.tv_display_setting).performClick();
        started(activity, DisplaySettingActivity.class);
        activity.findViewById(R.id.tv_about).performClick();
        started(activity, AboutActivity.class);
    }
}
