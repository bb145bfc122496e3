/*
 * Checks a remote version description and, once the user confirms, downloads and installs a newer
 * package. checkUpdate starts LoadVersion, whose line comes back on mHandler; the handler parses
 * it into result, and IsUpdate compares its code with the installed versionCode and asks the user.
 * Accepting shows a progress dialog and starts downloadApkThread, which writes the file named by
 * result's url to external storage and reports progress, completion or failure through mHandler,
 * which updates the dialog and a notification. installApk launches the installer only for a file
 * whose package name and signatures match the installed app.
 */
package com.evdazo.activity.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.evdazo.cq32671099cn.activity.R;
import com.evdazo.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through the constructor with a host Context; dialogs, notifications and package lookups all
 * go through mContext.
 */
public class UpdateManager extends BaseActivity {
	// 更新
	private static final String CODE = "code";
	private static final String URL = "url";
	private static String versionFileUrl = "http://update.example/android/3156/version.properties";
	/**
	 * Parsed update description shared by the check and the download thread; its url key gives the
	 * download address.
	 */
	private JSONObject result = null;

	/* 下载包安装路径 */
	private String saveDir;
	private String filename = "android_zst.apk";

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	/**
	 * Package-visible so LoadVersion can tag its message with it.
	 */
	static final int VERSION_DOMINATE = 4;

	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Percentage written by the download thread and read by mHandler when a DOWNLOAD message
	 * arrives.
	 */
	private int progress;
	/**
	 * Set by the dialog's cancel button and checked after each chunk is written.
	 */
	private boolean cancelUpdate = false;

	private Context mContext;
	public NotificationManager manager = null;
	public Notification notif = null;
	public PendingIntent pIntent = null;
	private int type = 1;
	private JSONObject json = null;
    private String versioncode="000";
	/**
	 * Tapping the notification opens UpdateManager through pIntent; the notification starts with
	 * the download layout.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		Intent intent = new Intent(mContext,UpdateManager.class);
		pIntent = PendingIntent.getActivity(mContext,0, intent,0);
		manager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download);
	}
	
	/**
	 * The context argument is not read; the version file always comes from versionFileUrl and type
	 * is only stored.
	 */
	public void checkUpdate(Context context,int type) {
		this.type = type;
		LoadVersion loadVersion = new LoadVersion(versionFileUrl, mHandler);
		loadVersion.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object; that must be the UI thread because the cases touch dialogs and views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERSION_DOMINATE:

				String softinfo = (String) msg.obj;
				try {
					// A null or malformed line from LoadVersion throws here, leaving result null
					// and skipping the check.
					result = new JSONObject(softinfo);
				} catch (Exception e) {
					result = null;
					break;
				}
				IsUpdate();
				break;
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				// Each progress message rebuilds the RemoteViews and reposts under id 0, replacing
				// the previous notification.
				notif.icon = R.drawable.ic_icon;
				notif.tickerText = "3156医药网正在下载";
				notif.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download);
				notif.contentView.setTextViewText(R.id.content_view_text1, "已下载"+ progress + "%");
				notif.contentView.setProgressBar(R.id.content_view_progress,100, progress, false);
				notif.contentIntent = pIntent;
				manager.notify(0, notif);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				// After the installer is launched, the same id 0 notification becomes a completion
				// notice that clears when tapped.
				notif.setLatestEventInfo(mContext, "3156医药网", "下载完成,点击安装。", pIntent);
				notif.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(0, notif);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				notif.setLatestEventInfo(mContext, "3156医药网", "下载失败。", pIntent);
				notif.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(0, notif);
				break;
			default:
				break;
			}
		};
	};

	private int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails, so any positive server code then counts as
		// newer.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("获取本地应用版本号失败。", e.getMessage());
		}
		return versionCode;
	}
	
	private void IsUpdate() {
		// 检查软件更新
		int versionCode = getVersionCode(mContext);
		if (result != null) {
			try {
				// A missing or non-numeric code becomes 0 and never prompts; only a strictly
				// larger code does, for example 12 against an installed 10.
				int serviceCode = result.optInt(CODE, 0);
				// 版本判断
				if (serviceCode > versionCode) {
					MessageDialog.showConfirm(mContext, "发现新版本",
							"是否下载新版3156医药网", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									showDownloadDialog();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
								}
							});
				}
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Entry point for a JSON string already in hand; result is replaced before any validation, so
	 * a later download uses this object's url.
	 */
	public void IsUpdate(String str) throws JSONException{
		// 检查软件更新
		json = new JSONObject(str);
		// The download reads its address from result.
		result = json;
		// An empty object skips the check; a missing name or url makes getString throw
		// JSONException to the caller, and a non-numeric versioncode throws NumberFormatException,
		// both outside the try below.
		if(json.length()!=0){
		     versioncode = json.optString("versioncode", "0");
			 json.getString("name");
			 json.getString("url");
			 int serviceCode = Integer.parseInt(versioncode);
			 int versionCode = getVersionCode(mContext);
			// 版本判断
			if (serviceCode > versionCode) {
				try
				{
					MessageDialog.showConfirm(mContext, "发现新版本",
							"是否下载新版招商通免费电话APP", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									showDownloadDialog();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
								}
							});
				}
				catch(Exception e)
				{
					
				}
			} 
		}
		
	}
	
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		// mProgress is assigned before the download thread starts, so every DOWNLOAD message finds
		// it set.
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 设置取消状态
						dialog.dismiss();
						cancelUpdate = true;
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					saveDir = Environment.getExternalStorageDirectory()
							+ "/zst/";
					// The download only runs when external storage is mounted; otherwise the
					// thread just dismisses the dialog and posts nothing.
					URL url = new URL(result.optString(URL, ""));
					// 创建连接
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int updateTotalSize = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();

					File dir = new File(saveDir);
					// 判断文件目录是否存在
					if (!dir.exists()) {
						// mkdir creates only the last directory level under the storage root.
						dir.mkdir();
					}
					File file = new File(saveDir + filename);
					fos = new FileOutputStream(file);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / updateTotalSize) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// read returns -1 at the end of the stream, which is when DOWNLOAD_FINISH
						// is posted; cancelling leaves the loop without it, so no install is
						// attempted and the partial file stays.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (Exception e) {
				Log.v("下载失败。", e.getMessage());
				// Any failure, including a missing or unusable url, is reported as DOWNLOAD_FAIL.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	private void installApk() {
		File apkfile = new File(saveDir + filename);
		// Returns silently when the file is missing or fails the signature check.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsInstalledApp(apkfile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type hands the file to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private boolean isSignedAsInstalledApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures or declares a
			// different package name.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares the signature arrays element by element in order; any
			// exception counts as a mismatch.
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

}
