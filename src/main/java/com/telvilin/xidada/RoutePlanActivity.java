/*
 * Shows a driving route on a Baidu map for a trip with a start, an end and optional waypoints.
 * Place names come from the intent extras, the city from the app's "locCity" parameter, and the
 * waypoints from CarpoolApplication.getMiddleWay(). onCreate centers the map on the start
 * coordinates, then SearchButtonProcess starts an asynchronous driving search.
 * onGetDrivingRouteResult either retries once with suggested addresses when the names are
 * ambiguous, or draws the first route. Map lifecycle calls are forwarded to the MapView, and the
 * search object is destroyed with the activity.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	private ImageView back;
    private String city,saddress,eaddress;
    /**
     * Waypoints from the application; null means the route has no waypoints.
     */
    private ArrayList<LocalBean> localBeans;
    // 途经点的检索节点，歧义重试时再次使用
    private ArrayList<PlanNode> planNodes;
    /**
     * Overlay of the route currently drawn, set when a search succeeds.
     */
    OverlayManager routeOverlay = null;
    // 是否使用默认图标
    boolean useDefaultIcon = true;
    MapView mMapView = null;
    BaiduMap mBaidumap = null;
    RoutePlanSearch mSearch = null;
    private String sx, sy, ex, ey;
    
    
    /**
     * Allows one retry: it is cleared after the first ambiguous-address result, so a second
     * ambiguous result only shows a toast.
     */
    private boolean flag=true;
    // 途经点标记图标
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.start);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_route_plan);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		city=CarpoolApplication.getInstance().getParem("locCity");
		saddress=getIntent().getStringExtra("saddress");
		eaddress=getIntent().getStringExtra("eaddress");
		localBeans=CarpoolApplication.getInstance().getMiddleWay();
		sx=getIntent().getStringExtra("sx");
		sy=getIntent().getStringExtra("sy");
		ex = getIntent().getStringExtra("ex");
		ey = getIntent().getStringExtra("ey");
		
		System.out.println(saddress+";"+eaddress);
		
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap=mMapView.getMap();
		mMapView.showZoomControls(false);
		
		// The sx and sy extras must be numeric strings, with sy used as latitude and sx as
		// longitude.
		LatLng ll = new LatLng(Double.parseDouble(sy), Double.parseDouble(sx));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaidumap.animateMapStatus(u);
		
		// 设置地图单击事件监听
		mBaidumap.setOnMapClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		
		SearchButtonProcess();
	}
	
	//显示所有要经过地点的位置
	public void initOverlay(ArrayList<LocalBean> localBeans) {
		// add marker overlay
		for (int i = 0; i < localBeans.size(); i++) {
			// Each waypoint marker uses mapy as latitude and mapx as longitude, with zIndex equal
			// to its list position, so later waypoints draw above earlier ones.
			LatLng ll = new LatLng(Double.parseDouble(localBeans.get(i).getMapy()), Double.parseDouble(localBeans.get(i).getMapx()));
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bdA)
			.zIndex(i);
			mBaidumap.addOverlay(oo);
		}
	}
	

	/**
	 * 发起路线规划搜索
	 */
	public void SearchButtonProcess() {
		// 重置浏览节点的路线数据
		mBaidumap.clear();
		// 设置起终点信息
		PlanNode stNode = PlanNode.withCityNameAndPlaceName(city, saddress);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName(city, eaddress);

        // Rebuilt on every search and kept in the field so the ambiguous-address retry passes the
        // same waypoints, looked up by name in the same city.
        planNodes = new ArrayList<>();
        if (localBeans != null) {
            for (int i = 0; i < localBeans.size(); i++) {
                PlanNode node = PlanNode.withCityNameAndPlaceName(city, localBeans.get(i).getLocation());
                planNodes.add(node);
            }
        }

		// The search is asynchronous; nothing is drawn until onGetDrivingRouteResult runs.
		mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode)
                .to(enNode)
                .passBy(planNodes));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// The retry takes the first suggested start and end, falling back to the original names,
		// and passes the same waypoints as the first search.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			List<PoiInfo> stPois = result.getSuggestAddrInfo().getSuggestStartNode();
			List<PoiInfo> enPois = result.getSuggestAddrInfo().getSuggestEndNode();
			PlanNode stNode;
			if (stPois != null && stPois.size() > 0) {
				stNode = PlanNode.withCityNameAndPlaceName(city, stPois.get(0).name);
			} else {
				stNode = PlanNode.withCityNameAndPlaceName(city, saddress);
			}
			PlanNode enNode ;
			if (enPois != null && enPois.size() > 0) {
				enNode = PlanNode.withCityNameAndPlaceName(city, enPois.get(0).name);
			} else {
				enNode = PlanNode.withCityNameAndPlaceName(city, eaddress);
			}
			// Only the first ambiguous result triggers a new search; each later one shows the
			// failure toast.
			if(flag){
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode).passBy(planNodes));
			}else{
				Toast.makeText(this, "由于百度数据原因，路线规划不成功", Toast.LENGTH_SHORT).show();
			}
			flag=false;
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first route line is drawn. The overlay also handles marker clicks, and
			// zoomToSpan fits the map to the route. Error codes other than ambiguous-address and
			// no-error draw nothing and show no message.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			this.routeOverlay = overlay;
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
    
	@Override
	public void onMapClick(LatLng point) {
        // Tapping the map closes any open info window; POI taps are not consumed.
        mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The search object is released before the map view is destroyed.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
    
    /**
     * Route overlay that draws the app's own start and end drawables while useDefaultIcon is true;
     * returning null otherwise leaves the markers to the base overlay.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory
                        .fromResource(R.drawable.start);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory
                        .fromResource(R.drawable.end);
            }
            return null;
        }
    }
}
