package com.baidu.navisdk.ui.routeguide.fsm;

/** Stand-in for the Baidu navigation SDK's route guide state machine: the stand-in has one state and only records the last event run. */
public class RouteGuideFSM {
	private static final RouteGuideFSM instance = new RouteGuideFSM();
	private String lastEvent;

	public static RouteGuideFSM getInstance() {
		return instance;
	}

	public void run(String event) {
		lastEvent = event;
	}
}
