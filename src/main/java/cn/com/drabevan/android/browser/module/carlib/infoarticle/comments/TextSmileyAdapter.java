/*
 * Feeds the smiley picker grid: one cell per entry of the smiley text array, showing its image
 * through CommentSmileyParser, or the plain text when that smiley has no drawable.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

/**
 * 写评论页的表情选择网格：第position项对应 R.array.comment_smiley_texts[position]
 */
public class TextSmileyAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mSmileyTexts;
	private final CommentSmileyParser mParser;

	/**
	 * Reads the same string array that the parser reads, so a position here and the parser's index
	 * refer to the same smiley.
	 */
	public TextSmileyAdapter(Context context) {
		mContext = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.comment_smiley_texts);
		mParser = new CommentSmileyParser(context);
	}

	@Override
	public int getCount() {
		return mSmileyTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mSmileyTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused cells are always TextViews created below, so the cast holds for recycled views.
		TextView smileyView = (TextView) convertView;
		if (smileyView == null) {
			smileyView = new TextView(mContext);
			// Cell height is 48dp converted to pixels, e.g. density 2.0 gives 96px; the cast
			// truncates any fraction.
			int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			smileyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			smileyView.setGravity(Gravity.CENTER);
		}
		// Set on every call, because a recycled cell still shows the smiley of its earlier
		// position.
		smileyView.setText(mParser.replace(mSmileyTexts[position]));
		return smileyView;
	}
}
