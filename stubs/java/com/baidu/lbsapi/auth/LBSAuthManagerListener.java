package com.baidu.lbsapi.auth;

/** Stand-in for the Baidu key check's listener (the stand-in checks no key and never calls it). */
public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
