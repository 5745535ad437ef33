/*
 * Uploads the phone numbers of local contacts not yet sent to the server, then shows which of them
 * belong to registered users. onCreate loads the non-uploaded phones and contacts from
 * ContactService and starts the POST. postCallback updates each contact's stored status and fills
 * the list from the server's reply plus ContactService's uploaded contacts. The waiting indicator
 * is shown in onPreExecute and hidden at the start of postCallback.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.ContactAdpter;
import com.telvilin.xidada.bean.TongxunBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONPost;
import com.telvilin.xidada.net.JSONPost;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.ServerIP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriends2Activity extends BaseActivity implements
		View.OnClickListener, InterfaceJSONPost {
	private ListView contactList;
	private ImageView backPage;
	private UserEntity user;
	/**
	 * Filled in postCallback from ContactService.getAllUpContacts() after the status updates, and
	 * handed to the adapter.
	 */
	private ArrayList<ContactEntity> yqcontactEntity=new ArrayList<ContactEntity>();
	/**
	 * The contacts whose phones are sent. On success every one of them gets status 1.
	 */
	private ArrayList<ContactEntity> noupcontactEntity=new ArrayList<ContactEntity>();
	private ArrayList<String> noupcontactPhones=new ArrayList<String>();
	private ContactAdpter contactAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends2);
		backPage = (ImageView) findViewById(R.id.back);
		backPage.setOnClickListener(this);
		// Its user id goes in the request body built by getContacts().
		user=CarpoolApplication.getInstance().getLoginUser();
		
		contactList = (ListView) findViewById(R.id.contact);
		// Tapping a row currently does nothing.
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Both lists are read before the request is built. getContacts() serialises only the phone
		// list.
		noupcontactPhones=ContactService.getAllNoUpContactPhones();
		noupcontactEntity=ContactService.getAllNoUpContacts();
		getContacts();	
	}
	private void getContacts() {
		// Builds a body shaped like {"userid": id, "phonelist": [{"phone": "..."}, ...]}. With no
		// pending phones, phonelist is an empty array and the request is still sent.
		JSONObject jObj=new JSONObject();
		JSONArray jsons=new JSONArray();
		try {
			for(int i=0;i<noupcontactPhones.size();i++){
				JSONObject json=new JSONObject();
				json.put("phone", noupcontactPhones.get(i));
				jsons.put(json);
			}
			
			jObj.put("userid",user.getUserId());
			jObj.put("phonelist",jsons);
		} catch (JSONException e) {
			// A JSON error is only logged. The request is still sent with whatever fields were
			// added before it.
			e.printStackTrace();
		}
		JSONPost task = new JSONPost(AddFriends2Activity.this,jObj, this,"getcontact") {

			@Override
			public void onPreExecute() {
				AddFriends2Activity.this.showWaiting();
			}
		};
		String url = ServerIP.GETCONTACT;
		task.execute(url);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void postCallback(int status, String result) {
		hideWaiting();
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("success").equals("1")) {
					JSONArray jsons=json.getJSONArray("data");
					// Gson builds an ArrayList for a List type, so the assignment holds.
					ArrayList<TongxunBean> tongxun_beans = new Gson().fromJson(jsons.toString(), new TypeToken<List<TongxunBean>>(){}.getType());
					
					// First every pending contact is set to status 1. The next loop then
					// overwrites with 2 the contacts whose phone the server returned. For example,
					// with pending contacts A and B and a reply listing B's mobile, A ends at 1
					// and B at 2.
					for(int i=0;i<noupcontactEntity.size();i++){
						ContactEntity entity=noupcontactEntity.get(i);
						entity.setStatus(1);
						ContactService.updateContactEntity(entity);
					}
					for(int i=0;i<tongxun_beans.size();i++){
						// A returned mobile with no matching local contact is skipped. A matching
						// contact gets status 2 even if it was not in the pending list.
						ContactEntity entity=ContactService.getContactByPhone(tongxun_beans.get(i).getMobile());
						if(entity!=null){
							entity.setStatus(2);
							ContactService.updateContactEntity(entity);
						}
						
					}
					
					yqcontactEntity = ContactService.getAllUpContacts();
					// A new adapter replaces the list's contents with the server's entries and the
					// re-read uploaded contacts.
					contactAdapter=new ContactAdpter(AddFriends2Activity.this, tongxun_beans,yqcontactEntity);
					contactList.setAdapter(contactAdapter);
				} 
				else 
				{
					Toast.makeText(AddFriends2Activity.this, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// The list keeps its old adapter; the user gets the failed-request message.
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}
}
