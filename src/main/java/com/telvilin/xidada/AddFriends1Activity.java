/*
 * Entry screen for adding friends, with two paths: importing the phone's contacts, or opening
 * AddFriend3Activity to add by phone number. Importing needs READ_CONTACTS. When it is not yet
 * granted, it is requested and the import runs from onRequestPermissionsResult once granted.
 * importContacts copies each contact's digits-only number into local storage through
 * ContactService and then always opens AddFriends2Activity.
 */
package com.telvilin.xidada;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.service.ContactService;

/**
 * 添加好友：从通讯录添加 / 按手机号添加
 */
public class AddFriends1Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onRequestPermissionsResult matches to know the answer is for the contacts
	 * permission.
	 */
	private final int READ_CONTACTS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends1);
		findViewById(R.id.fromcontacts).setOnClickListener(this);
		findViewById(R.id.byphone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromcontacts:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				importContacts();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, READ_CONTACTS);
			}
			break;
		case R.id.byphone:
			startActivity(new Intent(this, AddFriend3Activity.class));
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied or cancelled request, which can leave grantResults empty, does nothing, so the
		// user stays on this screen.
		if (requestCode == READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			importContacts();
	}

	/**
	 * 通讯录的号码(只留数字)存入contacts表，新号码状态为0(未上传)，已有号码保留其状态
	 */
	private void importContacts() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Every non-digit is stripped, e.g. "(010) 123-45" becomes "01012345"; a null or
				// all-symbol number becomes empty and is skipped.
				String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
				if (number.length() == 0)
					continue;
				ContactEntity contact = new ContactEntity();
				contact.setPhone(number);
				// A contact with no display name is named by its number.
				contact.setName(cursor.getString(0) == null ? number : cursor.getString(0));
				contact.setStatus(0);
				ContactService.saveContact(contact);
			}
			cursor.close();
		}
		// This runs even when the query returned no cursor, so the next screen opens either way.
		startActivity(new Intent(this, AddFriends2Activity.class));
	}
}
