/*
 * Stores two settings in a private preferences file: whether to show a dialog, and a show count.
 * Each public method checks for a null context first and returns a fixed fallback instead of
 * touching preferences. Writes use commit, which saves synchronously and returns whether it
 * succeeded.
 */
package com.tortanor.music.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Mp3MarketSharedPre {

	private static final String PREF_FILE_NAME = "mp3_music_downloaderpro_config";
	private static final String KEY_IS_SHOW_DIALOG = "is_show_dialog";
	private static final String KEY_SHOW_COUNT = "dialog_showcount_for_pro";
	private static final int DEFAULT_SHOW_COUNT = 1;
	private static final boolean DEFAULT_IS_SHOW_DIALOG = false;

	private static SharedPreferences getPreferences(Context context) {
		return context == null ? null : context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	public static boolean isShowDialog(Context context) {
		// Defaults to false when the key has never been written.
		return context == null ? false : getPreferences(context).getBoolean(KEY_IS_SHOW_DIALOG,
				DEFAULT_IS_SHOW_DIALOG);
	}

	public static boolean SetShowDialog(Context context, boolean isShow) {
		return context == null ? false : getPreferences(context).edit()
				.putBoolean(KEY_IS_SHOW_DIALOG, isShow).commit();
	}

	public static int getShowCount(Context context) {
		// Returns -1 for a null context and 1 when no count has been stored.
		return context == null ? -1 : getPreferences(context).getInt(KEY_SHOW_COUNT,
				DEFAULT_SHOW_COUNT);
	}

	public static boolean setShowCount(Context context, int count) {
		return context == null ? false : getPreferences(context).edit()
				.putInt(KEY_SHOW_COUNT, count).commit();
	}

}
