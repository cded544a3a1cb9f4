/*
 * Wraps one private SharedPreferences file in typed load and save calls. Overloads without a
 * Context go through AppUtil.getAppContext, so the app context must be set first. Each write
 * commits synchronously, and readFileProperties alone reads a file path instead of the
 * preferences.
 */
package com.obsavio.litb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's stored values, all in one SharedPreferences file.
 */
public class FileUtil {
	private static final String PREFS_NAME = "kangaroo";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE limits the file to this app, and every getter and setter opens it under the
		// same name.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" when unset.
	 */
	public static String loadString(String key) {
		return prefs(AppUtil.getAppContext()).getString(key, "");
	}

	public static void saveString(String key, String value) {
		saveString(AppUtil.getAppContext(), key, value);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk before returning, so a value saved here can be read back at once,
		// but the call blocks the calling thread for the write.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * -1 when unset.
	 */
	public static int loadInt(String key) {
		return prefs(AppUtil.getAppContext()).getInt(key, -1);
	}

	public static void saveInt(String key, int value) {
		prefs(AppUtil.getAppContext()).edit().putInt(key, value).commit();
	}

	public static boolean loadBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void clearValue(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/**
	 * The properties of the file at path, null when the file is missing or unreadable.
	 */
	public static Properties readFileProperties(String path) {
		File file = new File(path);
		// A directory or a missing path returns null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		// try-with-resources closes the stream on success and on IOException, and a failed load
		// returns null rather than partly filled properties.
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			return properties;
		} catch (IOException e) {
			return null;
		}
	}
}
