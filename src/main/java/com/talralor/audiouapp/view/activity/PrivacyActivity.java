/*
 * Screen showing the privacy-policy string in one TextView. start launches it from a Context, and
 * the BaseActivity initView hook fills in the text.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;

/**
 * Shows the privacy policy text.
 */
public class PrivacyActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tvPrivacy = findViewById(R.id.tv_privacy);
        tvPrivacy.setText(R.string.privacy_policy_content);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Returns null because the screen loads nothing, so BaseActivity gets no presenter.
     */
    @Override
    protected RxPresenter createPresenter() {
        return null;
    }
}
