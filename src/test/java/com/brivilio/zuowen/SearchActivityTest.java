package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The search screen: searching, hot words, history and suggestions.
 */
public class SearchActivityTest extends AppTestCase {

	private SearchActivity open(String history) {
		if (history != null) {
			App.AppContext.getSharedPreferences("search_history", 0).edit().putString("history", history).commit();
		}
		return Robolectric.setupActivity(SearchActivity.class);
	}

	private static void type(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.etSearch)).setText(word);
	}

	private static String history(SearchActivity search) {
		return search.getSharedPreferences("search_history", 0).getString("history", "");
	}

	private void assertSearched(SearchActivity search, String word) throws Exception {
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(host + "/zuowen/r.php?k=" + URLEncoder.encode(word, "UTF-8"), App.UrlList.getCurrent());
	}

	@Test
	public void buttonSearchesTheTypedWordAndBlankDoesNothing() throws Exception {
		SearchActivity search = open(null);
		type(search, "  ");
		search.findViewById(R.id.btn_search).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("", history(search));

		type(search, "春天");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("春天", history(search));
		assertSearched(search, "春天");
	}

	@Test
	public void hotWordsShowAsTagsThatSearch() throws Exception {
		SearchActivity search = open(null);
		final ViewGroup tags = search.findViewById(R.id.hot_words);
		await(() -> tags.getChildCount() == 8);
		Button tag = (Button) tags.getChildAt(1);
		assertEquals("春游", tag.getText().toString());
		tag.performClick();
		assertSearched(search, "春游");
	}

	@Test
	public void historyIsNewestFirstWithoutRepeatsAndAtMost20() {
		StringBuilder old = new StringBuilder("w1");
		for (int i = 1; i <= 25; i++) old.append("&w").append(i);
		SearchActivity search = open(old.toString());
		type(search, "w5");
		search.findViewById(R.id.btn_search).performClick();

		ListView list = open(null).findViewById(R.id.lv_history);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("w5", list.getAdapter().getItem(0));
		assertEquals("w1", list.getAdapter().getItem(1));
		assertEquals("w20", list.getAdapter().getItem(19));
	}

	@Test
	public void clearHistoryAfterConfirming() {
		SearchActivity search = open("a&b");
		assertEquals(View.GONE, search.findViewById(R.id.search_no_history).getVisibility());
		search.findViewById(R.id.btn_clean_history).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_history).getVisibility());
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_history)).getAdapter().getCount());
	}

	@Test
	public void suggestionsShowWhileTypingAWordWithMatches() throws Exception {
		final SearchActivity search = open(null);
		await(() -> ((ViewGroup) search.findViewById(R.id.hot_words)).getChildCount() > 0);
		final View options = search.findViewById(R.id.search_options);
		final ListView suggestions = search.findViewById(R.id.lv_suggestion);
		type(search, "春");
		await(() -> suggestions.getVisibility() == View.VISIBLE && options.getVisibility() == View.GONE);
		assertEquals(3, suggestions.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_clear_search).getVisibility());

		type(search, "没有这个词");
		await(() -> suggestions.getVisibility() == View.GONE && options.getVisibility() == View.VISIBLE);
	}
}
