/*
 * One of the five pages Nav hosts. It loads the inherited productUrl into the layout's
 * ProgressWebView through setWebView and takes over key presses, so Back steps through web history
 * and calls Mapplication's exit() once there is none.
 */
package com.evdazo.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evdazo.activity.common.BaseActivity;
import com.evdazo.activity.common.ProgressWebView;
import com.evdazo.cq32671099cn.activity.R;
import com.evdazo.util.Mapplication;

public class NavProduct extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_product);
		Mapplication.getInstance().addActivity(this);
		webView=(ProgressWebView) findViewById(R.id.product_webview);
		setWebView(productUrl);
	}
	/**
	 * 按键拦截处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first event of a press is handled, and Back, Menu and Home are consumed.
		// Repeats and other keys return false, and super.onKeyDown is never called.
		if (event.getRepeatCount() == 0) {// 屏蔽重复事件
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					Mapplication.getInstance().exit();
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_HOME:
				return true;
			default:
				break;
			}
		}
		return false;
	}
}
