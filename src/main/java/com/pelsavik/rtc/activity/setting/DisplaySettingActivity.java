/*
 * Persists the portrait/landscape choice through PreferencesUtil and shows it as two switches that
 * are always set opposite to each other. Creation inflates the layout and wires the listeners,
 * then reads the stored value and pushes it through setShuping. That one method writes the
 * preference and sets both switches, so either switch's listener ends up in the same path.
 */
package com.pelsavik.rtc.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.util.PreferencesUtil;

/**
 * Lets the user choose portrait or landscape. The choice is saved as a boolean under
 * KEY_SCREEN_ORIENTATION_PORTRAIT, where true means portrait.
 */
public class DisplaySettingActivity extends AppCompatActivity {

    public static final String KEY_SCREEN_ORIENTATION_PORTRAIT = "screenOrientationPortrait";
    private Switch shuping;
    private Switch hengping;
    private ImageButton exit;
    private boolean portrait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_display);
        // initView must run before initData, because setShuping dereferences the switch fields
        // that initView assigns.
        initView();
        initData();
    }

    private void initView() {
        shuping = findViewById(R.id.sw_sp);
        hengping = findViewById(R.id.sw_hp);
        exit = findViewById(R.id.exit);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shuping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean shuping) {
                setShuping(shuping);
            }
        });

        hengping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The landscape switch being on means not portrait, so its state is inverted
                // before it reaches setShuping.
                setShuping(!isChecked);
            }
        });

    }

    private void setShuping(boolean shuping) {
        PreferencesUtil.remove(KEY_SCREEN_ORIENTATION_PORTRAIT);
        PreferencesUtil.putBoolean(KEY_SCREEN_ORIENTATION_PORTRAIT, shuping);
        // setChecked fires the switch listeners again, which call back into setShuping. The
        // recursion stops because CompoundButton only notifies its listener when the checked state
        // actually changes.
        this.shuping.setChecked(shuping);
        this.hengping.setChecked(!shuping);
    }

    private void initData() {
        // When nothing is stored yet, true is used, so the first launch shows portrait selected.
        portrait = PreferencesUtil.getBoolean(KEY_SCREEN_ORIENTATION_PORTRAIT, true);
        setShuping(portrait);
    }
}
