/*
 * Fragment base holding one parameter of type T through the InterfaceParam setter and getter;
 * subclasses read mParams directly.
 */
package com.welravio.app.digitalcity.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment<T> extends Fragment implements InterfaceParam<T> {

    protected T mParams;
    protected String title;

    @Override
    public void setParam(T param) {
        mParams = param;
    }

    @Override
    public T getParam() {
        return mParams;
    }
}
