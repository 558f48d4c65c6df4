/*
 * Shows the preferences from R.xml.settings and, when the "wifi" checkbox is clicked while Wi-Fi
 * is not connected, sets the shared flag DeviceUtil.isFeathImageEnable to the opposite of the
 * checkbox state and logs it. Every click is still passed to the superclass.
 */
package com.welravio.app.digitalcity.fragment;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;

public class SettingFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("wifi")) {
            CheckBoxPreference cp = (CheckBoxPreference) preference;
            ConnectivityManager connectMgr = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager the click goes straight to the default handling.
            if (connectMgr == null) {
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            }
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // With Wi-Fi connected the flag is left unchanged; otherwise checked gives false and
            // unchecked gives true.
            if (!wifiNetInfo.isConnected()) {
                if (cp.isChecked()) {
                    DeviceUtil.isFeathImageEnable = false;
                } else {
                    DeviceUtil.isFeathImageEnable = true;
                }
                MyLog.d("Feath image change to =" + DeviceUtil.isFeathImageEnable);
            }

        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
