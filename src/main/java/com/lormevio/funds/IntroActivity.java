/*
 * Shows the intro screen once per intro version, then opens FundHomeActivity and finishes.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormevio.utils.Utility;

public class IntroActivity extends BaseActivity {

    //介绍页版本
    private static final String INTRO_VERSION = "INTRO_VERSION_03";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // An empty stored value for the version key means this intro was never completed. The key
        // is written only when the start button is tapped, and a new INTRO_VERSION shows the intro
        // again to everyone.
        if (TextUtils.isEmpty(Utility.getSpData(this, INTRO_VERSION))) {
            IntroFragment mIntroFragment = new IntroFragment();
            mIntroFragment.setStartBtnCallBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动完毕
                    Utility.setSpData(IntroActivity.this, INTRO_VERSION,"1");
                    gotoMainPage();
                }
            });
            // Lets the fragment transaction commit even if state was already saved, though it is
            // then not restored.
            getSupportFragmentManager().beginTransaction().add(R.id.intro_parent, mIntroFragment).commitAllowingStateLoss();
        } else {
            //不需要介绍直接进入首页
            gotoMainPage();
        }
    }

    private void gotoMainPage() {
        Intent i = new Intent(this, FundHomeActivity.class);
        startActivity(i);
        // Finishing removes the intro, so Back from the home page does not return to it.
        finish();
    }
}
