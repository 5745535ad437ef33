/*
 * Fragment that lists the signed-in user's friends and, on a second tab, the phone contacts the
 * server reports, inside a pull-to-refresh list. The radio group sets checked (1 friends, 2
 * contacts), and tab changes and header pulls route to getFriends or getContacts by that value.
 * getFriends sends a GET that is answered in getCallback. getContacts POSTs locally stored phone
 * numbers that are not yet uploaded, and its reply arrives in postCallback. Each callback ends the
 * header refresh and, on success, replaces the list's adapter. The unread count of the app's
 * "item_new_friends" contact entry is passed to the friends adapter, and refresh updates it on
 * resume and whenever the fragment becomes visible.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.NewFriendsMsgActivity;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.ContactAdpter;
import com.telvilin.xidada.adapter.FriendsListAdapter;
import com.telvilin.xidada.bean.FriendsBean;
import com.telvilin.xidada.bean.TongxunBean;
import com.telvilin.xidada.common.BaseFragment;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.InterfaceJSONPost;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.net.JSONPost;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友
 * 
 */
public class MyFriendsActivity extends BaseFragment implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener,
InterfaceJSONGet,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,InterfaceJSONPost{
	/**
	 * Tracks onHiddenChanged so that onResume skips refresh while the fragment is hidden.
	 */
	private boolean hidden;
	private RadioGroup fradioGroup;
	private PullToRefreshView fmPullToRefreshView;
	private ListView listview;
	private TextView add;
	private UserEntity user;
	private ArrayList<FriendsBean> friends=new ArrayList<FriendsBean>();
	public FriendsListAdapter adapter;
	private ImageView txnoinfo;
	private ContactAdpter contactAdapter;
	/**
	 * Current tab: 1 friends, 2 contacts. onItemClick and onHeaderRefresh read it to decide what a
	 * tap or pull does.
	 */
	private int checked=1;
	/**
	 * Loaded once in onActivityCreated. The phones are sent by getContacts, and the entities are
	 * marked uploaded in postCallback.
	 */
	private ArrayList<String> noupcontactPhones=new ArrayList<String>();
	private ArrayList<ContactEntity> noupcontactEntity=new ArrayList<ContactEntity>();
	private ArrayList<ContactEntity> yqcontactEntity=new ArrayList<ContactEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_my_friends, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a conflict restore the method returns before any view is bound, any listener is set
		// or any request is sent.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
		// Views are looked up through the host activity, so they must be in its layout by the time
		// onActivityCreated runs.
		fradioGroup=(RadioGroup)getActivity().findViewById(R.id.fradiogroup);
		fradioGroup.setOnCheckedChangeListener(this);
		user=CarpoolApplication.getInstance().getLoginUser();
		
		add=(TextView)getActivity().findViewById(R.id.add);
		add.setOnClickListener(this);
		
		fmPullToRefreshView=(PullToRefreshView)getActivity().findViewById(R.id.fmain_pull_refresh_view);
		fmPullToRefreshView.setOnHeaderRefreshListener(this);
		fmPullToRefreshView.setOnFooterRefreshListener(this);
		listview=(ListView)getActivity().findViewById(R.id.flist);
		listview.setOnItemClickListener(this);
		txnoinfo=(ImageView)getActivity().findViewById(R.id.txnoinfo);
		
		// The friends request goes out before the contact lists are read; only getContacts, on tab
		// 2, needs those lists.
		getFriends();
		noupcontactPhones=ContactService.getAllNoUpContactPhones();
		noupcontactEntity=ContactService.getAllNoUpContacts();
	}
	
	private void getContacts(){
		// As in getFriends: with no signed-in user nothing is sent and a pull-down refresh ends.
		if (user==null) {
			fmPullToRefreshView.onHeaderRefreshComplete();
			return;
		}
		JSONObject jObj=new JSONObject();
		JSONArray jsons=new JSONArray();
		try {
			// Builds {"userid":…, "phonelist":[{"phone":…},…]}; with no pending phones, phonelist
			// is an empty array.
			for (int i = 0; i < noupcontactPhones.size(); i++) {
				JSONObject json=new JSONObject();
				json.put("phone", noupcontactPhones.get(i));
				jsons.put(json);
			}
			jObj.put("userid", user.getUserId());
			jObj.put("phonelist", jsons);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The reply arrives in postCallback.
		JSONPost jsonPost = new JSONPost(getActivity(), jObj,this,"getcontact") {
			
			@Override
			public void onPreExecute() {
				MyFriendsActivity.this.showWaiting();
			}
		};
		String url = ServerIP.GETCONTACT;
		jsonPost.execute(new String[]{url});
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden && user!=null) {
        	refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        user=CarpoolApplication.getInstance().getLoginUser();
        if (!hidden && user!=null) {
            refresh();
        }
    }
    /**
     * Does no network work. It re-reads the unread count and pushes it into the existing friends
     * adapter on the UI thread, and does nothing while no adapter exists yet. Any exception, such
     * as getActivity returning null once detached, is printed and swallowed.
     */
    public void refresh() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					int unreadAddressCountTotal = 0;
					if (CarpoolApplication.getInstance().getContactList().get(
							"item_new_friends") != null) {
						unreadAddressCountTotal = CarpoolApplication
								.getInstance().getContactList()
								.get("item_new_friends")
								.getUnreadMsgCount();
					}
					if (adapter != null) {
						adapter.setNewnum(unreadAddressCountTotal);
						adapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void getFriends(){
		JSONGet jsonGet = new JSONGet(getActivity(), this) {
			
			@Override
			public void onPreExecute() {
				MyFriendsActivity.this.showWaiting();
			}

		};
		// With no signed-in user nothing is sent, and onPreExecute never shows the waiting dialog;
		// a pull-down refresh is ended at once, as no callback will end it.
		if (user!=null) {
			String url = ServerIP.GETFRIENDSLIST + "?userid=" + user.getUserId();
			jsonGet.execute(new String[] { url });
		} else {
			fmPullToRefreshView.onHeaderRefreshComplete();
		}
	}
    
    

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result != null && !"".equals(result)) {
			try {
				// The header refresh ends before parsing, so the spinner stops on every path. A
				// reply whose success is not "1" leaves the list unchanged and shows no toast.
				fmPullToRefreshView.onHeaderRefreshComplete();
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					JSONArray array=jsonObject.getJSONArray("data");
					// Each successful reply builds a new adapter from the Gson-mapped list,
					// replacing whatever adapter the list had, including the contacts one.
					friends=new Gson().fromJson(array.toString(), new TypeToken<List<FriendsBean>>() {}.getType());
					int unreadAddressCountTotal = 0;
					if (CarpoolApplication.getInstance().getContactList().get(
							"item_new_friends") != null) {
						unreadAddressCountTotal = CarpoolApplication
								.getInstance().getContactList()
								.get("item_new_friends")
								.getUnreadMsgCount();
					}
					adapter=new FriendsListAdapter(getActivity(),friends);
					adapter.setNewnum(unreadAddressCountTotal);
					listview.setAdapter(adapter);
					
					// Hidden on any successful friends reply, even when the list is empty.
					txnoinfo.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				fmPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(getActivity(), "出错了", Toast.LENGTH_LONG).show();
			}
		} else {
			fmPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(getActivity(), "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			Intent addIntent=new Intent(getActivity(), AddFriends1Activity.class);
			startActivity(addIntent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.ff1:
			checked=1;
			getFriends();
			break;
		case R.id.ff2:
			checked=2;
			getContacts();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (checked) {
		case 1:
			// Row 0 is the new-friends entry. Its unread count is reset to 0 before the screen
			// opens, and if the entry is absent the tap does nothing.
			if (position==0) {//新的朋友
				User user = CarpoolApplication.getInstance().getContactList().get("item_new_friends");
				if (user != null) {
					user.setUnreadMsgCount(0);
					startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				}
			}else {
				// Later rows are shifted by one: tapping row 3 opens the chat for friend index 2.
				position=position-1;
				Intent intent=new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", adapter.getItem(position).getHxusername());
				intent.putExtra("nickname", adapter.getItem(position).getNickname());
				intent.putExtra("headpic", adapter.getItem(position).getAvatar());
				intent.putExtra("user_id", adapter.getItem(position).getUserid());
				startActivity(intent);
			}
			
			break;
		// In contacts mode, taps on rows do nothing.
		case 2:
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		switch (checked) {
		case 1:
			getFriends();
			break;
		case 2:
			getContacts();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is loaded on a footer pull; the footer spinner is just ended.
		fmPullToRefreshView.onFooterRefreshComplete();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The host must be a ChartMainActivity. A conflict is saved in preference to account
        // removal, and only one of the two flags is written.
        if (((ChartMainActivity)getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((ChartMainActivity)getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

	@Override
	public void postCallback(int resultCode, String result) {
		hideWaiting();
		if (result != null && !"".equals(result)) {
			try {
				fmPullToRefreshView.onHeaderRefreshComplete();
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					JSONArray array=jsonObject.getJSONArray("data");
					ArrayList<TongxunBean> contactList=new Gson().fromJson(array.toString(), new TypeToken<List<TongxunBean>>() {}.getType());
					// After a successful reply, every pending contact is first marked status 1.
					// Each returned mobile that matches a local contact is then marked status 2,
					// and returned numbers with no local entry are skipped. The adapter then
					// receives all uploaded contacts from ContactService.
					for (int i = 0; i < noupcontactEntity.size(); i++) {
						ContactEntity contactEntity=noupcontactEntity.get(i);
						contactEntity.setStatus(1);
						ContactService.updateContactEntity(contactEntity);
					}
					for (int i = 0; i < contactList.size(); i++) {
						TongxunBean tongxunBean=contactList.get(i);
						ContactEntity contactEntity=ContactService.getContactByPhone(tongxunBean.getMobile());
						if (contactEntity!=null) {
							contactEntity.setStatus(2);
							ContactService.updateContactEntity(contactEntity);
						}
					}
					yqcontactEntity = ContactService.getAllUpContacts();
					contactAdapter=new ContactAdpter(getActivity(), contactList,yqcontactEntity);
					listview.setAdapter(contactAdapter);
					// The empty-state image shows only when the server returns no contacts.
					if (contactList.size()==0) {
						txnoinfo.setVisibility(View.VISIBLE);
					}else {
						txnoinfo.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getActivity(), jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				fmPullToRefreshView.onHeaderRefreshComplete();
				e.printStackTrace();
				Toast.makeText(getActivity(), "出错了", Toast.LENGTH_LONG).show();
			}
		} else {
			fmPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(getActivity(), "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		}
		
	}

}
