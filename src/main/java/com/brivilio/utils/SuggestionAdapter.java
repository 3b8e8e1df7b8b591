/*
 * An ArrayAdapter of strings with item_suggestion rows. The superclass fills the word TextView,
 * then getView sets the icon and recolours the first occurrence of the keyword with the zuowen
 * colour.
 */
package com.brivilio.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilio.zuowen.R;

import java.util.List;

/**
 * A row for each word, with the icon and the word, the keyword marked in the site's colour.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {
	private final String mKeyword;
	private final int mIconRes;

	public SuggestionAdapter(Context context, List<String> words, String keyword, int iconRes) {
		super(context, R.layout.item_suggestion, R.id.word, words);
		mKeyword = keyword;
		mIconRes = iconRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView reuses convertView and sets the plain word, so a recycled row that held a
		// marked word is reset before marking.
		View row = super.getView(position, convertView, parent);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(mIconRes);
		String word = getItem(position);
		// An empty keyword is skipped, since indexOf("") is 0 and would give a zero-length span.
		int start = mKeyword.equals("") ? -1 : word.indexOf(mKeyword);
		if (start >= 0) {
			SpannableString marked = new SpannableString(word);
			int color = getContext().getResources().getColor(R.color.zuowen);
			marked.setSpan(new ForegroundColorSpan(color), start, start + mKeyword.length(), 0);
			((TextView) row.findViewById(R.id.word)).setText(marked);
		}
		return row;
	}
}
