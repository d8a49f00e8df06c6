/*
 * Lists the stored call records and lets a tap delete one after confirmation. init() sets up the
 * DBManager singleton with the application context, starts MainService and asks for the
 * draw-over-other-apps permission if it is missing. onCreate and onResume both reload the records
 * and rebuild the adapter, so coming back to the screen shows the database's current rows. The
 * overlay permission result comes back in onActivityResult under request code 1.
 */
package com.pelsavik.rtc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.adapter.CallRecordAdapter;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.service.MainService;

import java.util.List;

public class MainActivity extends AppCompatActivity {
	private Context mContext;
	private List<CallRecordModel> recordList;
	private DBManager db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init() must run first, because db.init prepares the database that queryCallRecord in
		// initData reads.
		init();
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		initView();
	}

	private void init() {
		mContext = getApplicationContext();
		db = DBManager.getInstance();
		db.init(mContext);
		startMainService();
		drawOverlay();
	}

	private void initData() {
		recordList = db.queryCallRecord();
		Log.e("recordList", String.valueOf(recordList.size()));
	}

	private void initView() {
		// With no records the list view gets an empty adapter, so deleted rows are not shown.
		if (recordList != null) {
			CallRecordAdapter adapter = new CallRecordAdapter(MainActivity.this, R.layout.main_list_item, recordList);
			ListView listView = findViewById(R.id.record_list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the same list the adapter was built from, so the record
					// matches the tapped row.
					final CallRecordModel record = recordList.get(position);
					Toast.makeText(MainActivity.this, record.get_id() + "", Toast.LENGTH_SHORT).show();
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("提 示").setMessage("确认删除这条通话记录?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Deletion goes by the record's database id, not by its
									// position in the list.
									if (db.deleteRecord(record.get_id())) {
										Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNeutralButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				}
			});
		}
	}

	private void startMainService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a service started this way must be a foreground service, and the
			// platform expects it to call startForeground soon after starting.
			startForegroundService(new Intent(MainActivity.this, MainService.class));
		} else {
			startService(new Intent(MainActivity.this, MainService.class));
		}
	}

	/**
	 * Asks for confirmation, then deletes the call record with the given id and reports the
	 * outcome in a toast.
	 */
	private void showCoverDialog(AdapterView.OnItemClickListener onItemClick, final int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		dialog.setTitle("提示");
		dialog.setMessage("确认删除这条通话记录？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (db.deleteRecord(id)) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.show();
	}

	private void drawOverlay() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// canDrawOverlays exists only from API 23, so the check is guarded by the version
			// test.
			if (!Settings.canDrawOverlays(this)) {
				// 启动Activity让用户授权
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				startActivityForResult(intent, 1);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the one drawOverlay used. The permission is checked again
		// directly rather than read from resultCode.
		if (requestCode == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this)) {
				// SYSTEM_ALERT_WINDOW permission not granted...
				Toast.makeText(mContext, "您拒绝了显示在其他应用上的请求,将导致应用不可用", Toast.LENGTH_LONG).show();
			}
		}
	}
}
