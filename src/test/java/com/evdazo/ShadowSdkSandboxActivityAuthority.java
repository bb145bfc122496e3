package com.evdazo;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for one host check, not app code: on SDK 35 ActivityThread asks whether each activity
 * that LocalActivityManager starts is an SDK-sandbox activity, through the system context that
 * Robolectric leaves null. No activity of this app is one, so the answer is no.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	/**
	 * Always false, so every activity that LocalActivityManager starts goes ahead as an ordinary
	 * one. Neither argument is read.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
