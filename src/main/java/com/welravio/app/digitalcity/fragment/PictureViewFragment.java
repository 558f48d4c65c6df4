/*
 * Shows the images of one summary in a full-screen gallery inside SummaryImageActivity, together
 * with a caption, a position counter, a follow-count link, a comment box and a like button.
 * onAttach creates a Volley queue and reads the menu id from the arguments. onActivityCreated
 * takes the summary id from the host, reads the stored like flag, starts the summary request and
 * attaches the gallery adapter. When the summary arrives, showSummary builds the image URL list
 * and passes it to the adapter. Selection changes in the gallery update the caption and counter,
 * and tapping an image toggles the overlays. Liking and commenting post to the "th.jx.app" URL and
 * first require the stored login flag.
 */
package com.welravio.app.digitalcity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity2;
import com.welravio.app.digitalcity.activity.SummaryImageActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.GalleryItems;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.galleryview.GalleryAdapter;
import com.welravio.app.digitalcity.ui.galleryview.PicGallery;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PictureViewFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewGroup.OnHierarchyChangeListener {

	private List<String> mListUrl = new ArrayList<String>();
	private PicGallery gallery;
	private RequestQueue mQueue;
	private SummaryImageActivity mainActivity;
	private GalleryAdapter mAdapter;
	private String summaryId;
	private TextView mTitleText;
	private TextView mSummaryText;
	private View mView;
	private RelativeLayout mContentLayout;
	private RelativeLayout mActionBarLayout;
	private TextView mCountText;
	private ImageButton mSendButton;
	private ImageButton mLikeButton;
	private ImageButton mShareButton;
	private EditText mInputEdit;
	/**
	 * Selected gallery index, read in onChildViewRemoved to pick the caption and counter text.
	 */
	private int mPosition;
	private int mImageCount;
	private GalleryItems[] mGalleryItems = null;
	private CheckBox mBackButton;
	private TextView mFollowButton;
	private String mFollowCountString;
	private String mMenuId;
	private Dialog mSendingDialog;
	/**
	 * True once this user has liked this summary, either read from preferences or set after a
	 * successful like request; while true, the like button sends nothing.
	 */
	private boolean mLikeStatus = false;
	private LoadingView mLoadingView;
	private LinearLayout mEditLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach gets its own request queue, which onDetach cancels and stops.
		mQueue = Volley.newRequestQueue(activity);
		mainActivity = (SummaryImageActivity) activity;
		// Throws if the fragment was created without arguments.
		mMenuId = getArguments().getString("INTENT_KEY_MENU_ID");
		mSendingDialog = UiUtil.getProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.summary_image_view, null);
		initView(mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		summaryId = mainActivity.getSummaryId();

		String uid = PreferenceUtil.getInstance(getActivity()).getString(
				"preference_user_id");
		// The like key joins user id, summary id and "_like", for example uid "42" and summary "7"
		// give "427_like"; sendFavorite writes the same key on success.
		mLikeStatus = PreferenceUtil.getInstance(getActivity()).getBoolean(
				uid + summaryId + "_like", false);
		getSummary(mView);

		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(),
				new MySimpleGesture()));
		mAdapter = new GalleryAdapter(getActivity());
		gallery.setAdapter(mAdapter);
		gallery.setOnItemClickListener(this);
		gallery.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		gallery = null;
		mAdapter = null;
		mainActivity = null;
		mListUrl = null;
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		summaryId = null;
		mTitleText = null;
		mSummaryText = null;
		mView = null;
		mContentLayout = null;
		mActionBarLayout = null;
		mCountText = null;
		mSendButton = null;
		mLikeButton = null;
		mShareButton = null;
		mInputEdit = null;
		mGalleryItems = null;
		mBackButton = null;
		mFollowButton = null;
		mMenuId = null;
	}

	private void initView(View view) {

		gallery = (PicGallery) view.findViewById(R.id.pic_summary_gallery);
		// Screen size comes from static fields on SummaryImageActivity.
		gallery.setScreenWidthAndHeight(SummaryImageActivity.screenWidth,
				SummaryImageActivity.screenHeight);

		mContentLayout = (RelativeLayout) view
				.findViewById(R.id.pic_summary_image_content);
		mSummaryText = (TextView) view.findViewById(R.id.pic_summary_image_txt);
		mTitleText = (TextView) view.findViewById(R.id.pic_summary_image_title);
		mCountText = (TextView) view.findViewById(R.id.pic_summary_image_count);

		mSendButton = (ImageButton) view
				.findViewById(R.id.summary_news_send_tv);
		mSendButton.setOnClickListener(this);
		mLikeButton = (ImageButton) view
				.findViewById(R.id.summary_news_like_tv);
		mLikeButton.setOnClickListener(this);
		mShareButton = (ImageButton) view
				.findViewById(R.id.summary_news_share_tv);
		mShareButton.setOnClickListener(this);
		mInputEdit = (EditText) view.findViewById(R.id.summary_news_input_et);
		mInputEdit.setTextColor(getActivity().getResources().getColor(
				R.color.white));

		mActionBarLayout = (RelativeLayout) view
				.findViewById(R.id.pic_summary_image_actionbar);
		mBackButton = (CheckBox) view
				.findViewById(R.id.pic_summary_image_back_txt);
		mFollowButton = (TextView) view
				.findViewById(R.id.pic_summary_image_followcount);
		mEditLayout = (LinearLayout) view
				.findViewById(R.id.summary_layout_linear);
		mEditLayout.setBackgroundColor(getActivity().getResources().getColor(
				R.color.black));

		mBackButton.setOnClickListener(this);
		mFollowButton.setOnClickListener(this);
		
		mLoadingView = (LoadingView) mView.findViewById(R.id.id_summary_loading_view);
		mLoadingView.setBackgroundColor(Color.BLACK);
		// Brought to the front so the loading view covers the gallery until onDataChanged sets
		// status 0.
		mLoadingView.bringToFront();
	}

	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	private void getSummary(View view) {

		Provider<Summary> pvd = new Provider<Summary>();

		pvd.setOnProvderListener(new ProviderListener<Summary>() {

			@Override
			public void onGetStarted() {
				// Status codes used here: 1 while loading, 0 on data, 2 for "no_data", a missing
				// content or missing gallery items, and 3 for "net_error"; other failure messages
				// leave the status unchanged.
				mLoadingView.setStatus(1);
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				if (result.getStatus().equals("failure")) {
					if (result.getMessage().equals("no_data")) {
						mLoadingView.setStatus(2);
					} else if (result.getMessage().equals("net_error")) {
						mLoadingView.setStatus(3);
					}
				}

			}

			@Override
			public void onDataChanged(Summary data) {
				mLoadingView.setStatus(0);
				showSummary(data);
			}
		});

		String baseUrl = ConfigManager.instance().getUrlById(
				"th.jx.feed.summary");
		// The summary URL and the JSON post body are both built from the summary id, and the body
		// also carries the menu id from the arguments.
		String url = FeedApi.getSummaryUrl(baseUrl, summaryId);
		String postValue = FeedApi.getSummaryJsonValue(mMenuId, summaryId);
		pvd.get(mQueue, url, postValue, Summary.class);
	}

	/**
	 * Clears the list, then appends one URL per gallery item by joining the
	 * "th.jx.feed.content.images" base URL with the item's image path, keeping the item order so
	 * list index matches gallery position.
	 */
	private void getImageUrls(GalleryItems[] galleryItems,
			List<String> listUrl) {
		listUrl.clear();
		for (GalleryItems items : galleryItems) {
			String baseUrl = ConfigManager.instance().getUrlById(
					"th.jx.feed.content.images");
			listUrl.add(FeedApi.getImageUrl(baseUrl, items.getImageUrl()));
		}
	}

	private void showSummary(Summary data) {
		// When isDetached reports true, nothing is shown and the loading view keeps its current
		// status.
		if (isDetached()) {
			return;
		}

		Summary.Content content = data.getContent();
		if (content == null)
			mLoadingView.setStatus(2);
		else {
			// The liked icon is shown only when the stored like flag is set and the user is also
			// logged in.
			if (mLikeStatus
					&& PreferenceUtil.getInstance(mainActivity).getBoolean(
							"preference_key_is_login")) {

				mLikeButton.setImageResource(R.drawable.chat_like_focus);
			}
			if (mTitleText != null) {
				mTitleText.setText(content.getTitle());
				mFollowButton.setVisibility(View.VISIBLE);
				// Follow count followed by a fixed suffix, for example 12 gives "12 跟贴".
				mFollowCountString = content.getFollowCount() + " 跟贴";
				mFollowButton.setText(mFollowCountString);
				mGalleryItems = content.getGalleryItems();
				if (mGalleryItems != null) {
					// Used as the denominator of the "n/total" counter.
					mImageCount = mGalleryItems.length;
					// Refills mListUrl, so a summary loaded again for a recreated view lists each
					// image once.
					getImageUrls(mGalleryItems, mListUrl);
					mAdapter.setData(mListUrl);
				} else {
					mLoadingView.setStatus(2);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pic_summary_image_followcount:
			Intent intent = new Intent(getActivity(),
					SummaryFollowActivity2.class);
			// The follow page gets the summary id and the fixed menu id "diagram", not mMenuId.
			intent.putExtra("INTENT_KEY_PARAM", summaryId);
			intent.putExtra("INTENT_KEY_MENU_ID", "diagram");
			startActivity(intent);
			break;
		case R.id.pic_summary_image_back_txt:
			mainActivity.finish();
			break;
		case R.id.summary_news_send_tv:
			sendComment();
			break;
		case R.id.summary_news_like_tv:
			// Likes are only ever sent as true; once mLikeStatus is set, the button does nothing.
			if (!mLikeStatus) {
				sendFavorite(!mLikeStatus);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The action bar follows the content layout's visibility, so the two overlays are always
		// shown or hidden together.
		int flag = mContentLayout.getVisibility();
		if (flag == View.GONE) {
			mContentLayout.setVisibility(View.VISIBLE);
			mActionBarLayout.setVisibility(View.VISIBLE);
		} else {
			mContentLayout.setVisibility(View.GONE);
			mActionBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {

	}

	@Override
	public void onChildViewRemoved(View parent, View child) {

		// Child removal in the gallery is the signal used to refresh the caption and counter for
		// the newly selected image; position 0 of 5 images shows "1/5".
		mPosition = gallery.getSelectedItemPosition();
		String description = mGalleryItems[mPosition].getDescription();
		mSummaryText.setText(description);
		mCountText.setText((mPosition + 1) + "/" + mImageCount);

	}

	/**
	 * 点赞
	 */
	private void sendFavorite(boolean status) {
		// Returns with a toast when the stored login flag is false; otherwise the stored user id
		// goes into the post body.
		PreferenceUtil instance = PreferenceUtil.getInstance(mainActivity);
		boolean isLogin = instance
				.getBoolean("preference_key_is_login");
		if (isLogin == false) {
			Toast.makeText(mainActivity, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		final String id = instance.getString("preference_user_id");

		String baseUrl = ConfigManager.instance().getUrlById("th.jx.app");

		String jsonValue = FeedApi.getSendFavoriteJsonValue("diagram",
				summaryId, id, status);

		Provider<Summary> pvd = new Provider<Summary>();

		pvd.setOnProvderListener(new ProviderListener<Summary>() {

			@Override
			public void onGetStarted() {
				// The shared progress dialog stays up until onGetCompleted dismisses it.
				mSendingDialog.show();
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if (result.getStatus().equals("failure")) {
					Toast.makeText(getActivity(),
							R.string.operater_error_check_net,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataChanged(Summary data) {

				// Calling equals on the literal means a null status takes the else branch instead
				// of throwing.
				if ("success".equals(data.getStatus())) {
					// Marks the like in memory, in preferences and on the button, so later taps
					// and later visits skip the request.
					mLikeStatus = true;
					PreferenceUtil.getInstance(getActivity()).setBoolean(
							id + summaryId + "_like", true);
					mLikeButton
							.setImageResource(R.drawable.chat_like_focus);
				} else {
					Toast.makeText(getActivity(), data.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		pvd.get(mQueue, baseUrl, jsonValue, Summary.class);

	}

	/**
	 * 发送评论
	 */
	private void sendComment() {

		// Same login gate as sendFavorite; an empty input box is rejected next, before any request
		// is built.
		PreferenceUtil instance = PreferenceUtil.getInstance(mainActivity);
		boolean isLogin = instance
				.getBoolean("preference_key_is_login");
		if (isLogin == false) {
			Toast.makeText(mainActivity, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}

		final String id = instance.getString("preference_user_id");
		String follow = mInputEdit.getText().toString();
		if (TextUtils.isEmpty(follow)) {
			Toast.makeText(mainActivity, "评论内容为空!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.app");

			// The comment is posted under the fixed type "diagram" with null as the last value.
			String jsonValue = FeedApi.getSendFollowJsonValue("diagram",
					summaryId, id, follow, null);

			Provider<Summary> pvd = new Provider<Summary>();

			pvd.setOnProvderListener(new ProviderListener<Summary>() {

				@Override
				public void onGetStarted() {
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					mSendingDialog.dismiss();
					if (result.getStatus().equals("failure")) {
						Toast.makeText(getActivity(),
								R.string.operater_error_check_net,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onDataChanged(Summary data) {

					if ("success".equals(data.getStatus())) {
						// The input box is cleared only on a "success" status, so a failed comment
						// stays editable.
						mInputEdit.setText("");
						Toast.makeText(getActivity(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), data.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			pvd.get(mQueue, baseUrl, jsonValue, Summary.class);
		}

		// Reached only after a comment request has been issued; both early returns skip hiding the
		// keyboard.
		UiUtil.hideSoftInput(getActivity());
	}

	/**
	 * Reports every double tap as handled to the gallery's detector, and leaves other gestures to
	 * the SimpleOnGestureListener defaults.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}
}
