/*
 * Acts as the launch gate. On API 23 and above it checks the overlay permission and each runtime
 * permission; if all are granted it routes onward and finishes, otherwise it shows
 * PermissionDialog. The dialog's confirm button requests the runtime permissions through
 * RxPermissions and opens the overlay settings screen if needed. Below API 23 it routes straight
 * away. Routing sends the user to login or to the main tabs, based on the stored account and its
 * expiry time.
 */
package com.pelsavik.rtc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.RTCApplication;
import com.pelsavik.rtc.TabMainActivity;
import com.pelsavik.rtc.util.PreferencesUtil;
import com.pelsavik.rtc.widget.dialog.PermissionDialog;

public class WelcomeActivity extends AppCompatActivity {

    private final RxPermissions rxPermission = new RxPermissions(this);

    private String[] permissions = {
            Manifest.permission.CAMERA,//相机
            Manifest.permission.READ_PHONE_STATE,//通话状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//外部存储写权限
            Manifest.permission.READ_EXTERNAL_STORAGE,//外部存储读权限
            Manifest.permission.RECORD_AUDIO//麦克风
    };

    /**
     * Starts true and is cleared by any missing permission.
     */
    private boolean isAllPermissions = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (!Settings.canDrawOverlays(this)) {
                    isAllPermissions = false;
                }
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissions = false;
                    // Stops at the first runtime permission that has not been granted.
                    break;
                }
            }
            if (isAllPermissions) {
                initData();
                finish();
            } else {
                PermissionDialog dialog = new PermissionDialog(this);
                dialog.setOnCertainButtonClickListener(new PermissionDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        // The runtime permission request and the overlay settings screen are
                        // launched together when the button is pressed.
                        initPermission();
                        if (!Settings.canDrawOverlays(WelcomeActivity.this)) {
                            // 获取悬浮窗权限
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Uses request code 1; onActivityResult only calls super, so returning
                            // from the settings screen does not re-check anything.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                dialog.show();
            }
        } else {
            initData();
            finish();
        }
    }

    private void initPermission() {
        // granted is true only when every permission in the array is granted; both branches finish
        // this activity.
        rxPermission.request(permissions).subscribe(granted -> {
            if (granted) {
                // 全部授权
                initData();
                finish();
            } else {
                // 存在没有授权的权限
                Toast.makeText(this, "请给应用赋予全部权限，否则无法使用", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String loginAccount;
    private String pwd;
    private long expireTime;


    private void initData() {
        loginAccount = PreferencesUtil.getString("loginAccount", "");
        expireTime = PreferencesUtil.getLong("loginExpireTime", 0);

        // Shows the expiry toast and opens login when an account is stored and now is past
        // expireTime; a stored account with no saved expiry (0) counts as expired. An empty
        // account also opens login. Otherwise the saved token is loaded into RTCApplication.token
        // and the main tabs open.
        if (!loginAccount.isEmpty() && System.currentTimeMillis() > expireTime) {
            Toast.makeText(getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_LONG).show();
            startLogin();
        } else {
            if (loginAccount.isEmpty())
                startLogin();
            else {
                RTCApplication.token = PreferencesUtil.getString("loginToken", "");
                startMain();
            }
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, TabMainActivity.class);
        startActivity(intent);
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
