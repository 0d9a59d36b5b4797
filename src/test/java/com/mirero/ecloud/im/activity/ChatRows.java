/*
 * Reads what a chat list's adapter binds, building each position's view afresh with getView and
 * walking it depth first. of gathers the trimmed text of each visible TextView in row order.
 * bubble finds the row showing a text, then returns that row's first visible view with a
 * long-click listener.
 */
package com.mirero.ecloud.im.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of a chat's rows, as the list's adapter binds them. */
final class ChatRows {

	/**
	 * The class has static helpers only and no instances.
	 */
	private ChatRows() {
	}

	static List<String> of(ListView list) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	/** The row's view that answers a long press (the bubble), for the row showing text; null if none. */
	static View bubble(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			// Only the first row containing the text is used. If that row has no long-clickable
			// view, the result is null even when later rows have one.
			if (texts.contains(text)) {
				return longClickable(row);
			}
		}
		return null;
	}

	private static View longClickable(View view) {
		// A hidden view and everything under it are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.hasOnLongClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = longClickable(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		// Visibility is checked on each TextView alone, so a visible TextView inside a hidden
		// group is still collected.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
