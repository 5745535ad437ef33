/*
 * Opens the system chooser to share a fixed plain-text message ending in ServerIP.SHARE. It then
 * finishes at once, so this activity never shows a screen of its own.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.service.ServerIP;

/**
 * 分享：打开系统分享列表后关闭
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "分享");
		share.putExtra(Intent.EXTRA_TEXT, "上下班一起拼车吧：" + ServerIP.SHARE);
		startActivity(Intent.createChooser(share, "分享到"));
		finish();
	}
}
