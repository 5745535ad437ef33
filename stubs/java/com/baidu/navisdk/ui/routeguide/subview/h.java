package com.baidu.navisdk.ui.routeguide.subview;

/** Stand-in for the Baidu navigation SDK's base of route guide subviews: keeps the listener; d() (show) and e() (hide) are the subclass's work. */
public class h {
	protected b a_3;

	protected void d() {
	}

	protected void e() {
	}
}
