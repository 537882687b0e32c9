/*
 * Stand-in for the image cropper library's crop screen: it reads the picture at the Intent's Uri,
 * crops its centred part of the asked aspect ratio (the whole picture when the ratio is not fixed),
 * scales that to the requested size, writes it to a file in the app's cache and returns that
 * file's Uri. A picture it can't read comes back as CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with
 * its exception.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		try {
			Bitmap source;
			try (InputStream in = getContentResolver().openInputStream(request.getData())) {
				source = BitmapFactory.decodeStream(in);
			}
			if (source == null) {
				throw new IOException("No picture at " + request.getData());
			}
			int width = source.getWidth();
			int height = source.getHeight();
			if (request.getBooleanExtra(CropImage.FIX_ASPECT_RATIO, false)) {
				int ratioX = request.getIntExtra(CropImage.ASPECT_RATIO_X, 1);
				int ratioY = request.getIntExtra(CropImage.ASPECT_RATIO_Y, 1);
				if ((long) width * ratioY > (long) height * ratioX) {
					width = height * ratioX / ratioY;
				} else {
					height = width * ratioY / ratioX;
				}
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped,
					request.getIntExtra(CropImage.REQUESTED_WIDTH, width),
					request.getIntExtra(CropImage.REQUESTED_HEIGHT, height), true);
			File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
			try (OutputStream out = new FileOutputStream(file)) {
				scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			setResult(RESULT_OK, new Intent().putExtra(CropImage.RESULT_URI, Uri.fromFile(file)));
		} catch (Exception e) {
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.RESULT_ERROR, e));
		}
		finish();
	}
}
