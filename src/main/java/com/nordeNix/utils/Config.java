package com.nordeNix.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Config {


	public static final String APP_NAME = "Club Raqueta Sur";

	/**
	 * Appended as the cliente query value, so getUrlLogin() ends in "?cliente=1011".
	 */
	public static final int CLIENT = 1011;

	/**
	 * This is the only URL here without the cliente parameter.
	 */
	public static final String getUrlRegister(){
		return "https://www.courtbooking.example/RegisterGCM.php";
	}

	public static final String getUrlLogin(){
		return "https://www.courtbooking.example/LoginApp01.php?cliente=" + CLIENT + "";
	}

	public static final String getUrlRegisterUser(){
		return "https://www.courtbooking.example/RegistroApp.php?cliente=" + CLIENT + "";
	}

	public static final String getUrlGetProfileUser(){
		return "https://www.courtbooking.example/RegistroActApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlSaveProfileUser(){
		return "https://www.courtbooking.example/RegistroUpdateApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlSendProfileImage(){
		return "https://www.courtbooking.example/SubeFotoApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlUnregister(){
		return "https://www.courtbooking.example/UnRegisterGCM.php?cliente=" + CLIENT + "";		 
	}


	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever an active network is reported, without checking that it is
		// actually connected.
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		}
		return false;
	}
}
