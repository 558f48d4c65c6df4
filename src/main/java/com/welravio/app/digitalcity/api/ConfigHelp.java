/*
 * Drives the remote configuration fetch for an activity that forwards its lifecycle calls here. A
 * preference flag decides when to fetch: onStart fetches when it is set (it defaults to true) and
 * clears it, while the user leaving the app, a quit from the upgrade dialog, or returning from an
 * upgrade sets it again. A fetched config is checked for a redirect, which refetches from a new
 * URL, then for a greeting dialog, which may force an upgrade; failures show a retry-or-quit
 * dialog. Once the config is ready the ConfigLoadListener is told.
 */
package com.welravio.app.digitalcity.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.common.Util;

public class ConfigHelp {
    public interface ConfigLoadListener {
        void onConfigLoadComplete();
    }

    /**
     * Set by setIsNewFlag and cleared by onRestart; while set, onUserLeaveHint does not ask for a
     * refetch.
     */
    private boolean isNewStart = false;
    /**
     * Set once the user opens the upgrade link; the next onStop then marks the config for refetch
     * and closes the activity.
     */
    private boolean isUpdata = false;
    private boolean isActiveFlag = false;
    private RequestQueue mQueue;
    private Dialog mDialog;
    private Activity mActivity;
    private ConfigLoadListener mListener;

    public ConfigHelp(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The queue made here is used for every fetch, so onCreate must come before onStart or any
        // updateConfigData call.
        mQueue = Volley.newRequestQueueJson(mActivity);
        isActiveFlag = true;
        // After a process restart the singleton is refilled from the saved bundle, so id lookups
        // work before any new fetch completes.
        if (savedInstanceState != null) {
            ConfigManager.instance().onLoadInstanceState(savedInstanceState);
        }
    }

    public void onStart() {
        if (readConfigFlag()) {
            // The flag is cleared once the request is queued, not on success, so a failed fetch is
            // not repeated on the next start unless the user retries from the error dialog or
            // something sets the flag again.
            getConfig();
            saveConfigFlag(false);
        }
    }

    public void onRestart() {
        isNewStart = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        ConfigManager.instance().onSaveInstanceState(outState);
    }

    /**
     * Pressing home or switching away marks the config stale, so the next onStart fetches again;
     * an activity flagged as freshly started is exempt.
     */
    public void onUserLeaveHint() {
        if (!isNewStart) {
            saveConfigFlag(true);
        }
    }

    public void onStop() {
        if (isUpdata) {
            saveConfigFlag(true);
            exitApp();
        }
    }

    public void onDestroy() {
        // dealConfig and dealErrorConfig check this flag, so a late response does nothing after
        // destroy.
        isActiveFlag = false;
        mActivity = null;
        mQueue = null;
        mDialog = null;
    }

    public void setIsNewFlag() {
        isNewStart = true;
    }

    /**
     * The flag lives in shared preferences, so it outlasts this helper and is read by any other
     * ConfigHelp using the same key.
     */
    private void saveConfigFlag(boolean value) {
        PreferenceUtil.getInstance(mActivity).setBoolean("preference_key_is_get_config", value);
    }

    private boolean readConfigFlag() {
        return PreferenceUtil.getInstance(mActivity).getBoolean("preference_key_is_get_config", true);
    }

    private void getConfig() {
        ConfigManager.instance().update(mQueue, new BaseNet.SuccessListener() {
            @Override
            public void onResponse(BaseNetResult result) {
                MyLog.d("Get config " + result.getStatus());
                // Any status other than "success", including the "failure" that BaseNet builds for
                // an unparsable body, is handled as an error.
                if (result.getStatus().equals("success")) {
                    dealConfig();
                } else {
                    dealErrorConfig();
                }
            }
        }, new BaseNet.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.e("onErrorResponse config" + error.toString());
                dealErrorConfig();
            }
        });
    }

    /**
     * Fetches with a caller-supplied success listener, so the redirect and greeting checks are
     * skipped, while errors still show the retry dialog; its retry runs the full getConfig path.
     */
    public void updateConfigData(BaseNet.SuccessListener listener) {
        ConfigManager.instance().update(mQueue, listener, new BaseNet.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.e("onErrorResponse config" + error.toString());
                dealErrorConfig();
            }
        });
    }

    private void dealConfig() {
        // Redirect is checked first, then the greeting. A redirect swaps the config URL and
        // fetches again, so only the final config reaches the greeting or the listener. While a
        // greeting is shown, the listener is not called; its OK calls it.
        if (isActiveFlag) {
            final ConfigManager cmg = ConfigManager.instance();
            String redirectUrl = cmg.checkConfigRedirect(DeviceUtil.getDeviceId(mActivity),
                    Util.getAppVersionName(mActivity));
            if (redirectUrl != null) {
                MyLog.d("redirectUrl=" + redirectUrl);
                cmg.setCofnigUrl(redirectUrl);
                getConfig();
            } else if (cmg.checkGreeting()) {
                String flag = cmg.getParamValueById("th.jx.greeting", "forceUpgrade");
                // forceUpgrade arrives as a string; only "true", in any letter case, makes
                // Boolean.parseBoolean pick the forced upgrade dialog, and null or anything else
                // shows the plain greeting.
                boolean update = Boolean.parseBoolean(flag);
                String title = cmg.getParamValueById("th.jx.greeting", "title");
                String message = cmg.getParamValueById("th.jx.greeting", "message");
                // The forced-upgrade branch never calls the listener, whichever button is pressed.
                if (update) {
                    final String updateUrl = cmg.getParamValueById("th.jx.greeting", "upgradeUrl");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                            // The activity stays open while the upgrade link is viewed; isUpdata
                            // makes its next onStop mark a refetch and exit.
                            mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE);
                            isUpdata = true;
                        }
                    });
                    builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveConfigFlag(true);
                            exitApp();
                        }
                    });
                    mDialog = builder.create();
                    mDialog.setCancelable(false);
                    mDialog.show();
                } else {
                    mDialog = UiUtil.getOkDialog(mActivity, title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onConfigLoadComplete();
                            }
                        }
                    });
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            } else {
                if (mListener != null) {
                    mListener.onConfigLoadComplete();
                }
            }
        }
    }

    private void exitApp() {
        // From any activity whose simple class name is not StartActivity, MainActivity is brought
        // forward with CLEAR_TOP, clearing activities above it, before this one finishes.
        if (!mActivity.getClass().getSimpleName().equals("StartActivity")) {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        }
        mActivity.finish();
    }

    private void dealErrorConfig() {
        if (!isActiveFlag) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.error_get_config);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConfig();
            }
        });

        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quitting from the error dialog only finishes the activity and leaves the refetch
                // flag as it was.
                mActivity.finish();
            }
        });
        Dialog dg = builder.create();
        dg.setCancelable(false);
        dg.show();
    }

    public void setConfigLoadListener(ConfigLoadListener listener) {
        mListener = listener;
    }
}
