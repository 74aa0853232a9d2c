/*
 * Static helpers that mostly work through MyApplication.getAppContext(), so they need the
 * application to be created first. They cover the box access point (SSID prefix check and quote
 * stripping, joined with HttpHelper's Wi-Fi state), storage paths, device identity, and formatting
 * of times, pixel sizes and image cache keys. PreferenceUtil supplies the net EPG setting.
 */
package cn.ellelia.yboxclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.http.HttpHelper;

import java.io.File;
import java.util.Locale;

/**
 * App-wide helpers over the application context: toasts, strings, files, Wi-Fi rules of the box
 * access point, formatting.
 */
public class Util {

	/** The box's access point announces itself with SSIDs of this family. */
	private static final String AP_SSID_PREFIX = "SWM-BOX";

	public static void toaster(int resId) {
		Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is shown as it is, or as a String.format pattern when args are given.
	 */
	public static void toaster(String msg, Object... args) {
		// Without args the text is not formatted, so a message like "100%" is shown as it is
		// instead of throwing.
		String text = args == null || args.length == 0 ? msg : String.format(msg, args);
		Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static String getString(int resId, String arg) {
		return MyApplication.getAppContext().getString(resId, arg);
	}

	/**
	 * null, blank and the text "null" (what org.json gives for a JSON null) count as empty.
	 */
	public static boolean isEmpty(String s) {
		// e.g. null, "  " and "NULL" are empty; " x " is not.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s);
	}

	public static boolean isNetWorkConnected(Context context) {
		return HttpHelper.checkNetwork(context);
	}

	public static Bitmap toRoundCorner(int resId) {
		return toRoundCorner(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), resId));
	}

	/**
	 * Crops the bitmap to a centred circle, for avatars.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		// The side of the square output is the shorter edge, e.g. 200×100 gives 100.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, so the circle must be painted
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the longer side: 200×100 is drawn at x -50, keeping columns 50
		// to 149.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static boolean isValidApSSID(String ssid) {
		// A quoted SSID is stripped first, so SSIDs from WifiInfo and from scan results both
		// match.
		return removeQuotOfSSID(ssid).startsWith(AP_SSID_PREFIX);
	}

	/**
	 * On Wi-Fi, and that Wi-Fi is a box access point.
	 */
	public static boolean isSwmConnect(Context context) {
		return HttpHelper.isWifi(context) && isValidApSSID(HttpHelper.getWifiSsid(context));
	}

	/**
	 * WifiInfo gives the SSID in double quotes; scan results give it bare. null gives "".
	 */
	public static String removeQuotOfSSID(String ssid) {
		if (ssid == null) {
			return "";
		}
		// The length check leaves a single quote character as it is; a quoted "ab" becomes ab.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Path of a file of the app (external files dir, or internal when there is no SD card). With
	 * mkdirs the missing parent directories are created.
	 */
	public static String getFilePath(String name, boolean mkdirs) {
		Context context = MyApplication.getAppContext();
		File file = new File(isSDcardAvailable() ? context.getExternalFilesDir(null) : context.getFilesDir(), name);
		if (mkdirs) {
			// Creates the parent directories only, never the file; e.g. "log/a.txt" creates log.
			file.getParentFile().mkdirs();
		}
		return file.getPath();
	}

	public static String getFilePathFromUri(Uri uri) {
		// The URI's own path is the fallback when the query gives no cursor, no row or a null
		// path.
		String path = uri.getPath();
		Cursor cursor = MyApplication.getAppContext().getContentResolver()
				.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static boolean isSDcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The box's devType in lower case ("family", "public", ...), never null.
	 */
	public static String getBoxType(String devType) {
		// e.g. " Family " gives "family".
		return devType == null ? "" : devType.trim().toLowerCase(Locale.US);
	}

	/**
	 * The program list comes from the network EPG (its url is stored) rather than from the box.
	 */
	public static boolean isNetEpgMode() {
		// A stored "null" text also counts as no URL.
		return !isEmpty(PreferenceUtil.getString("local_epg_url", ""));
	}

	/**
	 * National channels (CCTV, satellite channels) can be commented on anywhere.
	 */
	public static boolean isNation(String programName) {
		// Only the CCTV check ignores case, so "cctv-5" matches; any name containing 卫视 also
		// counts as national.
		return programName != null
				&& (programName.toUpperCase(Locale.US).startsWith("CCTV") || programName.contains("卫视"));
	}

	/**
	 * The device id, or ANDROID_ID where the phone refuses it; never null.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// newer systems keep the device id from apps
		}
		// Covers a null or blank device id as well as the exception.
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Play time as "m:ss", or "h:mm:ss" from one hour on.
	 */
	public static String millisToString(long ms) {
		long s = Math.abs(ms) / 1000;
		String sign = ms < 0 ? "-" : "";
		if (s >= 3600) {
			// e.g. 65000 gives "1:05", 3723000 gives "1:02:03", and -5000 gives "-0:05".
			return String.format(Locale.US, "%s%d:%02d:%02d", sign, s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%s%d:%02d", sign, s / 60, s % 60);
	}

	public static int convertDpToPx(int dp) {
		// Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
		return Math.round(dp * MyApplication.getAppContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * The key Volley's ImageLoader files a bitmap under in its cache, for an image view with the
	 * default scale type.
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		// Must match ImageLoader's own key format so entries can be found or evicted; e.g. url
		// "a.png" at 0×0 gives "#W0#H0#S3a.png", 3 being FIT_CENTER's ordinal.
		return "#W" + maxWidth + "#H" + maxHeight + "#S" + ImageView.ScaleType.FIT_CENTER.ordinal() + url;
	}
}
