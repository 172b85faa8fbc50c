package com.obdetra.map.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obdetra.map.App;

public class ViewUtil {

    private static ProgressDialog sProgressDialog;

    /**
     * Toast提示，可在任意线程调用（JavaScript接口运行在非主线程）
     */
    public static void showMessage(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(msg));
        }
    }

    /**
     * 显示进度对话框，同一时间只保留一个
     */
    public static void createProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(msg);
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }
}
