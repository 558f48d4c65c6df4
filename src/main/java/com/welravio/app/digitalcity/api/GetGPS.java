/*
 * Keeps one process-wide AMap location subscription and passes each fix on to registered
 * listeners. getInstance creates the singleton, and its constructor starts the updates. Each AMap
 * fix stores the longitude and latitude, sets the positioned flag and then calls the listeners.
 * destroy stops the updates, empties the list and clears the singleton, so the next getInstance
 * starts a new subscription.
 */
package com.welravio.app.digitalcity.api;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welravio.app.digitalcity.common.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class GetGPS {
	/**
	 * Shared by every caller of getInstance, and reset to null by destroy.
	 */
	private static GetGPS mGetGps;
	private boolean mIsAlreadyPositioned = false;
	/**
	 * Holds 0 until the first fix arrives, so check isAlreadyPositioned before trusting the
	 * coordinates.
	 */
	private double mLongitude = 0;
	private double mLatitude = 0;
	private LocationManagerProxy mAMapLocationManager;
	private List<OnLocationChangedListener> mListeners = new ArrayList<OnLocationChangedListener>();
	
	private AMapLocationListener mapListener = new AMapLocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			MyLog.d("GetGPS onStatusChanged provider="+provider+" status"+status);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			MyLog.d("GetGPS onProviderEnabled provider="+provider);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			MyLog.d("GetGPS onProviderEnabled provider="+provider);
		}
		
		@Override
		public void onLocationChanged(Location location) {
			MyLog.d("GetGPS onLocationChanged Location="+location);
		}
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// The fields are written before the listeners run, so a listener that calls
			// getMyLongitude sees this fix.
			mLongitude = location.getLongitude();
			mLatitude = location.getLatitude();
			mIsAlreadyPositioned = true;
			if(mListeners != null && mListeners.size() > 0){
				// A copy, since a listener may remove itself on its first fix.
				Iterator<OnLocationChangedListener> iterator = new ArrayList<OnLocationChangedListener>(mListeners).iterator();
				while(iterator.hasNext()){
					OnLocationChangedListener listener = iterator.next();
					// Listeners run in registration order.
					listener.onMyLocationChanged(location);
				}
			}
		}
	};
	private GetGPS(Context context){
		mAMapLocationManager = LocationManagerProxy.getInstance(context);
		// Subscribes to the "lbs" provider, with 5000 and 10 as the minimum time and distance
		// between updates.
		mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, mapListener);
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized GetGPS getInstance(Context context){
		if(mGetGps == null){
			mGetGps = new GetGPS(context);
		}
		return mGetGps;
	}
	
	/**
	 * Afterwards this instance must not be reused: its list is null, so addLoationChangedListener
	 * would throw; take a fresh one from getInstance.
	 */
	public void destroy(){
		MyLog.d("GetGps destroy ...");
		if(mapListener != null && mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(mapListener);			
			mAMapLocationManager.destroy();
			
			if(mListeners != null){
				ListIterator<OnLocationChangedListener> iterator = mListeners.listIterator();
				while(iterator.hasNext()){
					iterator.next();
					iterator.remove();
				}
			}
		}
		mapListener = null;
		mAMapLocationManager = null;			
		mListeners = null;
		mGetGps = null;
		MyLog.d("GetGps destroy over ...");
	}
	
	public boolean isAlreadyPositioned(){
		return mIsAlreadyPositioned;
	}
	
	public double getMyLongitude(){
		return mLongitude;
	}
	
	public double getMyLatitude() {
		return mLatitude;
	}
	
	/**
	 * Duplicates are not filtered, so a listener added twice is called twice per fix, and one
	 * remove call drops only one of the copies.
	 */
	public void addLoationChangedListener(OnLocationChangedListener listener){
		mListeners.add(listener);
	}
	
	public void removeLoationChangedListener(OnLocationChangedListener listener){
		if(listener != null && mListeners.contains(listener)){
			mListeners.remove(listener);
		}
	}
	public interface OnLocationChangedListener{
		public void onMyLocationChanged(AMapLocation amapLocation);
	}
}
