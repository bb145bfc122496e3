package com.evdazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdazo.activity.Nav;
import com.evdazo.activity.common.LoadVersion;
import com.evdazo.cq32671099cn.activity.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import update.UpdateServer;

/**
 * The app's start, not a test: opens Nav as the launcher does, with the update server's stand-in
 * at the proxy that http.proxyHost/http.proxyPort name, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final int[] TEXTS = { R.id.mTab1_text, R.id.mTab2_text, R.id.mTab3_text, R.id.mTab4_text, R.id.mTab5_text };
	static final int[] WEBVIEWS = { R.id.index_webview, R.id.introduction_webview, R.id.dynamic_webview,
			R.id.product_webview, R.id.message_webview };

	@Test
	public void start() throws Exception {
		// Both http.proxyPort and update.files must be set. A missing port is unboxed from null
		// and throws, and so does a missing folder.
		UpdateServer server = UpdateServer.start(Integer.getInteger("http.proxyPort"), new File(System.getProperty("update.files")));
		// Set before launch, so the state is already in place when Nav's update check runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Nav nav = launch().get();
		awaitUpdateCheck();
		// The server stops only after the check's thread has been joined, so the check never meets
		// a closed port.
		server.stop();

		for (int i = 0; i < TEXTS.length; i++) {
			TextView text = (TextView) nav.findViewById(TEXTS[i]);
			// Selection is read from the text color, the same #309b3b that NavTest expects for a
			// selected tab.
			boolean selected = text.getCurrentTextColor() == Color.parseColor("#309b3b");
			System.out.println("tab " + (i + 1) + " " + text.getText() + (selected ? " [selected]" : ""));
		}
		for (int i = 0; i < WEBVIEWS.length; i++) {
			System.out.println("page " + (i + 1) + " loaded " + shadowOf(page(nav, i)).getLastLoadedUrl());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be null or already dismissed; only one still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}

	/** Opens Nav with the intent that the launcher sends. */
	static ActivityController<Nav> launch() {
		// setup runs create, start, postCreate, resume and visible, so Nav is on screen when this
		// returns.
		return Robolectric.buildActivity(Nav.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup();
	}

	/** The web view of page i, from the windows that Nav hands its pager. */
	static WebView page(Nav nav, int i) throws ReflectiveOperationException {
		// views is private to Nav. Item i is searched for WEBVIEWS[i], so both must be in the same
		// page order.
		Field views = Nav.class.getDeclaredField("views");
		views.setAccessible(true);
		return (WebView) ((View) ((List<?>) views.get(nav)).get(i)).findViewById(WEBVIEWS[i]);
	}

	/** Waits for the update check's thread, then runs what it posted to the main looper. */
	static void awaitUpdateCheck() throws InterruptedException {
		// Only live threads are listed. A check that has already ended is skipped, and what it
		// posted still runs below.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof LoadVersion) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
