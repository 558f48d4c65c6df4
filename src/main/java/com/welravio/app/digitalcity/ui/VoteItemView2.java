/*
 * Draws one vote option as a row with a title, a percentage text and a colored bar whose width
 * follows the percentage. The colors come from the rainbow integer array loaded at construction,
 * and each bind picks one by the row's tag. Child views are looked up once into a Holder on the
 * first bind.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.Item;

public class VoteItemView2 extends BaseViewGroup<Item> {
    private Holder mHolder;
    private int[] rainbow;

    public VoteItemView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vote_list_item2, this);
        rainbow = context.getResources().getIntArray(R.array.rainbow);
    }

    public VoteItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vote_list_item, this);
        rainbow = context.getResources().getIntArray(R.array.rainbow);
    }

    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.mSlipView = findViewById(R.id.summary_news_vote_result_slip);
            mHolder.voteText = (TextView) findViewById(R.id.summary_news_vote_result_text);
            mHolder.resultLayout = (LinearLayout) findViewById(R.id.summary_news_vote_result_layout);
            mHolder.votePercent = (TextView) findViewById(R.id.summary_news_vote_result_percent);
        }
        // Made visible first so that a row hidden by an earlier empty title reappears; an empty
        // title hides it again below, while the bar is still sized and colored.
        mHolder.resultLayout.setVisibility(VISIBLE);
        String title = mParams.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mHolder.voteText.setVisibility(VISIBLE);
            mHolder.voteText.setText(title);
            mHolder.votePercent.setText(mParams.getPercent() + "%");
        } else {
            mHolder.resultLayout.setVisibility(GONE);
        }
        // the tag holds the item position, used to pick the bar color
        int position = (Integer) this.getTag();
        // The screen width is divided by 100 before multiplying, in integer math; a width of 1080
        // and 37 percent gives 10 * 37 = 370 pixels.
        int precent = MyApplication.SCREEN_WIDTH / 100 * Integer.valueOf(mParams.getPercent());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolder.mSlipView.getLayoutParams();
        // At exactly 100, the bar fills the row with the layout's zero width and weight 1.
        if (Integer.valueOf(mParams.getPercent()) != 100) {
            lp.width = precent;
            lp.weight = 0;
        } else {
            lp.width = 0;
            lp.weight = 1;
        }
        mHolder.mSlipView.setLayoutParams(lp);
        // Colors repeat by position; with five colors, position 7 uses index 2.
        mHolder.mSlipView.setBackgroundColor(rainbow[position % rainbow.length]);
    }

    private class Holder {
        View mSlipView;
        TextView voteText;
        LinearLayout resultLayout;
        TextView votePercent;
    }
}
