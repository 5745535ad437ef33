package com.telvilin.xidada.common;

/**
 * 各页面的基类，即EasemobBaseActivity
 */
public class BaseActivity extends EasemobBaseActivity {
}
