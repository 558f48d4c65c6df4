/*
 * Route lookup screen. The user types a line name and taps find, and the text is sent as a
 * "traffic" search to the app endpoint through this fragment's Volley queue. The matching items
 * are written into one TextView, each as its title, a blank line and its description. A progress
 * dialog covers the request, and toasts report empty input, a non-success status or no matching
 * line. The queue lives from onCreate to onDestroy.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentData;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.UiUtil;

/**
 * 查看路线
 * 
 * 
 */
public class LineContentFragment extends Fragment {

    private EditText mEtLine; //路线名
    private View mBtFind; //查询按钮
    private TextView mTvContent; //内容
    private Dialog mLoadingDg;
    private RequestQueue mQueue;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
   
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment_line, null);
        mEtLine = (EditText) view.findViewById(R.id.content_line_et);
        mBtFind = view.findViewById(R.id.content_line_bt_find);
        mTvContent = (TextView) view.findViewById(R.id.content_line_tv_content);
        
        // The dialog is created with each view and is shown and dismissed by the search callbacks.
        mLoadingDg = UiUtil.getProgressDialog(getActivity(), R.string.loading_wait);
      
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here, after onCreateView has assigned mBtFind.
        mBtFind.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dealOnFindBuClicked();
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Old results are cleared every time the fragment starts.
        mTvContent.setText("");
    }
    
    
    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the queue stopped before it is dropped.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        super.onDestroy();
    }

    /**
     * 查找线路按钮点击处理
     */
    private void dealOnFindBuClicked() {
        String text = mEtLine.getText().toString();
        // Empty input shows a toast and sends nothing. Whitespace-only input is not empty, so it
        // is still searched.
        if(TextUtils.isEmpty(text)){
            Toast.makeText(getActivity(), R.string.line_input, Toast.LENGTH_SHORT).show();
            return;
        }else{
            // The keyboard is hidden only when a search will actually be sent.
            UiUtil.hideSoftInput(getActivity());
        }
        
        search(text);
        //查询前先清除原有列表的内容
        mTvContent.setText("");
    }

    /**
     * 查询线路
     * @param text
     */
    private void search(String text) {
        
        Provider<ContentData> pd = new Provider<ContentData>();
        pd.setOnProvderListener(new ProviderListener<ContentData>() {

            @Override
            public void onGetStarted() {
                mLoadingDg.show();
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                mLoadingDg.dismiss();

                // Any status other than "success" shows the network-error toast. A null status
                // throws here.
                if (!result.getStatus().equals("success")) {
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onDataChanged(ContentData data) {
                
                dealSearchResult(data);
            }
        });
        // 查询的json的拼接
        String jsonValue = FeedApi.getSearchContentJsonValue("traffic",text,0);
        // The request goes to the "th.jx.app" endpoint, not the feed content endpoint, and the
        // query itself travels in jsonValue.
        String url = ConfigManager.instance().getUrlById("th.jx.app");
        pd.get(mQueue, url, jsonValue, ContentData.class);
    }

    /**
     * 处理查询结果
     * @param data
     */
    private void dealSearchResult(ContentData data) {
        // Null content and a null or empty item array both end in the same "no such line" toast.
        if(data.getContent() == null){
            Toast.makeText(getActivity(), R.string.no_this_line, Toast.LENGTH_SHORT).show();
            return;
        }
        
        ContentItem[] items = data.getContent().getItems();
        if(items == null || items.length == 0){
            Toast.makeText(getActivity(), R.string.no_this_line, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Example: items (A, a) and (B, b) produce "A\n\na\nB\n\nb\n".
        StringBuilder builder = new StringBuilder();
        int len = items.length;
        for(int i =0;i< len;i++){
            ContentItem item = items[i];
            builder.append(item.getTitle());
            builder.append("\n\n");
            builder.append(item.getDescription());
            builder.append("\n");
            
        }
        
        mTvContent.setText(builder.toString());
    }
}
