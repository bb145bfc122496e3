package com.evdazo;

import android.content.Intent;

import com.evdazo.activity.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Nav nav = Robolectric.buildActivity(Nav.class, launch).setup().get();
		System.out.println(nav);
	}
}
