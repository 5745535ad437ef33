package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiSearch: finds the stand-in gazetteer's places of the city
 * (any city when none is given) whose name or address contains the keyword. The result reaches the
 * listener on the main thread.
 */
public class PoiSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult r = new PoiResult();
		// Every match comes back in one list with no paging, while the SDK's city search returns
		// its results a page at a time.
		for (Gazetteer.Place p : Gazetteer.search(option.city, option.keyword)) {
			r.pois.add(p.toPoiInfo());
		}
		if (r.pois.isEmpty()) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
