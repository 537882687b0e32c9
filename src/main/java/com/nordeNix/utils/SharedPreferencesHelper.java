/*
 * Stores the user name, password, GCM code and sound setting as strings in one private preferences
 * file. A single instance is created from the first context passed and reused afterwards. Each
 * setter writes its one key synchronously with commit.
 */
package com.nordeNix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesHelper {
	private static final String PACKAGE_DM_NAME = "com.nordeNix";
	private static final String USER = "USER";
	private static final String PASS = "PASS";
	private static final String GCM_CODE = "GCM_CODE";
	private static final String SOUND = "SOUND";
	
	private SharedPreferences prefs;
	private static SharedPreferencesHelper INSTANCE;
	
	private SharedPreferencesHelper(Context cxt) {
		prefs = cxt.getSharedPreferences(PACKAGE_DM_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Once the instance exists, later contexts are ignored; only the first one opens the file.
	 */
	public static SharedPreferencesHelper getInstance(Context cxt) {
		if (INSTANCE == null) {
			INSTANCE = new SharedPreferencesHelper(cxt);
		}
		return INSTANCE;
	}

	public void setUser(String user) {
		Editor editor = prefs.edit();
		editor.putString(USER, user);
		editor.commit();
	}

	public String getUser() {
		return prefs.getString(USER, "");
	}
	
	public void setPass(String pass) {
		Editor editor = prefs.edit();
		editor.putString(PASS, pass);
		editor.commit();
	}

	public String getPass() {
		return prefs.getString(PASS, "");
	}

	
	public void setGCMCode(String gcmCode) {
		Editor editor = prefs.edit();
		editor.putString(GCM_CODE, gcmCode);
		editor.commit();
	}

	public String getGCMCode() {
		return prefs.getString(GCM_CODE, "");
	}
	
	public void setSound(String sound) {
		Editor editor = prefs.edit();
		editor.putString(SOUND, sound);
		editor.commit();
	}

	public String getSound() {
		// Defaults to "-" when unset, whereas the other getters return the empty string.
		return prefs.getString(SOUND, "-");
	}

}
