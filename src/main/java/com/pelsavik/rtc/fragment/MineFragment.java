/*
 * 我的 tab. It reads the logged-in user from DBManager, keyed by the loginAccount preference, and
 * fills in the name, the address and the remaining time. Each of the three rows reports its index
 * to the host activity, which opens the matching screen.
 */
package com.pelsavik.rtc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.listener.OnFragmentClickListener;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.util.PreferencesUtil;

/**
 * 我的 tab: the logged-in user as stored at login, and the rows 通话记录, 显示设置 and 关于, whose
 * taps are reported to the activity with their row number and this fragment's TAG.
 */
public class MineFragment extends Fragment {
    public static final String TAG = "mine";
    /**
     * The order counts: index i here is the index the activity uses in MINE_SCREENS.
     */
    private static final int[] ROWS = {R.id.tv_call_log, R.id.tv_display_setting, R.id.tv_about};
    private OnFragmentClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnFragmentClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The stored user's userId must equal the login account; with no login, the lookup uses
        // "".
        UserModel user = DBManager.getInstance().queryUserByUserId(PreferencesUtil.getString("loginAccount", ""));
        // With no stored user, the three views keep the layout's text.
        if (user != null) {
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(user.getUserName());
            ((TextView) view.findViewById(R.id.tv_address)).setText(user.getAddress());
            ((TextView) view.findViewById(R.id.tv_remain_time)).setText("剩余时长：" + user.getRemainTime() + " 秒");
        }
        for (int i = 0; i < ROWS.length; i++) {
            // A final copy per row, so that each listener reports its own index.
            final int position = i;
            view.findViewById(ROWS[i]).setOnClickListener(v -> listener.onClick(position, TAG));
        }
        return view;
    }
}
