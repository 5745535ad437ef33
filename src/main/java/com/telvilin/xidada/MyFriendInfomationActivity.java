/*
 * Shows another user's profile, found by the "userId" Intent extra, and offers chat, a friend
 * invitation and shortcuts to that user's route lists. onCreate binds the views and calls
 * getDetails, which sends a GET whose reply reaches getCallback under DETAIL. That handler fills
 * the views and stores imUsername, nickname and headpic, which the chat and invite clicks read
 * later. The signed-in user is read again in onCreate and onResume. While it is null, chat and
 * invite open LoginActivity instead, and the details request sends an empty owner id.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.StringHelper;
import com.telvilin.xidada.view.DialogYaoQing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友信息
 * 
 */
public class MyFriendInfomationActivity extends BaseActivity implements View.OnClickListener,InterfaceJSONGet{
	/**
	 * imUsername is the chat username from the details response; user_id is the id passed in the
	 * Intent.
	 */
	private ImageView head,back,sex;
	private TextView username,mystatue,address,registedate,carinfo,note,chezhu,chengke;
	/**
	 * Result codes set on each JSONGet, so getCallback can tell which request a reply belongs to.
	 */
	private final int DETAIL=0;
	private final int ADDFRIEND=1;
	public ImageLoader imageLoader;
	private LinearLayout chat;
	private LinearLayout add;
	private String imUsername;
	private String user_id,nickname,headpic;
	private Dialog yaoqing;
	private View view;
	/**
	 * Set from the details reply: 0 shows the add button and its divider, and any other value
	 * hides both.
	 */
	private int isfriend=0;
	private UserEntity user; 
	
	@Override
	protected void onResume() {
		// Read again on each resume, so a sign-in done in LoginActivity takes effect when this
		// screen comes back to the front.
		user=CarpoolApplication.getInstance().getLoginUser();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_infomation);
		user=CarpoolApplication.getInstance().getLoginUser();
		imageLoader=new ImageLoader(this);
		user_id=getIntent().getStringExtra("userId");
		
		username=(TextView)findViewById(R.id.username);
		mystatue=(TextView)findViewById(R.id.mystatue);
		address=(TextView)findViewById(R.id.address);
		registedate=(TextView)findViewById(R.id.registedate);
		carinfo=(TextView)findViewById(R.id.carinfo);
		note=(TextView)findViewById(R.id.note);
		chezhu=(TextView)findViewById(R.id.chezhu);
		chengke=(TextView)findViewById(R.id.chengke);
		chat=(LinearLayout)findViewById(R.id.chat);
		add=(LinearLayout)findViewById(R.id.add);
		back=(ImageView)findViewById(R.id.back);
		head=(ImageView)findViewById(R.id.head);
		sex=(ImageView)findViewById(R.id.sex);
		view=findViewById(R.id.view);
		
		chat.setOnClickListener(this);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		chezhu.setOnClickListener(this);
		chengke.setOnClickListener(this);
		// Called only here, so the profile loads once per creation of the activity.
		getDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			if (user!=null) {
				// imUsername stays null until the details response arrives.
				yaoqing = DialogYaoQing.showDialog(this,user.getNickName(),imUsername,null);
				yaoqing.show();
			}else {
				Intent loginIntent=new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			
			break;
		case R.id.chat:
			if (user!=null) {
				// Before the details reply arrives, imUsername, nickname and headpic are still
				// null, and ChatActivity receives nulls for those extras.
				Intent intent=new Intent(this, ChatActivity.class);
				intent.putExtra("userId", imUsername);
				intent.putExtra("nickname", nickname);
				intent.putExtra("headpic", headpic);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}else {
				Intent loginIntent=new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			
			break;
		case R.id.chengke:
			// Both route buttons open HadRouteActivity for this user with TYPE 1; only the "type"
			// extra differs, 2 here and 1 for chezhu.
			Intent chengke=new Intent(this, HadRouteActivity.class);
			chengke.putExtra("type", 2);
			chengke.putExtra("userId", user_id);
			chengke.putExtra("TYPE", 1);
			startActivity(chengke);
			break;
		case R.id.chezhu:
			Intent chezhu=new Intent(this, HadRouteActivity.class);
			chezhu.putExtra("type", 1);
			chezhu.putExtra("userId", user_id);
			chezhu.putExtra("TYPE", 1);
			startActivity(chezhu);
			break;
		
		default:
			break;
		}
	}
	//获取个人信息
		private void getDetails(){
			JSONGet jsonGet = new JSONGet(this, this) {
				
				@Override
				public void onPreExecute() {
					MyFriendInfomationActivity.this.showWaiting();
				}

			};
			// Example: userId "42" with signed-in user 7 gives "?userid=42&owneruserid=7"; with no
			// signed-in user the value after owneruserid= is empty.
			String url = ServerIP.MYFRIENDSDETAILS + "?userid=" + user_id+"&owneruserid="+(user!=null?user.getUserId():"");
			jsonGet.setResultCode(DETAIL);
			jsonGet.execute(new String[] { url });
		}
		
		/**
		 * Dereferences user, so it needs a signed-in user; its reply is handled under ADDFRIEND.
		 */
		private void addFriends(){
			JSONGet jsonGet = new JSONGet(this, this) {
				
				@Override
				public void onPreExecute() {
					MyFriendInfomationActivity.this.showWaiting();
				}

			};
			String url = ServerIP.ADDFRIENDS+ "?userid=" + user.getUserId()+"&frienduserid="+user_id;
			jsonGet.setResultCode(ADDFRIEND);
			jsonGet.execute(new String[] { url });
		}
		

		@Override
		public void getCallback(int resultCode, String result) {
			// Runs first on every outcome, matching the showWaiting call in each request's
			// onPreExecute.
			hideWaiting();
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// success is compared as the string "1"; any other value shows error_msg. A
					// missing key throws JSONException and shows the generic toast, and views
					// already filled before the throw keep their new values.
					if (jsonObject.getString("success").equals("1")) {
						switch (resultCode) {
						case DETAIL:
							final JSONObject json=jsonObject.getJSONObject("data");
							imUsername=json.getString("imusername");
							nickname=json.getString("nickname");
							headpic=json.getString("avatar");
							isfriend=json.getInt("isfriend");
							// Loads the avatar at size 200, with moren_head_s as the default
							// image.
							imageLoader.DisplayImage(json.getString("avatar"),this,head,200,R.drawable.moren_head_s,"2");
							username.setText(json.getString("nickname"));
							// desc is parsed as HTML, so markup in it is rendered rather than
							// shown as text.
							mystatue.setText(Html.fromHtml(json.getString("desc")));
							address.setText(json.getString("province")+"  "+json.getString("city"));
							registedate.setText(json.getString("createtime"));
							carinfo.setText(json.getString("carbrandname")+"  "+json.getString("cartypename")+"  "+StringHelper.getCarNo(json.getString("carno")));
							note.setText(json.getString("infonum")+"条");
							String chezhuStr=json.getString("ownernum")+"条";
							if (isfriend==0) {
								add.setVisibility(View.VISIBLE);
								view.setVisibility(View.VISIBLE);
							}else {
								add.setVisibility(View.GONE);
								view.setVisibility(View.GONE);
							}
							// The red span runs from 0 to length-1, so it leaves out the final
							// character. For "12条", indices 0–1 ("12") turn red and 条 keeps the
							// default color. The result is appended after whatever text the view
							// already holds.
							SpannableString spanText = new SpannableString(chezhuStr);
							spanText.setSpan(new ForegroundColorSpan(Color.RED),
									0, spanText.length() - 1,
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							chezhu.append(spanText);	
							String chengkeStr=json.getString("farenum")+"条";
							SpannableString spanText1 = new SpannableString(chengkeStr);
							spanText1.setSpan(new ForegroundColorSpan(Color.RED),
									0, spanText1.length() - 1,
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							chengke.append(spanText1);
							// Only an exact match selects the man icon; any other value, including
							// an empty one, shows the woman icon.
							if (json.getString("sex").equals("男")) {
								sex.setImageResource(R.drawable.man);
							}else {
								sex.setImageResource(R.drawable.woman);
							}
							break;
						case ADDFRIEND:
							// The add-friend reply's data string is shown as it is.
							Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
					}else {
						Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
				}
			} else {
				// A null or empty result means the request got no body.
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
						.show();
			}
		}

}
