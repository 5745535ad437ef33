package com.baidu.navi.location;

/** Stand-in for the Baidu navigation SDK's LocationClientOption: the same as com.baidu.location's. */
public class LocationClientOption extends com.baidu.location.LocationClientOption {
}
