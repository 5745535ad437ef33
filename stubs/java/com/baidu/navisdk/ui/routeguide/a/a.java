package com.baidu.navisdk.ui.routeguide.a;

/** Stand-in for the Baidu navigation SDK's route guide view state: 4 while the point picker is shown, 3 after it is hidden. */
public class a {
	private static final a instance = new a();
	private int state = 3;

	public static a b() {
		return instance;
	}

	public void b(int state) {
		this.state = state;
	}

	public int c() {
		return state;
	}
}
