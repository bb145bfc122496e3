/*
 * Checks the update check that Nav starts, its offer dialog, the download and the download's
 * notification, against an UpdateServer that serves a temporary folder. Each test writes the
 * version reply, opens Nav and waits for the check thread. confirmAndDownload then presses the
 * offer's positive button and joins the download thread. Requests reach the server through the
 * http.proxyHost and http.proxyPort properties, which are set before Nav opens and cleared
 * afterwards.
 */
package com.evdazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.evdazo.activity.Nav;
import com.evdazo.activity.common.UpdateManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import update.UpdateServer;

/** The update offer at start, the download and the install gate. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The server ignores the host, so only the path /android/3156/android_zst.apk matters; it
	 * names the file written in serveUpdates.
	 */
	private static final String APK = "http://update.example/android/3156/android_zst.apk";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private UpdateServer server;
	private byte[] apk;
	private Nav nav;

	@Before
	public void serveUpdates() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The android/3156 folder mirrors the request paths, both for version.properties and for
		// the package.
		File dir = folder.newFolder("android", "3156");
		// The package that the build made stands for the new version.
		apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		Files.write(new File(dir, "android_zst.apk").toPath(), apk);
		// Port 0 lets the server pick a free port, which then goes into http.proxyPort.
		server = UpdateServer.start(0, folder.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServing() throws Exception {
		// The check thread is joined before the server stops, so its request is not cut off.
		Start.awaitUpdateCheck();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serveVersion(String line) throws Exception {
		Files.write(new File(folder.getRoot(), "android/3156/version.properties").toPath(), line.getBytes(StandardCharsets.UTF_8));
	}

	private void openNav() throws Exception {
		nav = Start.launch().get();
		Start.awaitUpdateCheck();
	}

	private static AlertDialog offer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog with the offer's title counts, so an older or different dialog
		// yields null.
		return dialog != null && dialog.isShowing() && "发现新版本".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
	}

	/** Confirms the offer and waits for the download to end. */
	private void confirmAndDownload() throws Exception {
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper runs before the search for the download thread and again after the join, so
		// work posted on either side of the download has run.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches the download thread by the end of its class name.
			if (thread.getClass().getName().endsWith("downloadApkThread")) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CharSequence notificationText() {
		NotificationManager manager = (NotificationManager) nav.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the text of notification id 0, where the download's result is expected.
		return shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "zst/android_zst.apk");
	}

	@Test
	public void onlyANewerVersionIsOffered() throws Exception {
		// code 1 is expected to equal the installed version, so no offer appears. A reply that is
		// not JSON gives no offer either, and code 2 does.
		serveVersion("{\"code\":1,\"url\":\"" + APK + "\"}");
		openNav();
		assertNull("same version", offer());

		serveVersion("<html>not found</html>");
		// checkUpdate is called again on the same Nav, so each reply is checked without
		// relaunching.
		new UpdateManager(nav).checkUpdate(nav, 1);
		Start.awaitUpdateCheck();
		assertNull("not JSON", offer());

		serveVersion("{\"code\":2,\"url\":\"" + APK + "\"}");
		new UpdateManager(nav).checkUpdate(nav, 1);
		Start.awaitUpdateCheck();
		assertEquals("是否下载新版3156医药网", shadowOf(offer()).getMessage().toString());
	}

	@Test
	public void confirmingDownloadsTheNewVersion() throws Exception {
		serveVersion("{\"code\":2,\"url\":\"" + APK + "\"}");
		openNav();
		confirmAndDownload();
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
		assertEquals("下载完成,点击安装。", notificationText().toString());
		// The package that the build made is not signed like the app, so no installer opens.
		assertNull(shadowOf(nav).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadPostsTheFailure() throws Exception {
		serveVersion("{\"code\":2,\"url\":\"http://update.example/android/3156/missing.apk\"}");
		openNav();
		confirmAndDownload();
		assertEquals("下载失败。", notificationText().toString());
		assertFalse(downloaded().exists());
	}

	@Test
	public void isUpdateDownloadsFromItsUrl() throws Exception {
		openNav();
		// IsUpdate takes a reply with versioncode, name and url fields. Confirming its offer must
		// download from that url.
		new UpdateManager(nav).IsUpdate("{\"versioncode\":\"2\",\"name\":\"new\",\"url\":\"" + APK + "\"}");
		confirmAndDownload();
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}
}
