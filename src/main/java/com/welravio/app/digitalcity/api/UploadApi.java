package com.welravio.app.digitalcity.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.common.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads one image to the "th.jx.app.upload" service: the image's bytes are the POST body, and
 * the reply {"status":"success","message":"<name>"} names the stored image, which avatar and post
 * requests then send.
 */
public class UploadApi {

	public interface UploadListener {
		/** Called on the main thread with the stored image's name, or null when the upload failed. */
		void onUploaded(String imageName);
	}

	/**
	 * Asks the gallery for an image, or the camera for a photo written to the capture file; the
	 * result comes back to the activity under requestCode.
	 */
	public static void pickImage(Activity activity, int requestCode, boolean camera) {
		Intent intent;
		if (camera) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile(activity)));
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/** The image a pickImage result names: the capture file for the camera, else the picked one. */
	public static Uri pickedImage(Activity activity, boolean camera, Intent data) {
		if (camera) {
			return Uri.fromFile(captureFile(activity));
		}
		return data == null ? null : data.getData();
	}

	private static File captureFile(Context context) {
		File dir = context.getExternalCacheDir();
		return new File(dir != null ? dir : context.getCacheDir(), Constants.FACE_NAME_TEMP);
	}

	/**
	 * Uploads the image of a pickImage result with the dialog shown meanwhile. A failure is told
	 * by a toast; the listener hears only of a stored name.
	 */
	public static void uploadPicked(final Activity activity, boolean camera, Intent data, final Dialog dialog,
			final UploadListener listener) {
		Uri image = pickedImage(activity, camera, data);
		if (image == null) {
			return;
		}
		dialog.show();
		upload(activity, image, new UploadListener() {
			@Override
			public void onUploaded(String imageName) {
				if (activity.isFinishing()) {
					return;
				}
				dialog.dismiss();
				if (imageName == null) {
					Toast.makeText(activity, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				} else {
					listener.onUploaded(imageName);
				}
			}
		});
	}

	public static void upload(Context context, final Uri image, final UploadListener listener) {
		final Context appContext = context.getApplicationContext();
		final String url = ConfigManager.instance().getUrlById("th.jx.app.upload");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String name = post(appContext, url, image);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUploaded(name);
					}
				});
			}
		}).start();
	}

	private static String post(Context context, String url, Uri image) {
		HttpURLConnection conn = null;
		try {
			byte[] body = readAll(context.getContentResolver().openInputStream(image));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject reply = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
			if ("success".equals(reply.optString("status"))) {
				return reply.optString("message", null);
			}
		} catch (Exception e) {
			MyLog.e("upload " + image + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
