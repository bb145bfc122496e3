/*
 * Drives the launched Nav screen under Robolectric and checks its pager, its tab bar and the web
 * page inside each pager page. Each test gets a fresh Nav from Start.launch and reaches the page
 * web views through Start.page. After each test it waits for the update check that launch starts.
 * Every table here is indexed by page position, 0 to 4.
 */
package com.evdazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.activity.Nav;
import com.evdazo.cq32671099cn.activity.R;
import com.evdazo.util.Mapplication;
import com.evdazo.widget.NavViewPager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main screen, its five pages and its tab bar. */
@RunWith(RobolectricTestRunner.class)
public class NavTest {
	/**
	 * Path segment of each page's address, in pager order; the same index is used in ICONS, TABS,
	 * PRESSED, NORMAL and Start.TEXTS.
	 */
	static final String[] PAGES = { "index", "introduction", "dynamic", "product", "message" };
	private static final int[] ICONS = { R.id.mTab1_icon, R.id.mTab2_icon, R.id.mTab3_icon, R.id.mTab4_icon, R.id.mTab5_icon };
	private static final int[] TABS = { R.id.mTab1, R.id.mTab2, R.id.mTab3, R.id.mTab4, R.id.mTab5 };
	/**
	 * Drawables that a tab icon must be created from while its tab is selected; NORMAL holds the
	 * unselected ones, position by position.
	 */
	private static final int[] PRESSED = { R.drawable.home_page_press, R.drawable.drug_agents_press,
			R.drawable.medical_corporation_press, R.drawable.agency_press, R.drawable.contact_us_press };
	private static final int[] NORMAL = { R.drawable.home_page_nomal, R.drawable.drug_agents_nomal,
			R.drawable.medical_corporation_nomal, R.drawable.agency_nomal, R.drawable.contact_us_nomal };

	private ActivityController<Nav> controller;
	private Nav nav;
	private NavViewPager pager;

	@Before
	public void openNav() {
		controller = Start.launch();
		nav = controller.get();
		pager = (NavViewPager) nav.findViewById(R.id.mTabPager);
	}

	@After
	public void awaitUpdateCheck() throws Exception {
		// Joins the update check's thread and drains the main looper, so nothing that the check
		// posts runs into the next test.
		Start.awaitUpdateCheck();
	}

	/** Tab i is drawn selected, or normal. */
	private void assertTab(int i, boolean selected) {
		ImageView icon = (ImageView) nav.findViewById(ICONS[i]);
		TextView text = (TextView) nav.findViewById(Start.TEXTS[i]);
		// The shadow records the resource id the drawable was loaded from, so the icon is compared
		// by resource rather than by pixels.
		assertEquals("tab " + (i + 1) + " icon", selected ? PRESSED[i] : NORMAL[i],
				shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("tab " + (i + 1) + " text", Color.parseColor(selected ? "#309b3b" : "#858585"), text.getCurrentTextColor());
	}

	@Test
	public void startShowsFivePagesWithTabOneSelected() {
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			assertTab(i, i == 0);
		}
	}

	private static String md5(String text) throws Exception {
		// Lower-case hex MD5, zero-padded to 32 digits because BigInteger drops leading zeros; a
		// digest that starts with byte 0x0a prints as "0a…", not "a…".
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	@Test
	public void eachPageLoadsItsAddressWithTheQuery() throws Exception {
		Context page = Start.page(nav, 0).getContext();
		String deviceId = ((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String mac = ((WifiManager) page.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The query's imei is the MD5 of the device id followed by the Wi-Fi MAC, as the emulated
		// services report them.
		String imei = md5(deviceId + mac);
		// Takes digest characters 2, 0, 4 and 7, then the last six (indices 26 to 31), giving ten
		// characters.
		String child = "" + imei.charAt(2) + imei.charAt(0) + imei.charAt(4) + imei.charAt(7) + imei.substring(26);
		String dpi = nav.getResources().getDisplayMetrics().widthPixels + "*" + nav.getResources().getDisplayMetrics().heightPixels;
		for (int i = 0; i < 5; i++) {
			String url = shadowOf(Start.page(nav, i)).getLastLoadedUrl();
			// time and random change with each request, so they are captured as groups. Every
			// other part is quoted and must match exactly.
			Matcher m = Pattern.compile(Pattern.quote("http://app.example/" + PAGES[i] + "?imei=" + imei
					+ "&expand=tgsite1&sys=android&ver=15&time=") + "(\\d+)" + Pattern.quote("&dpi=" + dpi + "&random=")
					+ "(\\w+)&app_ver=1").matcher(url);
			assertTrue(url, m.matches());
			// random must be the MD5 of child, then the captured time, then the fixed suffix,
			// which ties it to this request's time.
			assertEquals(md5(child + m.group(1) + "REQUEST_SALT_PLACEHOLDER"), m.group(2));
		}
	}

	@Test
	public void tappingATabShowsItsPageAndMovesTheHighlight() {
		nav.findViewById(TABS[2]).performClick();
		assertEquals(2, pager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			assertTab(i, i == 2);
		}
		nav.findViewById(TABS[4]).performClick();
		assertEquals(4, pager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			assertTab(i, i == 4);
		}
	}

	private void drag(float from, float to) {
		// All events share down time t and stay at y = 100. The ten MOVE events are 10 ms apart,
		// and UP comes at 110 ms.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int step = 1; step <= 10; step++) {
			// Each step covers a tenth of the distance. For a 320-pixel pager, from = 310 and to =
			// 10 give x = 280, 250, … 10.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, 100, 0));
		// Runs what the pager posted to the main looper during the drag before the current item is
		// read.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void swipingShowsTheNextPageAndMovesTheHighlight() {
		drag(pager.getWidth() - 10, 10);
		assertEquals(1, pager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			assertTab(i, i == 1);
		}
	}

	@Test
	public void browsingInAPage() throws Exception {
		WebView webView = Start.page(nav, 0);
		Activity page = (Activity) webView.getContext();
		View back = page.findViewById(R.id.go_back);
		assertEquals(View.GONE, back.getVisibility());

		// The test expects the progress bar as the web view's first child. The chrome client is
		// driven directly with 40 and then 100, and 100 must hide the bar.
		ProgressBar progress = (ProgressBar) webView.getChildAt(0);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// true means the page's client loaded the link itself into this view, which the last
		// loaded URL confirms.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://app.example/news"));
		assertEquals("http://app.example/news", shadowOf(webView).getLastLoadedUrl());
		// canGoBack is set before onPageFinished because the back button's visibility is expected
		// to follow it once the page finishes.
		shadowOf(webView).setCanGoBack(true);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://app.example/news");
		assertEquals(View.VISIBLE, back.getVisibility());

		back.performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		page.findViewById(R.id.reload).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void backKeyGoesBackThenClosesTheApp() throws Exception {
		WebView webView = Start.page(nav, 1);
		Activity page = (Activity) webView.getContext();
		shadowOf(webView).setCanGoBack(true);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(nav.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		// With no history left, back finishes Nav, and every page activity must be finishing too.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nav.isFinishing());
		for (int i = 0; i < 5; i++) {
			assertTrue(PAGES[i], ((Activity) Start.page(nav, i).getContext()).isFinishing());
		}
	}

	@Test
	public void leavingNavPausesItsPageAndClosingItReleasesAllPages() throws Exception {
		Activity[] pages = new Activity[5];
		for (int i = 0; i < 5; i++) {
			pages[i] = (Activity) Start.page(nav, i).getContext();
		}
		// The manager keeps one page resumed with Nav: the last one started.
		assertTrue(pages[4].isResumed());
		controller.pause().stop();
		assertFalse(pages[4].isResumed());
		controller.restart().resume();
		assertTrue(pages[4].isResumed());

		controller.pause().stop().destroy();
		// activityList is private, so it is read by reflection to check that destroying Nav
		// unregistered Nav and all five pages.
		Field field = Mapplication.class.getDeclaredField("activityList");
		field.setAccessible(true);
		List<?> registered = (List<?>) field.get(Mapplication.getInstance());
		assertFalse(registered.contains(nav));
		for (int i = 0; i < 5; i++) {
			assertTrue(PAGES[i], pages[i].isDestroyed());
			assertFalse(PAGES[i], registered.contains(pages[i]));
		}
	}
}
