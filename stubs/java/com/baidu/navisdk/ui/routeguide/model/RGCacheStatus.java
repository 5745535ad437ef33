package com.baidu.navisdk.ui.routeguide.model;

/** Stand-in for the Baidu navigation SDK's route guide status: what a map pick sets (1 a via point, 2 the end point, 0 none). */
public class RGCacheStatus {
	public static int sPickPointType = 0;
}
