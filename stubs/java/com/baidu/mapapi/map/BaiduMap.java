package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map status (centre, zoom), the overlays and
 * the my-location point, and draws them plainly on its surface (the MapView's child 0). A linear
 * projection maps the surface's pixels to LatLng around the centre: at zoom z one dp spans
 * 360 / (256 * 2^z) degrees of longitude (times cos(latitude) in latitude). A tap on the surface
 * goes to the OnMarkerClickListener with the nearest marker within a few dp, else to the
 * OnMapClickListener; a drag pans the map.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21, TAP_DP = 8, HIT_DP = 20;

	final View surface;
	private MapStatus status = new MapStatus(new LatLng(31.313625, 120.662347), 12);
	/** a span that waits for the surface to get its size */
	private MapStatusUpdate pending;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData myLocation;
	private MyLocationConfiguration myLocationConfig;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener clickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	BaiduMap(Context context) {
		surface = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawMap(canvas);
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (pending != null && w > 0 && h > 0) {
					MapStatusUpdate u = pending;
					pending = null;
					apply(u);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return touch(event);
			}
		};
	}

	/** Kept only: the stand-in draws every type plainly. */
	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** The stand-in moves at once, like setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlays.add(overlay);
		surface.invalidate();
		return overlay;
	}

	/** Removes all overlays (the my-location point stays). */
	public void clear() {
		overlays.clear();
		surface.invalidate();
	}

	/** The stand-in shows no info windows. */
	public void hideInfoWindow() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		surface.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		surface.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		// Only customMarker is used in drawing; locationMode and enableDirection are ignored,
		// while the real map follows or turns with them.
		myLocationConfig = config;
		surface.invalidate();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	private void apply(MapStatusUpdate u) {
		LatLng target = u.target != null ? u.target : status.target;
		float zoom = Float.isNaN(u.zoom) ? status.zoom : u.zoom;
		if (u.bounds != null) {
			int w = surface.getWidth(), h = surface.getHeight();
			if (w == 0 || h == 0) {
				pending = u;
				return;
			}
			LatLng ne = u.bounds.northeast, sw = u.bounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			double perPx = Math.max((ne.longitude - sw.longitude) / (0.8 * w),
					(ne.latitude - sw.latitude) / (0.8 * h * cos(target.latitude)));
			if (perPx > 0) {
				zoom = (float) (Math.log(360 / (256 * perPx * density())) / Math.log(2));
			}
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
		}
		status = new MapStatus(target, zoom);
		surface.invalidate();
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	float density() {
		return surface.getResources().getDisplayMetrics().density;
	}

	private static double cos(double latitude) {
		return Math.cos(Math.toRadians(latitude));
	}

	/** degrees of longitude per pixel at the current zoom */
	private double perPx() {
		return 360 / (256 * Math.pow(2, status.zoom) * density());
	}

	LatLng fromScreen(float x, float y) {
		LatLng c = status.target;
		double d = perPx();
		return new LatLng(c.latitude - (y - surface.getHeight() / 2f) * d * cos(c.latitude),
				c.longitude + (x - surface.getWidth() / 2f) * d);
	}

	Point toScreen(LatLng p) {
		LatLng c = status.target;
		double d = perPx();
		return new Point((int) Math.round(surface.getWidth() / 2f + (p.longitude - c.longitude) / d),
				(int) Math.round(surface.getHeight() / 2f - (p.latitude - c.latitude) / (d * cos(c.latitude))));
	}

	private void drawMap(Canvas canvas) {
		// A flat colour stands for the map: no tiles, roads or labels are drawn, unlike the real
		// map, which loads them.
		canvas.drawColor(0xFFF2EFE9);
		List<Overlay> sorted = new ArrayList<Overlay>(overlays);
		Collections.sort(sorted, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : a.zIndex == b.zIndex ? 0 : 1;
			}
		});
		for (Overlay o : sorted) {
			o.draw(canvas, this);
		}
		if (myLocationEnabled && myLocation != null) {
			drawIcon(canvas, myLocationConfig == null ? null : myLocationConfig.customMarker,
					new LatLng(myLocation.latitude, myLocation.longitude), false, 0xFF3385FF);
		}
	}

	/** Draws the icon standing on (or centred at) the point, or a dot when there is no icon. */
	void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng at, boolean standing, int dotColor) {
		Point p = toScreen(at);
		Drawable d = icon == null ? null : icon.drawable(surface.getContext());
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight(), top = standing ? p.y - h : p.y - h / 2;
			d.setBounds(p.x - w / 2, top, p.x - w / 2 + w, top + h);
			d.draw(canvas);
		} else {
			paint.setColor(dotColor);
			canvas.drawCircle(p.x, p.y, 6 * density(), paint);
		}
	}

	private boolean touch(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > TAP_DP * density()) {
				dragging = true;
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
				}
			}
			if (dragging) {
				LatLng from = fromScreen(lastX, lastY), to = fromScreen(e.getX(), e.getY());
				status = new MapStatus(new LatLng(status.target.latitude + from.latitude - to.latitude,
						status.target.longitude + from.longitude - to.longitude), status.zoom);
				surface.invalidate();
				if (statusListener != null) {
					statusListener.onMapStatusChange(status);
				}
			}
			lastX = e.getX();
			lastY = e.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (statusListener != null) {
					statusListener.onMapStatusChangeFinish(status);
				}
			} else {
				tap(e.getX(), e.getY());
			}
			return true;
		// Other actions, such as a second finger, are taken and ignored: this stub only pans,
		// while the real map also zooms with pinch and double-tap gestures.
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		Marker hit = null;
		double best = HIT_DP * density();
		for (Overlay o : overlays) {
			if (!(o instanceof Marker)) {
				continue;
			}
			Marker m = (Marker) o;
			Point p = toScreen(m.position);
			double dist = Math.hypot(x - p.x, y - p.y);
			Drawable d = m.icon == null ? null : m.icon.drawable(surface.getContext());
			// on the icon, which stands on the point, counts as on the point
			if (d != null && Math.abs(x - p.x) <= d.getIntrinsicWidth() / 2 && y <= p.y && y >= p.y - d.getIntrinsicHeight()) {
				dist = Math.min(dist, Math.abs(x - p.x));
			}
			if (dist <= best) {
				best = dist;
				hit = m;
			}
		}
		if (hit != null && markerListener != null) {
			markerListener.onMarkerClick(hit);
		} else if (clickListener != null) {
			clickListener.onMapClick(fromScreen(x, y));
		}
	}
}
