package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps an input within a number of bytes (UTF-8, as the device stores names): text typed past
 * the limit is cut off and, when a message was given, the user is told.
 */
public class EditTextWatcher implements TextWatcher {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final int maxBytes;
	private EditText editText;
	private String msg;
	private boolean cutting = false;

	public EditTextWatcher(int maxBytes) {
		this.maxBytes = maxBytes;
	}

	/** The field being watched and the message shown when the text is too long (may be null). */
	public void setEditText(EditText editText, String msg) {
		this.editText = editText;
		this.msg = msg;
	}

	EditText getEditText() {
		return editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (cutting || maxBytes <= 0) {
			return;
		}
		String text = s.toString();
		if (text.getBytes(UTF8).length <= maxBytes) {
			return;
		}
		// Drop whole characters from the end until the text fits.
		int end = text.length();
		while (end > 0 && text.substring(0, end).getBytes(UTF8).length > maxBytes) {
			end = Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1;
		}
		cutting = true;
		s.delete(end, s.length());
		cutting = false;
		if (editText != null) {
			editText.setSelection(Math.min(end, editText.getText().length()));
			if (msg != null) {
				AlertToast.showAlert(editText.getContext(), msg);
			}
		}
	}
}
