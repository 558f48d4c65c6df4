/*
 * Shows a list of posts with the send bar hidden and lets a logged-in user delete a post, like it,
 * reply to it or to a follow, and delete or copy their own follow. Each action builds a JSON body
 * with FeedApi and sends it through a Provider on the Volley queue made in onCreate. The shared
 * progress dialog shows from the request's start until its completion. Responses change the list
 * only while mViewDestoryFlag is false, updating a ContentItem from getListItems() and then
 * refreshing the list. onReplayClicked stores its target in the replay fields, which
 * onSendReplayClicked and dealAlertSelected read afterwards, so it must run before either of them.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity2;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.adapter.MyPostListAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemPostView.OnPostActionListener;

import java.util.List;

public class PostListContentFragment2 extends ListContentFragment implements
		OnPostActionListener {

	private List<ContentItem> mListItems;
	private MyListAdapter<ContentItem> mListAdapter;
	private View mSendReplayView;
	private ImageView mSendBt;
	private EditText mSendEt;
	/**
	 * Created in onCreate and shut down and cleared in onDetach. Every request in this fragment
	 * goes through it.
	 */
	private RequestQueue mQueue;
	/**
	 * The replay fields hold the target of the last reply click. They stay unset until
	 * onReplayClicked runs, and each newer click overwrites them.
	 */
	private String replayId;
	private User replayToUser;
	private boolean replayFlag;
	private int replayIndex;
	private int replayFollowIndex;
	private AlertDialog mAlertDialog;
	private Dialog mSendingDialog;
	/**
	 * The item order matters: dealAlertSelected treats position 0 as delete and position 1 as
	 * copy.
	 */
	private String[] mAlertContents = {"删除","复制"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.d("onCreateView  33333333 " + mParams.getId()
				+ " mFirstAttachFlag=" + mFirstAttachFlag);
		View view = inflater.inflate(R.layout.content_fragment_postlist, null);
		// this page has no send bar: only the category tab (PostListContentFragment) wires one
		view.findViewById(R.id.content_fragment_post_group).setVisibility(View.GONE);
		mSendReplayView = view.findViewById(R.id.content_fragment_post_replay);
		mSendBt = (ImageView) view
				.findViewById(R.id.content_fragment_post_replay_bt);
		mSendEt = (EditText) view
				.findViewById(R.id.content_fragment_post_replay_et);
		mSendEt.setHintTextColor(Color.GRAY);

		// The menu is built once per view. A tap passes the item's position to dealAlertSelected.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(mAlertContents, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dealAlertSelected(which);
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		// One progress dialog is shared by every request, so overlapping requests show and dismiss
		// the same dialog.
		mSendingDialog = UiUtil.getProgressDialog(getActivity());
		mViewDestoryFlag = false;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The reply bar stays hidden until onReplayClicked opens it; onSendReplayClicked and
		// onBackKeyDown hide it again.
		mSendReplayView.setVisibility(View.GONE);
		mSendBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSendReplayClicked();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListAdapter = null;
		mListItems = null;
		mSendReplayView = null;
		mSendBt = null;
		mSendEt = null;
		mAlertDialog = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pending work is dropped on detach. A new queue is created only by the next onCreate.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
	}

	@Override
	public void onInitListViewDataOver() {
		mListItems = getListItems();
		mListAdapter = new MyPostListAdapter(getActivity(),
				ContentItemPostView.class, mListItems, this);
		reSetListAdapter(mListAdapter);
	}

	@Override
	public void onDeleteClicked(final String id, final int index) {
		MyLog.d("onDeleteClicked id=" + id);
		// checkIsLogin already shows a toast when logged out. When logged in, a confirm dialog
		// appears, and only its positive button sends the delete; the negative button does
		// nothing.
		if (checkIsLogin()) {
			UiUtil.getDialog(getActivity(), R.string.notice,
					R.string.notice_config_delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendDeletePost(id, index);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	private void sendDeletePost(final String id, final int index) {
		// The item object is taken now because dealDeletePost removes by object rather than by
		// position, so the right post goes even if the list shifts before the reply arrives.
		final ContentItem item = getListItems().get(index);
		Provider<ResultBean> pd = new Provider<ResultBean>();
		pd.setOnProvderListener(new ProviderListener<ResultBean>() {
			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
			}

			@Override
			public void onDataChanged(ResultBean data) {
				// The post at index when the request was sent is removed, wherever it stands now.
				if (!mViewDestoryFlag) {
					// Any status other than "success" only shows the failure toast and leaves the
					// list as it is.
					if (data.getStatus().equals("success")) {
						Toast.makeText(getActivity(), R.string.delete_success,
								Toast.LENGTH_SHORT).show();
						dealDeletePost(item);
					} else {
						Toast.makeText(getActivity(),
								R.string.delete_faliure, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		// Every request in this fragment goes to the same configured URL; only the JSON body built
		// by FeedApi differs by action.
		String url = ConfigManager.instance().getUrlById("th.jx.app");
		String jsonValue = FeedApi.getdeletePostJsonValue(id);
		pd.get(mQueue, url, jsonValue, ResultBean.class);
	}

	@Override
	public void onShareClicked(String id, int index) {
		MyLog.d("onShareClicked id=" + id);
		// Sharing does nothing beyond the login check and its toast.
		checkIsLogin();
	}

	@Override
	public void onLikeClicked(final String id, final int index) {
		MyLog.d("onLikeClicked id=" + id);
		if (checkIsLogin()) {
			final PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
			final String uid = util.getString("preference_user_id");
			// Likes are remembered locally under the user id, the post id and "_like" joined
			// together. For example, uid "7" and post "42" give the key "742_like", so a post
			// liked once is not sent again.
			final boolean hasLiked = util.getBoolean(uid + id +"_like",false);
			if(hasLiked) {
				Toast.makeText(getActivity(), R.string.likeed,Toast.LENGTH_SHORT).show();
			} else {
				Provider<Summary> pd = new Provider<Summary>();
				pd.setOnProvderListener(new ProviderListener<Summary>() {
					@Override
					public void onGetStarted() {
						mSendingDialog.show();
					}

					@Override
					public void onGetCompleted(ProviderResult result) {
						mSendingDialog.dismiss();
					}

					@Override
					public void onDataChanged(Summary data) {
						if (!mViewDestoryFlag) {
							dealLikeChanged(data, index);
							// The flag is stored only after a response handled while the view
							// exists, so a request whose response was not handled leaves the post
							// likeable again.
							util.setBoolean(uid + id +"_like", true);
						}
					}
				});
				String url = ConfigManager.instance().getUrlById("th.jx.app");
				String jsonValue = FeedApi.getSendPostLikeJsonValue(id, uid);
				pd.get(mQueue, url, jsonValue, Summary.class);
			}
		}
	}

	@Override
	public void onReplayClicked(String id, User to, boolean flag, int index,
			int followIndex) {
		MyLog.d("onReplayClicked id=" + id + "to=" + to.getuName());
		if (checkIsLogin()) {
			replayId = id;
			replayToUser = to;
			replayFlag = flag;
			replayIndex = index;
			replayFollowIndex = followIndex;
			String memeberId = PreferenceUtil.getInstance(getActivity())
					.getString("preference_user_id");
			// When the click targets a follow (flag true) written by the current user, the
			// delete/copy menu opens instead of the reply bar.
			if (memeberId.equals(to.getuid()) && flag) {
				mAlertDialog.show();
			} else {
				mSendReplayView.setVisibility(View.VISIBLE);
				mSendEt.requestFocus();
				// The input is cleared each time the bar opens. The hint names the follow author
				// only when replying to a follow.
				mSendEt.setText("");
				UiUtil.showSoftInput(mSendEt);
				if (flag) {
					mSendEt.setHint("回复 " + to.getuName() + ":");
				} else {
					mSendEt.setHint("");
				}
			}
		}
	}

	public void onSendReplayClicked() {
		// Nothing is sent before any reply click has set replayId, or when the input is empty.
		if (!TextUtils.isEmpty(replayId)) {
			String content = mSendEt.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				final int index = replayIndex;
				Provider<Summary> pd = new Provider<Summary>();
				pd.setOnProvderListener(new ProviderListener<Summary>() {
					@Override
					public void onGetStarted() {
						mSendingDialog.show();
					}

					@Override
					public void onGetCompleted(ProviderResult result) {
						mSendingDialog.dismiss();
					}

					@Override
					public void onDataChanged(Summary data) {
						if (!mViewDestoryFlag) {
							// The index is taken when the reply is sent, so a newer reply click
							// does not change which item is updated.
							dealFollowChanged(data, index);
							mSendReplayView.setVisibility(View.GONE);
							UiUtil.hideSoftInput(mSendEt);
						}
					}
				});
				String url = ConfigManager.instance().getUrlById("th.jx.app");
				String memeberId = PreferenceUtil.getInstance(getActivity())
						.getString("preference_user_id");
				// When flag is false, the reply goes to the post itself, so no user id is sent as
				// the reply target.
				String replayUid = (replayFlag ? replayToUser.getuid() : null);
				String jsonValue = FeedApi.getSendPostFollowJsonValue("moments",
						replayId, memeberId, replayUid, content);
				pd.get(mQueue, url, jsonValue, Summary.class);
			}
		}
	}

	@Override
	public void onMoreClicked(String id, int index) {
		MyLog.d("onMoreClicked id=" + id);
		Intent intent = new Intent(getActivity(), SummaryFollowActivity2.class);
		intent.putExtra("INTENT_KEY_PARAM", id);
		intent.putExtra("INTENT_KEY_MENU_ID", "moments");
		startActivity(intent);
	}

	/**
	 * Returns true when the back key only closed the reply bar, telling the caller the key was
	 * used. Otherwise it returns false.
	 */
	public boolean onBackKeyDown() {
		if (mSendReplayView != null
				&& mSendReplayView.getVisibility() == View.VISIBLE) {
			mSendReplayView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * pos is the list position captured at click time and is used without rechecking. A response
	 * without content leaves the item unchanged.
	 */
	private void dealLikeChanged(Summary data, int pos) {
		if (data.getContent() != null) {
			ContentItem item = getListItems().get(pos);
			item.setLikeCount(data.getContent().getLikeCount());
			item.setLikeUser(data.getContent().getLikeUser());
			notifyListDataChanged();
		}
	}

	private void dealFollowChanged(Summary data, int pos) {
		if (data.getContent() != null) {
			ContentItem item = getListItems().get(pos);
			item.setFollowCount(data.getContent().getFollowCount());
			item.setHotFollows(data.getContent().getHotFollows());
			notifyListDataChanged();
		}
	}

	private void dealDeletePost(ContentItem item) {
		// Removal is by object, so removing an item already gone from the list just refreshes.
		getListItems().remove(item);
		notifyListDataChanged();
	}

	private void dealAlertSelected(int pos) {
		switch (pos) {
		case 0:
			// The indices are copied now so that a later reply click changing the fields does not
			// redirect the removal done on success.
			final int index = replayIndex, followIndex = replayFollowIndex;
			Provider<ResultBean> pd = new Provider<ResultBean>();
			pd.setOnProvderListener(new ProviderListener<ResultBean>() {
				@Override
				public void onGetStarted() {
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					mSendingDialog.dismiss();
				}

				@Override
				public void onDataChanged(ResultBean data) {
					if (!mViewDestoryFlag) {
						if (data.getStatus().equals("success")) {
							dealDeletePostFollow(index, followIndex);
						} else {
							Toast.makeText(getActivity(), R.string.delete_faliure,Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			String url = ConfigManager.instance().getUrlById("th.jx.app");
			// The follow id is read from the current list at replayIndex and replayFollowIndex, so
			// both must still point at the clicked follow when the menu item is chosen.
			String id = getListItems().get(replayIndex).getHotFollows()[replayFollowIndex].getId();
			String jsonValue = FeedApi.getdeleteFollowJsonValue("moments",id);
			pd.get(mQueue, url, jsonValue, ResultBean.class);
			break;
		case 1:
			ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ContentItem item = getListItems().get(replayIndex);
			// Copying works locally: it places the follow's text on the clipboard without any
			// request.
			clipboard.setText(item.getHotFollows()[replayFollowIndex].getContent());

			break;
		default:
			break;
		}
	}

	private void dealDeletePostFollow(int index, int followIndex) {
		ContentItem item = getListItems().get(index);
        // Requires followIndex to lie within hotFollows. For example, 3 follows with index 1
        // give a 2-element array holding the old entries 0 and 2.
        int newCount = item.getHotFollows().length - 1;
        FollowItem[] oldItems = item.getHotFollows();
        FollowItem[] items = new FollowItem[newCount];
        int j = 0;
        for(int i = 0;i < item.getHotFollows().length;i++) {
        	if(i != followIndex) {
        		items[j++] = oldItems[i];
        	}
        }
        item.setHotFollows(items);
		notifyListDataChanged();
	}
	
	private boolean checkIsLogin() {
		// The login state is read from preferences on every call. A false value also shows the
		// please-login toast.
		boolean loginFlag = PreferenceUtil.getInstance(getActivity()).getBoolean("preference_key_is_login");
        if(!loginFlag) {
           Toast.makeText(getActivity(),R.string.please_login,Toast.LENGTH_SHORT).show();
        } 
		return loginFlag;
		
	}
}
