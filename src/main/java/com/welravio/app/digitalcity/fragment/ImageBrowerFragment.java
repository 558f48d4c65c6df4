/*
 * Full-screen image gallery hosted by ImageBrowerActivity. In onStart it takes the strings the
 * activity supplies, turns each one into an image URL through the configured images endpoint, and
 * gives the list to a GalleryAdapter. It also jumps to the position the activity requests. An
 * "n/total" counter is refreshed whenever the gallery removes a child view, and tapping an image
 * finishes the activity. onDetach drops the references to the views, the adapter and the activity.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.ImageBrowerActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.ui.galleryview.GalleryAdapter;
import com.welravio.app.digitalcity.ui.galleryview.PicGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览详情页
 * 
 */
public class ImageBrowerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ViewGroup.OnHierarchyChangeListener {

    private GalleryAdapter mAdapter;// 适配器
    private PicGallery gallery;// 画廊
    private int mPosition;// 页面position
    /** 图片地址列表 */
    private List<String> mListUrl = new ArrayList<String>();
    private int mImageCount;// 图片总数量
    private ImageBrowerActivity mainActivity;
    private TextView mBrowerCountText;
    private View mView;
    private RelativeLayout mActionBarLayout;// 头部actionbar
    private RelativeLayout mContentLayout;// 底部内容栏
    private int assignCount = -1;// 默认显示的图片 -1为不处理
    private String[] imageUrls;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ImageBrowerActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (ImageBrowerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.summary_image_view, null);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup runs in onStart rather than onCreateView, so the gallery is rebuilt with a new
        // adapter each time the fragment starts.
        imageUrls = mainActivity.getImageUrls();
        initView(mView);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));
        mAdapter = new GalleryAdapter(getActivity());
        gallery.setAdapter(mAdapter);
        gallery.setOnItemClickListener(this);
        gallery.setOnHierarchyChangeListener(this);

        showSummary();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        gallery = null;
        mAdapter = null;
        imageUrls = null;
        mainActivity = null;
        mListUrl = null;
        mView = null;
        mActionBarLayout = null;
        mContentLayout = null;
        mBrowerCountText = null;
    }

    private void initView(View view) {

        gallery = (PicGallery) view.findViewById(R.id.pic_summary_gallery);
        // The gallery is sized from the activity's static screen width and height.
        gallery.setScreenWidthAndHeight(ImageBrowerActivity.screenWidth, ImageBrowerActivity.screenHeight);
        // 设置屏幕高宽
        mBrowerCountText = (TextView) view.findViewById(R.id.pic_summary_brower_count);
        mBrowerCountText.setVisibility(View.VISIBLE);
        mActionBarLayout = (RelativeLayout) view.findViewById(R.id.pic_summary_image_actionbar);
        mActionBarLayout.setVisibility(View.GONE);
        mContentLayout = (RelativeLayout) view.findViewById(R.id.pic_summary_image_content);
        mContentLayout.setVisibility(View.GONE);

    }

    public GalleryAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 根据图片列表id获得相应的图片url
     * 
     * @param ids
     * @param listUrl
     */
    private void getImageUrls(String[] ids, List<String> listUrl) {
        // The list is cleared first so a repeated onStart does not duplicate URLs.
        listUrl.clear();
        for (String id : ids) {
            String imageUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
            // Each incoming string is passed as an id to FeedApi.getImageUrl, together with the
            // configured images base URL.
            String url = FeedApi.getImageUrl(imageUrl, id);
            listUrl.add(url);
        }

    }

    private void showSummary() {
        // mImageCount is the total used by the counter text and comes from the activity's array.
        mImageCount = imageUrls.length;
        getImageUrls(imageUrls, mListUrl);
        assignCount = mainActivity.getGalleryPosition();

        // -1 means the activity asked for no starting image, and the gallery keeps its default
        // selection.
        if (assignCount != -1) {
            gallery.setSelection(assignCount);
        }

        mAdapter.setData(mListUrl);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.pic_summary_image_back_txt:// 点击返回
            mainActivity.finish();
            break;
        default:
            break;
        }
    }

    // 点击图片，finish当前activity
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mainActivity.finish();
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 双击的第二下Touch down时触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning true consumes the double tap.
            return true;
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }

    /**
     * 切换图片时触发
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {

        // Example: the selected position is 0 and there are 5 images, which gives the text "1/5".
        mPosition = gallery.getSelectedItemPosition();
        mBrowerCountText.setText((mPosition + 1) + "/" + mImageCount);

    }

}
