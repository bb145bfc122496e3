package com.evdazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialogs of the app.
 */
public class MessageDialog {
	/**
	 * Shows a dialog with the title, the message and two buttons, confirm and cancel, each calling
	 * its listener.
	 */
	public static void showConfirm(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Either button closes the dialog after calling its listener; a null listener only closes
		// it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
	}
}
