/*
 * Shows the about screen with a title, a visible back control and a version line built from the
 * string resource tv_set_about_version and MobileApplication.APP_VERSION_NAME. Two text links each
 * start WebActivity with a url extra pointing at a bundled HTML asset and a title extra taken from
 * resources. The back control and the system back key both end in onBackPressed, which finishes
 * the activity with a slide animation.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;

public class AboutActivity extends HoloBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_about);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.about));
        // The back control is a TextView, hidden unless made visible here, and its clicks are
        // routed to this activity's onClick.
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.tv_set_about_version,MobileApplication.APP_VERSION_NAME));

        TextView fuwuxieyi = (TextView)findViewById(R.id.fuwuxieyi);
        TextView yinsizhengce = (TextView)findViewById(R.id.yinsizhengce);
        fuwuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext,WebActivity.class);
                i.putExtra("url","file:///android_asset/flowmng_service.html");
                i.putExtra("title",getString(R.string.tv_fuwuxieyi));
                startActivity(i);
            }
        });
        yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext,WebActivity.class);
                i.putExtra("url","file:///android_asset/flowmng_privatepolicy.html");
                i.putExtra("title",getString(R.string.tv_yinsizhengce));
                startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered with this listener; the two link views use their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition override runs right after finish so that it applies to this activity's
        // closing animation.
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
    }

}
