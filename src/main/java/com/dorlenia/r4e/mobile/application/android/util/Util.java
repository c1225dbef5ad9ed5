package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class Util {
	public static final int NAME_NEUTRAL_STATE = -1;
	public static final int NAME_VALID_STATE = 0;
	public static final int NAME_ERROR_STATE = 1;
	public static final int NAME_WARNING_STATE = 2;

	public static PhoneNumber GetCountryTelephoneCode(Context context) {
		PhoneNumber phoneNumber = new PhoneNumber();

		if (context == null) {
			return phoneNumber;
		}

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			final String countryId = Locale.getDefault().getCountry()
					.toUpperCase();
			// The region comes from the default locale, not the SIM; the TelephonyManager check
			// only gates it. An unknown region gives country code 0.
			phoneNumber.countryRegion = countryId;
			phoneNumber.countryCode = PhoneNumberUtil.getInstance()
					.getCountryCodeForRegion(countryId);
		}

		return phoneNumber;
	}

	public static String GetValidatedPhoneNumber(Context context,
			String countryId, String telephoneNumber) {
		String result = null;

		if (context == null) {
			return null;
		}

		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber proto;
		try {
			// countryId is the default region for numbers without a leading +. The result stays
			// null if parsing fails or the number is invalid; otherwise it is E.164, e.g.
			// "+15551234567".
			proto = phoneUtil.parse(telephoneNumber, countryId.toUpperCase());
			if (phoneUtil.isValidNumber(proto))
				result = phoneUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
			Log.e("GetValidatedPhoneNumber", "Phonumber could not be formatted");
		}

		return result;
	}

	public static boolean isOnline(Context context) {
		// Starts true, so if the connectivity query throws SecurityException the method reports
		// the device as online.
		boolean result = true;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null, otherwise
			// check if we are connected
			result = networkInfo != null
					&& networkInfo.isConnectedOrConnecting();
		} catch (SecurityException e) {
		}

		return result;
	}

	/**
	 * Returns NAME_ERROR_STATE under 3 characters, NAME_WARNING_STATE for a single word, otherwise
	 * NAME_VALID_STATE; never NAME_NEUTRAL_STATE.
	 */
	public static int isCustomerNameValid(String customerName) {
		int result = NAME_ERROR_STATE;

		// check that customer name length is >= 3 characters
		if (customerName.length() >= 3) {
			result = NAME_VALID_STATE;

			// check that customer name have at least two words of >= 1
			// character, separated by space(s).
			String[] words = customerName.split("\\s+");
			if (words.length <= 1) {
				result = NAME_WARNING_STATE;
			}
		}

		return result;
	}

	// Helper methods
	public static boolean isThereAnAppAndCameraToTakePictures(Context context) {
		// Check for camera feature
		PackageManager pm = context.getPackageManager();

		boolean hasCamera = pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		int listSize = list.size();
		// Both a camera feature and an activity that handles ACTION_IMAGE_CAPTURE are required.
		return hasCamera && listSize > 0;
	}

	/**
	 * Create a cropped and down-sampled bitmap from a file.
	 * 
	 * @param filename
	 *            the name of the image file
	 * @param context
	 *            the context of the application
	 * @param ratioWidth
	 *            the width of the aspect ratio of the crop
	 * @param ratioHeight
	 *            the height of the aspect ratio of the crop
	 * @return the cropped bitmap
	 */
	public static Bitmap createCroppedBitmapForAspectRatio(String filename,
			Context context, int ratioWidth, int ratioHeight) {
		// Get the dimensions of the image
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, bmOptions);

		// Calculate the dimensions to down sample to
		float width = 0;
		float height = 0;

		// Portrait images keep their full width and landscape or square ones keep their full
		// height. For example, 1000x2000 at 4:3 gives 1000x750, and 2000x1000 at 4:3 gives
		// 1333x1000 after the int cast.
		if (bmOptions.outWidth < bmOptions.outHeight) {
			width = bmOptions.outWidth;
			height = width * ((float) ratioHeight / ratioWidth);
		} else if (bmOptions.outWidth > bmOptions.outHeight
				|| bmOptions.outHeight == bmOptions.outWidth) {
			height = bmOptions.outHeight;
			width = height * ((float) ratioWidth / ratioHeight);
		}

		// Decode the image file into a down-sampled Bitmap
		Bitmap bitmap = ScalingUtilities.decodeFile(context, filename, (int) width,
				(int) height, ScalingUtilities.ScalingLogic.CROP);

		// Crop it to width and height
		Bitmap bitmapScaled = ScalingUtilities.createScaledBitmap(bitmap, (int) width,
				(int) height, ScalingUtilities.ScalingLogic.CROP);
		// Recycle only after createScaledBitmap has read from this bitmap; the returned bitmap is
		// the scaled copy.
		bitmap.recycle();

		return bitmapScaled;
	}

	/**
	 * Create a cropped bitmap from a file.
	 * 
	 * @param filename
	 *            the name of the image file
	 * @param context
	 *            the context of the application
	 * @param ratioWidth
	 *            the width of the aspect ratio of the crop
	 * @param ratioHeight
	 *            the height of the aspect ratio of the crop
	 * @return the cropped bitmap
	 */
	public static Bitmap createCroppedBitmapForAspectRatioNoDownSample(
			String filename, Context context, int ratioWidth, int ratioHeight) {
		// Decode the image and get its dimensions
		Bitmap bitmapCreated = BitmapFactory.decodeFile(filename);

		int width = bitmapCreated.getWidth();
		int height = bitmapCreated.getHeight();

		// Calculate the crop dimensions
		float newWidth = 0;
		float newHeight = 0;

		if (width < height) {
			newWidth = width;
			// Same crop rule as createCroppedBitmapForAspectRatio, applied to the fully decoded
			// bitmap.
			newHeight = newWidth * ((float) ratioHeight / ratioWidth);
		} else if (width > height || height == width) {
			newHeight = height;
			newWidth = newHeight * ((float) ratioWidth / ratioHeight);
		}

		// Crop it to width and height
		Bitmap bitmapScaled = ScalingUtilities.createScaledBitmap(bitmapCreated,
				(int) newWidth, (int) newHeight, ScalingUtilities.ScalingLogic.CROP);
		bitmapCreated.recycle();

		return bitmapScaled;
	}
}
