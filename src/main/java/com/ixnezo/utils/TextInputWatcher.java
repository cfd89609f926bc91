package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells a listener, after every edit of a field, whether the field is now empty (used to enable
 * buttons only while their fields are filled).
 */
public class TextInputWatcher implements TextWatcher {

	public interface TextListener {
		/** @param isNull true when the field holds no text (spaces only counts as empty) */
		public void txtChangeListener(boolean isNull);
	}

	private final EditText editText;
	private TextListener listener;

	public TextInputWatcher(EditText editText) {
		this.editText = editText;
	}

	/** Sets the listener; returns this watcher to pass to addTextChangedListener. */
	public TextInputWatcher setTextInputListener(TextListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			CharSequence text = s != null ? s : editText.getText();
			listener.txtChangeListener(text == null || text.toString().trim().length() == 0);
		}
	}
}
