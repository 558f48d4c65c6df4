/*
 * Extends ContentItemImageAndTextView with a vote count. After the parent class binds the item,
 * the follow view is made visible. It shows the total vote count followed by a space and the
 * vote_people text, for example 12 and that text.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

public class ContentItemImageAndTextView5 extends ContentItemImageAndTextView {

	public ContentItemImageAndTextView5(Context context) {
		super(context);
	}
	
	public ContentItemImageAndTextView5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		
		// 设置投票人数
		TextView tvVote = (TextView) findViewById(R.id.content_imageandtext_list_follow);
		int voteCount = mParams.getTotalVote();
		tvVote.setVisibility(View.VISIBLE);
		tvVote.setText(voteCount + " " + getContext().getString(R.string.vote_people));
	}

}
