package com.welravio.app.digitalcity.base;

/**
 * Something that takes a parameter object and redraws itself from it.
 */
public interface InterfaceParam<T> {
	void setParam(T param);

	T getParam();

	void updateView();
}
