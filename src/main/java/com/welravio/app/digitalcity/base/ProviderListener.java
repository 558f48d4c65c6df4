package com.welravio.app.digitalcity.base;

import com.welravio.app.digitalcity.bean.ProviderResult;

/**
 * Receives the outcome of one Provider request: started when queued, completed with the result,
 * then the data when a reply arrived.
 */
public interface ProviderListener<T> {
	void onGetStarted();

	void onGetCompleted(ProviderResult result);

	void onDataChanged(T data);
}
