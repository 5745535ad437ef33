/*
 * Shows a point-picking overlay for route guidance and turns a map tap into a via point or an end
 * point. The constructor inflates the overlay, adds it and a pick-point widget to the container,
 * and wires the back and confirm buttons. d() shows the overlay and registers the map observer;
 * c() removes the overlay and unregisters the observer. A tap runs handleSingleClick, which places
 * the widget at the tapped position and sets pickPending. h() then calls g(), which hands the
 * widget's point to the via-point or end-point setter chosen by RGCacheStatus.sPickPointType.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class u_2 extends h implements View.OnClickListener {
	private Activity activity = null;
	private ViewGroup container = null;
	private View pickPointView = null;
	private ImageButton backButton, confirmButton;
	private TextView titleText;	//标题文字
	private RelativeLayout titleLayout; //标题拦
	private com.baidu.navisdk.ui.routeguide.subview.widget.b pickPointWidget;

	public u_2(Activity activity, ViewGroup container,
			b listener) {
		super();
		this.activity = activity;
		// Keeps the caller's listener in the field inherited from the parent class.
		this.a_3 = listener;
		this.container = container;
		// 填充布局view
		pickPointView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view,
				null);
		// The overlay is added before the lookups below, because they search the whole container
		// rather than pickPointView.
		this.container.addView(pickPointView);

		// 新建poiwidget
		pickPointWidget = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		pickPointWidget.a(false);
		pickPointWidget.a(BNMapController.getInstance().getMapController());
		this.container.addView(pickPointWidget.d());
		titleLayout = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new v(this));
		confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new w(this));
	}

	
	@Override
	protected void d() {
		super.d();
		BNMapController.getInstance().addObserver(mapObserver);
		// Null after c() has run, so showing again after removal only re-registers the observer
		// and does not touch any view.
		if (pickPointView != null) {
			pickPointView.setVisibility(View.VISIBLE);
		}
       //填充view之后把自己的状态修改一下
		a.b().b(4);
	}

	@Override
	protected void e() {
		super.e();
		if (pickPointView != null) {
			pickPointView.setVisibility(View.INVISIBLE);
		}
       //状态修改
		a.b().b(3);
	}

	/**
	 * Detaches the overlay for good. pickPointView is set to null so later d() and e() calls skip
	 * it, and a second c() call skips the removal.
	 */
	public void c() {
		// 移除这个view
		if (container != null) {
			if (pickPointView != null) {
				container.removeView(pickPointView);
				pickPointView = null;
			}
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Switches the title bar and both buttons between day and night styles. It does nothing if any
	 * of the four views was not found in the layout.
	 */
	public void a(boolean isDay) {
		if (backButton == null || confirmButton == null || titleLayout == null || titleText == null) {
			return;
		}
		
		// Day uses dark grey text (0xFF333333) and night a lighter grey (0xFFB2BDC1), both fully
		// opaque.
		int color = isDay? 0xFF333333 : 0xFFB2BDC1;
		titleText.setTextColor(color);
		
		int resId = isDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night;
		// The back button, confirm button and title bar all share the same card background for a
		// given mode. Only the back button also swaps its icon.
		backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(resId));
		
		resId = isDay? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night;
		backButton.setImageDrawable(JarUtils.getResources().getDrawable(resId));
		
		resId = isDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night;
		confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(resId));
		
		resId = isDay? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night;
		titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(resId));
	}	
	
	/**
	 * Instance initialisers run before the constructor body wherever they appear, so this observer
	 * is set before d() or c() can use it.
	 */
	private BNMapObserver mapObserver = new x(this);

	/**
	 * Converts the tap's screen pixels to a map coordinate, then opens the widget there with a
	 * title that fits the pick type. For example, with sPickPointType 2 the title is the end-point
	 * string, and with any value other than 1 or 2 it is the generic pick-point string.
	 */
	void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		// 根据点击的位置直接获取地理坐标
		GeoPoint geo = BNMapController.getInstance().getGeoPosByScreenPos(
				(int) e.getX(), (int) e.getY());

		RoutePlanModel planModel = (RoutePlanModel) NaviDataEngine.getInstance()
				.getModel("RoutePlanModel");
		planModel.getPointSelectNode().setFrom(4);
		String popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		if (RGCacheStatus.sPickPointType == 1) {
			popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (pickPointWidget != null) {
			pickPointWidget.a(geo, popTitle, null, 0, true, null);
		}
		// Makes h() go on to g().
		pickPending = true;
	}

	private boolean pickPending = false;
	
	/**
	 * Returns early unless the widget exists and its b() check passes. Otherwise it calls c() on
	 * the widget, reads the chosen point back with a() and passes it on according to
	 * sPickPointType.
	 */
	final void g() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		if (pickPointWidget == null || !pickPointWidget.b()) {
			return;
		}
		pickPointWidget.c();
		GeoPoint geo = pickPointWidget.a();

		// Type 1 goes to the via-point setter and type 2 to the end-point setter. Any other value
		// reads the point but passes it nowhere.
		switch (RGCacheStatus.sPickPointType) {
		case 1: {
			com.baidu.navisdk.ui.routeguide.a.b.a().a(geo);// 设置经过点
			LogUtil.e("RouteGuide", "PICK_VIA_POINT");
			break;
		}
		case 2: {
			com.baidu.navisdk.ui.routeguide.a.b.a().b(geo);// 设置终点
			LogUtil.e("RouteGuide", "PICK_END_POINT ");
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls g() only after at least one tap has set pickPending.
	 */
	final void h() {
		if (pickPending) {
			g();
		}
	}


	/**
	 * Back action: it sends the back-button-click event to the route-guide state machine, makes
	 * the two follow-up calls, then calls c() on the widget when its b() check passes.
	 */
	public void f() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (pickPointWidget != null && pickPointWidget.b()) {
			pickPointWidget.c();
		}
	}

}
