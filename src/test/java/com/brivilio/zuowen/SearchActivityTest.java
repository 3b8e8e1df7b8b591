/*
 * Drives SearchActivity under Robolectric: each test opens the screen, sometimes seeding saved
 * history first, then types, clicks or swipes and checks the views. A search is judged by two
 * effects together: MainActivity is the next started activity, and App.UrlList's current page is
 * r.php with the word URL-encoded. Hot words and suggestions fill in asynchronously, so those
 * tests poll with await. History is read from the same search_history preferences the screen
 * writes.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivilio.utils.Helper;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The search screen: searching, hot words, history and suggestions.
 */
public class SearchActivityTest extends AppTestCase {

	/**
	 * A non-null history is committed, which writes synchronously, before the activity is built,
	 * so the screen finds it at start; null leaves the preference as it stands.
	 */
	private SearchActivity open(String history) {
		if (history != null) {
			App.AppContext.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("history", history).commit();
		}
		return Robolectric.setupActivity(SearchActivity.class);
	}

	private static void type(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.etSearch)).setText(word);
	}

	private static String history(SearchActivity search) {
		return search.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "");
	}

	private void assertSearched(SearchActivity search, String word) throws Exception {
		// getNextStartedActivity consumes the intent, so each check sees the next start only once.
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The expected query encodes the word as UTF-8, so 春天 must reach the URL percent-encoded,
		// not raw.
		assertEquals(host + "/zuowen/r.php?k=" + URLEncoder.encode(word, "UTF-8"), App.UrlList.getCurrent());
	}

	@Test
	public void keyboardSearchesTheTypedWordAndBlankDoesNothing() throws Exception {
		SearchActivity search = open(null);
		type(search, "  ");
		search.findViewById(R.id.btn_search).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("", history(search));

		type(search, "春天");
		((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("春天", history(search));
		assertSearched(search, "春天");
	}

	@Test
	public void hotWordsShowAsTagsThatSearch() throws Exception {
		SearchActivity search = open(null);
		final ViewGroup tags = search.findViewById(R.id.hot_words);
		await(() -> tags.getChildCount() == 8);
		// in a narrow row the tags wrap, each next to its margin
		tags.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
		tags.layout(0, 0, 100, tags.getMeasuredHeight());
		// The first tag's left and the gap under the last tag are both 3 dp, and tag 7 lies below
		// tag 0, so the tags took more than one row.
		assertEquals(Helper.dp2px(search, 3), tags.getChildAt(0).getLeft());
		assertTrue(tags.getChildAt(7).getTop() > tags.getChildAt(0).getBottom());
		assertEquals(tags.getChildAt(7).getBottom() + Helper.dp2px(search, 3), tags.getMeasuredHeight());
		Button tag = (Button) tags.getChildAt(1);
		assertEquals("春游", tag.getText().toString());
		tag.performClick();
		assertSearched(search, "春游");
	}

	@Test
	public void historyIsNewestFirstWithoutRepeatsAndAtMost20() throws Exception {
		// Builds "w1&w1&w2&...&w25": 26 entries with w1 twice. With the repeat dropped and the
		// searched w5 first, the list reads w5, w1, w2, w3, w4, w6, ..., so index 19 is w20 and
		// w21 to w25 fall past 20.
		StringBuilder old = new StringBuilder("w1");
		for (int i = 1; i <= 25; i++) old.append("&w").append(i);
		SearchActivity search = open(old.toString());
		type(search, "w5");
		search.findViewById(R.id.btn_search).performClick();

		// A fresh screen reads history only from preferences, so this proves the search was saved,
		// not just shown.
		search = open(null);
		ListView list = search.findViewById(R.id.lv_history);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("w5", list.getAdapter().getItem(0));
		assertEquals("w1", list.getAdapter().getItem(1));
		assertEquals("w20", list.getAdapter().getItem(19));
		list.performItemClick(null, 1, 0);
		assertSearched(search, "w1");
	}

	@Test
	public void clearHistoryAfterConfirming() {
		SearchActivity search = open("a&b");
		assertEquals(View.GONE, search.findViewById(R.id.search_no_history).getVisibility());
		search.findViewById(R.id.btn_clean_history).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirm queued on the main thread before the views are checked.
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
		// Typing 春 should give three suggestions: 春天 first with its first character (span 0-1)
		// coloured as the match, and 春雨 at position 2.
		type(search, "春");
		await(() -> suggestions.getVisibility() == View.VISIBLE && options.getVisibility() == View.GONE);
		assertEquals(3, suggestions.getAdapter().getCount());
		Spanned row = (Spanned) ((TextView) suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.word)).getText();
		ForegroundColorSpan[] marks = row.getSpans(0, row.length(), ForegroundColorSpan.class);
		assertEquals("春天 0-1", row + " " + row.getSpanStart(marks[0]) + "-" + row.getSpanEnd(marks[0]));
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_clear_search).getVisibility());

		suggestions.performItemClick(null, 2, 0);
		assertSearched(search, "春雨");

		type(search, "没有这个词");
		await(() -> suggestions.getVisibility() == View.GONE && options.getVisibility() == View.VISIBLE);
		search.findViewById(R.id.btn_clear_search).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
		// INVISIBLE, not GONE, so the cleared button keeps its place in the layout.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.btn_clear_search).getVisibility());
	}

	@Test
	public void swipeRightGoesBack() {
		SearchActivity search = open(null);
		View options = search.findViewById(R.id.search_options);
		// obtain takes downTime, eventTime, action, x, y, metaState: a 390 px move right against
		// 20 px down within 100 ms.
		options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		options.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400, 120, 0));
		assertTrue(search.isFinishing());
	}
}
