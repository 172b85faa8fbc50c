package com.obdetra.map.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * 设置布局，绑定@BindView控件，然后调用setupViews
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setupViews(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews(Bundle savedInstanceState);
}
