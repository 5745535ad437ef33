package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/** Stand-in for the Baidu search SDK's SuggestAddrInfo: places near-matching a start or end name not found (null for one that was found). */
public class SuggestAddrInfo {
	List<PoiInfo> startNode, endNode;

	public List<PoiInfo> getSuggestStartNode() {
		return startNode;
	}

	public List<PoiInfo> getSuggestEndNode() {
		return endNode;
	}
}
