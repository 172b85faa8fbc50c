/*
 * Shows the splash layout and makes sure the app's base, temp and cache folders exist. It then
 * opens HomeActivity after two seconds and closes itself.
 */
package com.obdetra.map.ui.activity;

import android.os.Bundle;

import com.obdetra.map.AppContext;
import com.obdetra.map.R;
import com.obdetra.map.ui.base.BaseActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class SplashActivity extends BaseActivity {

    /**
     * Kept so onDestroy can cancel a pending timer; unsubscribing after the timer has fired has no
     * effect.
     */
    private Subscription mTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The folders are created before the timer starts, so they exist before HomeActivity
        // opens.
        createAppFolder();

        // HomeActivity opens after 2 seconds. The splash then finishes, so Back does not return to
        // it. Leaving the splash earlier cancels the timer in onDestroy.
        mTimer = Observable.timer(2_000, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    HomeActivity.launch(this);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.unsubscribe();
    }

    /**
     * mkdirs creates the base path with any missing parents. The other two use mkdir, which makes
     * only the last level, so each needs its parent to exist already. Return values are ignored.
     */
    private void createAppFolder() {
        File file = new File(AppContext.getBasePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File tmp = new File(AppContext.getTmpFolderPath());
        if (!tmp.exists()) {
            tmp.mkdir();
        }
        File cac = new File(AppContext.getCacheFolderPath());
        if (!cac.exists()) {
            cac.mkdir();
        }
    }
}
