/*
 * Plain holder for one crop choice: its title, icon and intent.
 */
package com.nordeNix.crop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence 	title;
	public Drawable 		icon;
	public Intent 			appIntent;
}
