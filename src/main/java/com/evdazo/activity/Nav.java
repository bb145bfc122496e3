/*
 * Hosts five child activities as swipeable pages. initPages starts each child through a
 * LocalActivityManager and hands its window decor view to NavPagerAdapter, and initNav wires five
 * bottom tabs so that tab n jumps to page n-1. Tab clicks and page swipes both end in setCurr,
 * which highlights the chosen tab and un-highlights the one recorded in currIndex. Resume, pause,
 * stop, destroy and state saving are forwarded to the manager so the children follow the host, and
 * onCreate also starts an UpdateManager check.
 */
package com.evdazo.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.activity.common.BaseActivity;
import com.evdazo.activity.common.UpdateManager;
import com.evdazo.adapter.NavPagerAdapter;
import com.evdazo.cq32671099cn.activity.R;
import com.evdazo.util.LogUtil;
import com.evdazo.util.Mapplication;
import com.evdazo.widget.NavViewPager;

import java.util.ArrayList;

public class Nav extends BaseActivity {
	private String			tag	= "Nav";
	/**
	 * Bundle key under which onSaveInstanceState stores the children's saved state and initPages
	 * reads it back on recreation.
	 */
	private static final String	STATES	= "states";
	/**
	 * Created in initPages during onCreate; the lifecycle overrides dereference it, so initPages
	 * must run before any of them.
	 */
	private LocalActivityManager		mactivityManager		= null;
	/**
	 * Decor views of the child activities in page order; list position is the page index that the
	 * tab listeners and setCurr rely on.
	 */
	private ArrayList<View>				views					= new ArrayList<View>();
	private NavPagerAdapter				adapter;
	/**
	 * Index of the tab currently drawn as selected; setCurr reads it to reset the old tab before
	 * overwriting it.
	 */
	private int							currIndex				= 0;
	private NavViewPager				mTabPager;
	private LinearLayout				mTab1;
	private LinearLayout				mTab2;
	private LinearLayout				mTab3;
	private LinearLayout				mTab4;
	private LinearLayout				mTab5;
	private ImageView					mTab1_icon;
	private ImageView					mTab2_icon;
	private ImageView					mTab3_icon;
	private ImageView					mTab4_icon;
	private ImageView					mTab5_icon;
	private TextView					mTab1_text;
	private TextView					mTab2_text;
	private TextView					mTab3_text;
	private TextView					mTab4_text;
	private TextView					mTab5_text;
	/**
	 * Cleared the first time page 1 is selected.
	 */
	private boolean isFirstVisitor=true;
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initPages and initNav, since both look up their views in
		// it.
		setContentView(R.layout.nav);
		Mapplication.getInstance().addActivity(Nav.this);
		//初始化页面
		initPages(savedInstanceState);
		initNav();
	
		UpdateManager updateManager = new UpdateManager(Nav.this);
		updateManager.checkUpdate(Nav.this, 1);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the children resume together with the host.
		mactivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the manager whether the host is going away for good rather than only
		// pausing.
		mactivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mactivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the same finishing flag so the children are destroyed along with the host.
		mactivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nests every child's saved state under STATES; without it the children would start fresh
		// after the host is recreated.
		outState.putBundle(STATES, mactivityManager.saveInstanceState());
	}

	/**
	 * Empty and does not call super, so any result delivered to this activity is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Starts the child under the given id in the manager and returns its window's decor view, so
	 * the pager can show the child as an ordinary page.
	 */
	private View getView(final String id, final Intent intent) {
		return mactivityManager.startActivity(id, intent).getDecorView();
	}

	/**
	 * The manager is built in single mode, so it keeps at most one child resumed at a time.
	 */
	private void initPages(final Bundle savedInstanceState) {
		// 设置ActivityManager管理Activity
		mactivityManager = new LocalActivityManager(this, true);
		// The manager must receive the host's create call, with the pages' state that
		// onSaveInstanceState saved, before any child is started, so children restore their own state.
		mactivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES) : null);
		// 准备Activity的参数并载入ViewPager
		final String[] pages={"index","introduction","dynamic","product","message"};
		// Insertion order fixes page indices 0 to 4 (index, introduction, dynamic, product,
		// message), which must match the tab order in initNav and the cases in setCurr.
		views.add(getView(pages[0], new Intent(this, NavIndex.class)));
		views.add(getView(pages[1], new Intent(this, NavIntroduction.class)));
		views.add(getView(pages[2], new Intent(this, NavDynamic.class)));
		views.add(getView(pages[3], new Intent(this, NavProduct.class)));
		views.add(getView(pages[4], new Intent(this, NavMessage.class)));
		adapter = new NavPagerAdapter(views);
		// The layout's mTabPager must be a NavViewPager, or this cast throws ClassCastException.
		mTabPager = (NavViewPager) findViewById(R.id.mTabPager);
		mTabPager.setAdapter(adapter);
		// Keeps the tab bar in step when the user swipes between pages.
		mTabPager.setOnPageChangeListener(new PageChangeListener());
		mTabPager.setSlip(true);
	}
	
	private void initNav(){
		mTab1 = (LinearLayout) findViewById(R.id.mTab1);
		mTab2 = (LinearLayout) findViewById(R.id.mTab2);
		mTab3 = (LinearLayout) findViewById(R.id.mTab3);
		mTab4 = (LinearLayout) findViewById(R.id.mTab4);
		mTab5 = (LinearLayout) findViewById(R.id.mTab5);
		// The argument is the page index, so mTab1 opens page 0 and mTab5 opens page 4.
		mTab1.setOnClickListener(new ClickListener(0));
		mTab2.setOnClickListener(new ClickListener(1));
		mTab3.setOnClickListener(new ClickListener(2));
		mTab4.setOnClickListener(new ClickListener(3));
		mTab5.setOnClickListener(new ClickListener(4));
		
		// Icon and text views are recoloured by setCurr to mark the selected tab.
		mTab1_icon = (ImageView) findViewById(R.id.mTab1_icon);
		mTab2_icon = (ImageView) findViewById(R.id.mTab2_icon);
		mTab3_icon = (ImageView) findViewById(R.id.mTab3_icon);
		mTab4_icon = (ImageView) findViewById(R.id.mTab4_icon);
		mTab5_icon = (ImageView) findViewById(R.id.mTab5_icon);
		
		mTab1_text = (TextView) findViewById(R.id.mTab1_text);
		mTab2_text = (TextView) findViewById(R.id.mTab2_text);
		mTab3_text = (TextView) findViewById(R.id.mTab3_text);
		mTab4_text = (TextView) findViewById(R.id.mTab4_text);
		mTab5_text = (TextView) findViewById(R.id.mTab5_text);
	}
	
	/**
	 * Jumps to its fixed page without the slide animation, then updates the tab bar. If the pager
	 * also reports the change through PageChangeListener, setCurr runs twice with the same index;
	 * the second call only redraws the selected tab, because no case resets its own index.
	 */
	public class ClickListener implements View.OnClickListener 
	{
		private int idx = 0;
		public ClickListener(int i) 
		{
			idx = i;
		}
		public void onClick(final View v) 
		{
			mTabPager.setCurrentItem(idx,false);
			setCurr(idx);
		}
	};

	/**
	 * 设置当前页图标状态
	 */
	private void setCurr(final int idx) 
	{
		// Each case draws tab idx with its press drawable and #309b3b text, then resets only the
		// tab at currIndex to its normal drawable and #858585. For example, currIndex 3 with idx 1
		// presses tab 2 and resets tab 4. When idx equals currIndex no tab is reset. An idx
		// outside 0 to 4 falls to default and draws nothing, but is still stored.
		switch (idx) {
				case 0:
					mTab1_icon.setImageDrawable(getResources().getDrawable(R.drawable.home_page_press));
					mTab1_text.setTextColor(Color.parseColor("#309b3b"));
					if(currIndex==1){
						mTab2_icon.setImageDrawable(getResources().getDrawable(R.drawable.drug_agents_nomal));
						mTab2_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==2){
						mTab3_icon.setImageDrawable(getResources().getDrawable(R.drawable.medical_corporation_nomal));
						mTab3_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==3){
						mTab4_icon.setImageDrawable(getResources().getDrawable(R.drawable.agency_nomal));
						mTab4_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==4){
						mTab5_icon.setImageDrawable(getResources().getDrawable(R.drawable.contact_us_nomal));
						mTab5_text.setTextColor(Color.parseColor("#858585"));
					}
					break;
				case 1:
					mTab2_icon.setImageDrawable(getResources().getDrawable(R.drawable.drug_agents_press));
					mTab2_text.setTextColor(Color.parseColor("#309b3b"));
					if(currIndex==0){
						mTab1_icon.setImageDrawable(getResources().getDrawable(R.drawable.home_page_nomal));
						mTab1_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==2){
						mTab3_icon.setImageDrawable(getResources().getDrawable(R.drawable.medical_corporation_nomal));
						mTab3_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==3){
						mTab4_icon.setImageDrawable(getResources().getDrawable(R.drawable.agency_nomal));
						mTab4_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==4){
						mTab5_icon.setImageDrawable(getResources().getDrawable(R.drawable.contact_us_nomal));
						mTab5_text.setTextColor(Color.parseColor("#858585"));
					}
					break;
				case 2:
					mTab3_icon.setImageDrawable(getResources().getDrawable(R.drawable.medical_corporation_press));
					mTab3_text.setTextColor(Color.parseColor("#309b3b"));
					if(currIndex==0){
						mTab1_icon.setImageDrawable(getResources().getDrawable(R.drawable.home_page_nomal));
						mTab1_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==1){
						mTab2_icon.setImageDrawable(getResources().getDrawable(R.drawable.drug_agents_nomal));
						mTab2_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==3){
						mTab4_icon.setImageDrawable(getResources().getDrawable(R.drawable.agency_nomal));
						mTab4_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==4){
						mTab5_icon.setImageDrawable(getResources().getDrawable(R.drawable.contact_us_nomal));
						mTab5_text.setTextColor(Color.parseColor("#858585"));
					}
					break;
				case 3:
					mTab4_icon.setImageDrawable(getResources().getDrawable(R.drawable.agency_press));
					mTab4_text.setTextColor(Color.parseColor("#309b3b"));
					if(currIndex==0){
						mTab1_icon.setImageDrawable(getResources().getDrawable(R.drawable.home_page_nomal));
						mTab1_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==1){
						mTab2_icon.setImageDrawable(getResources().getDrawable(R.drawable.drug_agents_nomal));
						mTab2_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==2){
						mTab3_icon.setImageDrawable(getResources().getDrawable(R.drawable.medical_corporation_nomal));
						mTab3_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==4){
						mTab5_icon.setImageDrawable(getResources().getDrawable(R.drawable.contact_us_nomal));
						mTab5_text.setTextColor(Color.parseColor("#858585"));
					}
					break;
				case 4:
					mTab5_icon.setImageDrawable(getResources().getDrawable(R.drawable.contact_us_press));
					mTab5_text.setTextColor(Color.parseColor("#309b3b"));
					if(currIndex==0){
						mTab1_icon.setImageDrawable(getResources().getDrawable(R.drawable.home_page_nomal));
						mTab1_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==1){
						mTab2_icon.setImageDrawable(getResources().getDrawable(R.drawable.drug_agents_nomal));
						mTab2_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==2){
						mTab3_icon.setImageDrawable(getResources().getDrawable(R.drawable.medical_corporation_nomal));
						mTab3_text.setTextColor(Color.parseColor("#858585"));
					}else if(currIndex==3){
						mTab4_icon.setImageDrawable(getResources().getDrawable(R.drawable.agency_nomal));
						mTab4_text.setTextColor(Color.parseColor("#858585"));
					}
					break;
				default:
					break;
		}
		// Must come after the switch, which needs the previous value.
		currIndex = idx;
	}

	/**
	 * 页卡切换监听
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener 
	{
		/**
		 * Fires for swipes as well as for setCurrentItem changes, so the tab bar follows both.
		 */
		public void onPageSelected(final int idx) {
			// 设置当前页图标状态
			setCurr(idx);
			switch (idx) {
				case 1:			
					try {
						// Only the first selection of page 1 flips the flag; later selections and
						// other pages leave it unchanged.
						if(isFirstVisitor){
							
							isFirstVisitor = false;
						}
					} catch (Exception e) {
						LogUtil.e(tag, "onPageSelected error!"+e);
					}
			}
		}

		/**
		 * Required by the interface; scroll progress is not used.
		 */
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		}
		public void onPageScrollStateChanged(final int state) {
		}
	}
	


	
}
