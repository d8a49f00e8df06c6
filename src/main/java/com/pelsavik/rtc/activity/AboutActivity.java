/*
 * Shows the app's version and a tappable privacy-policy link: onCreate inflates the layout, looks
 * up the two text views, then fills them.
 */
package com.pelsavik.rtc.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.pelsavik.rtc.BaseActivity;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.util.Utils;

public class AboutActivity extends BaseActivity {

	private TextView version,yinsi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
	}

	private void initData() {
		version.setText(getString(R.string.about_version) + Utils.getVersionName(mAppContext));
		String yinsiStr = "<a href='https://www.app-vendor.example/index.php?m=Home&c=App&a=privacy'>" + getString(R.string.dialog_yinsi) + "</a>";
		// LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
		// link is drawn but does nothing.
		yinsi.setMovementMethod(LinkMovementMethod.getInstance());
		yinsi.setText(Html.fromHtml(yinsiStr));
	}

	private void initView() {
		version = findViewById(R.id.about_version);
		yinsi = findViewById(R.id.about_yinsi);
	}
}
