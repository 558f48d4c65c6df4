package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountApi;
import com.welravio.app.digitalcity.api.BaseNet;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.UploadApi;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in (with remember password and password recovery by SMS code) when signed out; the
 * signed-in user's profile (fields, avatar, sign out) otherwise. A sign-in returns RESULT_OK.
 */
public class LoginActivity extends BaseConfigFragmentActivity {

	/** Told the outcome of an account request on the main thread. */
	interface AccountListener {
		void onAccountReply(boolean success, String message);
	}

	private RequestQueue mQueue;
	private Dialog mSendingDialog;
	private PreferenceUtil mPref;
	private View mSigninView, mForgotView, mProfileView;
	private EditText mEtName, mEtPwd, mEtPhone, mEtCode, mEtNewPwd;
	private EditText mEtProfileName, mEtProfileEmail, mEtProfilePhone, mEtProfileCode, mEtProfilePwd;
	private CheckBox mCbRemember;
	private NetworkImageView mFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		getActionBar().setTitle(R.string.back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mQueue = Volley.newRequestQueue(this);
		mSendingDialog = UiUtil.getProgressDialog(this);
		mPref = PreferenceUtil.getInstance(this);
		mSigninView = findViewById(R.id.id_login_signin_view);
		mForgotView = findViewById(R.id.id_login_forgot_view);
		mProfileView = findViewById(R.id.id_login_profile_view);
		mEtName = (EditText) findViewById(R.id.id_login_name);
		mEtPwd = (EditText) findViewById(R.id.id_login_pwd);
		mCbRemember = (CheckBox) findViewById(R.id.id_login_remember_pwd);
		mEtPhone = (EditText) findViewById(R.id.id_login_forgot_phone);
		mEtCode = (EditText) findViewById(R.id.id_login_forgot_code);
		mEtNewPwd = (EditText) findViewById(R.id.id_login_forgot_pwd);
		mFace = (NetworkImageView) findViewById(R.id.id_login_face);
		mEtProfileName = (EditText) findViewById(R.id.id_login_profile_name);
		mEtProfileEmail = (EditText) findViewById(R.id.id_login_profile_email);
		mEtProfilePhone = (EditText) findViewById(R.id.id_login_profile_phone);
		mEtProfileCode = (EditText) findViewById(R.id.id_login_profile_code);
		mEtProfilePwd = (EditText) findViewById(R.id.id_login_profile_pwd);
		mCbRemember.setChecked(mPref.getBoolean("preference_key_is_rember_pwd"));
		mEtName.setText(mPref.getString("preference_user_name"));
		if (mCbRemember.isChecked()) {
			mEtPwd.setText(mPref.getString("preference_users_pwd"));
		}
		showPanel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll();
		mQueue.stop();
	}

	/** The profile when signed in, else the sign-in form. */
	private void showPanel() {
		boolean isLogin = mPref.getBoolean("preference_key_is_login");
		mSigninView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		mForgotView.setVisibility(View.GONE);
		mProfileView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
		if (isLogin) {
			mEtProfileName.setText(mPref.getString("preference_user_name"));
			mEtProfileEmail.setText(mPref.getString("preference_users_email"));
			mEtProfilePhone.setText(mPref.getString("preference_users_phone"));
			mEtProfileCode.setText("");
			mEtProfilePwd.setText("");
			mFace.setDefaultImageResId(R.drawable.userdefault);
			String face = mPref.getString("preference_users_face_url");
			if (!TextUtils.isEmpty(face)) {
				String base = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
				mFace.setImageUrl(FeedApi.getImageUrl(base, face),
						MyApplication.getInstance().getImageLoader());
			}
		}
	}

	public void onLoginClicked(View v) {
		final String name = mEtName.getText().toString().trim();
		final String pwd = mEtPwd.getText().toString();
		if (name.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this, R.string.login_input_name_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		send(AccountApi.getLoginJsonValue(name, pwd), new AccountListener() {
			@Override
			public void onAccountReply(boolean success, String message) {
				if (success) {
					boolean remember = mCbRemember.isChecked();
					mPref.setBoolean("preference_key_is_rember_pwd", remember);
					mPref.setString("preference_users_pwd", remember ? pwd : "");
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onRegisterClicked(View v) {
		startActivityForResult(new Intent(this, RegisterActivity.class), Constants.REQUEST_CODE_REGISTRAT);
	}

	public void onForgotClicked(View v) {
		mSigninView.setVisibility(View.GONE);
		mForgotView.setVisibility(View.VISIBLE);
	}

	public void onFetchCodeClicked(View v) {
		fetchCode(this, mQueue, mEtPhone);
	}

	public void onProfileFetchCodeClicked(View v) {
		fetchCode(this, mQueue, mEtProfilePhone);
	}

	/** Checks the SMS code, then sets the new password for the phone. */
	public void onResetPwdClicked(View v) {
		final String phone = mEtPhone.getText().toString().trim();
		final String pwd = mEtNewPwd.getText().toString();
		String code = mEtCode.getText().toString().trim();
		if (phone.length() == 0 || pwd.length() == 0 || code.length() == 0) {
			Toast.makeText(this, R.string.login_input_phone_code_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		send(AccountApi.getCheckMSCode(phone, code), new AccountListener() {
			@Override
			public void onAccountReply(boolean success, String message) {
				if (!success) {
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					return;
				}
				send(AccountApi.getFindPwdJsonValue(phone, pwd), new AccountListener() {
					@Override
					public void onAccountReply(boolean success, String message) {
						if (success) {
							Toast.makeText(LoginActivity.this, R.string.login_pwd_reset, Toast.LENGTH_SHORT).show();
							mEtPwd.setText("");
							showPanel();
						} else {
							Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the profile fields that differ from the stored ones: one with update, several with
	 * updateAll. A new phone needs its SMS code checked first.
	 */
	public void onSaveClicked(View v) {
		String id = mPref.getString("preference_user_id");
		String[] keys = { "name", "email", "phone", "password" };
		String[] values = { changed(mEtProfileName, "preference_user_name"),
				changed(mEtProfileEmail, "preference_users_email"),
				changed(mEtProfilePhone, "preference_users_phone"),
				mEtProfilePwd.getText().length() == 0 ? null : mEtProfilePwd.getText().toString() };
		int count = 0;
		int last = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				count++;
				last = i;
			}
		}
		if (count == 0) {
			Toast.makeText(this, R.string.login_nothing_changed, Toast.LENGTH_SHORT).show();
			return;
		}
		final String json = count == 1 ? AccountApi.getUpdateJsonValue(id, keys[last], values[last])
				: AccountApi.getUpdateAllJsonValue(id, values[0], values[3], values[1], values[2], null, null);
		String code = mEtProfileCode.getText().toString().trim();
		if (values[2] == null) {
			save(json);
		} else if (code.length() == 0) {
			Toast.makeText(this, R.string.login_input_code, Toast.LENGTH_SHORT).show();
		} else {
			send(AccountApi.getCheckMSCode(values[2], code), new AccountListener() {
				@Override
				public void onAccountReply(boolean success, String message) {
					if (success) {
						save(json);
					} else {
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void save(String json) {
		send(json, new AccountListener() {
			@Override
			public void onAccountReply(boolean success, String message) {
				Toast.makeText(LoginActivity.this, success ? getString(R.string.login_saved) : message,
						Toast.LENGTH_SHORT).show();
				if (success) {
					showPanel();
				}
			}
		});
	}

	private String changed(EditText et, String key) {
		String value = et.getText().toString().trim();
		return value.equals(mPref.getString(key)) ? null : value;
	}

	public void onFaceGalleryClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_IMAGE, false);
	}

	public void onFaceCameraClicked(View v) {
		UploadApi.pickImage(this, Constants.REQUEST_CODE_CAMERA, true);
	}

	public void onLogoutClicked(View v) {
		mPref.setBoolean("preference_key_is_login", false);
		mPref.setString("preference_user_id", "");
		mPref.setString("preference_users_face_url", "");
		setResult(RESULT_OK);
		showPanel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.REQUEST_CODE_REGISTRAT) {
			// A sign-up signs in as well.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if ((requestCode == Constants.REQUEST_CODE_IMAGE || requestCode == Constants.REQUEST_CODE_CAMERA) && resultCode == RESULT_OK) {
			// the new avatar, once stored, becomes the user's
			UploadApi.uploadPicked(this, requestCode == Constants.REQUEST_CODE_CAMERA, data, mSendingDialog, new UploadApi.UploadListener() {
				@Override
				public void onUploaded(String imageName) {
					String id = mPref.getString("preference_user_id");
					send(AccountApi.getUpdateJsonValue(id, "avatar", imageName), new AccountListener() {
						@Override
						public void onAccountReply(boolean success, String message) {
							if (success) {
								showPanel();
							} else {
								Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void send(String json, final AccountListener listener) {
		mSendingDialog.show();
		sendAccount(this, mQueue, json, new AccountListener() {
			@Override
			public void onAccountReply(boolean success, String message) {
				mSendingDialog.dismiss();
				listener.onAccountReply(success, message);
			}
		});
	}

	/** Asks the server to send an SMS code to the phone typed in the field. */
	static void fetchCode(final Activity activity, RequestQueue queue, EditText phone) {
		String number = phone.getText().toString().trim();
		if (number.length() == 0) {
			Toast.makeText(activity, R.string.login_input_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		sendAccount(activity, queue, AccountApi.getFetchSMSCode(number), new AccountListener() {
			@Override
			public void onAccountReply(boolean success, String message) {
				Toast.makeText(activity, success ? activity.getString(R.string.login_code_sent) : message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts an account request to AccountApi.getAcountUrl(). A successful reply that carries a user
	 * makes that user the signed-in one before the listener is told.
	 */
	static void sendAccount(final Context context, RequestQueue queue, String json,
			final AccountListener listener) {
		final String[] message = new String[1];
		BaseNet net = new BaseNet() {
			@Override
			protected void parseData(String response) {
				message[0] = saveUser(context, response);
			}
		};
		net.get(queue, AccountApi.getAcountUrl(), json, new BaseNet.SuccessListener() {
			@Override
			public void onResponse(BaseNetResult result) {
				boolean success = "success".equals(result.getStatus());
				if (TextUtils.isEmpty(message[0]) && !success) {
					message[0] = context.getString(R.string.operater_error_check_net);
				}
				listener.onAccountReply(success, message[0]);
			}
		}, new BaseNet.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onAccountReply(false, context.getString(R.string.net_error));
			}
		});
	}

	/**
	 * Writes a successful reply's user into the preferences the other screens read; returns the
	 * reply's message.
	 */
	private static String saveUser(Context context, String response) {
		try {
			JSONObject reply = new JSONObject(response);
			JSONObject user = reply.optJSONObject("content");
			if ("success".equals(reply.optString("status")) && user != null && user.has("id")) {
				PreferenceUtil pref = PreferenceUtil.getInstance(context);
				String face = user.optString("avatar");
				if (!face.equals(pref.getString("preference_users_face_url"))) {
					pref.setBoolean("preference_users_face_is_changed", true);
				}
				pref.setBoolean("preference_key_is_login", true);
				pref.setString("preference_user_id", user.getString("id"));
				pref.setString("preference_user_name", user.optString("name"));
				pref.setString("preference_users_face_url", face);
				pref.setString("preference_users_email", user.optString("email"));
				pref.setString("preference_users_phone", user.optString("phone"));
			}
			return reply.optString("message", null);
		} catch (JSONException e) {
			// not an account reply
			return null;
		}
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
