package com.welravio.app.digitalcity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountApi;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.UploadApi;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.common.UiUtil;

/**
 * Sign-up: an SMS code for the phone, checked before the account is made, and an optional avatar
 * uploaded when picked. The new user is signed in and RESULT_OK returned.
 */
public class RegisterActivity extends BaseConfigFragmentActivity {
	private RequestQueue mQueue;
	private Dialog mSendingDialog;
	private EditText mEtName, mEtPwd, mEtEmail, mEtPhone, mEtCode;
	private NetworkImageView mFace;
	/** Stored name of the uploaded avatar; null while none was picked. */
	private String mAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		getActionBar().setTitle(R.string.back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mQueue = Volley.newRequestQueue(this);
		mSendingDialog = UiUtil.getProgressDialog(this);
		mEtName = (EditText) findViewById(R.id.id_register_name);
		mEtPwd = (EditText) findViewById(R.id.id_register_pwd);
		mEtEmail = (EditText) findViewById(R.id.id_register_email);
		mEtPhone = (EditText) findViewById(R.id.id_register_phone);
		mEtCode = (EditText) findViewById(R.id.id_register_code);
		mFace = (NetworkImageView) findViewById(R.id.id_register_face);
		mFace.setDefaultImageResId(R.drawable.userdefault);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll();
		mQueue.stop();
	}

	public void onFetchCodeClicked(View v) {
		LoginActivity.fetchCode(this, mQueue, mEtPhone);
	}

	public void onFaceGalleryClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_IMAGE, false);
	}

	public void onFaceCameraClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_CAMERA, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == Constants.REQUEST_CODE_IMAGE || requestCode == Constants.REQUEST_CODE_CAMERA) && resultCode == RESULT_OK) {
			UploadApi.uploadPicked(this, requestCode == Constants.REQUEST_CODE_CAMERA, data, mSendingDialog, new UploadApi.UploadListener() {
				@Override
				public void onUploaded(String imageName) {
					mAvatar = imageName;
					String base = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
					mFace.setImageUrl(FeedApi.getImageUrl(base, imageName),
							MyApplication.getInstance().getImageLoader());
				}
			});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Checks the SMS code, then signs up with it. */
	public void onRegistClicked(View v) {
		final String name = mEtName.getText().toString().trim();
		final String pwd = mEtPwd.getText().toString();
		final String email = mEtEmail.getText().toString().trim();
		final String phone = mEtPhone.getText().toString().trim();
		final String code = mEtCode.getText().toString().trim();
		if (name.length() == 0 || pwd.length() == 0 || phone.length() == 0 || code.length() == 0) {
			Toast.makeText(this, R.string.register_input_all, Toast.LENGTH_SHORT).show();
			return;
		}
		mSendingDialog.show();
		LoginActivity.sendAccount(this, mQueue, AccountApi.getCheckMSCode(phone, code),
				new LoginActivity.AccountListener() {
					@Override
					public void onAccountReply(boolean success, String message) {
						if (!success) {
							mSendingDialog.dismiss();
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
							return;
						}
						String json = AccountApi.getRegistJsonValue(name, pwd, email, phone, mAvatar, code);
						LoginActivity.sendAccount(RegisterActivity.this, mQueue, json,
								new LoginActivity.AccountListener() {
									@Override
									public void onAccountReply(boolean success, String message) {
										mSendingDialog.dismiss();
										if (success) {
											setResult(RESULT_OK);
											finish();
										} else {
											Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
