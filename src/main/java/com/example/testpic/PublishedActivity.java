/*
 * Lets the user write a post, attach pictures and send it. onCreate may open the gallery or camera
 * at once, and each picked picture is added to mImages with a matching thumbnail in mImagesView.
 * onPublishClicked sends a signed-out user to LoginActivity; its RESULT_OK comes back through
 * onActivityResult, which calls onPublishClicked again. Publishing uploads the pictures one at a
 * time through uploadFrom, filling a names array in the same order, and only then calls sendPost.
 * mSendingDialog stays up from the first upload until an upload fails or the post request
 * completes.
 */
package com.example.testpic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.LoginActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.api.UploadApi;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a moment of the signed-in member: text, with pictures from the gallery or photos from
 * the camera (INTENT_KEY_POST_TYPE 0, 1, 2 opens the matching one first). Each picture is
 * uploaded, then the post is sent with the stored names under menu id "moments".
 */
public class PublishedActivity extends BaseConfigFragmentActivity {
	/**
	 * Built in onCreate and used only by sendPost; onDestroy cancels and stops it.
	 */
	private RequestQueue mQueue;
	private Dialog mSendingDialog;
	private EditText mEtContent;
	private LinearLayout mImagesView;
	/**
	 * Picked picture URIs in the order added, and nothing removes them; index i matches the i-th
	 * thumbnail and slot i of the names array that uploadFrom fills.
	 */
	private List<Uri> mImages = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.published_activity);
		getActionBar().setTitle(R.string.back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mQueue = Volley.newRequestQueue(this);
		mSendingDialog = UiUtil.getProgressDialog(this);
		mEtContent = (EditText) findViewById(R.id.id_published_content);
		mImagesView = (LinearLayout) findViewById(R.id.id_published_images);
		// After a recreate the state bundle is non-null, so the picker is not opened a second
		// time.
		if (savedInstanceState == null) {
			// Without the extra the post is text only and no picker opens.
			int type = getIntent().getIntExtra("INTENT_KEY_POST_TYPE", Constants.INTENT_VALUE_POST_TEXT);
			if (type == Constants.INTENT_VALUE_POST_PIC) {
				onAddPicClicked(null);
			} else if (type == Constants.INTENT_VALUE_POST_PHOTO) {
				onAddPhotoClicked(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll();
		mQueue.stop();
	}

	public void onAddPicClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_PIC_SELECT, false);
	}

	public void onAddPhotoClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_PHOTO_CAPTURE, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results share this path; the boolean given to pickedImage tells which
		// one produced the data.
		if ((requestCode == Constants.REQUEST_CODE_PIC_SELECT || requestCode == Constants.REQUEST_CODE_PHOTO_CAPTURE) && resultCode == RESULT_OK) {
			Uri image = UploadApi.pickedImage(this, requestCode == Constants.REQUEST_CODE_PHOTO_CAPTURE, data);
			// A null URI means nothing usable came back, so no picture or thumbnail is added.
			if (image != null) {
				if (requestCode == Constants.REQUEST_CODE_PHOTO_CAPTURE) {
					// The capture file is reused by the next photo: keep this one under its own name.
					image = keepPhoto(image);
				}
				mImages.add(image);
				ImageView thumb = new ImageView(this);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The thumbnail is a square of this many pixels, and the same value drives the
				// sampling in decodeThumb.
				int size = getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
				thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				thumb.setImageBitmap(decodeThumb(image, size));
				mImagesView.addView(thumb);
			}
		} else if (requestCode == Constants.REQUEST_CODE_PUBLIC && resultCode == RESULT_OK) {
			onPublishClicked(null);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The picture scaled down by a power of two to about the thumbnail's size; null if unreadable. */
	private Bitmap decodeThumb(Uri image, int size) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight, without decoding pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(image);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Doubles the sample size while both sides would still be at least size after one more
			// halving. For a 4000x3000 picture and size 200 it goes 1, 2, 4, 8 and stops at 8,
			// because 3000/16 is 187, below 200. The result is about 500x375, and CENTER_CROP
			// trims it.
			while (opts.outWidth / (opts.inSampleSize * 2) >= size && opts.outHeight / (opts.inSampleSize * 2) >= size) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(image);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private Uri keepPhoto(Uri capture) {
		// Treats the URI path as a file path. The new name sits in the same folder, e.g.
		// photo_1700000000000.jpg. If the rename fails, the original URI is kept.
		java.io.File from = new java.io.File(capture.getPath());
		java.io.File to = new java.io.File(from.getParentFile(), "photo_" + System.currentTimeMillis() + ".jpg");
		return from.renameTo(to) ? Uri.fromFile(to) : capture;
	}

	/** Signs in first when needed; then uploads the pictures one after another and posts. */
	public void onPublishClicked(View v) {
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		// A user who is not signed in is sent to log in, and nothing is uploaded.
		if (!pref.getBoolean("preference_key_is_login")) {
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this, LoginActivity.class), Constants.REQUEST_CODE_PUBLIC);
			return;
		}
		// Text made only of spaces counts as empty, so a post needs real text or at least one
		// picture.
		if (TextUtils.isEmpty(mEtContent.getText().toString().trim()) && mImages.isEmpty()) {
			Toast.makeText(this, R.string.published_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		mSendingDialog.show();
		// One slot per picture. With no pictures, uploadFrom(0) finds index equal to length and
		// calls sendPost at once with an empty array.
		uploadFrom(0, new String[mImages.size()]);
	}

	/**
	 * The next upload starts only from the previous one's callback, so uploads never overlap. With
	 * two pictures: upload 0 fills names[0], upload 1 fills names[1], and index 2 equals length,
	 * so the post is sent.
	 */
	private void uploadFrom(final int index, final String[] names) {
		if (index == names.length) {
			sendPost(names);
			return;
		}
		UploadApi.upload(this, mImages.get(index), new UploadApi.UploadListener() {
			@Override
			public void onUploaded(String imageName) {
				// If the screen is closing, the chain stops and nothing is posted.
				if (isFinishing()) {
					return;
				}
				// A null name means this upload failed. The chain stops with later pictures not
				// uploaded, and a new publish starts again from index 0.
				if (imageName == null) {
					mSendingDialog.dismiss();
					Toast.makeText(PublishedActivity.this, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
					return;
				}
				names[index] = imageName;
				uploadFrom(index + 1, names);
			}
		});
	}

	private void sendPost(String[] names) {
		Provider<ResultBean> provider = new Provider<ResultBean>();
		// onGetCompleted handles failure of the request itself; onDataChanged handles the status
		// the server put in its reply.
		provider.setOnProvderListener(new ProviderListener<ResultBean>() {
			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if (result.getStatus().equals("failure")) {
					Toast.makeText(PublishedActivity.this, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataChanged(ResultBean data) {
				if ("success".equals(data.getStatus())) {
					Toast.makeText(PublishedActivity.this, R.string.published_success, Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the screen that opened this one that a post was made.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(PublishedActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		String uid = PreferenceUtil.getInstance(this).getString("preference_user_id");
		// The text is trimmed again here, matching the emptiness check in onPublishClicked.
		String json = FeedApi.getAddPostJsonValue("moments", uid, mEtContent.getText().toString().trim(), names);
		provider.get(mQueue, ConfigManager.instance().getUrlById("th.jx.app"), json, ResultBean.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without posting.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
