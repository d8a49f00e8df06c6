/*
 * Main screen after login, joining a ViewPager with a tab row built from the inner TabAdapter's
 * arrays. A tab tap moves the pager, and the pager's page listener marks the tab selected, so both
 * paths update the highlight the same way. Fragment taps come back through onClick, tagged by the
 * fragment's TAG. A contact tap asks HttpUtil for a room and opens CallActivity. A 我的 row opens
 * the screen at the same index in MINE_SCREENS.
 */
package com.pelsavik.rtc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelsavik.rtc.activity.AboutActivity;
import com.pelsavik.rtc.activity.CallActivity;
import com.pelsavik.rtc.activity.MainActivity;
import com.pelsavik.rtc.activity.setting.DisplaySettingActivity;
import com.pelsavik.rtc.adapter.BaseAdapter;
import com.pelsavik.rtc.adapter.TabViewPagerAdapter;
import com.pelsavik.rtc.fragment.ContactsFragment;
import com.pelsavik.rtc.fragment.MineFragment;
import com.pelsavik.rtc.listener.OnFragmentClickListener;
import com.pelsavik.rtc.listener.OnTabSelectedListener;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.service.MainService;
import com.pelsavik.rtc.util.HttpUtil;
import com.pelsavik.rtc.util.JsonParse;
import com.pelsavik.rtc.widget.Tab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Main screen after login: a ViewPager with the 联系人 and 我的 tabs and a row of Tab views below
 * it. It starts MainService so that calls arrive as soon as the user is logged in.
 */
public class TabMainActivity extends AppCompatActivity implements OnTabSelectedListener, OnFragmentClickListener {
    /**
     * The screens that the 我的 tab's rows open, in row order.
     */
    private static final Class<?>[] MINE_SCREENS = {MainActivity.class, DisplaySettingActivity.class, AboutActivity.class};
    /**
     * Owns the current page, and setting it drives tab selection through the page listener.
     */
    private ViewPager viewPager;
    /**
     * Indexed by tab position. Each Tab's index equals its slot here.
     */
    private Tab[] tabs;
    /**
     * Kept so that onClick can read the tapped contact from the same instance the pager shows.
     */
    private ContactsFragment contactsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        // Must be set before TabAdapter is built, because TabAdapter's field initialiser copies
        // this reference into its fragment array; built first, the array would hold null.
        contactsFragment = new ContactsFragment();
        BaseAdapter adapter = new TabAdapter();

        viewPager = findViewById(R.id.view_pager);
        // The pager and the tab row both take their data from the same adapter, so page i and tab
        // i match.
        viewPager.setAdapter(new TabViewPagerAdapter(adapter.getFragmentManager(), adapter.getFragmentArray()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only when the page changes, for swipes and for onTabSelected's
                // setCurrentItem alike.
                selectTab(position);
            }
        });

        LinearLayout tabBar = findViewById(R.id.tab_bar);
        // Icons, selected icons and texts are read by the same index, so every array must have at
        // least getCount() entries.
        tabs = new Tab[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new Tab(this, i, adapter.getIconImageArray()[i], adapter.getSelectedIconImageArray()[i], adapter.getTextArray()[i]);
            tabs[i].setOnTabSelectedListener(this);
            // Width 0 with weight 1 gives each tab an equal share of the row.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The page listener does not fire for the first page, so tab 0 is marked by hand.
        selectTab(0);

        // Starting it as a foreground service lets MainService call startForeground and keep MQTT
        // listening after this screen leaves the front.
        ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Only moves the pager. The highlight follows through onPageSelected; if the tab's page is
        // already shown, nothing changes and it stays selected.
        viewPager.setCurrentItem(tab.getIndex());
    }

    /**
     * Selects exactly one tab, clearing all the others; an index matching no tab clears them all.
     */
    private void selectTab(int index) {
        for (Tab tab : tabs) {
            tab.setSelected(tab.getIndex() == index);
        }
    }

    @Override
    public void onClick(int position, String msg) {
        // msg is the sending fragment's TAG. position is the contact's list row here and the row
        // number in MineFragment.
        if (ContactsFragment.TAG.equals(msg)) {
            call(contactsFragment.getContact(position));
        } else if (MineFragment.TAG.equals(msg)) {
            // MineFragment's rows map to these screens by index: 0 opens MainActivity, 1
            // DisplaySettingActivity, 2 AboutActivity.
            startActivity(new Intent(this, MINE_SCREENS[position]));
        }
    }

    /**
     * Asks the server for a room, then calls the contact in it.
     */
    private void call(final UserModel contact) {
        // A room is requested for each call, and the reply arrives on an OkHttp thread.
        HttpUtil.getSign(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread. Only the parsing and the UI work move to
                // the main thread.
                final String responseData = response.body().string();
                runOnUiThread(() -> {
                    HashMap<String, String> sign = JsonParse.responseJSONParse("getSign", responseData);
                    // Code "0" means a room was granted. The contact's phone goes out as
                    // dev_mqtt_id, the MQTT address of the called side.
                    if (sign != null && sign.get("code").equals("0")) {
                        Intent intent = new Intent(TabMainActivity.this, CallActivity.class);
                        intent.putExtra("room_id", sign.get("roomid"));
                        intent.putExtra("dev_name", contact.getUserName());
                        intent.putExtra("dev_mqtt_id", contact.getPhone());
                        startActivity(intent);
                    } else {
                        // a refusal has no roomid, so JsonParse gives null: its msg is read here
                        try {
                            Toast.makeText(TabMainActivity.this, new JSONObject(responseData).getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The two tabs; none of them carries a message count.
     */
    private class TabAdapter extends BaseAdapter {
        /**
         * Built when TabAdapter is constructed, so it captures contactsFragment as it stands at
         * that moment.
         */
        private final Fragment[] fragments = {contactsFragment, new MineFragment()};

        @Override
        public FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public Fragment[] getFragmentArray() {
            return fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public int[] getIconImageArray() {
            return new int[]{R.drawable.ic_tab_contacts, R.drawable.ic_tab_mine};
        }

        @Override
        public int[] getSelectedIconImageArray() {
            return new int[]{R.drawable.ic_tab_contacts_selected, R.drawable.ic_tab_mine_selected};
        }

        @Override
        public String[] getTextArray() {
            return new String[]{"联系人", "我的"};
        }

        @Override
        public int hasMsgIndex() {
            // -1 matches no tab index.
            return -1;
        }
    }
}
