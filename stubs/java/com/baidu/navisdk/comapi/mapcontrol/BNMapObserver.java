package com.baidu.navisdk.comapi.mapcontrol;

/** Stand-in for the Baidu navigation SDK's map observer: told of gestures on the navigator's map. */
public interface BNMapObserver {
	/** event of a single tap; arg is its MotionEvent, in the map surface's pixels */
	int EVENT_SINGLE_TAP = 1;

	void update(BNMapController controller, int event, Object arg);
}
