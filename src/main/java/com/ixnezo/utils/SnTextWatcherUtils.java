/*
 * Regroups an EditText's text into blocks of four characters after each edit, keeping the cursor
 * beside the same typed character. afterTextChanged strips the spaces, rebuilds the text with a
 * space before every fourth character and writes it back only when it differs. The formatting flag
 * stops that write from re-entering the watcher.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a serial number in groups of four characters ("1234 5678 9012") while it is typed.
 * Readers strip the spaces again.
 */
public class SnTextWatcherUtils implements TextWatcher {

	private static final int GROUP = 4;

	private final EditText editText;
	private boolean formatting = false;

	public SnTextWatcherUtils(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String text = s.toString();
		// Stripping every space first lets an edit anywhere re-flow the groups, e.g. deleting the
		// 4 from "1234 5678" gives "1235 678".
		String raw = text.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			if (i > 0 && i % GROUP == 0) {
				sb.append(' ');
			}
			sb.append(raw.charAt(i));
		}
		String formatted = sb.toString();
		if (formatted.equals(text)) {
			return;
		}
		// Keep the cursor after the same number of characters (spaces not counted).
		int cursor = editText.getSelectionEnd();
		int charsBefore = 0;
		// The cursor is clamped to the text and only non-spaces before it are counted: "12345"
		// with the cursor at 5 gives 5, and walking "1234 5" stops at 6.
		for (int i = 0; i < Math.min(Math.max(cursor, 0), text.length()); i++) {
			if (text.charAt(i) != ' ') {
				charsBefore++;
			}
		}
		int newCursor = 0;
		int counted = 0;
		while (newCursor < formatted.length() && counted < charsBefore) {
			if (formatted.charAt(newCursor) != ' ') {
				counted++;
			}
			newCursor++;
		}
		// replace notifies the watchers again, so the flag is set first to make that nested call
		// return at once.
		formatting = true;
		s.replace(0, s.length(), formatted);
		formatting = false;
		editText.setSelection(Math.min(newCursor, editText.getText().length()));
	}
}
