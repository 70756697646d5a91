/*
 * Exposes static accessors over one preferences file opened with MODE_MULTI_PROCESS, mapping each
 * flag or value to a fixed key. init must run before any accessor, because prefs stays null until
 * then. Setters use apply, so they return before the write reaches disk. Answers are stored under
 * keys that embed the current question number, which gives each question its own answer.
 */
package com.norvomex.module.locks.container;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

	public static boolean isBatteryEnabled() {
		return prefs.getBoolean("_b_a_t_t_e_r_y", false);
	}
	public static void setBatteryEnabled(boolean b) {
		prefs.edit().putBoolean("_b_a_t_t_e_r_y", b).apply();
	}

	public static boolean isScreenLock() {
		return prefs.getBoolean("_s_c_r_e_e_n_l_o_c_k", false);
	}
	public static void setScreenLock(boolean b) {
		prefs.edit().putBoolean("_s_c_r_e_e_n_l_o_c_k", b).apply();
	}
	public static boolean isBatteryFlag() {
		return prefs.getBoolean("_b_a_t_t_", false);
	}
	public static void setBatteryFlag(boolean b) {
		prefs.edit().putBoolean("_b_a_t_t_", b).apply();
	}
	public static boolean isScreenLockCh() {
		return prefs.getBoolean("_s_c_r_e_e_n_l_o_c_k_c_h", false);
	}
	public static void setScreenLockCh(boolean b) {
		prefs.edit().putBoolean("_s_c_r_e_e_n_l_o_c_k_c_h", b).apply();
	}

	public static boolean isHidePath() {
		return prefs.getBoolean("hide_path", false);
	}
	public static void setHidePath(boolean b) {
		prefs.edit().putBoolean("hide_path", b).apply();
	}
	public static boolean isRandom() {
		return prefs.getBoolean("random", false);
	}
	public static void setRandom(boolean b) {
		prefs.edit().putBoolean("random", b).apply();
	}
	public static void setVbEnabled(boolean b) {
		prefs.edit().putBoolean("vb_i", b).apply();
	}
	/**
	 * Unlike the other flags, this one defaults to true when it has never been set.
	 */
	public static boolean isVbEnabled() {
		return prefs.getBoolean("vb_i", true);
	}

	/**
	 * Stays null until init runs, and every accessor dereferences it.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("_p_o_p_u_p_c_f_", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reads the current question first and appends it to the key. Question 3 maps to
	 * "_cplp_qp_ans_3", and with no question stored the key ends in 0.
	 */
	public static String getAnswer() {
		return prefs.getString("_cplp_qp_ans_" + getQuestion(), "");
	}

	/**
	 * Call setQuestion before this, because the answer is filed under whichever question is
	 * current when this runs.
	 */
	public static void setAnswer(String answer) {
		prefs.edit().putString("_cplp_qp_ans_" + getQuestion(), answer).apply();
	}

	public static int getQuestion() {
		return prefs.getInt("_cplp_qp_que_", 0);
	}

	public static void setQuestion(int question) {
		prefs.edit().putInt("_cplp_qp_que_", question).apply();
	}

	public static String getThemePackage() {
		return prefs.getString("_theme_package_", "");
	}

	public static void setThemePackage(String themePackage) {
		prefs.edit().putString("_theme_package_", themePackage).apply();
	}
}
