/*
 * Draws a preference row from the preference_item_more layout, filling it with the preference's
 * title and icon. The "feedback" and "about" keys replace that icon with fixed drawables.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

public class MorePreference extends Preference {
	
	private Context mContext;
	public MorePreference(Context context, AttributeSet attrs) {		
		super(context, attrs);	
		mContext = context;
	}
	
	protected View onCreateView(ViewGroup parent) {
		
		// Inflates with the context passed to the constructor and no parent.
		View view = LayoutInflater.from(mContext).inflate(R.layout.preference_item_more, null);
		
		return view;
	}
	
	protected void onBindView(View view) {
		
		super.onBindView(view);
		
		TextView tv = (TextView) view.findViewById(R.id.textView1); 
		tv.setText(getTitle());
		ImageView iv = (ImageView) view.findViewById(R.id.imageView2);
		Log.d("MorePreference", "this.getIcon()="+getIcon());
		// Applies the configured icon first, so only the two named keys override it and every
		// other key keeps its own icon.
		iv.setImageDrawable(getIcon());
		if (getKey().equals("feedback")) {
			iv.setImageResource(R.drawable.ic_suggesticon);
		} else if (getKey().equals("about")) {
			iv.setImageResource(R.drawable.ic_abouticon);
		}
	}
}
