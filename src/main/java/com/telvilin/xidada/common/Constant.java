/*
 * Holds process-wide constants, the screen size fields and two activity lists. The activities list
 * collects registered activities for exit(), which finishes each one and ends the process. The
 * close list collects activities that exitClose() finishes and then forgets. removeActivity drops
 * an activity from both lists, so a destroyed activity is not finished again by either call.
 */
package com.telvilin.xidada.common;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen size fields and two activity registries shared process-wide; a destroyed activity leaves
 * both lists, and exitClose empties its list.
 */
public class Constant {
	public static  int HEIGHT;
	public static  int WIDTH;
	public final static String TYPE = "100";
	public final static String PLATFORM_TYPE = "Android";
	public static String FAILURE = "failure";
	public static String SUCCESS = "success";
	public static String ERROR = "error";


	public static int SECONDE = 120;
	
	/**
	 * Static, so it lives as long as the process; each entry stays until removeActivity is called
	 * for it.
	 */
	private static List<Activity> activities = new ArrayList<Activity>(); 	
	// 将Activity添加到容器中  
	public static void addActivity(Activity activity) {  
		activities.add(activity);  
	} 
	// 将销毁的Activity从容器中移除
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
		close.remove(activity);
	}
	// 遍历所有Activity并finish  
	public static void exit() {  
		Log.d("exitActivity", "activity len:"+activities.size());
		for (Activity activity : activities) {  
			if (activity != null) {
				Log.d("exitActivity", activity.getLocalClassName());
				activity.finish();
			}
		}  
		// Ends the whole process once the loop has called finish on each entry, so code after a
		// call to exit() does not run.
		System.exit(0);
	} 
	
	//关闭当前活动继续跳转后所有活动	
	private static List<Activity> close = new ArrayList<Activity>(); 	
	// 将Activity添加到容器中  
	public static void addClose(Activity activity) {  
		close.add(activity);  
	}
	// 遍历所有Activity并finish  
	public static void exitClose() {   
		Log.d("exitActivity", "activity len:"+close.size());
		for (Activity activity : close) {  
			if (activity != null) {
				Log.d("exitActivity", activity.getLocalClassName());
				activity.finish();
			}
		}  
		// Cleared after the loop rather than inside it, so the list is not changed while it is
		// being iterated; later addClose calls start a new group.
		close.clear();
	}

}
