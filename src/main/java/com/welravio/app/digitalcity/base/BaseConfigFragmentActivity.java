/*
 * Forwards this activity's lifecycle callbacks to a ConfigHelp helper and passes the helper's
 * load-complete notice to the overridable onConfigLoadComplete. The helper is created after
 * super.onCreate, and its listener is set before the helper's own onCreate, so a completion
 * reported during that call still reaches subclasses.
 */
package com.welravio.app.digitalcity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welravio.app.digitalcity.api.ConfigHelp;

public class BaseConfigFragmentActivity extends FragmentActivity {

    private ConfigHelp mConfigHelp;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mConfigHelp = new ConfigHelp(this);
        mConfigHelp.setConfigLoadListener(new ConfigHelp.ConfigLoadListener() {

            @Override
            public void onConfigLoadComplete() {
                BaseConfigFragmentActivity.this.onConfigLoadComplete();
            }
        });
        mConfigHelp.onCreate(arg0);
    }

    @Override
    protected void onStart() {
        mConfigHelp.onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        mConfigHelp.onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        mConfigHelp.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mConfigHelp.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mConfigHelp.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onUserLeaveHint() {
        mConfigHelp.onUserLeaveHint();
        super.onUserLeaveHint();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The helper is flagged before each launch made through this two-argument call.
        mConfigHelp.setIsNewFlag();
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Empty hook that subclasses override to act once configuration loading reports completion.
     */
    public void onConfigLoadComplete() {
    }
}
