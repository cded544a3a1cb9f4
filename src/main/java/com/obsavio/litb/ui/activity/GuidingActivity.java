/*
 * Shows a paged guide built from activity_guide, whose pager gets its pages from ViewPageAdpter.
 */
package com.obsavio.litb.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.ui.adpter.ViewPageAdpter;

public class GuidingActivity extends BaseActivity {
    public ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.img_pager);
        // The adapter receives this activity as its context, and the pager is given no other
        // setup.
        mViewPager.setAdapter(new ViewPageAdpter(this));
    }
}
