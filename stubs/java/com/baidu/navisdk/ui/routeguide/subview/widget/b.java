package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

/** Stand-in for the Baidu navigation SDK's point bubble: a layer over the navigator's map showing a picked point's title where it lies. */
public class b {
	private final FrameLayout layer;
	private final TextView bubble;
	private MapController mapController;
	private GeoPoint point;

	public b(Activity activity) {
		layer = new FrameLayout(activity);
		bubble = new TextView(activity);
		int pad = (int) (6 * activity.getResources().getDisplayMetrics().density);
		bubble.setPadding(pad, pad, pad, pad);
		bubble.setVisibility(View.GONE);
		layer.addView(bubble, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		a(false);
	}

	/** night or day colours */
	public void a(boolean night) {
		bubble.setBackgroundColor(night ? 0xEE2B3036 : 0xEEFFFFFF);
		bubble.setTextColor(night ? 0xFFB2BDC1 : 0xFF333333);
	}

	/** the map the points lie on */
	public void a(MapController mapController) {
		this.mapController = mapController;
	}

	/** Shows (when show) a bubble with the title, the subtitle (else the coordinates) and the icon (0 for none) just above the point. */
	public void a(GeoPoint geo, String title, String subTitle, int iconId, boolean show, View.OnClickListener listener) {
		point = geo;
		if (geo == null) {
			return;
		}
		bubble.setText(title + "\n" + (subTitle != null ? subTitle : geo.getLatitude() + ", " + geo.getLongitude()));
		bubble.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		if (listener != null) {
			bubble.setOnClickListener(listener);
		}
		if (mapController != null) {
			Point p = mapController.getScreenPosByGeoPos(geo);
			bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			bubble.setTranslationX(p.x - bubble.getMeasuredWidth() / 2f);
			bubble.setTranslationY(p.y - bubble.getMeasuredHeight());
		}
		bubble.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** whether the bubble is shown */
	public boolean b() {
		return bubble.getVisibility() == View.VISIBLE;
	}

	/** hides the bubble */
	public void c() {
		bubble.setVisibility(View.GONE);
	}

	/** the last point given */
	public GeoPoint a() {
		return point;
	}

	public View d() {
		return layer;
	}
}
