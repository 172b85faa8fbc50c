/*
 * Shows a cancellable progress dialog and drives a DownloadTask that fetches one URL into a fixed
 * output path, then hands the saved file to AppUtil.installApk. The dialog and the task are linked
 * both ways: the task's listener updates or dismisses the dialog, and cancelling the dialog
 * cancels the task.
 */
package com.obdetra.map.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obdetra.map.util.AppUtil;
import com.obdetra.map.util.ViewUtil;

public class DownloadApkHepler {

    private MaterialDialog mDownloadDialog;

    private Context mContext;
    private String mUrl;
    private String mOutFilePath;

    public DownloadApkHepler(Context context, String url, String outFilePath) {
        mContext = context;
        mUrl = url;
        mOutFilePath = outFilePath;
    }

    /**
     * Each call builds a new DownloadTask, since an AsyncTask can be executed only once.
     */
    public void download() {
        final DownloadTask downloadTask = new DownloadTask(mContext, mOutFilePath, new DownloadTask.DownloadListener() {
            @Override
            public void start() {

            }

            @Override
            public void progress(int curProgress) {
                // Progress arrives as a percentage from 0 to 100, matching the dialog maximum of
                // 100 set below.
                mDownloadDialog.setProgress(curProgress);
            }

            @Override
            public void error(String error) {
                mDownloadDialog.dismiss();
                ViewUtil.showMessage(error);
            }

            @Override
            public void complete(String apkPath) {
                // Only reached when the task returned null without being cancelled, so apkPath is
                // the mOutFilePath given to the constructor.
                mDownloadDialog.dismiss();
                AppUtil.installApk(mContext, apkPath);
            }
        });

        new MaterialDialog.Builder(mContext)
                .title("正在下载...")
                .progress(false, 100, true)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (downloadTask != null) {//取消下载
                            // cancel(true) interrupts the background work, and the task stops at
                            // its next cancellation check. After cancellation neither error nor
                            // complete is called, and the dialog is already closed by the cancel.
                            downloadTask.cancel(true);
                        }
                    }
                })
                //对话框显示后开始下载
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The download starts here rather than before show(), so mDownloadDialog
                        // is assigned before any progress, error or complete callback uses it.
                        mDownloadDialog = (MaterialDialog) dialog;
                        downloadTask.execute(mUrl);
                    }
                }).show();
    }
}
