/*
 * Stateless static helpers for the screens: toasts and dialogs, dp-to-pixel conversion, and sizing
 * a ListView to its full content.
 */
package com.brivilio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class Helper {

	public static Toast createToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * Shows a dialog in the given theme with a button for each text that is not null; all of them
	 * report to listener. view, when not null, is the dialog's content.
	 */
	public static AlertDialog showAlertDialog(Activity activity, String title, String message, int theme,
			String positive, String neutral, String negative, View view, DialogInterface.OnClickListener listener) {
		// Each builder setter returns the builder, so the chain adds title, message and content
		// before the optional buttons; show() creates and displays the dialog in one step.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme).setTitle(title).setMessage(message).setView(view);
		if (positive != null) builder.setPositiveButton(positive, listener);
		if (neutral != null) builder.setNeutralButton(neutral, listener);
		if (negative != null) builder.setNegativeButton(negative, listener);
		return builder.show();
	}

	/**
	 * The dialog is returned unshown, and the caller decides when to show it.
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5
		// = 5, while 10dp gives 15.5, which is cut to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Makes the list as tall as its rows, so that it can sit in a scrolling panel.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural height;
			// dividers sit only between rows. Example: three 40px rows with 1px dividers give 122.
			item.measure(0, 0);
			height += item.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
