package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.fragment.PictureViewFragment;

/**
 * Full-screen photo set: hosts PictureViewFragment for the summary id of INTENT_KEY_PARAM, with
 * the menu id of INTENT_KEY_MENU_ID as the fragment's argument.
 */
public class SummaryImageActivity extends BaseConfigFragmentActivity {
	/** Screen size in pixels, read by the fragment's gallery; set before the fragment is added. */
	public static int screenWidth;
	public static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.summary_image_activity);
		if (savedInstanceState == null) {
			PictureViewFragment fragment = new PictureViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_KEY_MENU_ID", getIntent().getStringExtra("INTENT_KEY_MENU_ID"));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.id_summary_image_container, fragment).commit();
		}
	}

	public String getSummaryId() {
		return getIntent().getStringExtra("INTENT_KEY_PARAM");
	}
}
