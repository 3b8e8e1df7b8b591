/*
 * Search screen with a text box, live suggestions, hot-word buttons and a saved history, all of
 * which lead to search. search pushes a result URL onto App.UrlList and opens MainActivity.
 * onCreate only takes the initial word; onResume rebuilds the whole layout and every listener each
 * time, restoring the text from mLastWord, which each keystroke updates. Hot words and suggestions
 * come from App.Data.getHotwords in LThread background work and are applied on the UI thread.
 * History is kept in the search_history preferences as one &-joined string, newest first, and is
 * deduplicated and capped when read.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivilio.utils.FlowLayout;
import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.brivilio.utils.LThread;
import com.brivilio.utils.SuggestionAdapter;
import com.brivilio.utils.ToRightGestureListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends LActivity {	
	private Activity mActivity = SearchActivity.this;
	/**
	 * Restored into the box on every onResume. It is updated on each keystroke, so it holds
	 * untrimmed text.
	 */
	private String mLastWord = "";
	
	/**
	 * Set in onResume, so the history methods need onResume to have run first.
	 */
	SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String word = getIntent().getStringExtra("word");
		// An empty or missing extra keeps the previous text.
		if (word != null && !word.equals("")) {
			mLastWord = word;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The theme must be set before setContentView to affect the inflated views. Doing both on
		// every resume lets a night-mode change show on return.
		setTheme(App.isNight() ? R.style.SearchNight : R.style.Search);
		
		setContentView(R.layout.activity_search);
		
		mPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
		
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btn_goback);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				mActivity.onBackPressed();
			}
		});
		
		
		// One listener is shared by the options panel and both lists, so a right swipe on any of
		// them acts as Back.
		View.OnTouchListener gestureListener = new ToRightGestureListener() {
			@Override
			protected void onToRightGesture() {
				mActivity.onBackPressed();					
			}
		};

		View rl = findViewById(R.id.search_options);
		rl.setLongClickable(true);
		rl.setOnTouchListener(gestureListener);
                		
        ListView lvh = (ListView)findViewById(R.id.lv_history);
        lvh.setLongClickable(true);
        lvh.setOnTouchListener(gestureListener);
        
        ListView lvs = (ListView)findViewById(R.id.lv_suggestion);
        lvs.setLongClickable(true);
        lvs.setOnTouchListener(gestureListener);
        
        
		final EditText etSearch = (EditText)findViewById(R.id.etSearch);
		
		TextWatcher watcher = new TextWatcher() {
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Runs on every edit, including the setText calls in this class, and each run starts a
			// new suggestion lookup.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mLastWord = s.toString();
				
				setSuggestions(s.toString());				
			}
		};
		etSearch.addTextChangedListener(watcher);
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	// The keyboard's search action goes through the button, so both paths use the
	            	// same trimmed search.
	            	Button btnSearch = (Button)SearchActivity.this.findViewById(R.id.btn_search);
	            	btnSearch.performClick();
	            	
	                handled = true;
	            }
	            
	            return handled;
			}
		});
		
		
		// Runs after the watcher is attached, so restoring the text also starts a suggestion
		// lookup for it.
		etSearch.setText(mLastWord);
		etSearch.setSelection(etSearch.getText().toString().length());
		
		
		View btnClear = findViewById(R.id.btn_clear_search);
		btnClear.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		
		final View btnSearch = findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				String word = etSearch.getText().toString().trim();
				
				search(word);
			}
		});
		
		View btnClean = findViewById(R.id.btn_clean_history);
		btnClean.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichButton == DialogInterface.BUTTON_POSITIVE) {
							clearHistoryWords();
							
							// Calling onResume directly rebuilds the screen, so the empty-history
							// view appears.
							SearchActivity.this.onResume();
						}
					}
				};
				
				Helper.showAlertDialog(mActivity, App.Title, "确定清除搜索历史吗？", AlertDialog.THEME_HOLO_LIGHT, "确定", null, "取消", null, listener);
			}
		});
		
		// Shared by all hot-word buttons: it copies the button text into the box, moves the cursor
		// to the end and runs the search.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText(((Button)v).getText().toString());
				etSearch.setSelection(etSearch.getText().toString().length());
				btnSearch.performClick();
			}
			
		};
		
		new LThread(mActivity) {
			List<String> mHotWords;
			
			@Override
			protected void doInBackground() {
				// An empty keyword asks for the general hot words rather than suggestions.
				mHotWords = getHotWords("");
			}
			
			@Override
			protected void doInUI() {
				// Buttons are only appended. Because onResume calls setContentView first, this
				// container starts empty each time.
				ViewGroup containerHot = (ViewGroup)findViewById(R.id.hot_words);
				
				for (String word : mHotWords) {
					if (word.equals("")) {
						continue;
					}
					
					Button btn = new Button(mActivity);
					btn.setText(word);
					btn.setTextSize(14);
	
					TypedValue v = new TypedValue();
			        mActivity.getTheme().resolveAttribute(R.attr.searchTextColor, v, true);
			        btn.setTextColor(v.data);
					
					// Picks one of four tag backgrounds from the word's hash, so a word always
					// gets the same one. For example, a hashCode of -7 gives 7 % 4 + 1 = 4, so
					// search_tag_bg_4, or search_tag_bg_4_night in night mode.
					String bg = "search_tag_bg_" + (Math.abs(word.hashCode()) % 4 + 1) + (App.isNight() ? "_night" : "");
			        int res = getResources().getIdentifier(bg, "drawable", getPackageName());
			        btn.setBackgroundResource(res);
					
					btn.setPadding(Helper.dp2px(mActivity, 10), 0, Helper.dp2px(mActivity, 10), 0);
										
					btn.setOnClickListener(listener);
					
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(Helper.dp2px(mActivity, 3), Helper.dp2px(mActivity, 3), Helper.dp2px(mActivity, 3), Helper.dp2px(mActivity, 3));
					params.height = Helper.dp2px(mActivity, 30);
					
					containerHot.addView(btn, params);
				}
			}
		}.start();
		
		
		final List<String> words = getHistoryWords();
		
		// With no history the placeholder shows and the clean button hides; otherwise the reverse.
		findViewById(R.id.search_no_history).setVisibility(words.size() == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_clean_history).setVisibility(words.size() == 0 ? View.GONE : View.VISIBLE);
		
		ListView lv = (ListView)findViewById(R.id.lv_history);
		lv.setAdapter(new SuggestionAdapter(mActivity, words, "", R.drawable.clock));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				etSearch.setText(words.get(position));
				etSearch.setSelection(etSearch.getText().toString().length());
				
				btnSearch.performClick();
			}
		});
		
		Helper.setListViewHeight(lv);
	}
	
	/**
	 * Empty text does nothing. Otherwise the word is saved to history, then the result URL is
	 * pushed, and push's return decides what follows: 1 finishes this screen before opening
	 * MainActivity, 2 opens MainActivity over it, and any other value stays here.
	 */
	private void search(String keyword) {
		if (!keyword.equals("")) {
			addHistoryWord(keyword);
						
			String url = "";
			try {
				url = App.Settings.getString("APP_HOST") + "/zuowen/r.php?k=" + URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			
			App.UrlList.setType(App.Name);
			int i = App.UrlList.push(7, url, 2);
			if (i == 1) {
				finish();
				
				startActivity(new Intent(mActivity, MainActivity.class));
				
				overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);				
			} else if (i == 2) {
				startActivity(new Intent(mActivity, MainActivity.class));
				
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		}
		
	}
		
	/**
	 * The clear button shows only for non-empty text. Suggestions are then fetched in the
	 * background.
	 */
	private void setSuggestions(final String keyword) {
		View clear = findViewById(R.id.btn_clear_search);
		clear.setVisibility(keyword.equals("") ? View.INVISIBLE : View.VISIBLE);

		final ListView lv = (ListView)findViewById(R.id.lv_suggestion);
		final View op = findViewById(R.id.search_options);

		new LThread(mActivity) {
			List<String> mWords;
			
			@Override
			protected void doInBackground() {
				mWords = getHotWords(keyword);
			}
			
			@Override
			protected void doInUI() {
				// a lookup for an older text came back late
				if (!keyword.equals(((EditText)findViewById(R.id.etSearch)).getText().toString())) {
					return;
				}
				// Empty text or no matches brings back the options panel with hot words and
				// history in place of the list.
				if (keyword.equals("") || mWords.size() == 0) {
					op.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					op.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);

					lv.setAdapter(new SuggestionAdapter(mActivity, mWords, keyword, R.drawable.search));
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
						// mWords belongs to this lookup, so the clicked position always indexes
						// the list this adapter shows.
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							View btnSearch = findViewById(R.id.btn_search);
							EditText etSearch = (EditText)findViewById(R.id.etSearch);
							
							etSearch.setText(mWords.get(position));
							etSearch.setSelection(etSearch.getText().toString().length());
							
							btnSearch.performClick();
						}
					});
					
					Helper.setListViewHeight(lv);
				}
			}
		}.start();
	}
	
	private List<String> getHistoryWords() {		
		// The string is split on & and read newest first. Empty pieces are skipped, a repeat keeps
		// its first (newest) place, and reading stops at 20 distinct words. An empty preference
		// splits into one empty string, giving an empty list.
		String[] aWords = mPrefs.getString("history", "").split("&");
		
		List<String> words = new ArrayList<String>();
		for (String word : aWords) {
			if (word.equals("")) {
				continue;
			}
			
			if (!words.contains(word)) {
				words.add(word);
				
				if (words.size() >= 20) {
					break;
				}
			}
		}
		
		return words;
	}
	
	private List<String> getHotWords(String keyword) {
		JSONArray jWords = App.Data.getHotwords(keyword, false);
		List<String> words = new ArrayList<String>();
		// A null array from App.Data gives an empty list.
		if (jWords != null) {			
			for (int i = 0; i < jWords.length(); i++) {
				try {
					String word = (String)jWords.get(i);
					
					words.add(word);
				} catch (JSONException e) {}
			}
		}
		
		return words;
	}

	private void addHistoryWord(String word) {
		// Prepends without removing older copies, so the stored string can hold repeats;
		// getHistoryWords drops them when reading.
		if (word != null && !word.equals("")) {
			String history = mPrefs.getString("history", "");
			
			if (history.equals("")) {
				history = word;
			} else {
				history = word + "&" + history;
			}
			
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("history", history);
			editor.commit();
	    }
	}
	
	private void clearHistoryWords() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // clear removes every key in search_history, not only history.
        editor.clear();
        editor.commit();
    }
}
