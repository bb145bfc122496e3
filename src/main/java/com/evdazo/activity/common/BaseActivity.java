/*
 * Base screen for the app's web pages. onCreate builds a device fingerprint and the screen size
 * into App fields, then reads up to five comma-separated page URLs from a raw resource and appends
 * a query string built from those fields. Subclasses assign webView and call setWebView, which
 * configures the view, loads the page and wires the back and reload buttons. ClientWebView keeps
 * navigation inside the view and shows the back button only when there is history. The back key
 * walks the web history before closing the screen, and the toActivity helpers wrap starting other
 * screens.
 */
package com.evdazo.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evdazo.cq32671099cn.activity.R;
import com.evdazo.util.App;
import com.evdazo.util.Mapplication;
import com.evdazo.util.Md5;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class BaseActivity extends Activity {

	public static final String APP_NAME = "zcmcywd";
	public static final String RANDOM = "RANDOM_SALT_PLACEHOLDER";
	public static String URL_PARAMS = "";
	
	// Static fields kept alongside the App fields; getConfig reads App.IMEI, App.VER and App.DPI,
	// not these.
	public static String IMEI = null;
	public static String DPI = null;
	public static final String VER = Build.VERSION.RELEASE;
	public static final String EXPAND = null;
	
	private LinearLayout reload;
	public LinearLayout back;
	// Must be assigned by a subclass before setWebView is called or the back key is pressed, since
	// both dereference it.
	public ProgressWebView webView;
	PackageInfo pkg;

	private String appName = "";
	private String versionName = "";
	private String msg = "";

	// Filled by readFile from the url resource in the order index, introduction, dynamic, product,
	// message, each with URL_PARAMS appended.
	public String indexUrl = "";
	public String introductionUrl = "";
	public String dynamicUrl = "";
	public String productUrl = "";
	public String messageUrl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// The identifier is the Md5.encode result of the device id joined with the Wi-Fi MAC;
			// if reading the Wi-Fi info throws, the catch hashes the device id alone.
			App.IMEI = Md5.encode(tm.getDeviceId() + info.getMacAddress());
		} catch (Exception e) {
			App.IMEI = Md5.encode(tm.getDeviceId());
		}

		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// Screen size as width*height in pixels, for example 1080*1920, later sent as the dpi
		// parameter.
		App.DPI = new StringBuilder().append(displaysMetrics.widthPixels)
				.append("*").append(displaysMetrics.heightPixels).toString();
		try {
			App.VERSION_NAME = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// init must run after the App fields above are set, because readFile builds URL_PARAMS
		// from App.IMEI and App.DPI.
		getVersion();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mapplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press is handled here; repeats from a held key go to the
		// default handling.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 如果WebView不能回退，则关闭该Activity
				if (webView.canGoBack()) {
					// 回退上一个页面
					webView.goBack();
					return true;
				} else {
					finish();
					return true;
				}
			// Menu and Home are consumed so they have no effect on this screen.
			case KeyEvent.KEYCODE_MENU:
				return true;
			// 屏蔽Home键操作
			case KeyEvent.KEYCODE_HOME:
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		// readFile runs when any of the five URLs is empty, which is true on every new instance
		// since each starts as an empty string.
		if (("").equals(indexUrl) || ("").equals(introductionUrl)
				|| ("").equals(dynamicUrl) || ("").equals(productUrl)
				|| ("").equals(messageUrl)) {
			readFile();
		}
	}

	/**
	 * 设置webView
	 */
	public void setWebView(String url) {
		// Wide viewport with overview mode scales pages laid out for a wide screen to fit the
		// display, and JavaScript is enabled for every loaded page.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true); // 自适应电脑屏幕
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		// The client is set before loadUrl so that onPageFinished already updates the back button
		// for the first page.
		webView.setWebViewClient(new ClientWebView());
		webView.loadUrl(url);
		// The layout must contain go_back and reload views; otherwise the listener calls below
		// fail on a null view.
		back = (LinearLayout) findViewById(R.id.go_back);
		reload = (LinearLayout) findViewById(R.id.reload);
		back.setOnClickListener(new ClickListener());
		reload.setOnClickListener(new ClickListener());
		// 初始隐藏返回按钮
		back.setVisibility(View.GONE);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the view id so one listener class serves both buttons; other ids are
			// ignored.
			int id = v.getId();
			switch (id) {
			case R.id.go_back:
				webView.goBack();
				break;
			case R.id.reload:
				webView.reload();
				break;
			}

		}
	}

	public class ClientWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				Log.v("ClientWebView.shouldOverrideUrlLoading", "Exception");
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reads the activity's webView rather than the view argument and re-evaluates the back
			// button after every page, including reloads.
			if (webView.canGoBack()) {
				back.setVisibility(View.VISIBLE);
			} else {
				back.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * 从文件中读取需要链接的url
	 */
	private void readFile() {
		// On an IOException res stays empty, split yields one empty element, and indexUrl becomes
		// just URL_PARAMS.
		String res = "";
		try {
			InputStream in = getResources().openRawResource(
					com.evdazo.cq32671099cn.activity.R.raw.url);
			// available() is taken as the whole length and a single read fills the buffer, so the
			// resource is handled as one block.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// URL_PARAMS is static, so each read rebuilds it with a fresh timestamp and replaces it
		// for every instance.
		URL_PARAMS = getConfig();
		// Entries past the fifth are ignored and missing ones leave their field empty; for
		// "a,b,c", index, introduction and dynamic become a, b and c plus the parameters, while
		// product and message stay empty.
		String[] urls = res.split(",");
		for (int i = 0; i < urls.length; i++) {
			if (i == 0) {
				indexUrl = urls[i] + URL_PARAMS;
			} else if (i == 1) {
				introductionUrl = urls[i] + URL_PARAMS;
			} else if (i == 2) {
				dynamicUrl = urls[i] + URL_PARAMS;
			} else if (i == 3) {
				productUrl = urls[i] + URL_PARAMS;
			} else if (i == 4) {
				messageUrl = urls[i] + URL_PARAMS;
			}
		}
	}

	public void goBack(View view) {
		webView.goBack();
	}

	/**
	 * 生成附加在url后的请求参数
	 */
	private String getConfig() {

		// One millisecond timestamp feeds both the hash and the time parameter, so the two match.
		long time = System.currentTimeMillis();
		String imei_child = "";

		// App.IMEI must have at least eight characters here; for "abcdefghij" the picks are c, a,
		// e, h plus the last six "efghij", giving "caehefghij".
		if (App.IMEI != null) {
			imei_child = new StringBuilder().append(App.IMEI.charAt(2))
					.append(App.IMEI.charAt(0)).append(App.IMEI.charAt(4))
					.append(App.IMEI.charAt(7))
					.append(App.IMEI.substring(App.IMEI.length() - 6))
					.toString();
		}
		// random is the Md5.encode result of that fragment, the timestamp and a fixed suffix.
		String random = Md5.encode(imei_child + time + "REQUEST_SALT_PLACEHOLDER");
		// The result starts with "?", so readFile appends it directly to each bare URL; expand and
		// sys are fixed values.
		return String
				.format("?imei=%s&expand=%s&sys=%s&ver=%s&time=%s&dpi=%s&random=%s&app_ver=1",
						App.IMEI, "tgsite1", "android", App.VER, time, App.DPI, random);
	}

	private void getVersion() {
		try {
			// Fills appName from the package label and versionName from the package; on failure
			// both keep their previous values.
			PackageInfo pkg = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			appName = pkg.applicationInfo.loadLabel(getPackageManager())
					.toString();
			versionName = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * meta读取
	 */
	private void testApplicationMetaData() {
		// Reads the channel entry of the application meta-data into msg; any exception, including
		// a missing meta-data bundle, is printed and leaves msg unchanged.
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void toActivity(Class<?> c) {
		toActivity(c, false);
	}

	// Starts the target screen first, then finishes this one when isFinish is true.
	protected void toActivity(Class<?> c, boolean isFinish) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	protected void toActivity(Intent intent) {
		startActivity(intent);
	}

	protected void toActivity(Intent intent, boolean isFinish) {
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * 跳转到响应界面
	 * 
	 * @param intent
	 * @param requestCode
	 *            返回的请求码(用于区分来自哪个Activity的返回值)
	 */
	protected void toActivityResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	// The request goes through parent, so the result is delivered to parent's onActivityResult
	// rather than this activity's.
	protected void toActivityResult(Activity parent, Intent intent,
			int requestCode) {
		parent.startActivityForResult(intent, requestCode);
	}
}
