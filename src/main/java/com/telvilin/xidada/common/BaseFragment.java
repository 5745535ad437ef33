/*
 * Lets fragments show and hide the waiting dialog through their host activity. Hosts not derived
 * from EasemobBaseActivity, or a detached fragment with no activity, are ignored.
 */
package com.telvilin.xidada.common;

import android.support.v4.app.Fragment;

/**
 * Fragment基类：等待框由宿主页面显示和关闭
 */
public class BaseFragment extends Fragment {

	protected void showWaiting() {
		if (getActivity() instanceof EasemobBaseActivity)
			((EasemobBaseActivity) getActivity()).showWaiting();
	}

	protected void hideWaiting() {
		if (getActivity() instanceof EasemobBaseActivity)
			((EasemobBaseActivity) getActivity()).hideWaiting();
	}
}
