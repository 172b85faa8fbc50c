package com.obdetra.map.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * 再按一次退出：间隔内第二次按返回键才关闭Activity
 */
public class DoubleClickExitUtil {

    public static final long INTERVAL = 2000;

    private Activity mActivity;
    private long mLastPressTime;
    private boolean mPressed;

    public DoubleClickExitUtil(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (mPressed && now - mLastPressTime <= INTERVAL) {
            mActivity.finish();
        } else {
            mPressed = true;
            mLastPressTime = now;
            ViewUtil.showMessage("再按一次退出程序");
        }
        return true;
    }
}
