/*
 * Holds the club's server endpoints and a connectivity check. Each URL getter appends a script
 * path to the base read from the system property. Every getter except getUrlRegister also adds the
 * fixed client number as the cliente query parameter.
 */
package com.nordeNix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Config {


	public static final String APP_NAME = "Club Raqueta Sur";

	public static final int CLIENT = 1011;

	/**
	 * The club's booking server, from the system property courtbooking.url, read each time a URL
	 * is built.
	 */
	private static String courtBookingUrl(){
		return System.getProperty("courtbooking.url", "https://www.courtbooking.example");
	}

	public static final String getUrlRegister(){
		return courtBookingUrl() + "/RegisterGCM.php";
	}

	public static final String getUrlLogin(){
		// With no property set, this yields the default base followed by
		// /LoginApp01.php?cliente=1011.
		return courtBookingUrl() + "/LoginApp01.php?cliente=" + CLIENT + "";
	}

	public static final String getUrlRegisterUser(){
		return courtBookingUrl() + "/RegistroApp.php?cliente=" + CLIENT + "";
	}

	public static final String getUrlGetProfileUser(){
		return courtBookingUrl() + "/RegistroActApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlSaveProfileUser(){
		return courtBookingUrl() + "/RegistroUpdateApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlSendProfileImage(){
		return courtBookingUrl() + "/SubeFotoApp.php?cliente=" + CLIENT + "";		 
	}

	public static final String getUrlUnregister(){
		return courtBookingUrl() + "/UnRegisterGCM.php?cliente=" + CLIENT + "";		 
	}


	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when the active network is connected, not while it connects or disconnects.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}
}
