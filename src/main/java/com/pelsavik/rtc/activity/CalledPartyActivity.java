/*
 * Handles an incoming call. It wakes the screen, shows the caller's name, plays the default
 * ringtone and starts a 40-second timer. Answering publishes a "callback" with status "1" and
 * opens TalkActivity, while declining publishes status "0" and logs a declined record. If the
 * timer runs out a missed record is logged, and a CALL_OFF broadcast logs a hung-up record. Each
 * path finishes the activity, and onDestroy stops the timer and the ringtone and unregisters the
 * receiver.
 */
package com.pelsavik.rtc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.mqtt.MQTTClient;
import com.pelsavik.rtc.mqtt.MqttCmd;
import com.pelsavik.rtc.util.Utils;

public class CalledPartyActivity extends AppCompatActivity implements  View.OnClickListener {
	private ImageButton turnOn, turnOff;
	private Context mContext;
	private String roomID;
	private String devName;
	private String devMQTTID;
	private TextView callTitle;
	private Ringtone rt;
	private int ringtoneTime;
	private CountDownTimer countDownTimer;
	/**
	 * Call-record types stored with each row: answered, declined, missed, and hung up by the
	 * caller.
	 */
	public static final int CALL_TYPE_TURN_ON = 1;
	public static final int CALL_TYPE_TURN_OFF = 2;
	public static final int CALL_TYPE_MISS = 3;
	public static final int CALL_TYPE_CALL_OFF = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the call screen show over the lock screen, switch the display on and
		// keep it on while it rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		Utils.hideBottomNav(this);// 隐藏虚拟按键
		setContentView(R.layout.activity_called_party);
		mContext = CalledPartyActivity.this;
		initData();
		initView();
		countDown();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		regReceiver();
	}

	private void initData() {
		Intent callData = getIntent();
		roomID = callData.getStringExtra("room_id");
		devName = callData.getStringExtra("dev_name");
		devMQTTID = callData.getStringExtra("dev_mqtt_id");
	}

	private void initView() {
		callTitle = findViewById(R.id.tv_call_title);
		callTitle.setText(devName);

		turnOn = findViewById(R.id.turn_on);
		turnOff = findViewById(R.id.turn_off);
		turnOn.setOnClickListener(this);
		turnOff.setOnClickListener(this);
		// A ringtone failure is only printed, so the call can still be answered or declined in
		// silence.
		try {
    		defaultCallMediaPlayer();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.turn_on:
				mqttPublish("1");
				talk();
				break;
			case R.id.turn_off:
				mqttPublish("0");
				callRecords(CALL_TYPE_TURN_OFF);
				break;
		}
		// Both buttons close this screen; on answer the talk screen has already been started.
		CalledPartyActivity.this.finish();
	}

	private void talk() {
		Intent talkIntent = new Intent(this, TalkActivity.class);
		talkIntent.putExtra("room_id", roomID);
		talkIntent.putExtra("dev_name", devName);
		talkIntent.putExtra("dev_mqtt_id", devMQTTID);
		startActivity(talkIntent);
	}

	private void mqttPublish(String status) {
		// The reply goes to the caller's MQTT id; the caller's CallActivity treats status "1" as
		// accepted and any other value as busy.
		MQTTClient.getInstance().publish(devMQTTID, MqttCmd.getCmd("callback", status), false);
	}

	private void countDown() {
		// Worked number: 40000 ms in 1000 ms ticks gives about 40 ticks, so a missed call is
		// stored with ringtoneTime near 40.
		countDownTimer = new CountDownTimer(40000, 1000) {
			@Override
			public void onTick(long l) {
				ringtoneTime++;
			}

			@Override
			public void onFinish() {
				callRecords(CALL_TYPE_MISS);
				this.cancel();
				CalledPartyActivity.this.finish();
			}
		};
		countDownTimer.start();
	}

	public void defaultCallMediaPlayer() throws Exception {
		// Uses the device's default ringtone; rt is kept so that onDestroy can stop it.
		Uri call_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		rt = RingtoneManager.getRingtone(mContext, call_uri);
		rt.play();
	}

	/**
	 * Talk time stored here is ringtoneTime, the seconds counted by the ring timer.
	 */
	private void callRecords(int type) {
		CallRecordModel callRecord = new CallRecordModel();
		callRecord.setDev_id(devMQTTID);
		callRecord.setDev_name(devName);
		callRecord.setCall_type(type);
		callRecord.setTalk_time(ringtoneTime);
		DBManager.getInstance().addCallRecord(callRecord);
	}

	/**
	 * 监听横竖屏切换
	 *
	 * @param newConfig new config
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(mContext, "横屏", Toast.LENGTH_SHORT).show();
			setContentView(R.layout.activity_called_party);

		} else {
			Toast.makeText(mContext, "竖屏", Toast.LENGTH_SHORT).show();
			setContentView(R.layout.activity_called_party);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// getAction can return null for an intent without an action, hence the null check
			// before equals.
			if (action != null && action.equals("com.pelsavik.rtc.CALL_OFF")) {
				callRecords(CALL_TYPE_CALL_OFF);
				Toast.makeText(mContext, "对方已挂断", Toast.LENGTH_SHORT).show();
				CalledPartyActivity.this.finish();
			}
		}
	};

	private void regReceiver() {
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction("com.pelsavik.rtc.CALL_OFF"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(receiver, messageFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the ring timer so a finished call is not also logged as missed
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (rt != null) {
			rt.stop();
		}
		unregisterReceiver(receiver);
	}
}
