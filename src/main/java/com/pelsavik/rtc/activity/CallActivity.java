/*
 * Places an outgoing call to a device over MQTT and waits for it to answer. onCreate reads the
 * room and device from the intent, registers an observer on the shared MQTT client, then call()
 * publishes the call command and checks again every 5 seconds. A "callreceive" reply stops the
 * resends and starts a 40-second timer that closes the screen. A "callback" reply either opens
 * TalkActivity (status "1") or ends with a busy message. The hang-up button sends callOff.
 */
package com.pelsavik.rtc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelsavik.rtc.BaseActivity;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.mqtt.MQTTClient;
import com.pelsavik.rtc.mqtt.MqttCmd;
import com.pelsavik.rtc.util.Utils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CallActivity extends BaseActivity {
	private String TAG = "CallActivity";
	private ImageButton turnOff;
	private Context mContext;
	private MQTTClient mqttClient;
	private String roomid;
	private String devName;
	private String devMQTTID;
	private MqttObserver myObserver;
	public static final String KEY_CALL_ID = "callid";
	private Intent callData;
	private int ringtoneTime;
	/**
	 * Number of call commands published so far; call() stops resending once it reaches three.
	 */
	private int callCount;
	/**
	 * Set by a callreceive reply on the UI thread and read by call() and its delayed runnable to
	 * choose between resending and starting the timeout.
	 */
	private boolean isCallReceive=false;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		Utils.hideBottomNav(this);
		mContext = getApplicationContext();
		// initData has to come before call(), which publishes to devMQTTID with the roomid read
		// from the intent.
		initData();
		initView();
		call();
		
	}

	private void initData() {
		mqttClient = MQTTClient.getInstance();
		myObserver = new MqttObserver();
		mqttClient.addObserver(myObserver);
		callData = getIntent();
		roomid = callData.getStringExtra("room_id");
		devName = callData.getStringExtra("dev_name");
		devMQTTID = callData.getStringExtra("dev_mqtt_id");
	}

	private void initView() {
		turnOff = findViewById(R.id.turn_off);
		turnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callOff();
			}
		});
	}

	private void call() {
		// Worked case with no reply: commands go out at 0, 5 and 10 seconds; at 15 seconds
		// callCount is 3, so the else branch shows the offline toast and finishes.
		if (callCount < 3 && !isCallReceive) {
			callCount++;
			mqttClient.publish(devMQTTID, MqttCmd.call(mContext,roomid), false);
			final Runnable r = new Runnable() {
				public void run() {
					if (!isCallReceive) {
						call();
					} else {
						// Only the runnable already pending when callreceive arrives gets here, so
						// the timer starts once, up to 5 seconds after the reply.
						countDown();
					}
				}
			};

			// The handler was created with the activity on the main thread, so this check of
			// isCallReceive runs on the same thread that sets it.
			handler.postDelayed(r, 5000);
		} else {
			Toast.makeText(mContext, "您呼叫的用户不在线，请稍后再试", Toast.LENGTH_SHORT).show();
			CallActivity.this.finish();
		}
	}

	private void countDown() {
		// 40000 ms with 1000 ms ticks; ringtoneTime counts the ticks, about one per second.
		CountDownTimer countDownTimer = new CountDownTimer(40000, 1000) {
			@Override
			public void onTick(long l) {
				ringtoneTime++;
			}

			@Override
			public void onFinish() {
				this.cancel();
				CallActivity.this.finish();
			}
		};
		countDownTimer.start();

	}

	private void callOff() {
		// The device is told the call ended before the screen closes.
		mqttClient.publish(devMQTTID, MqttCmd.callOff(mContext), false);
		CallActivity.this.finish();
	}

	private class MqttObserver implements Observer {

		@Override
		public void update(Observable observable, Object o) {
			if (observable instanceof MQTTClient) {
				MQTTClient mqttClient = (MQTTClient) observable;
				// Observers run on the MQTT client's thread, so the reply is handled on the UI thread.
				final HashMap<String, String> msg = mqttClient.getMQTTMsg();
				runOnUiThread(() -> doMqttCmd(msg));
			}
		}
	}

	private void doMqttCmd(HashMap<String, String> msg) {
		// Only two commands matter here: callback carries the device's answer in status, and
		// callreceive marks that the call reached it. Other commands fall through both branches.
		String cmd = msg.get("cmd");
		Log.e(TAG," 接收到通知啦 "+cmd);
		if (cmd.equals("callback")) {
			String status = msg.get("status");
			if (status.equals("1")) {
				startTalk();
			} else {
				Toast.makeText(mContext, "您呼叫的用户正忙，请稍后再拨", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (cmd.equals("callreceive")) {
			isCallReceive = true;
		}
	}

	private void startTalk() {
		// The same room and device extras are passed on, so the talk screen joins the room that
		// the call command named.
		Intent talkIntent = new Intent(this, TalkActivity.class);
		talkIntent.putExtra("room_id", roomid);
		talkIntent.putExtra("dev_name", devName);
		talkIntent.putExtra("dev_mqtt_id", devMQTTID);
		startActivity(talkIntent);
		CallActivity.this.finish();
	}

	/**
	 * 监听横竖屏切换
	 * 
	 * @param newConfig new config
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientations inflate the same layout again; only the toast differs.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(mContext, "横屏", Toast.LENGTH_SHORT).show();
			setContentView(R.layout.activity_call);
			
		} else {
			Toast.makeText(mContext, "竖屏", Toast.LENGTH_SHORT).show();
			setContentView(R.layout.activity_call);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer stops the shared client from calling back into a finished
		// activity, and dropping the pending resend stops it from calling the peer again.
		mqttClient.deleteObserver(myObserver);
		handler.removeCallbacksAndMessages(null);
	}
}
