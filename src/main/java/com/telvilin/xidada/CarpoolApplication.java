/*
 * Application subclass that stores itself in a static field on creation, then opens the "xidada"
 * preferences and initialises the local database and the chat helper, in that order. getInstance
 * is null until onCreate has run. The class also exposes simple string settings, the login user
 * from UserService, chat logout and contacts through DemoHXSDKHelper, and a middle-way list held
 * only in memory.
 */
package com.telvilin.xidada;

import android.app.Application;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.db.DataAccessBroker;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.UserService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 应用入口：保存实例，初始化本地数据库和聊天
 */
public class CarpoolApplication extends Application {
	private static CarpoolApplication instance;
	private SharedPreferences preferences;
	// 途经点，详情页传给路线规划页
	private ArrayList<LocalBean> middleWay;

	public static CarpoolApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("xidada", MODE_PRIVATE);
		DataAccessBroker.initDB(this);
		DemoHXSDKHelper.getInstance().onInit(this);
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure to read the package info yields an empty version string.
			return "";
		}
	}

	public void setParem(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		preferences.edit().putString(key, value).commit();
	}

	/** 没有保存过的键返回"" */
	public String getParem(String key) {
		return preferences.getString(key, "");
	}

	/** 当前登录用户，未登录为null */
	public UserEntity getLoginUser() {
		return UserService.getUser();
	}

	/** 退出聊天，callback可为null */
	public void logout(EMCallBack callback) {
		DemoHXSDKHelper.getInstance().logout(callback);
	}

	public Map<String, User> getContactList() {
		return DemoHXSDKHelper.getInstance().getContactList();
	}

	public void setMiddleWay(ArrayList<LocalBean> middleWay) {
		this.middleWay = middleWay;
	}

	public ArrayList<LocalBean> getMiddleWay() {
		return middleWay;
	}
}
