package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.fragment.ImageBrowerFragment;

/**
 * Full-screen image browser: hosts ImageBrowerFragment for the image names of INTENT_KEY_PARAM,
 * starting at INTENT_KEY_GALLERY_POSITION when given.
 */
public class ImageBrowerActivity extends BaseConfigFragmentActivity {
	/** Screen size in pixels, read by the fragment's gallery; set before the fragment is added. */
	public static int screenWidth;
	public static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.image_brower_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.id_image_brower_container, new ImageBrowerFragment()).commit();
		}
	}

	public String[] getImageUrls() {
		return getIntent().getStringArrayExtra("INTENT_KEY_PARAM");
	}

	/** The image to open at, or -1 (keep the gallery's first) when none was given. */
	public int getGalleryPosition() {
		return getIntent().getIntExtra("INTENT_KEY_GALLERY_POSITION", -1);
	}
}
