package com.welravio.app.digitalcity.activity.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.common.MapUtil;

/**
 * The two ends of a route: the place names typed in RouteContentFragment (INTENT_KEY_MAP_START,
 * INTENT_KEY_MAP_END), or a shop's "latitude" and "longitude" from SummaryCommodityActivity,
 * reached from the current fix with its distance.
 */
public class RouteActivity extends BaseConfigFragmentActivity {
	private GetGPS.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		getActionBar().setTitle(R.string.back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView start = (TextView) findViewById(R.id.id_route_start);
		TextView end = (TextView) findViewById(R.id.id_route_end);
		final TextView distance = (TextView) findViewById(R.id.id_route_distance);
		final String lat = getIntent().getStringExtra("latitude");
		final String lon = getIntent().getStringExtra("longitude");
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
			start.setText(getIntent().getStringExtra("INTENT_KEY_MAP_START"));
			end.setText(getIntent().getStringExtra("INTENT_KEY_MAP_END"));
			distance.setText("");
			return;
		}
		start.setText(R.string.route_my_position);
		end.setText(lat + ", " + lon);
		final GetGPS gps = GetGPS.getInstance(this);
		if (gps.isAlreadyPositioned()) {
			showDistance(distance, gps, lat, lon);
		} else {
			distance.setText(R.string.positioning);
			// The distance shows at the first fix; the listener then removes itself.
			mListener = new GetGPS.OnLocationChangedListener() {
				@Override
				public void onMyLocationChanged(AMapLocation amapLocation) {
					gps.removeLoationChangedListener(mListener);
					mListener = null;
					showDistance(distance, gps, lat, lon);
				}
			};
			gps.addLoationChangedListener(mListener);
		}
	}

	private static void showDistance(TextView distance, GetGPS gps, String lat, String lon) {
		double metres = MapUtil.GetShortDistance(gps.getMyLongitude(), gps.getMyLatitude(),
				Double.parseDouble(lon), Double.parseDouble(lat));
		distance.setText(MapUtil.getDistanceString(metres));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListener != null) {
			GetGPS.getInstance(this).removeLoationChangedListener(mListener);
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
