/*
 * Shows a settings screen whose back control closes it and whose three rows each open
 * AboutActivity with a page title and an address taken from ServerIP. The three rows differ only
 * in the "titleName" and "uRL" extras they send, so AboutActivity decides what is shown from those
 * two values alone.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.service.ServerIP;

public class MoreSetActivity extends BaseActivity implements OnClickListener {
	private ImageView back;
	private RelativeLayout function, newversion, historyversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_set);
		back = (ImageView) findViewById(R.id.back);
		function = (RelativeLayout) findViewById(R.id.function);
		newversion = (RelativeLayout) findViewById(R.id.newversion);
		historyversion = (RelativeLayout) findViewById(R.id.historyversion);

		back.setOnClickListener(this);
		function.setOnClickListener(this);
		newversion.setOnClickListener(this);
		historyversion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, and onCreate attached this listener to each of the four views;
		// any other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.function:
			// Extras are looked up by their exact key, so "titleName" and "uRL" must keep this
			// spelling, including the case, in all three branches.
			Intent intent = new Intent(this, AboutActivity.class);
			intent.putExtra("titleName", "功能介绍");
			intent.putExtra("uRL", ServerIP.FS);
			startActivity(intent);
			break;

		case R.id.newversion:
			Intent intent1 = new Intent(this, AboutActivity.class);
			intent1.putExtra("titleName", "最新版本");
			intent1.putExtra("uRL", ServerIP.LV);
			startActivity(intent1);
			break;

		case R.id.historyversion:
			Intent intent2 = new Intent(this, AboutActivity.class);
			intent2.putExtra("titleName", "历史版本");
			intent2.putExtra("uRL", ServerIP.VH);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

}
