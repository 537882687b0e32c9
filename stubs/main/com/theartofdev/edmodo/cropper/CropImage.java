/*
 * Stand-in for the image cropper library, which no registry here serves: only the members that
 * RegistrationActivity and ProfileActivity call. The builder starts CropImageActivity, which does
 * the cropping, for CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Carries the crop options to CropImageActivity as Intent extras and reads its result back.
 */
public final class CropImage {

	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String ASPECT_RATIO_X = "aspectRatioX";
	static final String ASPECT_RATIO_Y = "aspectRatioY";
	static final String FIX_ASPECT_RATIO = "fixAspectRatio";
	static final String REQUESTED_WIDTH = "requestedWidth";
	static final String REQUESTED_HEIGHT = "requestedHeight";
	static final String RESULT_URI = "resultUri";
	static final String RESULT_ERROR = "resultError";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	public static ActivityResult getActivityResult(Intent data) {
		if (data == null) {
			return null;
		}
		return new ActivityResult((Uri) data.getParcelableExtra(RESULT_URI),
				(Exception) data.getSerializableExtra(RESULT_ERROR));
	}

	public static final class ActivityBuilder {

		private final Intent intent = new Intent();

		private ActivityBuilder(Uri uri) {
			intent.setData(uri);
		}

		/**
		 * Stores only the ratio, unlike the library, which also turns fixAspectRatio on; here
		 * CropImageActivity applies it only after setFixAspectRatio(true).
		 */
		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			intent.putExtra(ASPECT_RATIO_X, aspectRatioX).putExtra(ASPECT_RATIO_Y, aspectRatioY);
			return this;
		}

		public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
			intent.putExtra(FIX_ASPECT_RATIO, fixAspectRatio);
			return this;
		}

		public ActivityBuilder setRequestedSize(int width, int height) {
			intent.putExtra(REQUESTED_WIDTH, width).putExtra(REQUESTED_HEIGHT, height);
			return this;
		}

		public void start(Activity activity) {
			intent.setClass(activity, CropImageActivity.class);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {

		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}
}
