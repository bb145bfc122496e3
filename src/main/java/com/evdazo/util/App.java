/*
 * Holds app-wide constants: the app name and version, the platform name, the OS release, a
 * query-string template and the channel codes listed under 渠道统计. IMEI, DPI and VERSION_NAME are
 * the only non-final fields, and IMEI and DPI start as null.
 */
package com.evdazo.util;

import android.os.Build;

public class App {
	public static final String APP_NAME = "3156yyw";
	public static final int VERSION = 1;
	public static String VERSION_NAME = "1.0.0";
	public static final String SYSTEM = "android";
	/**
	 * Read once from the running device's OS release when this class is first loaded, not on each
	 * use.
	 */
	public static final String VER = Build.VERSION.RELEASE;
	public static String IMEI = null;
	public static String DPI = null;
	/**
	 * Format template with seven %s slots filled in order: imei, expand, sys, ver, time, dpi,
	 * random, with app_ver fixed at 1. If IMEI or DPI is still null when passed through
	 * String.format, the slot becomes the text null.
	 */
	public static final String URL_PARAMS = "?imei=%s&expand=%s&sys=%s&ver=%s&time=%s&dpi=%s&random=%s&app_ver=1";
	public final static String RANDOM = "YOUR_RANDOM_SALT";

	// 渠道统计
	public static final String DASHENG_NET_1 = "tgsite17";
	public static final String DASHENG_NET_2 = "tgsite18";
	public static final String DASHENG_NET_3 = "tgsite27";
	public static final String DASHENG_NET_4 = "tgsite28";
	public static final String YI_TUO1 = "yituo1";
	public static final String YI_TUO2 = "yituo2";
	public static final String YI_TUO3 = "tgsite9";
	public static final String YI_TUO4 = "tgsite10";
	public static final String YI_TUO5 = "tgsite11";
	public static final String YI_TUO6 = "tgsite12";
	public static final String TENCENT = "tgsite7";// 腾讯开放
	public static final String N_DUO = "tgsite5";// N多网
	public static final String CN3158 = "tgsite8";// 中国3158
	public static final String BAIDU_APP = "tgsite2";// 百度应用
	public static final String WANDOUJIA = "tgsite1";// 豌豆荚
	/**
	 * Has the same value, tgsite1, as WANDOUJIA, so the two cannot be told apart by their value.
	 */
	public static final String EXPAND = "tgsite1";
	public static final String ANDROID = "tgsite6";
	public static final String HELP_360 = "tgsite14";// 360互助
	public static final String JIFENG = "tgsite13";
	public static final String XIAOMI = "tgsite15";// 小米
	public static final String MEIZU = "tgsite16";// 魅族开放平台网站
	public static final String FEILIU = "tgsite20";
	public static final String YOUYI = "tgsite19";// 优易网
	public static final String MINGYI_ONLINE = "tgsite21";
	public static final String FEIFAN = "tgsite22";// 飞凡开发者网站。
	public static final String ANZHI = "tgsite23";// 安智市场
	public static final String MUMAYI = "tgsite24";// 木蚂蚁
	public static final String UC = "tgsite25";
	public static final String JINYUAN = "tgsite26";
	public static final String JIUYI_HELP = "tgsite3";
	public static final String YIDONG_MM = "tgsite29";// 移动mm
	public static final String YINGYONGHUI = "tgsite4";// 应用汇
}
