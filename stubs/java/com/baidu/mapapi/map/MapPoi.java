package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapPoi (a labelled place tapped on the map); the stand-in map has no such labels. */
public final class MapPoi {
	MapPoi() {
	}
}
