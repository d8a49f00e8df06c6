package com.pelsavik.rtc.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.pelsavik.rtc.R;

/**
 * Tells the user why the app needs its permissions. The confirm button closes the dialog and
 * calls OnCertainButtonClickListener, which asks for them.
 */
public class PermissionDialog extends AppCompatDialog {
    private OnCertainButtonClickListener onCertainButtonClickListener;

    public PermissionDialog(Context context) {
        super(context);
        setTitle("权限申请");
        setContentView(R.layout.dialog_permission);
        setCancelable(false);
        findViewById(R.id.bt_confirm).setOnClickListener(v -> {
            dismiss();
            if (onCertainButtonClickListener != null) {
                onCertainButtonClickListener.onCertainButtonClick();
            }
        });
    }

    public void setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        onCertainButtonClickListener = listener;
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }
}
