/*
 * Turns user actions into form posts. Each method builds the parameter list its endpoint expects,
 * starts a background task and returns at once; the result later reaches the caller's Handler as a
 * Message. login and register go through HttpPostThread, so the code in what is decided from the
 * reply body. getUserProfile and saveProfile pass the raw body on. sendProfileImage reports only
 * whether the upload succeeded.
 */
package com.nordeNix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nordeNix.asyncTask.HttpPostGetInfoThread;
import com.nordeNix.asyncTask.HttpPostImageThread;
import com.nordeNix.asyncTask.HttpPostThread;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginUtil {

	private static LoginUtil INSTANCE;

	private LoginUtil() {
	}

	/**
	 * Created on the first call and reused afterwards; it holds no state.
	 */
	public static LoginUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LoginUtil();
		}
		return INSTANCE;
	}

	/**
	 * The field names here differ from the other endpoints: usuario and contrasena instead of name
	 * and pwd, plus gcm sent as gcmcode.
	 */
	public void login(Context context, String user, String pass, String gcm, Handler handler){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("usuario", user));
		pairs.add(new BasicNameValuePair("contrasena", pass));
		pairs.add(new BasicNameValuePair("gcmcode", gcm));
		new HttpPostThread(context, Config.getUrlLogin(), pairs, handler).exec();
	}

	/**
	 * Goes through HttpPostGetInfoThread, so the handler receives the raw body in obj, and what is
	 * ACCEPT_REQUEST, or EXCEPTION_ERROR when the request failed.
	 */
	public void getUserProfile(Context context, String user, String pass, Handler handler){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("name", user));
		pairs.add(new BasicNameValuePair("pwd", pass));
		new HttpPostGetInfoThread(context, Config.getUrlGetProfileUser(), pairs, handler).exec();
	}

	public void register(Context context, String user, String pass, String fullName, String mail, String phone, Handler handler){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("name", user));
		pairs.add(new BasicNameValuePair("pwd", pass));
		pairs.add(new BasicNameValuePair("NombreCompleto", fullName));
		pairs.add(new BasicNameValuePair("mail", mail));
		pairs.add(new BasicNameValuePair("phone", phone));
		// A reply of 3 reaches the handler as USER_EXISTS and a reply of 1 as ACCEPT_REQUEST.
		new HttpPostThread(context, Config.getUrlRegisterUser(), pairs, handler).exec();
	}

	public void saveProfile(Context context, String user, String pass, String fullName, String mail, String phone, final Handler handler){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("name", user));
		pairs.add(new BasicNameValuePair("pwd", pass));
		pairs.add(new BasicNameValuePair("NombreCompleto", fullName));
		pairs.add(new BasicNameValuePair("mail", mail));
		pairs.add(new BasicNameValuePair("phone", phone));
		new HttpPostGetInfoThread(context, Config.getUrlSaveProfileUser(), pairs, handler).exec();
	}

	public void sendProfileImage(Context context, String user, Bitmap bitmap, final Handler handler){
		// Uses execute() with no arguments instead of exec(), because HttpPostImageThread does not
		// extend MyAsyncTask and has no exec method.
		new HttpPostImageThread(context, Config.getUrlSendProfileImage(), user, bitmap, handler).execute();
	}

}
