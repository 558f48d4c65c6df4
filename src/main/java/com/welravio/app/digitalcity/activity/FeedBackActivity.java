/*
 * Collects feedback text and an optional email and posts them, with the stored user name, to the
 * configured app URL through a Provider on the activity's own Volley queue. The submit handler
 * checks the input first. The Provider's listener then shows a progress dialog while the request
 * runs, dismisses it on completion, and closes the screen only when the response status is
 * "success".
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;

public class FeedBackActivity extends BaseConfigFragmentActivity {
    private EditText mEtContent, mEtEmail;
    /**
     * Created in onCreate; onDestroy cancels and stops it.
     */
    private RequestQueue mQueue;
    private Dialog mSendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        mEtContent = (EditText) findViewById(R.id.id_feedback_content);
        mEtEmail = (EditText) findViewById(R.id.id_feedback_email);
        initActionBar();
        mQueue = Volley.newRequestQueue(this);
        mSendingDialog = UiUtil.getProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.cancelAll();
        mQueue.stop();
    }

    /**
     * Same action bar setup as AboutActivity: the up arrow and title show and the home icon is
     * hidden.
     */
    void initActionBar() {
        ActionBar bar = getActionBar();
        bar.setTitle(R.string.back);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayOptions(0);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up arrow (android.R.id.home) closes the screen; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onSubminClicked(View v) {
        String content = mEtContent.getEditableText().toString();
        // Empty content stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.please_input_feedback, Toast.LENGTH_SHORT).show();
        } else {
            String email = mEtEmail.getEditableText().toString();
            String emailRegex = "^[a-z0-9A-Z_+-]+(\\.[a-z0-9A-Z_+-]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            if (email != null && !email.equals("") && !email.matches(emailRegex)) {
                // Focus moves to the email field so the entry can be corrected.
                mEtEmail.requestFocus();
                Toast.makeText(this, R.string.login_please_input_email_valid, Toast.LENGTH_SHORT).show();
            } else {
                Provider<ResultBean> pd = new Provider<ResultBean>();
                pd.setOnProvderListener(new ProviderListener<ResultBean>() {
                    @Override
                    public void onGetStarted() {
                        mSendingDialog.show();
                    }

                    @Override
                    public void onGetCompleted(ProviderResult result) {
                        // Dismisses the dialog on any outcome; the status check happens only in
                        // onDataChanged.
                        mSendingDialog.dismiss();
                    }

                    @Override
                    public void onDataChanged(ResultBean data) {
                        // On success the screen closes; any other status keeps the entered text so
                        // it can be sent again.
                        if (data.getStatus().equals("success")) {
                            Toast.makeText(FeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                            FeedBackActivity.this.finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, R.string.feedback_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The user name comes from preferences and is sent together with the content and
                // the email.
                String name = PreferenceUtil.getInstance(this).getString("preference_user_name");
                String baseUrl = ConfigManager.instance().getUrlById("th.jx.app");
                String jsonValue = FeedApi.getFeedBackJsonValue(name, content, email);
                pd.get(mQueue, baseUrl, jsonValue, ResultBean.class);
            }
        }
    }
}
