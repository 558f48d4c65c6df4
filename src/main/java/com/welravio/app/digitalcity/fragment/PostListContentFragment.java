/*
 * Shows a pull-to-refresh list of posts and, when the fragment arguments enable posting, a send
 * bar whose three buttons each open PublishedActivity with a post type. When the base class calls
 * onInitListViewDataOver, the items are wrapped in a MyPostListAdapter that reports post actions
 * back to this fragment, where each action is only logged. A touch listener on the inner list
 * stores the finger's down position in pointY and compares later moves with it to hide or show the
 * send bar with an animation. pointY is -1 between gestures.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.testpic.PublishedActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.adapter.MyPostListAdapter;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemPostView.OnPostActionListener;

import java.util.List;

public class PostListContentFragment extends ListContentFragment implements
		OnPostActionListener, OnClickListener {

	private List<ContentItem> mListItems;
	private MyListAdapter<ContentItem> mListAdapter;
	/**
	 * Defaults to true, but onCreateView always overwrites it from the arguments before any use.
	 */
	private boolean mPostEnable = true;
	private View mRadioGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments Bundle is read without a null check, so this fragment must be created with
		// arguments. A missing key reads as false, which leaves the touch listener unset.
		mPostEnable = this.getArguments().getBoolean(
				"FRAGMENT_KEY_POST_ENABLE");
		MyLog.d("onCreateView  33333333 " + mParams.getId() + " mFirstAttachFlag="
				+ mFirstAttachFlag);
		View view = inflater.inflate(R.layout.content_fragment_postlist, null);
		view.findViewById(R.id.content_fragment_post_send_text)
				.setOnClickListener(this);
		view.findViewById(R.id.content_fragment_post_send_pic)
				.setOnClickListener(this);
		view.findViewById(R.id.content_fragment_post_send_photo)
				.setOnClickListener(this);

		// The send bar that showSendView and hideSendView toggle. It is cleared in onDestroyView.
		mRadioGroup = view.findViewById(R.id.content_fragment_post_group);
		PullToRefreshListView lv = (PullToRefreshListView) view
				.findViewById(R.id.id_content_listview);
		// With posting disabled, no listener is added, so the send bar keeps whatever visibility
		// the layout gives it.
		if(mPostEnable) {
			// Finger moving up hides the send bar, moving down shows it again
			lv.getRefreshableView().setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					MyLog.d("");
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pointY = arg1.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float moveY = arg1.getY();
						// A value of -1 means no ACTION_DOWN was seen since the last ACTION_UP,
						// and such moves change nothing. Each move is compared with the down
						// point, not with the previous move. For example, down at y=300 then a
						// move to 250 hides the bar, and a later move to 320 shows it.
						if (pointY != -1.0f) {
							if (moveY < pointY) {
								hideSendView();
							} else {
								showSendView();
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						pointY = -1.0f;
						break;
					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the list still handles it
					// and scrolling keeps working.
					return false;
				}
			});
		}
		mViewDestoryFlag = false;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRadioGroup = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter and items are rebuilt in onInitListViewDataOver, so dropping them here only
		// releases them until the next data load.
		mListAdapter = null;
		mListItems = null;
	}

	@Override
	public void onInitListViewDataOver() {
		// The adapter shares the base class's item list and gets this fragment as its
		// OnPostActionListener.
		mListItems = getListItems();
		mListAdapter = new MyPostListAdapter(getActivity(),
				ContentItemPostView.class, mListItems, this);
		reSetListAdapter(mListAdapter);
	}

	@Override
	public void onDeleteClicked(String id, int index) {
		MyLog.d("onDeleteClicked id=" + id);
	}

	@Override
	public void onShareClicked(String id, int index) {
		MyLog.d("onShareClicked id=" + id);
	}

	@Override
	public void onLikeClicked(String id, int index) {
		MyLog.d("onLikeClicked id=" + id);
	}

	@Override
	public void onReplayClicked(String id, User to, boolean flag, int index,
			int followIndex) {
		MyLog.d("onReplayClicked id=" + id + "to=" + to.getuName());
	}

	@Override
	public void onMoreClicked(String id, int index) {
		MyLog.d("onMoreClicked id=" + id);
	}

	@Override
	public void onClick(View v) {
		// Only the three send buttons register this listener. Any other view would leave type at
		// -1 and still start PublishedActivity with that value.
		int type = -1;
		switch (v.getId()) {
		case R.id.content_fragment_post_send_text:
			type = Constants.INTENT_VALUE_POST_TEXT;
			break;
		case R.id.content_fragment_post_send_pic:
			type = Constants.INTENT_VALUE_POST_PIC;
			break;
		case R.id.content_fragment_post_send_photo:
			type = Constants.INTENT_VALUE_POST_PHOTO;
			break;
		default:
			break;
		}
		Intent intent = new Intent(getActivity(), PublishedActivity.class);
		intent.putExtra("INTENT_KEY_POST_TYPE", type);
		getActivity().startActivity(intent);
	}

	/**
	 * The y of the current gesture's ACTION_DOWN, or -1 when no gesture is in progress.
	 */
	private float pointY = -1.0f;

	private void showSendView() {
		// The guard stops the show animation from restarting on every move event while the bar is
		// already visible.
		if (mRadioGroup.getVisibility() != View.VISIBLE) {
			mRadioGroup.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.post_send_view_show_anim);
			mRadioGroup.startAnimation(anim);
		}
	}

	private void hideSendView() {
		if (mRadioGroup.getVisibility() != View.GONE) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.post_send_view_hide_anim);
			// The hide animation starts before the view is set to GONE, so the animation still
			// plays even though the view is already hidden.
			mRadioGroup.startAnimation(anim);
			mRadioGroup.setVisibility(View.GONE);
		}
	}
}
