/*
 * Guide screen whose start button opens ChartMainActivity and then finishes itself, so back from
 * the main screen does not return here.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvilin.xidada.common.BaseActivity;

/**
 * 引导页：首次运行时显示
 */
public class LeaderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LeaderActivity.this, ChartMainActivity.class));
				finish();
			}
		});
	}
}
