package com.welravio.app.digitalcity.activity.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		getActionBar().setTitle(R.string.back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView start = (TextView) findViewById(R.id.id_route_start);
		TextView end = (TextView) findViewById(R.id.id_route_end);
		TextView distance = (TextView) findViewById(R.id.id_route_distance);
		String lat = getIntent().getStringExtra("latitude");
		String lon = getIntent().getStringExtra("longitude");
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
			start.setText(getIntent().getStringExtra("INTENT_KEY_MAP_START"));
			end.setText(getIntent().getStringExtra("INTENT_KEY_MAP_END"));
			distance.setText("");
			return;
		}
		start.setText(R.string.route_my_position);
		end.setText(lat + ", " + lon);
		GetGPS gps = GetGPS.getInstance(this);
		if (gps.isAlreadyPositioned()) {
			double metres = MapUtil.GetShortDistance(gps.getMyLongitude(), gps.getMyLatitude(),
					Double.parseDouble(lon), Double.parseDouble(lat));
			distance.setText(MapUtil.getDistanceString(metres));
		} else {
			distance.setText(R.string.positioning);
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
