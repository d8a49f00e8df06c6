/*
 * Signs a user in against the HTTP backend and stores the session. The login button checks that
 * both fields are filled, then login() sends the credentials. A reply with code "0" saves the
 * account, the token and a 30-day expiry in preferences, then triggers a second request for the
 * user's profile. The profile reply becomes a UserModel saved through the inherited db, and the
 * app moves to TabMainActivity. Both network callbacks arrive off the UI thread and hand their
 * work back through runOnUiThread.
 */
package com.pelsavik.rtc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavik.rtc.BaseActivity;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.RTCApplication;
import com.pelsavik.rtc.TabMainActivity;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.util.HttpUtil;
import com.pelsavik.rtc.util.JsonParse;
import com.pelsavik.rtc.util.PreferencesUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btLogin, btExit;
	private EditText edit_user, edit_pwd;
	private Context mContext;
	private String loginAccount;
	private String loginPassword;
	/**
	 * Absolute expiry in epoch milliseconds, written to preferences on each successful login.
	 */
	private long expireTime;
	private TextView yinsiTips;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = getApplicationContext();
		initView();
		initData();
	}

	/**
	 * fill in the last login account
	 */
	private void initData() {
		// Preferences are initialized here, before the first read; loginSuccess later writes
		// through the same helper.
		PreferencesUtil.initPrefs(this);
		loginAccount = PreferencesUtil.getString("loginAccount", "");
		// The empty default means no earlier login, so the account field stays blank.
		if (!loginAccount.isEmpty()) {
			edit_user.setText(loginAccount);
		}
	}

	/**
	 * init view
	 */
	private void initView() {
		btLogin = findViewById(R.id.bt_login);
		btExit = findViewById(R.id.bt_exit);
		edit_user = findViewById(R.id.edit_user);
		edit_pwd = findViewById(R.id.edit_pwd);
		yinsiTips =  findViewById(R.id.yinsi_tips);

		btLogin.setOnClickListener(this);
		btExit.setOnClickListener(this);

		String strYinsi = getString(R.string.dialog_yinsi_tips1) + "<a href='https://www.app-vendor.example/index.php?m=Home&c=App&a=privacy'>" + getString(R.string.dialog_yinsi) + "</a>" + getString(R.string.dialog_yinsi_tips2);
		yinsiTips.setMovementMethod(LinkMovementMethod.getInstance());
		yinsiTips.setText(Html.fromHtml(strYinsi));

	}

	/**
	 * Button 监听事件
	 *
	 * @param view view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_login:
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected before any request.
				loginAccount = edit_user.getText().toString().trim();
				loginPassword = edit_pwd.getText().toString().trim();
				if (loginAccount.isEmpty()) {
					Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_LONG).show();
				} else if (loginPassword.isEmpty()) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					login();
				}
				break;
			case R.id.bt_exit:
				finish();
				break;
		}
	}

	public void login() {
		HttpUtil.login(loginAccount, loginPassword, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(() -> Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the OkHttp callback thread, since reading it does network
				// I/O; only the parsed result is handled on the UI thread.
				final String responseData = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> loginResponse = JsonParse.responseJSONParse("login", responseData);
						// A null map from the parser shows nothing; a map with a non-zero code
						// shows the server's msg.
						if (loginResponse != null && loginResponse.get("code").equals("0")) {
							RTCApplication.token = loginResponse.get("token");
							// This must come before getUserInfo, because userInfoSuccess reads
							// loginToken back from preferences.
							loginSuccess(loginResponse.get("token"));
							getUserInfo(loginResponse.get("token"));
						} else if (loginResponse != null) {
							Toast.makeText(LoginActivity.this, loginResponse.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	private void getUserInfo(String token) {
		HttpUtil.getUserinfo(token, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(() -> Toast.makeText(LoginActivity.this, "获取用户信息失败，请检查网络", Toast.LENGTH_SHORT).show());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String responseData = response.body().string();
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("UserInfo", responseData);
						HashMap<String, String> responseMap = JsonParse.responseJSONParse("getUserinfo", responseData);
						if (responseMap != null && responseMap.get("code").equals("0")) {
							userInfoSuccess(responseMap.get("userName"), responseMap.get("address"), responseMap.get("remainTime"), responseMap.get("usedTime"));
						} else if (responseMap != null) {
							Toast.makeText(LoginActivity.this, responseMap.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * 登录成功
	 */
	private void loginSuccess(String token) {
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		PreferencesUtil.putString("loginAccount", loginAccount);
		PreferencesUtil.putString("loginToken", token);
		// Worked number: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, more than an int can hold, so
		// the L suffix makes the arithmetic run in long.
		expireTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
		PreferencesUtil.remove("loginExpireTime");
		PreferencesUtil.putLong("loginExpireTime", expireTime);
	}

	private void userInfoSuccess(String userName, String address, String remainTime, String usedTime) {
		UserModel user = new UserModel();
		user.setToken(PreferencesUtil.getString("loginToken", ""));
		user.setUserName(userName);
		user.setAddress(address);
		user.setPhone(loginAccount);
		// remainTime must be a numeric string; Long.parseLong throws NumberFormatException on null
		// or on non-digits.
		user.setRemainTime(Long.parseLong( remainTime));
		// The account typed at login serves as both the phone number and the user id.
		user.setUserId(loginAccount);

		db.addUser(user);
		// The login screen finishes after starting the main tabs, so Back does not return to it.
		startActivity(new Intent(LoginActivity.this, TabMainActivity.class));
		LoginActivity.this.finish();

	}
}
